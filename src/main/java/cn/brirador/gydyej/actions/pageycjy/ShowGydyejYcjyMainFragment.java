/*
 * Lets four tab views switch between child fragments in one content area, and puts a login check
 * in front of one details screen. onViewCreated reads the org id from its arguments and wires the
 * shared click listener to the tab views. It then builds the four children in tab order, each with
 * its own argument bundle, and selects tab 0. doChoiceChangePosition updates which view is
 * selected and calls doChangeContentShow, which adds a child on first use, shows it and hides the
 * previous one. The fourth tab view reads a stored login flag and either opens the details
 * activity with choice tag 11 or hands handler to ShowFlagHelper.doSureDialog; handler then reacts
 * to messages -100 and -101.
 */
package cn.brirador.gydyej.actions.pageycjy;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.brirador.gydyej.actions.ApplicationModel;
import cn.brirador.gydyej.actions.R;
import cn.brirador.gydyej.actions.ShowGydyejDetailsFragmentActivity;
import cn.brirador.gydyej.actions.pagegrzx.ShowGydyejLoginActivity;
import cn.brirador.gydyej.utils.ShowFlagHelper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class ShowGydyejYcjyMainFragment extends Fragment{
	
	private View gydyej_ycjy_f_dyjypd,gydyej_ycjy_f_kjpd,gydyej_ycjy_f_xxpd,gydyej_ycjy_f_lmtpd;
	/**
	 * -1 means no child has been shown yet, which tells doChangeContentShow there is nothing to
	 * hide.
	 */
	private int choicePosition = -1;
	private FragmentManager fragmentManager;
	/**
	 * Index equals tab position 0 to 3, so the order of the add calls in onViewCreated must match
	 * the positions the listener passes.
	 */
	private List<Fragment> fragments;
	
	/**
	 * Replaced in onViewCreated by the FLAG_CHOICE_ORG_ID argument; if that key is absent the
	 * field becomes null rather than keeping this default.
	 */
	private String choiceOrgId = "9157";
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		return inflater.inflate(R.layout.show_gydyej_ycjy_fragment, container, false);
	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		choiceOrgId = getArguments().getString("FLAG_CHOICE_ORG_ID");
		// Children go into this fragment's own child manager, the same manager whose field
		// onDetach clears.
		fragmentManager = getChildFragmentManager();
		gydyej_ycjy_f_dyjypd = view.findViewById(R.id.gydyej_ycjy_f_dyjypd);
		gydyej_ycjy_f_kjpd = view.findViewById(R.id.gydyej_ycjy_f_kjpd);
		gydyej_ycjy_f_xxpd = view.findViewById(R.id.gydyej_ycjy_f_xxpd);
		gydyej_ycjy_f_lmtpd = view.findViewById(R.id.gydyej_ycjy_f_lmtpd);
		gydyej_ycjy_f_dyjypd.setOnClickListener(listener);
		gydyej_ycjy_f_kjpd.setOnClickListener(listener);
		gydyej_ycjy_f_xxpd.setOnClickListener(listener);
		gydyej_ycjy_f_lmtpd.setOnClickListener(listener);
		
		// Every child except the last gets the org id; the second and third share one class and
		// differ only in FLAG_IS_CHOICE_KJ, and the first also gets part id "42" and a title.
		fragments = new ArrayList<Fragment>();
		ShowGydyejSearchYcjyFragment dyjypdFragment = new ShowGydyejSearchYcjyFragment();
		Bundle dyjypdBundle = new Bundle();
		dyjypdBundle.putString("FLAG_CHOICE_PARTID", "42");
		dyjypdBundle.putString("FLAG_CHOICE_ORG_ID", choiceOrgId);
		dyjypdBundle.putString("FLAG_TITLE_NAME", getString(R.string.gydyej_ycjy_dyjypd));
		dyjypdFragment.setArguments(dyjypdBundle);
		fragments.add(dyjypdFragment);
		
		ShowGydyejYcjysubFragment kjpdFragment = new ShowGydyejYcjysubFragment();
		Bundle kjpdBundle = new Bundle();
		kjpdBundle.putBoolean("FLAG_IS_CHOICE_KJ", true);
		kjpdBundle.putString("FLAG_CHOICE_ORG_ID", choiceOrgId);
		kjpdFragment.setArguments(kjpdBundle);
		fragments.add(kjpdFragment);
		
		ShowGydyejYcjysubFragment xxpdFragment = new ShowGydyejYcjysubFragment();
		Bundle xxpdBundle = new Bundle();
		xxpdBundle.putBoolean("FLAG_IS_CHOICE_KJ", false);
		xxpdBundle.putString("FLAG_CHOICE_ORG_ID", choiceOrgId);
		xxpdFragment.setArguments(xxpdBundle);
		fragments.add(xxpdFragment);
		
		ShowGydyejYcjyLmtpdFragment lmtpdFragment = new ShowGydyejYcjyLmtpdFragment();
		fragments.add(lmtpdFragment);
		
		
		// Runs while choicePosition is still -1, so the guard passes and no previous child is
		// hidden.
		doChoiceChangePosition(0);
	}

	/**
	 * Does nothing when position is already chosen; otherwise it marks exactly one tab view
	 * selected, swaps the content and records the position. Example: going from 1 to 2 selects the
	 * third view, adds fragments[2] if needed, shows it, hides fragments[1], then stores 2.
	 */
	private void doChoiceChangePosition(int position){
		if(choicePosition != position){
			switch(position){
				case 0:
					gydyej_ycjy_f_dyjypd.setSelected(true);
					gydyej_ycjy_f_kjpd.setSelected(false);
					gydyej_ycjy_f_xxpd.setSelected(false);
					gydyej_ycjy_f_lmtpd.setSelected(false);
					break;
				case 1:
					gydyej_ycjy_f_dyjypd.setSelected(false);
					gydyej_ycjy_f_kjpd.setSelected(true);
					gydyej_ycjy_f_xxpd.setSelected(false);
					gydyej_ycjy_f_lmtpd.setSelected(false);
					break;
				case 2:
					gydyej_ycjy_f_dyjypd.setSelected(false);
					gydyej_ycjy_f_kjpd.setSelected(false);
					gydyej_ycjy_f_xxpd.setSelected(true);
					gydyej_ycjy_f_lmtpd.setSelected(false);
					break;
				case 3:
					gydyej_ycjy_f_dyjypd.setSelected(false);
					gydyej_ycjy_f_kjpd.setSelected(false);
					gydyej_ycjy_f_xxpd.setSelected(false);
					gydyej_ycjy_f_lmtpd.setSelected(true);
					break;
				default:
					gydyej_ycjy_f_dyjypd.setSelected(true);
					gydyej_ycjy_f_kjpd.setSelected(false);
					gydyej_ycjy_f_xxpd.setSelected(false);
					gydyej_ycjy_f_lmtpd.setSelected(false);
					break;
			}
			// Must run before choicePosition is updated, because doChangeContentShow reads the old
			// value to know which child to hide.
			doChangeContentShow(position);
			choicePosition = position;
		}
	}
	
	private void doChangeContentShow(int position){
		FragmentTransaction ft = fragmentManager.beginTransaction();
		// Adding a fragment that is already added makes the FragmentManager throw, so later visits
		// only show it, which keeps its views and state.
		if(!fragments.get(position).isAdded()){
			ft.add(R.id.gydyej_ycjy_f_content, fragments.get(position));
		}
		ft.show(fragments.get(position));
		// The isAdded check skips hiding a previous child that is not in the manager.
		if(choicePosition != -1 && fragments.get(choicePosition).isAdded()){
			ft.hide(fragments.get(choicePosition));
		}
		ft.commit();
	}
	
	/**
	 * A field initializer runs at construction, so this listener exists before onViewCreated
	 * attaches it to the views.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.gydyej_ycjy_f_dyjypd:
					doChoiceChangePosition(0);
					break;
				case R.id.gydyej_ycjy_f_kjpd:
					doChoiceChangePosition(1);
					break;
				case R.id.gydyej_ycjy_f_xxpd:
					doChoiceChangePosition(2);
					break;
				case R.id.gydyej_ycjy_f_lmtpd:
					// The flag defaults to false when it was never stored, which sends the user
					// down the dialog path.
					boolean isLoginTag = ApplicationModel.getInstalls().shared.getBoolean(ShowFlagHelper.LOGIN_IS_HAS_LOGIN, false);
					if(isLoginTag){
						goZBPlayerActivity(true);
					}else{
						ShowFlagHelper.doSureDialog(getActivity(), "提示", "目前您暂未登录，是否需要跳转到登录界面？", handler);
					}
					break;
			}
		}
	};
	
	@Override
	public void onDetach() {
		super.onDetach();
		try {
			// Sets the support Fragment's private mChildFragmentManager field to null by
			// reflection, so it holds no manager after detach; a library build without that field
			// turns into a RuntimeException.
			Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);
		
		} catch (NoSuchFieldException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 0 is the login launch from handler. The screen is opened only on a
		// successful login, for which ShowGydyejLoginActivity finishes with result 1.
		if(requestCode == 0 && resultCode == 1){
			goZBPlayerActivity(true);
		}
	}
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == -101){
				goZBPlayerActivity(false);
			}else if(msg.what == -100){
				startActivityForResult(new Intent(getActivity(), ShowGydyejLoginActivity.class), 0);
			}
		}
	};
	
	/**
	 * Every path to the details activity goes through here with choice tag 11; isNeedRecord is
	 * true after a login check or login result and false only from message -101.
	 */
	private void goZBPlayerActivity(boolean isNeedRecord){
		Intent lmtzbIntent = new Intent(getActivity(),ShowGydyejDetailsFragmentActivity.class);
		lmtzbIntent.putExtra("FLAG_TITLE_NAME", "流媒体直播");
		lmtzbIntent.putExtra("FLAG_CHOICE_TAG", 11);
		lmtzbIntent.putExtra("FLAG_IS_NEED_RECORD", isNeedRecord);
		startActivity(lmtzbIntent);
	}
}
