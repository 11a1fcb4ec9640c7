/*
 * Shows a three-column grid of video entries fetched page by page from a web service, with a
 * search box, load-more paging and a login check before opening an item. doLoadDataEvent fetches
 * one page on a worker thread into subList and posts to handler, which runs on the main thread and
 * either replaces or appends to list, the data the adapter shows. Each fetch post-increments
 * currentPage, so it names the next page to request, and isLoading refuses new searches until the
 * handler clears it. Search, clear, refresh and load-more each set these fields before calling
 * doLoadDataEvent.
 */
package cn.brirador.gydyej.actions.pageycjy;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.brirador.gydyej.actions.ApplicationModel;
import cn.brirador.gydyej.actions.R;
import cn.brirador.gydyej.actions.ShowGydyejDetailsFragmentActivity;
import cn.brirador.gydyej.actions.pagegrzx.ShowGydyejLoginActivity;
import cn.brirador.gydyej.entry.ShowVideoEntry;
import cn.brirador.gydyej.help.ShowGydyejGridViewAdapter;
import cn.brirador.gydyej.utils.GydyejWebServiceHelpor;
import cn.brirador.gydyej.utils.ShowFlagHelper;
import cn.brirador.gydyej.widget.ClearEditText;
import cn.brirador.gydyej.widget.MyGridView;
import cn.brirador.gydyej.widget.X2GridviewScrollLayout;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 搜索页面
 *
 */
public class ShowGydyejSearchYcjySubFragment extends Fragment {
	private boolean isReflushLoadingFlag = false;// 当前刷新或者加载状态标识
	private ClearEditText clearEditText;// 搜索编辑空间
	private View cancleText;// 搜索取消按钮控件
	private View searchLayoutView;// 搜索筐控件
	private String PartId = "33", orgId = "9157", newId = "";// 栏目ID，视频库ID,视频ID
	private String searchStr = "";// 查询变量
	private View progressView;// 加载备控件
	private MyGridView gridView;
	/**
	 * list is what the adapter shows; subList holds only the newest page returned by the worker
	 * thread.
	 */
	private List<ShowVideoEntry> list, subList;
	private ShowGydyejGridViewAdapter videoAdapter;
	/**
	 * A page counts as full when it holds pageSize entries, which is how the code decides more
	 * pages may exist.
	 */
	private int pageSize = 15, currentPage = 1;
	private boolean isLoginTag = false;// 用来区分是否跳转到登陆页面的
	private int choicePosition = 0;// 点击的条目位置
	private X2GridviewScrollLayout gridviewScrollLayout;

	private boolean isLoading = false;// 用来判断是否处于加载状态

	/**
	 * Messages: 0 means a page arrived, 1 merges it into list, -1 is a failure with text in obj, 2
	 * reports a failure only if nothing was ever loaded, -100 opens login.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				// Refresh path: replace the whole list and re-enable load-more only for a full
				// page, e.g. 15 of 15 entries enables it, 9 disables it.
				if (isReflushLoadingFlag) {
					onLoadFinish();
					list = subList;
					videoAdapter.setList(list);
					videoAdapter.notifyDataSetChanged();
					int size = subList == null ? 0 : subList.size();
					if (size > 0 && (size % pageSize == 0)) {
						gridviewScrollLayout.setPullLoadEnable(true);
					} else {
						gridviewScrollLayout.setPullLoadEnable(false);
					}
					isReflushLoadingFlag = false;
					isLoading = false;
				} else {
					// Normal load path stops the indicators and hands merging to what 1.
					onLoadFinish();
					handler.sendEmptyMessage(1);
				}
			} else if (msg.what == -1) {
				isLoading = false;
				// 失败的页码退回，停止加载更多，并恢复请求前的加载更多状态
				currentPage--;
				onLoadFinish();
				// Load-more returns only if the list shown so far is a whole number of pages, e.g.
				// 30 entries with pageSize 15.
				gridviewScrollLayout.setPullLoadEnable(list != null && list.size() > 0 && list.size() % pageSize == 0);
				ShowFlagHelper.shortToast(getActivity(), msg.obj.toString());
				doShowLoadingProgress(false);
			} else if (msg.what == 1) {
				// currentPage is 2 right after page 1 was fetched, so this branch means a first
				// page (initial load, new search or clear) and replaces the list instead of
				// appending.
				if (currentPage == 2) {
					list = subList;
					videoAdapter.setList(list);
					videoAdapter.notifyDataSetChanged();
					doShowLoadingProgress(false);
					if (list == null || list.size() == 0) {
						ShowFlagHelper.shortToast(getActivity(), "\u6570\u636e\u67e5\u8be2\u4e3a\u7a7a\uff01");
					}
				} else {
					list.addAll(subList);
					videoAdapter.setList(list);
					videoAdapter.notifyDataSetChanged();
				}
				adjustShowLoadingMore();

				isLoading = false;
			} else if (msg.what == 2) {
				// An already filled list is left as it is; only an empty screen turns into a
				// failure message.
				if (list == null) {
					handler.obtainMessage(-1, "\u7f51\u7edc\u8bf7\u6c42\u51fa\u9519\uff0c\u8bf7\u68c0\u6d4b\u7f51\u7edc\u662f\u5426\u901a\u7545\uff01").sendToTarget();
				}
			} else if (msg.what == -100) {
				// Request code 0 is matched in onActivityResult to open the item tapped before
				// logging in.
				Intent loginIntent = new Intent(getActivity(), ShowGydyejLoginActivity.class);
				startActivityForResult(loginIntent, 0);
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.show_gydyej_search_ycjy_fragment,
				container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The field defaults above are replaced by the caller's arguments, so getArguments must be
		// non-null here.
		PartId = getArguments().getString("FLAG_CHOICE_PARTID");
		orgId = getArguments().getString("FLAG_CHOICE_ORG_ID");
		newId = getArguments().getString("FLAG_CHOICE_NEWSID");
		progressView = view.findViewById(R.id.show_progress_view);
		gridviewScrollLayout = (X2GridviewScrollLayout) view
				.findViewById(R.id.gridViewScrollLayout);
		// Only load-more paging is turned on; doLoadDataEvent switches it off again until the
		// handler decides.
		gridviewScrollLayout.setPullRefreshEnable(false);
		gridviewScrollLayout.setPullLoadEnable(true);

		gridView = new MyGridView(getActivity());
		gridView.setNumColumns(3);
		gridView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		gridviewScrollLayout.setView(gridView);
		videoAdapter = new ShowGydyejGridViewAdapter(getActivity());
		gridView.setAdapter(videoAdapter);
		gridviewScrollLayout.setIXScrollViewListener(ixscrollListener);
		doShowLoadingProgress(true);
		doLoadDataEvent();
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The login flag is re-read from shared preferences on every tap, so a login made
				// elsewhere counts without reloading.
				isLoginTag = ApplicationModel.getInstalls().shared.getBoolean(
						ShowFlagHelper.LOGIN_IS_HAS_LOGIN, false);
				if (isLoginTag) {
					Intent videodIntent = new Intent(getActivity(),
							ShowGydyejDetailsFragmentActivity.class);
					videodIntent.putExtra("FLAG_TITLE_NAME", "\u8bfe\u4ef6\u8be6\u60c5");
					videodIntent.putExtra("FLAG_CHOICE_TAG", 2);
					videodIntent.putExtra("FLAG_CHOICE_NEWSID",
							list.get(position).getNewid());
					startActivity(videodIntent);
				} else {
					// Saved so onActivityResult can open the same item after login; the dialog
					// gets handler, whose -100 branch starts the login screen.
					choicePosition = position;
					ShowFlagHelper.doSureDialog(getActivity(), "\u63d0\u793a",
							"\u76ee\u524d\u60a8\u6682\u672a\u767b\u5f55\uff0c\u662f\u5426\u9700\u8981\u8df3\u8f6c\u5230\u767b\u5f55\u754c\u9762\uff1f", handler);
				}
			}
		});
		clearEditText = (ClearEditText) view.findViewById(R.id.clearEditText);
		cancleText = view.findViewById(R.id.cancleText);
		searchLayoutView = view.findViewById(R.id.searchLayoutView);
		doSearchEvent();
	}

	private void doLoadDataEvent() {
		// Load-more is switched off for the duration of the request and turned back on only by the
		// handler.
		gridviewScrollLayout.setPullLoadEnable(false);
		isLoading = true;
		new Thread() {
			public void run() {
				// currentPage++ passes the current page and then advances it, e.g. the first call
				// asks for page 1 and leaves currentPage at 2. On a null result this thread posts
				// nothing itself.
				subList = GydyejWebServiceHelpor.getInstall().getVideoLXJList(
						handler, orgId, PartId, newId, searchStr, currentPage++,
						pageSize);
				if (subList != null) {
					handler.sendEmptyMessage(0);
				}
			};
		}.start();
	}

	/**
	 * Switches between the full-screen progress view and the grid; exactly one of them is visible.
	 */
	private void doShowLoadingProgress(boolean isShowing) {
		if (isShowing) {
			progressView.setVisibility(View.VISIBLE);
			gridView.setVisibility(View.GONE);
		} else {
			progressView.setVisibility(View.GONE);
			gridView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request 0 with result 1 goes on to the details page, using the position saved in
		// choicePosition.
		if (requestCode == 0 && resultCode == 1) {
			Intent videodIntent = new Intent(getActivity(),
					ShowGydyejDetailsFragmentActivity.class);
			videodIntent.putExtra("FLAG_TITLE_NAME", "\u8bfe\u4ef6\u8be6\u60c5");
			videodIntent.putExtra("FLAG_CHOICE_TAG", 2);
			videodIntent.putExtra("FLAG_CHOICE_NEWSID", list
					.get(choicePosition).getNewid());
			startActivity(videodIntent);
		}
	}

	private void doSearchEvent() {
		clearEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Reacts to the keyboard search action or an Enter key event; returning true
				// consumes it.
				if (actionId == EditorInfo.IME_ACTION_SEARCH
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {

					hideSoftInputView();
					// A new search is refused while a page is loading, since both would write
					// subList and currentPage.
					if (isLoading) {
						ShowFlagHelper.shortToast(getActivity(), "\u6b63\u5728\u52a0\u8f7d\u4e2d\uff0c\u8bf7\u7b49\u5f85...");
						return true;
					}
					// All spaces are removed, e.g. "a b" becomes "ab"; an unchanged query does not
					// reload.
					String newSearchStr = clearEditText.getText().toString()
							.replace(" ", "");
					if (searchStr.equals(newSearchStr)) {
						return true;
					}
					searchStr = newSearchStr;
					doShowLoadingProgress(true);
					isReflushLoadingFlag = false;
					// Page 1 with the refresh flag off routes the result through what 1, which
					// replaces the list and hides the progress view.
					currentPage = 1;
					doLoadDataEvent();
					return true;
				}
				return false;

			}
		});
		clearEditText.setOnClearnListenner(new ClearEditText.onClearnListenner() {
			@Override
			public void onClearnEvent() {
				hideSoftInputView();
				if (isLoading) {
					ShowFlagHelper.shortToast(getActivity(), "\u6b63\u5728\u52a0\u8f7d\u4e2d\uff0c\u8bf7\u7b49\u5f85...");
					return;
				}
				// Clearing always reloads the unfiltered first page, even when the query was
				// already empty.
				searchStr = "";
				doShowLoadingProgress(true);
				isReflushLoadingFlag = false;
				currentPage = 1;
				doLoadDataEvent();
			}
		});
		cancleText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doShowSearchView(false);

			}
		});
		// The search bar starts hidden; doShowSearchView is public so the host can show it.
		doShowSearchView(false);
	}

	public void doShowSearchView(boolean isShowing) {
		if (isShowing) {
			searchLayoutView.setVisibility(View.VISIBLE);
		} else {
			searchLayoutView.setVisibility(View.GONE);
		}
	}

	/**
	 * 隐藏虚拟键盘
	 */
	public void hideSoftInputView() {
		InputMethodManager manager = ((InputMethodManager) getActivity()
				.getSystemService(Activity.INPUT_METHOD_SERVICE));
		// Hides the keyboard only when the window is not set to keep it hidden and some view holds
		// focus, whose window token is needed.
		if (getActivity().getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (getActivity().getCurrentFocus() != null)
				manager.hideSoftInputFromWindow(getActivity().getCurrentFocus()
						.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * 刷新亦或是加载到头
	 */
	@SuppressLint("SimpleDateFormat")
	private void onLoadFinish() {
		// Stops both indicators and stamps the current time as the last refresh time.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		String time = sdf.format(curDate);
		gridviewScrollLayout.stopRefresh();
		gridviewScrollLayout.stopLoadMore();
		gridviewScrollLayout.setRefreshTime(time);
	}

	/**
	 * 设置是否需要加载更多
	 */
	private void adjustShowLoadingMore() {
		// Same full-page rule as the refresh path, applied to the newest page only: 15 entries
		// allows another load-more, 14 or 0 ends paging.
		int size = subList == null ? 0 : subList.size();
		if (size > 0 && (size % pageSize == 0)) {
			gridviewScrollLayout.setPullLoadEnable(true);
		} else {
			gridviewScrollLayout.setPullLoadEnable(false);
		}
	}

	/**
	 * 下拉刷新，加载更多
	 */
	private X2GridviewScrollLayout.IXScrollViewListener ixscrollListener = new X2GridviewScrollLayout.IXScrollViewListener() {
		@Override
		public void onRefresh() {
			// Refresh restarts from page 1 and has what 0 replace the list directly.
			isReflushLoadingFlag = true;
			currentPage = 1;
			doLoadDataEvent();
		}

		@Override
		public void onLoadMore() {
			// currentPage is left alone because it already points at the next page.
			isReflushLoadingFlag = false;
			doLoadDataEvent();
		}
	};
}
