/*
 * Runs the main screen: four tab views switch among four fragments held in one container. addEvent
 * builds the fragment list in tab order and selects tab 0. Each tap goes through
 * doChoiceChangePosition, which updates the selected state of the tabs and then lets
 * doChangeContentShow swap fragments in one transaction. Fragments are added lazily on their first
 * display and hidden afterwards, except the profile tab's fragment, which is removed each time the
 * user leaves it. Back presses go to the parent's two-step exit.
 */
package cn.brirador.gydyej.actions;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import cn.brirador.gydyej.actions.pagegrzx.ShowGydyejGrzxMainFragment;
import cn.brirador.gydyej.actions.pagehome.ShowGydyejHomeMainFragment;
import cn.brirador.gydyej.actions.pageycjy.ShowGydyejYcjyMainFragment;
import cn.brirador.gydyej.actions.pagezxxx.ShowGydyejZxxxMainFragment;

import java.util.ArrayList;
import java.util.List;

public class ShowGydyejHomeMainActivity extends ShowModelActivity {
	private View gydyej_home_name;
	private View gydyej_book_name;
	private View gydyej_globus_name;
	private View gydyej_profile_name;

	private FragmentManager manager;
	private List<Fragment> fragments;

	/**
	 * Index of the tab on screen; -1 until the first selection, so the first switch has nothing to
	 * hide.
	 */
	private int choicePosition = -1;

	/**
	 * Does not call super, so no fragment state is saved and a recreated activity builds a fresh
	 * list.
	 */
	protected void onSaveInstanceState(Bundle outState) {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_gydyej_home_main);
		initView();
		addEvent();
	}

	private void initView() {
		model = (ApplicationModel) getApplication();
		model.addActivity(this);
		doSetTitleBar(false, this.getString(R.string.app_name), false);

		gydyej_home_name = findViewById(R.id.gydyej_home_name);
		gydyej_book_name = findViewById(R.id.gydyej_book_name);
		gydyej_globus_name = findViewById(R.id.gydyej_globus_name);
		gydyej_profile_name = findViewById(R.id.gydyej_profile_name);

		manager = getSupportFragmentManager();
	}

	private void addEvent() {
		// List order must match the tab indexes the click listener passes: home 0, zxxx 1, ycjy 2,
		// profile 3.
		fragments = new ArrayList<Fragment>();
		fragments.add(new ShowGydyejHomeMainFragment());
		fragments.add(new ShowGydyejZxxxMainFragment());

		ShowGydyejYcjyMainFragment ycjyFragment = new ShowGydyejYcjyMainFragment();
		Bundle ycjyBundle = new Bundle();
		ycjyBundle.putString("FLAG_CHOICE_ORG_ID", "9157");
		ycjyFragment.setArguments(ycjyBundle);
		fragments.add(ycjyFragment);
		fragments.add(new ShowGydyejGrzxMainFragment());
		// Selecting tab 0 before the listeners are attached means the first screen appears without
		// a tap.
		doChoiceChangePosition(0);
		gydyej_home_name.setOnClickListener(listener);
		gydyej_book_name.setOnClickListener(listener);
		gydyej_globus_name.setOnClickListener(listener);
		gydyej_profile_name.setOnClickListener(listener);
	}

	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.gydyej_home_name:
				doChoiceChangePosition(0);
				break;
			case R.id.gydyej_book_name:
				doChoiceChangePosition(1);
				break;
			case R.id.gydyej_globus_name:
				doChoiceChangePosition(2);
				break;
			case R.id.gydyej_profile_name:
				doChoiceChangePosition(3);
				break;
			}
		}
	};

	/**
	 * 用来修改控件的选择变成改变的方法.
	 * 
	 * @param position
	 */
	private void doChoiceChangePosition(int position) {
		// 对于选择值进行验证
		if (choicePosition != position) {
			switch (position) {
			case 0:
				gydyej_home_name.setSelected(true);
				gydyej_book_name.setSelected(false);
				gydyej_globus_name.setSelected(false);
				gydyej_profile_name.setSelected(false);
				break;
			case 1:
				gydyej_home_name.setSelected(false);
				gydyej_book_name.setSelected(true);
				gydyej_globus_name.setSelected(false);
				gydyej_profile_name.setSelected(false);
				break;
			case 2:
				gydyej_home_name.setSelected(false);
				gydyej_book_name.setSelected(false);
				gydyej_globus_name.setSelected(true);
				gydyej_profile_name.setSelected(false);
				break;
			case 3:
				gydyej_home_name.setSelected(false);
				gydyej_book_name.setSelected(false);
				gydyej_globus_name.setSelected(false);
				gydyej_profile_name.setSelected(true);
				break;
			// The listener only passes 0 to 3, so this branch only mirrors case 0.
			default:
				gydyej_home_name.setSelected(true);
				gydyej_book_name.setSelected(false);
				gydyej_globus_name.setSelected(false);
				gydyej_profile_name.setSelected(false);
				break;
			}
			// choicePosition is updated only after this call, because doChangeContentShow still
			// reads it as the outgoing tab.
			doChangeContentShow(position);
			choicePosition = position;
		}
	}

	/***
	 * 选择哪一个.
	 * 
	 * @param position
	 */
	private void doChangeContentShow(int position) {
		FragmentTransaction ft = manager.beginTransaction();

		// A fragment is added to the container on its first display only; later visits just show
		// the existing instance.
		if (!fragments.get(position).isAdded()) {
			ft.add(R.id.home_main_content, fragments.get(position));
		}
		ft.show(fragments.get(position));
		// The isAdded check skips the outgoing fragment if it is no longer in the manager.
		if (choicePosition != -1 && fragments.get(choicePosition).isAdded()) {
			// The profile fragment is removed rather than hidden, so it fails the isAdded check
			// next time, is added again, and rebuilds its view on every visit.
			if (choicePosition == 3)
				ft.remove(fragments.get(choicePosition));
			else
				ft.hide(fragments.get(choicePosition));
		}
		ft.commit();
	}

	@Override
	public void onBackPressed() {
		doClickTwiceExit();// 二次退出
	}
}
