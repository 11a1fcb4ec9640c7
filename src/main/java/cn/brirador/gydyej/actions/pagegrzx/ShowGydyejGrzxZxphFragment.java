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
import cn.brirador.gydyej.utils.GydyejWebServiceHelpor;
import cn.brirador.gydyej.utils.ShowFlagHelper;

public class ShowGydyejGrzxZxphFragment extends Fragment{

	private String BeginTime;
	private String EndTime;
	private String PmId;
	
	private String Typ;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// This reuses the learning-record layout.
		return inflater.inflate(R.layout.show_gydyej_grzx_xxjl_fragment, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		PmId = ApplicationModel.getInstalls().shared.getString("LOGIN_PM_ID", "");
		
		// The range is fixed and does not follow the current date.
		BeginTime = "2014-01-01";
		EndTime = "2015-12-31";
		
		Typ = "0";
		
		doLoadDataEvent();
	}
	
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == -1){
				ShowFlagHelper.shortToast(getActivity(), msg.obj.toString());
			}else if(msg.what == 0){
				
			}
		}
	};
	
	private void doLoadDataEvent(){
		new Thread(){
			public void run() {
				// This fetches page 1 with page size 5. The result is dropped and message 0 does
				// nothing, so only a -1 toast is visible.
				GydyejWebServiceHelpor.getInstall().getPmLearningtime(handler, PmId, BeginTime, EndTime, Typ, 1, 5);
			};
		}.start();
	}

}
