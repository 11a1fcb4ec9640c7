/*
 * Loads one fixed set of learning records for the logged-in user, type "0" between 2014-01-01 and
 * 2015-12-31, and shows it in a DragListView that has no refresh or paging listener. onViewCreated
 * sets the query fields and starts a worker thread, which stores a non-null result in the shared
 * list field and posts message 0.
 */
package cn.brirador.gydyej.actions.pagegrzx;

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

public class ShowGydyejGrzxZxphFragment extends Fragment{

	private String BeginTime;
	private String EndTime;
	private String PmId;
	
	private String Typ;
	
	private View progressView;
	private ShowGydyejLearnRecordAdapter adapter;
	private List<ShowLearnRecordEntry> list;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.show_gydyej_grzx_xxjl_fragment, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		PmId = ApplicationModel.getInstalls().shared.getString(ShowFlagHelper.LOGIN_PM_ID, "");
		
		BeginTime = "2014-01-01";
		EndTime = "2015-12-31";
		
		Typ = "0";
		
		progressView = view.findViewById(R.id.show_progress_view);
		adapter = new ShowGydyejLearnRecordAdapter(getActivity());
		((DragListView) view.findViewById(R.id.dragListView)).setAdapter(adapter);
		
		doLoadDataEvent();
	}
	
	/**
	 * Any message hides the progress view; -1 shows its obj text as a toast, and 0 gives list to
	 * the adapter. Created as a field, the handler is bound to the looper of the thread that
	 * builds the fragment.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			progressView.setVisibility(View.GONE);
			if(msg.what == -1){
				ShowFlagHelper.shortToast(getActivity(), msg.obj.toString());
			}else if(msg.what == 0){
				adapter.setList(list);
				adapter.notifyDataSetChanged();
			}
		}
	};
	
	private void doLoadDataEvent(){
		new Thread(){
			public void run() {
				// This fetches page 1 with page size 5; message 0 shows the rows in the list.
				list = GydyejWebServiceHelpor.getInstall().getPmLearningtime(handler, PmId, BeginTime, EndTime, Typ, 1, 5);
				// A null result posts nothing, so the progress view stays as the layout left it.
				if(list != null){
					handler.sendEmptyMessage(0);
				}
			};
		}.start();
	}

}
