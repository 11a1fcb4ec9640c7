/*
 * Shows a paged news list for one of four columns, chosen by four tab views that each map to a
 * PartId. Every load runs on a worker thread through loadingMoreData, which captures the page and
 * a request number. The result comes back as message 0, and the handler drops stale replies, then
 * replaces or appends the list and adjusts the "load more" footer. Tab switches, pull-to-refresh
 * and load-more all share currentPage, isReflushLoadingFlag and loadingCount. Tapping an item
 * checks a login flag. When logged in, it opens the details with recording. Otherwise a prompt
 * leads either to login (-100) or to the details without recording (-101). A login result of 1
 * opens the details with recording.
 */
package cn.brirador.gydyej.actions.pagezxxx;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import cn.brirador.gydyej.actions.ApplicationModel;
import cn.brirador.gydyej.actions.R;
import cn.brirador.gydyej.actions.ShowGydyejDetailsFragmentActivity;
import cn.brirador.gydyej.actions.pagegrzx.ShowGydyejLoginActivity;
import cn.brirador.gydyej.entry.ShowNewsEntry;
import cn.brirador.gydyej.help.ShowGydyejListViewAdapter;
import cn.brirador.gydyej.utils.GydyejWebServiceHelpor;
import cn.brirador.gydyej.utils.ShowFlagHelper;
import cn.brirador.gydyej.widget.DragListView;

import java.util.List;

/**
 * 新闻列表碎片界面类
 */
public class ShowGydyejZxxxMainFragment extends Fragment
{
	// 保存当前的选择的类型
	private int choicePosition = -1;
	// 默认为第一个栏目
	private String PartId = "38";
	/*
	 * 上下文
	 */
	private Context context;
	// 查询的字符串
	private String searchStr = "";
	// 每页的容量
	private int pageSize = 15;
	// 当前页
	private int currentPage = 1;
	// 是否重新刷新数据、加载数据，默认为：false，即加载数据
	private boolean isReflushLoadingFlag = false;
	// 是否正在加载数据
	private boolean isLoading = false;
	// 请求序号，只显示最后一次请求的结果
	private int loadingCount = 0;

	/**
	 * Index into list, set to the tapped list position minus one; isNeedRecord reads it.
	 */
	protected int choiceItemPosition = 0;

	// 进度条
	private View progressView;
	// 列表展示条
	private DragListView dragListView;
	private View gydyej_zxxx_f_dsdzdj, gydyej_zxxx_f_sxzzll,
			gydyej_zxxx_f_zcflfg, gydyej_zxxx_f_syjsjn;
	// 适配器
	private ShowGydyejListViewAdapter adapter;
	// 当前展示出来的数据集合
	private List<ShowNewsEntry> list;
	// 查询出来的数据记录
	private List<ShowNewsEntry> subList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.show_gydyej_zxxx_fragment, container,
				false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		context = getActivity();

		dragListView = (DragListView) view.findViewById(R.id.dragListView);

		progressView = view.findViewById(R.id.show_progress_view);

		gydyej_zxxx_f_dsdzdj = view.findViewById(R.id.gydyej_zxxx_f_dsdzdj);
		gydyej_zxxx_f_sxzzll = view.findViewById(R.id.gydyej_zxxx_f_sxzzll);
		gydyej_zxxx_f_zcflfg = view.findViewById(R.id.gydyej_zxxx_f_zcflfg);
		gydyej_zxxx_f_syjsjn = view.findViewById(R.id.gydyej_zxxx_f_syjsjn);

		gydyej_zxxx_f_dsdzdj.setOnClickListener(listener);
		gydyej_zxxx_f_sxzzll.setOnClickListener(listener);
		gydyej_zxxx_f_zcflfg.setOnClickListener(listener);
		gydyej_zxxx_f_syjsjn.setOnClickListener(listener);

		adapter = new ShowGydyejListViewAdapter(context);
		dragListView.setAdapter(adapter);

		// 设置刷新加载数据的适配器
		dragListView.setOnRefreshListener(refreshLoadingMoreListener);
		dragListView.setOnItemClickListener(itemClickListener);

		// 首次加载默认选择第一个栏目
		doChoiceChangePosition(0);
	}

	/**
	 * @param position
	 *            选择的栏目位置
	 */
	private void doChoiceChangePosition(int position)
	{
		// Re-selecting the current column does nothing unless a load is in progress, in which case
		// the column is reloaded from page 1.
		if (choicePosition != position || isLoading)
		{
			switch (position)
			{
			case 0:
				gydyej_zxxx_f_dsdzdj.setSelected(true);
				gydyej_zxxx_f_sxzzll.setSelected(false);
				gydyej_zxxx_f_zcflfg.setSelected(false);
				gydyej_zxxx_f_syjsjn.setSelected(false);
				break;
			case 1:
				gydyej_zxxx_f_dsdzdj.setSelected(false);
				gydyej_zxxx_f_sxzzll.setSelected(true);
				gydyej_zxxx_f_zcflfg.setSelected(false);
				gydyej_zxxx_f_syjsjn.setSelected(false);
				break;
			case 2:
				gydyej_zxxx_f_dsdzdj.setSelected(false);
				gydyej_zxxx_f_sxzzll.setSelected(false);
				gydyej_zxxx_f_zcflfg.setSelected(true);
				gydyej_zxxx_f_syjsjn.setSelected(false);
				break;
			case 3:
				gydyej_zxxx_f_dsdzdj.setSelected(false);
				gydyej_zxxx_f_sxzzll.setSelected(false);
				gydyej_zxxx_f_zcflfg.setSelected(false);
				gydyej_zxxx_f_syjsjn.setSelected(true);
				break;

			// Any other position highlights the first tab, like case 0, but choicePosition still
			// stores the given value.
			default:
				gydyej_zxxx_f_dsdzdj.setSelected(true);
				gydyej_zxxx_f_sxzzll.setSelected(false);
				gydyej_zxxx_f_zcflfg.setSelected(false);
				gydyej_zxxx_f_syjsjn.setSelected(false);
				break;
			}
			// Stored before loading so that a repeated tap on the same tab is ignored once loading
			// ends.
			choicePosition = position;

			/*
			 * 进行数据加载
			 */
			// 显示进度条
			doShowLoadingProgress(true);
			// 设置刷新标识符
			isReflushLoadingFlag = false;
			// 设置当前页为1；
			currentPage = 1;
			// 进行数据加载
			loadingMoreData();
		}
	}

	/**
	 * 是否显示进度条
	 * 
	 * @param isShow
	 *            true:显示，false:取消
	 */
	private void doShowLoadingProgress(boolean isShow)
	{
		if (isShow)
		{
			progressView.setVisibility(View.VISIBLE);
			dragListView.setVisibility(View.GONE);
		} else
		{
			progressView.setVisibility(View.GONE);
			dragListView.setVisibility(View.VISIBLE);
		}
	}

	/*
	 * 显示加载数据
	 */
	private void loadingMoreData()
	{
		isLoading = true;
		// The page and column are taken here on the UI thread, then currentPage advances. The
		// first load asks for page 1, so the handler later sees currentPage == 2 and treats that
		// as "first page". The result comes back in message 0 with its request number.
		final int page = currentPage++, count = ++loadingCount;
		// PartId is copied so that a tab switch during the request does not change the request
		// already sent.
		final String partId = PartId;
		new Thread()
		{
			public void run()
			{
				// The helper receives the handler along with the fixed "9157" argument, the
				// column, the search text and the paging values.
				List<ShowNewsEntry> result = GydyejWebServiceHelpor.getInstall().getNewsList(
						handler, "9157", partId, searchStr, page,
						pageSize);
				// A null result posts no message 0.
				if (result != null)
				{
					handler.obtainMessage(0, count, 0, result).sendToTarget();
				}
			};
		}.start();
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler()
	{
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg)
		{
			/*
			 * 正常执行程序
			 */
			if (msg.what == 0)
			{
				// 切换栏目后旧请求的结果不再显示
				if (msg.arg1 != loadingCount)
				{
					return;
				}
				// Kept in a field because message 1 reads it later to build the list.
				subList = (List<ShowNewsEntry>) msg.obj;
				// Refresh branch: replace the whole list and restore the footer, then drop it
				// again if the page is short; for example, 10 items is less than 15, so the footer
				// is removed.
				if (isReflushLoadingFlag)
				{
					isReflushLoadingFlag = false;
					dragListView.setLoadMoreView(context);
					dragListView.onRefreshComplete();
					// 3，设置刷新数据
					list = subList;
					adapter.setList(list);
					adapter.notifyDataSetChanged();

					// 4,若当前加载的数目不足，删除下载更多
					if (subList != null && subList.size() < pageSize)
					{
						dragListView.setremoveLoadMoreView();
					}
				} else
				{
					// 2、先设置完成
					dragListView.onLoadMoreComplete(false);
					// 3、进行数据加载
					dragListView.setremoveLoadMoreView();
					// A non-empty page goes on to message 1 for merging. An empty first page is
					// reported as an error through message -1. An empty later page just leaves the
					// footer removed.
					if (subList != null && subList.size() != 0)
					{
						handler.sendEmptyMessage(1);
					} else
					{
						// 若为第一页表示没有数据
						if (currentPage == 2)
						{
							Message message = new Message();
							message.what = -1;
							message.obj = "\u6570\u636e\u52a0\u8f7d\u51fa\u9519\u4e86\uff01";
							handler.sendMessage(message);
						}
					}
				}
			}
			// 继续执行程序
			else if (msg.what == 1)
			{
				// With currentPage at 2, the reply is for page 1, so the list is replaced and the
				// progress view hidden. For example, a load-more that asked for page 2 leaves
				// currentPage at 3, so it appends.
				if (currentPage == 2)
				{
					list = subList;
					adapter.setList(list);
					adapter.notifyDataSetChanged();
					doShowLoadingProgress(false);
				} else
				{
					// Appending needs list to be non-null, which the first-page branch ensures.
					list.addAll(subList);
					adapter.setList(list);
					adapter.notifyDataSetChanged();
				}
				/*
				 * 当数据下载完成的时候，应该将其加载更多删除
				 */
				adjustShowLoadingMore();
			}
			// 系统联系错误
			else if (msg.what == -1)
			{
				// Clears isLoading and shows the list area before showing the short message from
				// msg.obj.
				isLoading = false;
				doShowLoadingProgress(false);
				ShowFlagHelper.shortToast(context, msg.obj.toString());
			}
			// 确认跳转登录
			else if (msg.what == -100)
			{
				// 跳转当登录界面，进行登录成功后，在进行设置
				Intent intent = new Intent(getActivity(),
						ShowGydyejLoginActivity.class);
				// Request code 0 matches the case handled in onActivityResult.
				startActivityForResult(intent, 0);
			}
			// 不记录学习记录，直接进入详情页
			else if (msg.what == -101)
			{
				// Opens the details without recording.
				isNeedRecord(false);
			}
		}
	};

	private View.OnClickListener listener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
			case R.id.gydyej_zxxx_f_dsdzdj:
				// PartId is set before doChoiceChangePosition because loadingMoreData reads it.
				PartId = "38";
				doChoiceChangePosition(0);
				break;

			case R.id.gydyej_zxxx_f_sxzzll:
				PartId = "39";
				doChoiceChangePosition(1);
				break;

			case R.id.gydyej_zxxx_f_zcflfg:
				PartId = "40";
				doChoiceChangePosition(2);
				break;

			case R.id.gydyej_zxxx_f_syjsjn:
				PartId = "41";
				doChoiceChangePosition(3);
				break;
			}
		}
	};

	/**
	 * listview 单击事件的监听
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id)
		{
			// The list view's positions run one ahead of list, so position 1 maps to list index 0.
			choiceItemPosition = position - 1;
			// 首先判断是否已经登录，若没有登录弹出提示，询问是否登录
			boolean isLoginTag = ApplicationModel.getInstalls().shared
					.getBoolean(ShowFlagHelper.LOGIN_IS_HAS_LOGIN, false);
			if (isLoginTag)
			{
				/*
				 * 保存学习记录，并进入详情页
				 */
				isNeedRecord(true);
			} else
			{
				// The handler's -100 branch opens login and its -101 branch opens the details
				// without recording; these are the follow-ups to this prompt.
				ShowFlagHelper
						.doSureDialog(
								getActivity(),
								"\u63d0\u793a",
								"\u76ee\u524d\u60a8\u6682\u672a\u767b\u5f55\u4e0d\u80fd\u8bb0\u5f55\u60a8\u7684\u5b66\u4e60\u60c5\u51b5\uff0c\u662f\u5426\u9700\u8981\u8df3\u8f6c\u5230\u767b\u5f55\u754c\u9762\uff1f",
								handler);
			}
		}
	};

	/**
	 * 刷新与加载更多的监听
	 */
	private DragListView.OnRefreshLoadingMoreListener refreshLoadingMoreListener = new DragListView.OnRefreshLoadingMoreListener()
	{

		// A refresh resets to page 1 but, unlike a tab switch, does not show the full-screen
		// progress view.
		@Override
		public void onRefresh()
		{
			// 下拉界面
			isReflushLoadingFlag = true;
			// 设置当前页为1；
			currentPage = 1;
			// 进行数据加载
			loadingMoreData();
		}

		// currentPage already points at the next page, because loadingMoreData advanced it after
		// the previous request.
		@Override
		public void onLoadMore()
		{
			// 上推到底部,自动加载更多的功能
			isReflushLoadingFlag = false;
			// 进行数据加载
			loadingMoreData();
		}
	};

	/**
	 * 调整加载更多的界面显示，若不足不给进行显示
	 */
	private void adjustShowLoadingMore()
	{
		// The footer is kept only when the list size is a nonzero multiple of pageSize; for
		// example, 30 keeps it and 37 removes it.
		if (list.size() == 0 || list.size() % pageSize != 0)
		{
			dragListView.setremoveLoadMoreView();
		} else
		{
			dragListView.setLoadMoreView(context);
		}
	}

	/*
	 * 当点击登录进行相应的处理
	 * 
	 * @see android.support.v4.app.Fragment#onActivityResult(int, int,
	 * android.content.Intent)
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode)
		{
		case 0:
			// Only a successful login (ShowGydyejLoginActivity finishes with result 1) goes on to
			// the details; a cancelled login leaves the user on the list.
			if (resultCode == 1)
			{
				// 登录成功后记录学习并进入详情页
				isNeedRecord(true);
			}
			break;

		default:
			break;
		}
	}

	/*
	 * 是否需要进行设置学习记录吗，然后在进入详情页面
	 * 
	 * @param isNeedRecord true:需要，false：不需要
	 */
	private void isNeedRecord(boolean isNeedRecord)
	{
		// 进入详情查询页面
		Intent zxxxdIntent = new Intent(getActivity(),
				ShowGydyejDetailsFragmentActivity.class);
		// 设置标题
		zxxxdIntent.putExtra("FLAG_TITLE_NAME", "\u8be6\u60c5");
		// 设置模块数据
		zxxxdIntent.putExtra("FLAG_CHOICE_TAG", 1);
		// choiceItemPosition must be a valid index into the currently loaded list.
		zxxxdIntent.putExtra("FLAG_CHOICE_NEWSID",
				list.get(choiceItemPosition).getNewid());
		// 设置是否记录学习记录
		zxxxdIntent.putExtra("FLAG_CHOICE_NEWS_NEED_RECORD",
				isNeedRecord);
		startActivity(zxxxdIntent);
	}
}
