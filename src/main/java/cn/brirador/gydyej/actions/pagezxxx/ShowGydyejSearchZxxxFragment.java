/*
 * Shows a paged, searchable list of news or video entries and opens the detail screen for a tapped
 * entry. Each load runs a web-service call on a background thread, stores the page in subList and
 * posts what 0 to the handler. The handler then either replaces the list (refresh) or forwards to
 * what 1, which replaces the list on the first page and appends on later ones. currentPage,
 * isLoading and isReflushLoadingFlag are shared between the listeners, the worker thread and the
 * handler, so every new query resets them before calling loadingMoreData. When the user is not
 * logged in and not in the information channel, a tap first asks about logging in.
 */
package cn.brirador.gydyej.actions.pagezxxx;

import android.annotation.SuppressLint;
import android.content.Context;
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
import cn.brirador.gydyej.entry.ShowNewsEntry;
import cn.brirador.gydyej.help.ShowGydyejListViewAdapter;
import cn.brirador.gydyej.utils.GydyejWebServiceHelpor;
import cn.brirador.gydyej.utils.ShowFlagHelper;
import cn.brirador.gydyej.widget.ClearEditText;
import cn.brirador.gydyej.widget.DragListView;

import java.util.List;

/**
 * 搜索
 */
public class ShowGydyejSearchZxxxFragment extends Fragment {

	/**
	 * Set from getActivity in onViewCreated and used for the adapter, the load-more footer and
	 * toasts.
	 */
	private Context context;

	/**
	 * These defaults are overwritten in onViewCreated by the fragment arguments.
	 */
	private String PartId = "32";
	private String orgId = "9157";

	// 是否是信息频道 标识
	private boolean isFromXXPDTag = false;

	// 搜索字符串
	private String searchStr = "";

	// 自定义控件
	private DragListView dragListView;
	private ClearEditText clearEditText;
	// 取消搜索View
	private View cancleText;
	// 进度条
	private View progressView;
	// 搜索titel
	private View searchLayoutView;

	// 分页
	// 分页大小
	private int pageSize = 15;
	// 当前页
	private int currentPage = 1;
	// 刷新+加载 状态值
	private boolean isReflushLoadingFlag = false;
	/**
	 * Set to true when a load starts and cleared by the handler on what 0 (refresh), 1 or -1;
	 * while it is true, search and clear only show a wait toast.
	 */
	private boolean isLoading = false;

	// 适配器
	private ShowGydyejListViewAdapter adapter;
	// 数据集合
	private List<ShowNewsEntry> list;
	// 临时
	private List<ShowNewsEntry> subList;

	// 记录当前选中position值
	private int choicePosition = -1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.show_gydyej_search_zxxx_fragment, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		this.context = getActivity();

		// 获取传递的新闻栏目
		PartId = getArguments().getString("FLAG_CHOICE_PARTID");

		// A missing argument leaves orgId null, and that null is passed as-is to the web-service
		// calls.
		orgId = getArguments().getString("FLAG_CHOICE_ORG_ID");

		// 是否是信息频道
		isFromXXPDTag = getArguments().getBoolean("FLAG_CHOICE_IS_XXPD_TAG", false);

		dragListView = (DragListView) view.findViewById(R.id.dragListView);
		progressView = view.findViewById(R.id.show_progress_view);

		adapter = new ShowGydyejListViewAdapter(context);
		dragListView.setAdapter(adapter);
		// 设置刷新和加载以及单击事件
		dragListView.setOnRefreshListener(refreshLoadingMoreListener);
		dragListView.setOnItemClickListener(itemClickListener);

		// The first page loads before the search views are looked up, because this path only
		// touches the list and progress views.
		doChoiceChangeContent();

		// 搜索
		clearEditText = (ClearEditText) view.findViewById(R.id.clearEditText);
		cancleText = view.findViewById(R.id.cancleText);
		searchLayoutView = view.findViewById(R.id.searchLayoutView);

		// Must run after clearEditText, cancleText and searchLayoutView are assigned, because it
		// registers listeners on them.
		doSearchEvent();
	}

	/**
	 * 当切换栏目和搜索时调用
	 */
	private void doChoiceChangeContent() {

		// 显示加载框
		doShowLoadingProgress(true);

		// 对于加载的值进行初始化
		isReflushLoadingFlag = false;
		// loadingMoreData post-increments currentPage, so this request asks for page 1 and leaves
		// currentPage at 2.
		currentPage = 1;

		loadingMoreData();
	}

	/**
	 * 处理加载状态
	 * 
	 * @param isShowing
	 */
	private void doShowLoadingProgress(boolean isShowing) {
		// The spinner and the list are never visible together.
		if (isShowing) {
			progressView.setVisibility(View.VISIBLE);
			dragListView.setVisibility(View.GONE);
		} else {
			progressView.setVisibility(View.GONE);
			dragListView.setVisibility(View.VISIBLE);
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		// Runs on the main thread. The codes are: 0 for a fetched page, 1 to merge it, -1 for an
		// error text in obj, -101 to open details without recording, and -100 to open login.
		public void handleMessage(Message msg) {
			if (msg.what == 0) {

				if (isReflushLoadingFlag) {

					// A pull-to-refresh result replaces the whole list instead of appending.
					isReflushLoadingFlag = false;
					isLoading = false;

					dragListView.setLoadMoreView(context);
					// 只要是刷新完成，就恢复原刷新状态
					dragListView.onRefreshComplete();

					list = subList;
					adapter.setList(list);
					adapter.notifyDataSetChanged();

					// 如果只剩余不满足分页了，都只要去掉加载跟多的界面效果
					if (subList != null && subList.size() < pageSize) {
						// For example, with pageSize 15, a refresh returning 9 items removes the
						// footer because no further page exists.
						dragListView.setremoveLoadMoreView();
					}

				} else {

					// 通知加载完成后，但无需去除之前所有view
					dragListView.onLoadMoreComplete(false);
					// 结束后，需要判断是否加载的满足分页大小
					dragListView.setremoveLoadMoreView();

					// A load-more or first-page result is not merged here; what 1 decides between
					// replacing and appending.
					handler.sendEmptyMessage(1);
				}

			} else if (msg.what == 1) {

				isLoading = false;

				// 第1页和第n页的数据集
				if (currentPage == 2) {

					// currentPage 2 means page 1 was just fetched, so the list is replaced. After
					// page 3, currentPage is 4 and the page is appended instead.
					list = subList;
					adapter.setList(list);
					adapter.notifyDataSetChanged();

					doShowLoadingProgress(false);

					// 如果首页为空
					if (list == null || list.size() == 0) {
						ShowFlagHelper.shortToast(getActivity(), "数据查询为空！");
					}

				} else {
					// 直接list+subList
					list.addAll(subList);

					adapter.setList(list);
					adapter.notifyDataSetChanged();

				}

				// The footer is re-evaluated after every merge, whether the list was replaced or
				// appended.
				adjustShowLoadingMore();

			} else if (msg.what == -1) {

				// Clears the loading state and the spinner so the user can search again after a
				// failed request.
				isLoading = false;

				// 如果进度正在进行，但是加载失败，则结束进度
				doShowLoadingProgress(false);
				// 返回错误信息
				ShowFlagHelper.shortToast(context, msg.obj.toString());

			} else if (msg.what == -101) {
				// 跳转到详情界面
				goZxxxDetailsActivity(false);
			} else if (msg.what == -100) {
				// 跳转到登录界面
				startActivityForResult(new Intent(getActivity(), ShowGydyejLoginActivity.class), 0);
			}
		};
	};

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			// The clicked position is shifted down by one before it indexes list, so position 1
			// selects list[0].
			choicePosition = position - 1;

			// 如果是从信息频道中进入的话，直接进入详情界面，不用经历判断是否登录
			if (isFromXXPDTag) {
				goZxxxDetailsActivity(false);
			} else {

				// 首先判断是否已经登录
				boolean isLoginTag = ApplicationModel.getInstalls().shared.getBoolean(ShowFlagHelper.LOGIN_IS_HAS_LOGIN, false);

				// The login flag is read from the app's shared preferences, and a missing key
				// counts as logged out.
				if (isLoginTag) {
					goZxxxDetailsActivity(true);
				} else {
					// 提示此时未登录，是否需要登录
					ShowFlagHelper.doSureDialog(getActivity(), "提示", "目前您暂未登录不能记录您的学习情况，是否需要跳转到登录界面？", handler);
				}
			}

		}
	};

	private DragListView.OnRefreshLoadingMoreListener refreshLoadingMoreListener = new DragListView.OnRefreshLoadingMoreListener() {

		@Override
		public void onRefresh() {
			// 刷新
			isReflushLoadingFlag = true;
			// A refresh restarts at page 1, and the handler's refresh branch replaces the list.
			currentPage = 1;

			loadingMoreData();
		}

		@Override
		public void onLoadMore() {
			// 加载（绑定loadingMoreData）
			isReflushLoadingFlag = false;

			// Load more keeps currentPage as the previous fetch left it, so it requests the next
			// page.
			loadingMoreData();
		}

	};

	private void loadingMoreData() {
		// 短时间内标记，是否正在加载
		isLoading = true;
		new Thread() {
			public void run() {
				if (isFromXXPDTag) {
					// currentPage++ runs on the worker thread, and subList is written there and
					// read later by the handler on the main thread.
					subList = GydyejWebServiceHelpor.getInstall().getVideoInfoList(handler, orgId, PartId, searchStr, currentPage++, pageSize);
				} else {
					subList = GydyejWebServiceHelpor.getInstall().getNewsList(handler, orgId, PartId, searchStr, currentPage++, pageSize);
				}

				// A null result posts nothing from here, so the handler gets no what 0 for this
				// request.
				if (subList != null) {
					handler.sendEmptyMessage(0);
				}
			}
		}.start();
	}

	/**
	 * 控制刷新和加载View
	 * 
	 */
	private void adjustShowLoadingMore() {
		// 主要问题是只要能被pageSize整除都要显示加载View
		if (list.size() != 0 && (list.size() % pageSize == 0)) {
			// The footer shows only when the list is non-empty and a whole number of pages long.
			// With pageSize 15, 30 items show it and 37 or 0 remove it.
			dragListView.setLoadMoreView(context);
		} else {
			dragListView.setremoveLoadMoreView();
		}
	}

	/**
	 * 配置搜索事件
	 */
	private void doSearchEvent() {

		// 点击输入法中的搜索按钮或回车键时调用
		clearEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

				// Covers both the keyboard's search action and a hardware Enter key; event can be
				// null for IME actions.
				if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					// 隐藏软件盘
					hideSoftInputView();

					// 判断是否加载中，如果加载中，直接返回
					if (isLoading) {
						ShowFlagHelper.shortToast(getActivity(), "正在加载中，请等待...");
					} else {
						// Every space is stripped, so "a b" and "ab" count as the same query.
						String newSearchStr = clearEditText.getText().toString().replace(" ", "");

						// 如果新老字符一样，也直接返回
						if (searchStr.equals(newSearchStr)) {
							// Re-submitting an unchanged query does nothing, which avoids a
							// redundant reload.
							return true;
						}

						// 否则执行搜索方法
						searchStr = newSearchStr;

						doShowLoadingProgress(true);

						// 对于加载的值进行初始化
						isReflushLoadingFlag = false;
						currentPage = 1;

						// 进入切换方法
						doChoiceChangeContent();

					}

					// Returning true consumes the action, even when the search was skipped.
					return true;
				}

				return false;
			}
		});

		// 清楚输入
		clearEditText.setOnClearnListenner(new ClearEditText.onClearnListenner() {

			@Override
			public void onClearnEvent() {
				// 隐藏软键盘
				hideSoftInputView();

				// 判断是否加载中，如果加载中，直接返回
				if (isLoading) {
					ShowFlagHelper.shortToast(getActivity(), "正在加载中，请等待...");
				} else {
					// 先置空
					searchStr = "";

					// Clearing reloads the unfiltered list with an empty search string.
					doShowLoadingProgress(true);

					// 对于加载的值进行初始化
					isReflushLoadingFlag = false;
					currentPage = 1;

					// 进入切换方法
					doChoiceChangeContent();

				}
			}
		});

		// 取消搜索
		cancleText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				doShowSearchView(false);

			}
		});

		// The search bar starts hidden, and doShowSearchView is public so it can be reopened from
		// outside.
		doShowSearchView(false);

	}

	/**
	 * 处理是否显示搜索界面
	 * 
	 */
	public void doShowSearchView(boolean isShowing) {
		if (isShowing) {
			searchLayoutView.setVisibility(View.VISIBLE);
		} else {
			searchLayoutView.setVisibility(View.GONE);
		}
	}

	public void hideSoftInputView() {

		InputMethodManager manager = ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE));

		// The keyboard is hidden only when the window is not already in hidden mode and some view
		// has focus.
		if (getActivity().getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (getActivity().getCurrentFocus() != null) {
				manager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 0 is the login screen started from the handler. Result code 1 opens the
		// details with recording enabled.
		if (requestCode == 0 && resultCode == 1) {
			goZxxxDetailsActivity(true);
		}
	}

	private void goZxxxDetailsActivity(boolean isNeedRecord) {

		Intent zxxxdIntent = new Intent(getActivity(), ShowGydyejDetailsFragmentActivity.class);

		if (isFromXXPDTag) {
			zxxxdIntent.putExtra("FLAG_TITLE_NAME", "详情");
		} else {
			zxxxdIntent.putExtra("FLAG_TITLE_NAME", getString(R.string.gydyej_book_name) + " ● 详情");
		}

		zxxxdIntent.putExtra("FLAG_CHOICE_TAG", 1);
		// choicePosition must be a valid index into list, as set by the last item click.
		zxxxdIntent.putExtra("FLAG_CHOICE_NEWSID", list.get(choicePosition).getNewid());

		// 是否需要记录学习情况的标识
		zxxxdIntent.putExtra("FLAG_CHOICE_NEWS_NEED_RECORD", isNeedRecord);

		// The details fragment uses this flag to choose between the news detail call and the video
		// detail call.
		zxxxdIntent.putExtra("FLAG_CHOICE_NEWS_FROM_ZXXX", !isFromXXPDTag);

		startActivity(zxxxdIntent);
	}

}
