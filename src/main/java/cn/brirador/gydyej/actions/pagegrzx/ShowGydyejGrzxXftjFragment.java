/*
 * Shows a per-year list of score entries for the logged-in user, with the year picked from a
 * spinner. onViewCreated reads the login id from shared preferences, sets up the list with its
 * header and adapter, then fills the spinner. Each selection of a different year is stored in
 * choiceYear and starts a fetch on a worker thread. The worker writes the result into the shared
 * list field and posts message 0; the handler on the UI thread gives that list to the adapter and
 * swaps the progress view back for the list.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import cn.brirador.gydyej.actions.ApplicationModel;
import cn.brirador.gydyej.actions.R;
import cn.brirador.gydyej.entry.ShowLearnScoreEntry;
import cn.brirador.gydyej.help.ShowGydyejLearnScoreAdapter;
import cn.brirador.gydyej.utils.GydyejWebServiceHelpor;
import cn.brirador.gydyej.utils.ShowFlagHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ShowGydyejGrzxXftjFragment extends Fragment{

	/**
	 * Written by the worker thread in doLoadDataEvent and read by the handler when message 0
	 * arrives.
	 */
	private List<ShowLearnScoreEntry> list;
	private String PmId;
	
	/**
	 * Year last requested; because it starts as an empty string, the first spinner selection
	 * differs from it and triggers a load.
	 */
	private String choiceYear;
	private Spinner gydyej_xftj_choice_year;
	/**
	 * Spinner labels; entryList holds the matching plain year strings at the same index, and those
	 * are what the query uses.
	 */
	private List<String> showList;
	private List<String> entryList;
	private ArrayAdapter<String> spinnerAdapter;
	
	private ListView listView;
	private ShowGydyejLearnScoreAdapter adapter;
	private View progressView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.show_gydyej_grzx_xftj_fragment, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		PmId = ApplicationModel.getInstalls().shared.getString(ShowFlagHelper.LOGIN_PM_ID, "");
		
		gydyej_xftj_choice_year = (Spinner) view.findViewById(R.id.gydyej_xftj_choice_year);
		choiceYear = "";
		
		progressView = view.findViewById(R.id.show_progress_view);
		
		//初始化listview
		listView = (ListView) view.findViewById(R.id.listView);
		View headView = LayoutInflater.from(getActivity()).inflate(R.layout.show_gydyej_grzx_xftj_list_header, null);
		// The header is added before setAdapter, an order that older ListView versions require.
		listView.addHeaderView(headView);
		adapter = new ShowGydyejLearnScoreAdapter(getActivity());
		listView.setAdapter(adapter);
		
		//初始化spinner
		getChoiceYearInit();
	}
	

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// No -1 message is posted in this class; the handler is passed to the web-service
			// call, and the message's obj text is shown as a toast.
			if(msg.what == -1){
				doShowLoadingProgress(false);
				ShowFlagHelper.shortToast(getActivity(), msg.obj.toString());
			}else if(msg.what == 0){
				adapter.setList(list);
				adapter.notifyDataSetChanged();
				doShowLoadingProgress(false);
			}
		}
	};
	
	private void doLoadDataEvent(){
		doShowLoadingProgress(true);
		new Thread(){
			public void run() {
				// A null result posts nothing, so the progress view stays up unless a -1 message
				// comes.
				list = GydyejWebServiceHelpor.getInstall().getPmRecodTJ(handler, PmId, choiceYear);
				if(list!=null){
					handler.sendEmptyMessage(0);
				}
			};
		}.start();
	}

	
	/**
	 * 显示加载进度
	 * @param isShowing
	 */
	private void doShowLoadingProgress(boolean isShowing){
		if(isShowing){
			progressView.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		}else{
			progressView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 初始化年份选择
	 */
	private void getChoiceYearInit(){
		
		showList = new ArrayList<String>();
		entryList = new ArrayList<String>();
		int years = Calendar.getInstance().get(Calendar.YEAR);
		
		// Years run from 2014 to the current year; in 2016, for example, the spinner gets 2014 年,
		// 2015 年 and 2016 年 with values 2014 to 2016, while a clock at or before 2014 yields the
		// single entry 2014.
		if(years<=2014){
			showList.add("2014 年");
			entryList.add("2014");
		}else{
			for(int i=2014;i<=years;i++){
				showList.add(i+" 年");
				entryList.add(""+i);
			}
		}
		
		spinnerAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, showList);
		gydyej_xftj_choice_year.setAdapter(spinnerAdapter);
		gydyej_xftj_choice_year.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				
				String currentYear = entryList.get(position);
				// Selecting the year that is already loaded does nothing.
				if(!choiceYear.equals(currentYear)){
					choiceYear = currentYear;
					doLoadDataEvent();
				}
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
				//默认选中最后一个（最近年份）
				gydyej_xftj_choice_year.setSelection(entryList.size()-1);
			}
		});
		
	}
	
}
