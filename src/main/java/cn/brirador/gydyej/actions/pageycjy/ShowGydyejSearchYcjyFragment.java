/*
 * Shows a paged, searchable three-column grid of video entries for the organisation and part ids
 * passed in the fragment arguments. A background thread fetches one page at a time from the web
 * helper, and a shared handler then either replaces the list (first page or pull-refresh) or
 * appends to it. The size of the last page decides whether load-more stays enabled. The fields
 * currentPage, isLoading and isReflushLoadingFlag are shared by the scroll listener, the search
 * box handlers and the handler, and must be set before doLoadDataEvent is called. Tapping an item
 * opens a details screen, and some items first ask the user to log in.
 */
package cn.brirador.gydyej.actions.pageycjy;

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
import cn.brirador.gydyej.entry.ShowVideoEntry;
import cn.brirador.gydyej.help.ShowGydyejGridViewAdapter;
import cn.brirador.gydyej.utils.GydyejWebServiceHelpor;
import cn.brirador.gydyej.utils.ShowFlagHelper;
import cn.brirador.gydyej.utils.StringUtils;
import cn.brirador.gydyej.widget.ClearEditText;
import cn.brirador.gydyej.widget.MyGridView;
import cn.brirador.gydyej.widget.X2GridviewScrollLayout;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ShowGydyejSearchYcjyFragment extends Fragment{
	 private View progressView = null;
	 private X2GridviewScrollLayout gridviewScrollLayout = null; //列表
	 private MyGridView gridView = null;
	 private ShowGydyejGridViewAdapter videoAdapter = null;
	 /**
	  * True only while a pull-refresh request is in flight; code 0 then replaces the list itself
	  * instead of passing the result on to code 1.
	  */
	 private boolean isReflushLoadingFlag = false;
	 private List<ShowVideoEntry> list = null;
	 /**
	  * Written by the loader thread and read on the main thread when the handler gets code 0 or 1;
	  * it holds only the most recent page.
	  */
	 private List<ShowVideoEntry> subList = null;
	 
	 /** 搜索相关界面 */
		private ClearEditText clearEditText = null;
		private View cancleText = null;
		private View searchLayoutView = null;
	 
	 /**
	  * These defaults are overwritten in onViewCreated by the argument values, so a missing
	  * argument leaves null, not these values.
	  */
	 private String PartId ="33";
	 private String orgId ="9157";
	 private String titleName = null;
	 
	 /**  搜索字符串 */
	 private String searchStr = "";
	 private int pageSize = 15;
	 /**
	  * Page number the next request will ask for. The loader increments it as soon as the request
	  * is built, so after page 1 has been requested it reads 2.
	  */
	 private int currentPage = 1;
	 private boolean isLoginTag = false;
	 private boolean isLoading = false;
	 /**
	  * Item tapped while logged out, reused in onActivityResult after the login screen returns.
	  */
	 private int choicePosition = 0;
	 
	 @Override
	 public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
		return inflater.inflate(R.layout.show_gydyej_search_ycjy_fragment, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		// getArguments() must not be null here, so the fragment needs its arguments set before it
		// is attached.
		this.PartId = getArguments().getString("FLAG_CHOICE_PARTID");
		this.orgId = getArguments().getString("FLAG_CHOICE_ORG_ID");
		this.titleName = getArguments().getString("FLAG_TITLE_NAME");
		this.progressView = view.findViewById(R.id.show_progress_view);
		
		this.gridviewScrollLayout = (X2GridviewScrollLayout)view.findViewById(R.id.gridViewScrollLayout);
		this.gridviewScrollLayout.setPullRefreshEnable(false);  //不需要刷新
		this.gridviewScrollLayout.setPullLoadEnable(true);  //需要加载更多
		this.gridView = new MyGridView(getActivity());
		this.gridView.setNumColumns(3);
		this.gridView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
		this.gridviewScrollLayout.setView(this.gridView);
		this.videoAdapter = new ShowGydyejGridViewAdapter(getActivity());
		this.gridView.setAdapter(this.videoAdapter);
		this.gridviewScrollLayout.setIXScrollViewListener(ixscrollListener);
		
		/** 显示加载进度  */
		this.doShowLoadingProgress(true);
		this.doLoadDataEvent();
		
		this.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				/**  读取是否已经登录信息 */
				isLoginTag = ApplicationModel.getInstalls().shared.getBoolean(ShowFlagHelper.LOGIN_IS_HAS_LOGIN, false);
				
				// Items whose coun is empty, 0 or 1 need a login and open the courseware list (tag
				// 2). Any other value opens a video set (tag 5) with fixed org and function ids,
				// without a login check.
				String  coun = list.get(position).getCoun();
				if(StringUtils.empty(coun) || "0".equals(coun) || "1".equals(coun)){
					if(isLoginTag){
						Intent videodIntent = new Intent(getActivity(),ShowGydyejDetailsFragmentActivity.class);
						videodIntent.putExtra("FLAG_TITLE_NAME", titleName + " ● 课件列表");
						videodIntent.putExtra("FLAG_CHOICE_TAG", 2);
						videodIntent.putExtra("FLAG_CHOICE_NEWSID",list.get(position).getNewid());
						startActivity(videodIntent);
					}else{
						choicePosition = position;
						// The dialog receives the shared handler, whose code -100 branch opens the
						// login screen.
						ShowFlagHelper.doSureDialog(getActivity(), "提示",  "目前您暂未登录，是否需要跳转到登录界面？",handler);
					}
					
					
				}else{
					Intent listIntent = new Intent(getActivity(),ShowGydyejDetailsFragmentActivity.class);
					listIntent.putExtra("FLAG_TITLE_NAME", titleName + " ● 视频集");
					listIntent.putExtra("FLAG_CHOICE_TAG",5);
					listIntent.putExtra("FLAG_CHOICE_ORG_ID","9157");
					listIntent.putExtra("FLAG_CHOICE_FUNID","33");
					listIntent.putExtra("FLAG_CHOICE_NEWSID", list.get(position).getNewid());
					startActivity(listIntent); 
				}
				
			}
			
		});
		
		this.clearEditText = (ClearEditText)view.findViewById(R.id.clearEditText);
		this.cancleText = view.findViewById(R.id.cancleText);
		this.searchLayoutView = view.findViewById(R.id.searchLayoutView);
		
		// 搜索按钮绑定事件
		this.doSearchEvent();
	}

	 private void doLoadDataEvent(){
		 // Load-more is switched off while a request runs, so the layout cannot start a second
		 // overlapping fetch; the handler turns it back on based on the page size.
		 this.gridviewScrollLayout.setPullLoadEnable(false);
		 isLoading = true;
		 /** 开启线程加载新内容  */
			new Thread(){
				public void run() {
					
					// Post-increment: the request uses the current page and the field advances at
					// once, so page 1 is fetched and currentPage becomes 2. A null result sends
					// nothing from here.
					subList = GydyejWebServiceHelpor.getInstall().getVideoList(handler,orgId,PartId,searchStr,currentPage++,pageSize);
					
					if(subList != null){
						handler.sendEmptyMessage(0);
					}
				};
			}.start();
	 }
	 
	 @SuppressLint("HandlerLeak")
	 private Handler handler = new Handler(){
		 public void handleMessage(Message msg) {
				// 获取列表操作成功
				if(msg.what == 0){
					// Pull-refresh path: the fresh first page replaces the list and handling ends
					// here without code 1. For example, 15 items with pageSize 15 keeps load-more
					// on, while 9 items turns it off.
					if(isReflushLoadingFlag){
						onLoadFinish(); 
						list = subList;
						videoAdapter.setList(list);
						videoAdapter.notifyDataSetChanged();
						/** 重新调整底部显示信息 */ 	 
						int size = subList == null ? 0 : subList.size();
						if (size > 0 && (size % pageSize) == 0) {
							gridviewScrollLayout.setPullLoadEnable(true);
						} else {
							gridviewScrollLayout.setPullLoadEnable(false);
						}
						isReflushLoadingFlag = false;
						isLoading = false;
					}else{
						onLoadFinish();
						// Normal and search loads are passed on to code 1, so first-page and
						// append handling live in one place.
						handler.sendEmptyMessage(1);
					} 
				}
				
				// 异常
				else if(msg.what == -1){
					isLoading = false;
					// 失败的页码退回，停止加载更多，并恢复请求前的加载更多状态
					currentPage--;
					onLoadFinish();
					// Load-more is restored from the whole list, so 30 items turn it back on while
					// 0 or 22 items do not.
					gridviewScrollLayout.setPullLoadEnable(list != null && list.size() > 0 && list.size() % pageSize == 0);
					ShowFlagHelper.shortToast(getActivity(), msg.obj.toString());
					doShowLoadingProgress(false);
				}
				
				// 正确
				else if(msg.what == 1){
					// currentPage is 2 only when page 1 was just fetched, so this branch replaces
					// the list; later pages are appended instead.
					if(currentPage == 2){
						list = subList;
						videoAdapter.setList(list);
						videoAdapter.notifyDataSetChanged();
						doShowLoadingProgress(false);
						/** 提示用户栏目信息为空 */
						if(list == null || list.size() == 0){
							ShowFlagHelper.shortToast(getActivity(), "数据查询为空！");
						}
					}else{
						list.addAll(subList);
						videoAdapter.setList(list);
						videoAdapter.notifyDataSetChanged();
					}
					/** 重新调整底部显示信息 */
					adjustShowLoadingMore();
					isLoading = false;
				}
				
				// 数据链接异常
				else if(msg.what == 2){
					// The error is reported only when nothing has been loaded yet; if data is
					// already shown, the current list stays.
					if(list == null){
						handler.obtainMessage(-1, "网络请求出错，请检测网络是否通畅！").sendToTarget();
					}
				}
				
				// 跳转到登录界面
				else if(msg.what == -100){
					// Request code 0 is matched in onActivityResult to open the tapped item after
					// login.
					startActivityForResult(new Intent(getActivity(),ShowGydyejLoginActivity.class), 0);
				}
			};
	 };
	 
	 /**
	  * The progress view and the grid are shown one at a time, never together.
	  */
	 private void doShowLoadingProgress(boolean isShowing){
		 if(isShowing){
			 this.progressView.setVisibility(View.VISIBLE);
			 this.gridView.setVisibility(View.GONE);
		 }else{
			 this.progressView.setVisibility(View.GONE);
			 this.gridView.setVisibility(View.VISIBLE);
		 }
	 }
	 
	 private X2GridviewScrollLayout.IXScrollViewListener ixscrollListener = new  X2GridviewScrollLayout.IXScrollViewListener(){

			@Override
			public void onRefresh() {	//下拉刷新
				isReflushLoadingFlag = true;
				// A refresh restarts at page 1, and the loader then advances currentPage to 2.
				currentPage = 1;
				doLoadDataEvent();  //获取页面数据信息事件
			}

			@Override
			public void onLoadMore() {  //加载更多
				// currentPage is left as the loader advanced it, so this call fetches the next
				// page.
				isReflushLoadingFlag = false;
				doLoadDataEvent();  //获取页面数据信息事件
			}
	 };
	 
	 
	 /***
		 * 登录返回后打开课件列表界面
		 */
		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			// A result code of 1 is what this fragment treats as a successful login;
			// choicePosition picks the item that was tapped before the login prompt.
			if(requestCode == 0 && resultCode == 1){
				Intent videodIntent = new Intent(getActivity(),ShowGydyejDetailsFragmentActivity.class);
				videodIntent.putExtra("FLAG_TITLE_NAME", titleName + " ● 课件列表");
				videodIntent.putExtra("FLAG_CHOICE_TAG", 2);
				videodIntent.putExtra("FLAG_CHOICE_NEWSID",list.get(choicePosition).getNewid());
				startActivity(videodIntent);  
			}
		}
	 
	 /***
		 * 事件监听函数
		 */
		private void doSearchEvent(){
			// 键盘输入监听事件
			this.clearEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					// 隐藏输入框架
					if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
						hideSoftInputView();
						if(isLoading){
							ShowFlagHelper.shortToast(getActivity(),  "正在加载中，请等待...");
						}else{
							// All spaces are removed, so "a b" and "ab" count as the same query,
							// and an unchanged query does not reload.
							String newSearchStr = clearEditText.getText().toString().replace(" ", "");
							if(!searchStr.equals(newSearchStr)){
								searchStr = newSearchStr;
								doShowLoadingProgress(true);
								isReflushLoadingFlag = false;
								currentPage = 1;
								doLoadDataEvent();
							}
						}
						return true;
					}
					return false;
				}
			});
			
			/**
			 *  清除输入事件
			 */
			this.clearEditText.setOnClearnListenner(new ClearEditText.onClearnListenner(){

				@Override
				public void onClearnEvent() {
					hideSoftInputView();
					if(isLoading){
						ShowFlagHelper.shortToast(getActivity(),  "正在加载中，请等待...");
					}else{
						// Clearing always reloads page 1, even when the query was already empty.
						searchStr = "";
						doShowLoadingProgress(true);
						isReflushLoadingFlag = false;
						currentPage = 1;
						doLoadDataEvent();
					}
				}});
			
			/**
			 *  取消布局
			 */
			this.cancleText.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View view) {
					doShowSearchView(false);
				}});
			
			// The search bar starts hidden; only the false case of doShowSearchView is used in
			// this class.
			this.doShowSearchView(false);
		}
		
		/**
		 * 显示搜索界面
		 */
		public void doShowSearchView(boolean flag){
			if(flag){
				this.searchLayoutView.setVisibility(View.VISIBLE);
			}else{
				this.searchLayoutView.setVisibility(View.GONE);
			}
		}
		
		/**
		 * 隐藏软键盘
		 */
		public void hideSoftInputView() {
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			// Nothing is done when the window's soft input mode is the hidden state, or when no
			// view has focus, since there is then no window token to hide from.
			if (getActivity().getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
				if (getActivity().getCurrentFocus() != null)
					imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		
		/**
		 * 快速加载完成后，保存当前的刷新时间，用于下次下拉刷新界面展示时间信息
		 */
		@SuppressLint("SimpleDateFormat")
		private void onLoadFinish(){
			// The formatted timestamp is shown by the scroll layout as the last refresh time.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String time = sdf.format(new Date(System.currentTimeMillis()));
			this.gridviewScrollLayout.stopRefresh();
			this.gridviewScrollLayout.stopLoadMore();
			this.gridviewScrollLayout.setRefreshTime(time);
		}
		
		/**
		 * 重新调整加载更多的页面底部
		 */
		private void adjustShowLoadingMore(){
			// This is based on the last page only: a full page (for example 15 of 15) suggests
			// more may exist, while a short or empty page ends paging. A final page of exactly 15
			// items leaves load-more on, and the next request then returns an empty page, which
			// turns it off.
			int size = subList == null ? 0 : subList.size();
			if (size > 0 && (size % pageSize) == 0) {
				this.gridviewScrollLayout.setPullLoadEnable(true);
			} else {
				this.gridviewScrollLayout.setPullLoadEnable(false);
			}
		}
}
