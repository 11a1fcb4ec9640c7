/*
 * Builds the home page. A background thread fetches a short video list and then a news list, and
 * handler message 0 passes both to their adapters. Every item tap re-reads the login flag from
 * shared preferences. It either opens the detail activity with a choice tag or shows a
 * confirmation dialog that is wired to the same handler. choicePosition and isChoiceZxxx keep the
 * last tap, so the handler's -101 branch can reopen that news item. Code -100 starts the login
 * screen for a result, and onActivityResult refreshes the flag when that screen returns 1.
 */
package cn.brirador.gydyej.actions.pagehome;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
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
import cn.brirador.gydyej.entry.ShowVideoEntry;
import cn.brirador.gydyej.help.ShowGydyejGridViewAdapter;
import cn.brirador.gydyej.help.ShowGydyejListViewAdapter;
import cn.brirador.gydyej.utils.GydyejWebServiceHelpor;
import cn.brirador.gydyej.utils.ShowFlagHelper;
import cn.brirador.gydyej.utils.StringUtils;
import cn.brirador.gydyej.widget.MyGridView;
import cn.brirador.gydyej.widget.ScrollListView;

import java.util.List;

/**
 * 首页
 * 
 * @ClassName: ShowGydyejHomeMainFragment
 */
public class ShowGydyejHomeMainFragment extends Fragment {

	/** 视频 **/
	private MyGridView gridView;
	/** 信息资料 **/
	private ScrollListView listView;

	/** 视频 **/
	private ShowGydyejGridViewAdapter videoAdapter;
	/** 信息资料 **/
	private ShowGydyejListViewAdapter newsAdapter;

	/**
	 * These stay null until the worker thread assigns them; they are read on the main thread by
	 * the handler and the item listeners.
	 */
	private List<ShowVideoEntry> videoList;
	private List<ShowNewsEntry> newsList;

	/** 加载界面 **/
	private View show_progress_view;
	
	/**是否已登录**/
	private boolean isLoginTag = false;
	private SharedPreferences shared;
	
	private View gydyej_home_f_content;
	
	/**选择在某个位置事件（场景）**/
	private int choicePosition = -1;
	/**是否在信息资料列表中选择**/
	private boolean isChoiceZxxx = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.show_gydyej_home_fragment, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// shared must be set before any listener below reads the login flag.
		shared = ApplicationModel.getInstalls().shared;
		gydyej_home_f_content = view.findViewById(R.id.gydyej_home_f_content);
		show_progress_view = view.findViewById(R.id.show_progress_view);
		gridView = (MyGridView) view.findViewById(R.id.gridView);
		listView = (ScrollListView) view.findViewById(R.id.listView);
		videoAdapter = new ShowGydyejGridViewAdapter(getActivity());
		gridView.setAdapter(videoAdapter);
		newsAdapter = new ShowGydyejListViewAdapter(getActivity());
		listView.setAdapter(newsAdapter);
		view.findViewById(R.id.gydyej_home_f_zxkj_more).setOnClickListener(listener);
		view.findViewById(R.id.gydyej_home_f_xxzl_more).setOnClickListener(listener);
		// Loading starts only after both adapters are attached, so message 0 always finds them.
		doLoadDataEvent();
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
				// The flag is re-read on every tap, because a login since the last tap may have
				// changed it.
				isLoginTag = shared.getBoolean(ShowFlagHelper.LOGIN_IS_HAS_LOGIN, false);
				choicePosition = position;
				isChoiceZxxx = false;
				// An empty eid, "0" or "1" needs login and opens tag 2. Any other value, for
				// example "2", opens tag 5 with org 9157 and function 33 without a login check.
				String eid = videoList.get(position).getCoun();
				if (StringUtils.empty(eid) || "0".equals(eid) || "1".equals(eid)) {
					if (isLoginTag) {
						Intent videodIntent = new Intent(getActivity(), ShowGydyejDetailsFragmentActivity.class);
						videodIntent.putExtra("FLAG_TITLE_NAME", getString(R.string.gydyej_home_zxkj) + " ● 课件详情");
						videodIntent.putExtra("FLAG_CHOICE_TAG", 2);
						videodIntent.putExtra("FLAG_CHOICE_NEWSID", videoList.get(position).getNewid());
						startActivity(videodIntent);
					} else {
						ShowFlagHelper.doSureDialog(getActivity(), "提示", "目前您暂未登录，是否需要跳转到登录界面？", handler);
					}
				} else {
					Intent listIntent = new Intent(getActivity(), ShowGydyejDetailsFragmentActivity.class);
					listIntent.putExtra("FLAG_TITLE_NAME", getString(R.string.gydyej_home_zxkj) + " ● 课件详情");
					listIntent.putExtra("FLAG_CHOICE_TAG", 5);
					listIntent.putExtra("FLAG_CHOICE_ORG_ID", "9157");
					listIntent.putExtra("FLAG_CHOICE_FUNID", "33");
					listIntent.putExtra("FLAG_CHOICE_NEWSID", videoList.get(position).getNewid());
					startActivity(listIntent);
				}
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
				// News taps always need login, because opening with the record flag tracks study
				// progress.
				isLoginTag = shared.getBoolean(ShowFlagHelper.LOGIN_IS_HAS_LOGIN, false);
				choicePosition = position;
				isChoiceZxxx = true;
				if (isLoginTag){
					Intent zxxxdIntent = new Intent(getActivity(), ShowGydyejDetailsFragmentActivity.class);
					zxxxdIntent.putExtra("FLAG_TITLE_NAME", getString(R.string.gydyej_home_xxzl) + " ● 详情");
					zxxxdIntent.putExtra("FLAG_CHOICE_TAG", 1);
					zxxxdIntent.putExtra("FLAG_CHOICE_NEWSID", newsList.get(position).getNewid());
					/**用于记录学习进度**/
					zxxxdIntent.putExtra("FLAG_CHOICE_NEWS_NEED_RECORD", true);
					zxxxdIntent.putExtra("FLAG_CHOICE_NEWS_FROM_ZXXX", true);
					startActivity(zxxxdIntent);
				} else{
					ShowFlagHelper.doSureDialog(getActivity(), "提示", "目前您暂未登录不能记录您的学习情况，是否需要跳转到登录界面？", handler);
				}
			}
		});
	}
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		
		@Override
		public void handleMessage(Message msg){
			// On an error the loading view is hidden so the content shows, and the closing dialog
			// gets the handler to post back to.
			if (msg.what == -1){
				ShowFlagHelper.doColsedDialog(getActivity(), "提示", msg.obj.toString(), handler);
				doShowLoadProgress(false);
			} else if (msg.what == 0){
				// Code 0 is only sent after both lists came back non-null.
				videoAdapter.setList(videoList);
				videoAdapter.notifyDataSetChanged();
				newsAdapter.setList(newsList);
				newsAdapter.notifyDataSetChanged();
				doShowLoadProgress(false);
			} else if (msg.what == -101){
				if (isChoiceZxxx){
					Intent zxxxdIntent = new Intent(getActivity(), ShowGydyejDetailsFragmentActivity.class);
					zxxxdIntent.putExtra("FLAG_TITLE_NAME", getString(R.string.gydyej_home_xxzl) + " ● 详情");
					zxxxdIntent.putExtra("FLAG_CHOICE_TAG", 1);
					zxxxdIntent.putExtra("FLAG_CHOICE_NEWSID", newsList.get(choicePosition).getNewid());
					zxxxdIntent.putExtra("FLAG_CHOICE_NEWS_NEED_RECORD", false);
					startActivity(zxxxdIntent);
				}
			} else if (msg.what == -100){
				// Request code 0 is the code onActivityResult checks.
				startActivityForResult(new Intent(getActivity(), ShowGydyejLoginActivity.class), 0);
			} else if (msg.what == -200){
				// -200 closes the whole host activity, not just this fragment.
				getActivity().finish();
			}
		}
	};
	
	private View.OnClickListener listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Both "more" buttons open the detail activity. Videos use tag 3 with function 33;
			// news uses tag 4 with function 32 and the XXPD flag set to false.
			switch (v.getId()) {
			case R.id.gydyej_home_f_zxkj_more:
				Intent zxkjIntent = new Intent(getActivity(), ShowGydyejDetailsFragmentActivity.class);
				zxkjIntent.putExtra("FLAG_TITLE_NAME", getString(R.string.gydyej_home_zxkj));
				zxkjIntent.putExtra("FLAG_CHOICE_TAG", 3);
				zxkjIntent.putExtra("FLAG_CHOICE_ORG_ID", "9157");
				zxkjIntent.putExtra("FLAG_CHOICE_FUNID", "33");
				startActivity(zxkjIntent);
				break;
			case R.id.gydyej_home_f_xxzl_more:
				Intent xxzlIntent = new Intent(getActivity(), ShowGydyejDetailsFragmentActivity.class);
				xxzlIntent.putExtra("FLAG_TITLE_NAME", getString(R.string.gydyej_home_xxzl));
				xxzlIntent.putExtra("FLAG_CHOICE_TAG", 4);
				xxzlIntent.putExtra("FLAG_CHOICE_IS_XXPD_TAG", false);
				xxzlIntent.putExtra("FLAG_CHOICE_ORG_ID", "9157");
				xxzlIntent.putExtra("FLAG_CHOICE_FUNID", "32");
				startActivity(xxzlIntent);
				break;
			}
		}
	};
	
	/**
	 * The fetch runs in sequence: news is requested only if videos came back non-null. If either
	 * list is null, no 0 is sent from here, and the loading view stays until another message, such
	 * as -1, hides it.
	 */
	private void doLoadDataEvent(){
		doShowLoadProgress(true);
		new Thread(){
			
			public void run() {
				// The calls use the same org id, with function 33 for videos and 32 for news,
				// matching the ids the "more" buttons pass.
				videoList = GydyejWebServiceHelpor.getInstall().getVideoList(handler, "9157", "33", "", 1, 3);
				if (videoList != null){
					newsList = GydyejWebServiceHelpor.getInstall().getNewsList(handler, "9157", "32", "", 1, 10);
					if (newsList != null){
						handler.sendEmptyMessage(0);
					}
				}
			};
		}.start();
	}

	/**
	 * 显示加载动画
	 * 
	 * @Title: doShowLoadProgress
	 * @return: void
	 */
	private void doShowLoadProgress(boolean isLoad) {
		// Content and progress views are always toggled in opposite directions, so exactly one of
		// them shows.
		if (isLoad) {
			gydyej_home_f_content.setVisibility(View.GONE);
			show_progress_view.setVisibility(View.VISIBLE);
		} else {
			gydyej_home_f_content.setVisibility(View.VISIBLE);
			show_progress_view.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The flag is updated only when the login screen returns result 1 under request code 0,
		// which it sets on its -200 path.
		if (requestCode == 0 && resultCode == 1) {
			isLoginTag = shared.getBoolean(ShowFlagHelper.LOGIN_IS_HAS_LOGIN, false);
		}
	}
}
