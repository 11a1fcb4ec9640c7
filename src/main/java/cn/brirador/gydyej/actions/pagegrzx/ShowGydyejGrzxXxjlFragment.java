/*
 * Shows paged learning records for the logged-in user over a date range, switched between two
 * types by two tab views and driven by pull-to-refresh and load-more on a DragListView. Every load
 * goes through loadingMoreData, which snapshots the query on the UI thread, numbers the request
 * and fetches on a worker thread. The handler drops any result whose number is not the latest. It
 * then either replaces the list directly (refresh) or routes through message 1, which replaces on
 * the first page and appends on later ones. currentPage holds the next page to request, so callers
 * reset it to 1 before a fresh load.
 */
package cn.brirador.gydyej.actions.pagegrzx;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.brirador.gydyej.actions.ApplicationModel;
import cn.brirador.gydyej.actions.R;
import cn.brirador.gydyej.entry.ShowLearnRecordEntry;
import cn.brirador.gydyej.help.ShowGydyejLearnRecordAdapter;
import cn.brirador.gydyej.utils.GydyejWebServiceHelpor;
import cn.brirador.gydyej.utils.ShowFlagHelper;
import cn.brirador.gydyej.widget.DragListView;

import java.util.List;

public class ShowGydyejGrzxXxjlFragment extends Fragment {

	private View gydyej_grzx_wn_xxjl;
	private View gydyej_grzx_ww_xxjl;
	private DragListView dragListView;
	private ShowGydyejLearnRecordAdapter adapter;

	private String PmId;
	private String BeginTime;
	private String EndTime;
	private String Typ;
	/**
	 * Rows per page; adjustShowLoadingMore and the refresh branch also use it to decide whether
	 * more pages may exist.
	 */
	private int pageSize = 15;
	private int currentPage = 1;
	private boolean isReflushLoadingFlag = false;
	/**
	 * Set by every request and cleared only by a -1 message, so once a request has started,
	 * tapping the already-selected tab also reloads.
	 */
	private boolean isLoading = false;
	// 请求序号，只显示最后一次请求的结果
	private int loadingCount = 0;

	private List<ShowLearnRecordEntry> list;
	private List<ShowLearnRecordEntry> subList;

	/**
	 * Starts at -1 so the first doChoiceChangePosition(0) call is not skipped.
	 */
	private int choicePosition = -1;
	private View progressView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.show_gydyej_grzx_xxjl_fragment, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		PmId = ApplicationModel.getInstalls().shared.getString(ShowFlagHelper.LOGIN_PM_ID, "");
		// getArguments() is dereferenced directly, so the fragment must be created with an
		// arguments bundle.
		BeginTime = getArguments().getString("FLAG_XXJL_START_DATE");
		EndTime = getArguments().getString("FLAG_XXJL_END_DATE");

		gydyej_grzx_wn_xxjl = view.findViewById(R.id.gydyej_grzx_wn_xxjl);
		gydyej_grzx_ww_xxjl = view.findViewById(R.id.gydyej_grzx_ww_xxjl);

		dragListView = (DragListView) view.findViewById(R.id.dragListView);
		progressView = view.findViewById(R.id.show_progress_view);

		//初始化listview
		View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.show_gydyej_grzx_xxjl_list_item, null);
		headerView.setBackgroundColor(getResources().getColor(R.color.tj_title_bg));
		dragListView.addHeaderView(headerView);

		adapter = new ShowGydyejLearnRecordAdapter(getActivity());
		dragListView.setAdapter(adapter);
		dragListView.setOnRefreshListener(refreshLoadingMoreListener);
		
		gydyej_grzx_wn_xxjl.setOnClickListener(listener);
		gydyej_grzx_ww_xxjl.setOnClickListener(listener);

		Typ = "0";
		
		doChoiceChangePosition(0);
	}
	
	/**
	 * 切换选项后 改变样式并重新加载listview
	 * @param position
	 */
	private void doChoiceChangePosition(int position){
		if(choicePosition != position || isLoading){
			choicePosition = position;
			doShowChoiceChange(choicePosition);
			
			//重新加载listview
			doShowLoadingProgress(true);
			isReflushLoadingFlag = false;
			// A fresh load starts at page 1 with the refresh flag cleared, so its result goes
			// through message 1 and replaces the list.
			currentPage = 1;
			loadingMoreData();
		}
	}

	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.gydyej_grzx_wn_xxjl:
				Typ = "0";
				doChoiceChangePosition(0);
				break;
			case R.id.gydyej_grzx_ww_xxjl:
				Typ = "1";
				doChoiceChangePosition(1);
				break;

			default:
				break;
			}
		}
	};

	/**
	 * 显示加载进度
	 * @param isShowing
	 */
	private void doShowLoadingProgress(boolean isShowing){
		if(isShowing){
			progressView.setVisibility(View.VISIBLE);
			dragListView.setVisibility(View.GONE);
		}else{
			progressView.setVisibility(View.GONE);
			dragListView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 显示选项的选中样式
	 * @param position
	 */
	private void doShowChoiceChange(int position){
		if(position == 0){
			gydyej_grzx_wn_xxjl.setSelected(true);
			gydyej_grzx_ww_xxjl.setSelected(false);
		}else{
			gydyej_grzx_wn_xxjl.setSelected(false);
			gydyej_grzx_ww_xxjl.setSelected(true);
		}
	}

	// 下拉刷新、加载更多 监听
	private DragListView.OnRefreshLoadingMoreListener refreshLoadingMoreListener = new DragListView.OnRefreshLoadingMoreListener() {

		@Override
		public void onRefresh() {
			isReflushLoadingFlag = true;
			currentPage = 1;
			loadingMoreData();
		}

		@Override
		public void onLoadMore() {
			// currentPage already points past the last page fetched, so it is not reset here.
			isReflushLoadingFlag = false;
			loadingMoreData();
		}
	};


	/**
	 * 加载数据
	 */
	private void loadingMoreData(){
		isLoading  =true;
		// The page, type and dates are taken here on the UI thread, and the current page is then
		// advanced, so after a fresh load's first request currentPage is 2. The result comes back
		// in message 0 with its request number. A null result posts nothing.
		final int page = currentPage++, count = ++loadingCount;
		final String typ = Typ, beginTime = BeginTime, endTime = EndTime;
		new Thread(){
			public void run() {
				List<ShowLearnRecordEntry> result = GydyejWebServiceHelpor.getInstall().getPmLearningtime(handler, PmId, beginTime, endTime, typ, page, pageSize);
				if(result!=null){
					handler.obtainMessage(0, count, 0, result).sendToTarget();
				}
			};
		}.start();
	}

	//处理数据
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			//加载数据完成
			if(msg.what == 0){
				// 切换后旧请求的结果不再显示
				if(msg.arg1 != loadingCount){
					return;
				}
				subList = (List<ShowLearnRecordEntry>) msg.obj;
				// A refresh result replaces the list directly; fewer than pageSize rows, e.g. 8 of
				// 15, means there is no further page, so the load-more footer is removed.
				if(isReflushLoadingFlag){
					isReflushLoadingFlag = false;
					dragListView.setLoadMoreView(getActivity());
					dragListView.onRefreshComplete();

					list = subList;

					//初始化适配器
					adapter.setList(list);
					adapter.notifyDataSetChanged();

					if(subList!=null && subList.size()<pageSize){
						dragListView.setremoveLoadMoreView();
					}

				}else{
					dragListView.onLoadMoreComplete(false);
					dragListView.setremoveLoadMoreView();

					// Non-refresh results are applied in message 1; adjustShowLoadingMore puts
					// back the footer removed above if more pages may exist.
					handler.sendEmptyMessage(1);
				}
				//刷新数据
			}else if(msg.what == 1){
				// currentPage is 2 only right after a page-1 request, so this branch replaces the
				// list; after page 2 is fetched it is 3, and the rows are appended instead.
				if(currentPage== 2){

					//初始化适配器
					list = subList;
					adapter.setList(list);
					adapter.notifyDataSetChanged();
					doShowLoadingProgress(false);

					if(list==null || list.size()==0){
						ShowFlagHelper.shortToast(getActivity(), "数据查询为空！");
					}

				}else{
					list.addAll(subList);
					adapter.setList(list);
					adapter.notifyDataSetChanged();
				}

				adjustShowLoadingMore();

			}else if(msg.what == -1){
				isLoading = false;
				doShowLoadingProgress(false);
				ShowFlagHelper.shortToast(getActivity(), msg.obj.toString());
			}
		}
	};

	/**
	 * 调整是否显示加载更多的view
	 */
	private void adjustShowLoadingMore(){
		// A non-empty list whose size is a whole multiple of pageSize may have more rows: 30 rows
		// shows the load-more footer, while 23 or 0 rows removes it.
		if(list.size()!=0 && list.size()%pageSize == 0){
			dragListView.setLoadMoreView(getActivity());
		}else{
			dragListView.setremoveLoadMoreView();
		}
	}
	/**
	 * 更改查询时间
	 * @param startDate
	 * @param endDate
	 */
	public void doReflushSearchEvent(String startDate, String endDate){
		// Called from outside with new dates; reloads from page 1 using the currently selected tab
		// type.
		BeginTime = startDate;
		EndTime = endDate;

		doShowLoadingProgress(true);
		isReflushLoadingFlag = false;
		currentPage = 1;
		loadingMoreData();
	}
	/**
	 * 获取开始时间
	 */
	public String getBeginTime(){
		return BeginTime;
	}

	/**
	 * 获取结束时间
	 */
	public String getEndTime(){
		return EndTime;
	}

}
