/*
 * Hosts one content fragment in a single-screen activity, chosen by the integer FLAG_CHOICE_TAG
 * intent extra. getCurrentFragment maps the tag to a fragment, copying the needed intent extras
 * into its argument bundle, and addEvent places it in the content container. For tags 3, 4, 5 and
 * 21 the title bar shows a settings button, and goSetting forwards that tap to the fragment: a
 * search view for the list tags, or a date-range popup for tag 21. The popup reports back through
 * the handler, which refreshes the record list with the chosen dates.
 */
package cn.brirador.gydyej.actions;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import cn.brirador.gydyej.actions.pagegrzx.ShowGydyejGrzxSetGyFragment;
import cn.brirador.gydyej.actions.pagegrzx.ShowGydyejGrzxXftjFragment;
import cn.brirador.gydyej.actions.pagegrzx.ShowGydyejGrzxXxjlFragment;
import cn.brirador.gydyej.actions.pagegrzx.ShowGydyejGrzxZxphFragment;
import cn.brirador.gydyej.actions.pageycjy.ShowGydyejSearchYcjyFragment;
import cn.brirador.gydyej.actions.pageycjy.ShowGydyejSearchYcjySubFragment;
import cn.brirador.gydyej.actions.pageycjy.ShowGydyejYcjyKjDetailsFragment;
import cn.brirador.gydyej.actions.pageycjy.ShowGydyejYcjyMainFragment;
import cn.brirador.gydyej.actions.pagezxxx.ShowGydyejSearchZxxxFragment;
import cn.brirador.gydyej.actions.pagezxxx.ShowGydyejZxxxDetailsWebFragment;
import cn.brirador.gydyej.help.ShowGydyejLearnPopHelpor;

import java.util.Calendar;

public class ShowGydyejDetailsFragmentActivity extends ShowModelActivity {
	/**
	 * Activity reference used when building the date-range popup helper.
	 */
	private Context context = ShowGydyejDetailsFragmentActivity.this;

	private FragmentManager manager;
	private View basicView;

	/**
	 * Stays -1 when the intent carries no tag, which sends getCurrentFragment to its final else
	 * branch.
	 */
	private int choiceTagFlag = -1;

	private String titleName;
	private Fragment fragment;

	/**
	 * Created only in the tag 21 branch, so both the handler and goSetting can use it only for
	 * that tag.
	 */
	private ShowGydyejLearnPopHelpor helpor = null;

	/**
	 * Does not call super, so the framework writes no state here; after recreation onCreate
	 * rebuilds the fragment from the intent alone.
	 */
	protected void onSaveInstanceState(Bundle outState) {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_gydyej_details_f_main);
		// initView must run first, because addEvent needs the fragment manager and choiceTagFlag
		// it sets.
		initView();
		addEvent();
	}

	private void initView() {
		model = (ApplicationModel) getApplication();
		model.addActivity(this);
		titleName = getIntent().getStringExtra("FLAG_TITLE_NAME");
		doSetTitleBar(true, titleName, false);

		// 获取标签选择Id
		choiceTagFlag = getIntent().getIntExtra("FLAG_CHOICE_TAG", -1);
		// Exactly the tags that goSetting handles get the settings button; other tags show no
		// button to tap.
		if (choiceTagFlag == 3 || choiceTagFlag == 4 || choiceTagFlag == 5
				|| choiceTagFlag == 21)
			doSetTitleBarSetting(true);

		manager = getSupportFragmentManager();
		basicView = findViewById(R.id.headerLayout);
	}

	private void addEvent() {
		FragmentTransaction ft = manager.beginTransaction();
		// Kept in a field so goSetting and the handler can cast it to the type built for the
		// current tag.
		fragment = getCurrentFragment(choiceTagFlag);
		// replace clears whatever the container already holds before adding the new fragment.
		ft.replace(R.id.gydyej_details_f_main_content, fragment);
		ft.commit();
	}

	/**
	 * 根据ID值来确定要载入的Fragment.
	 * 
	 * @param choiceTag
	 * @return
	 */
	private Fragment getCurrentFragment(int choiceTag) {
		Fragment fragment = null;
		if (choiceTag == 0) {
			// 获取机构号ID.
			String loginOrgId = getIntent().getStringExtra(
					"FLAG_CHOICE_ORG_ID");
			ShowGydyejYcjyMainFragment ycjyFragment = new ShowGydyejYcjyMainFragment();
			fragment = ycjyFragment;
			Bundle ycjyBundle = new Bundle();
			ycjyBundle.putString("FLAG_CHOICE_ORG_ID", loginOrgId);
			ycjyFragment.setArguments(ycjyBundle);
		} else if (choiceTag == 1) {
			String newsId = getIntent().getStringExtra(
					"FLAG_CHOICE_NEWSID");
			boolean isNeedRecord = getIntent().getBooleanExtra(
					"FLAG_CHOICE_NEWS_NEED_RECORD", false);
			// Defaults to true when the extra is absent, unlike the need-record flag, which
			// defaults to false.
			boolean isFromZxxx = getIntent().getBooleanExtra(
					"FLAG_CHOICE_NEWS_FROM_ZXXX", true);
			ShowGydyejZxxxDetailsWebFragment zxxxDetailsFragment = new ShowGydyejZxxxDetailsWebFragment();
			// 新闻详情页面，传递的内容
			Bundle zxxxdBundle = new Bundle();
			zxxxdBundle.putString("FLAG_CHOICE_NEWSID", newsId);
			zxxxdBundle.putBoolean("FLAG_CHOICE_NEWS_NEED_RECORD",
					isNeedRecord);
			zxxxdBundle.putBoolean("FLAG_CHOICE_NEWS_FROM_ZXXX",
					isFromZxxx);
			zxxxDetailsFragment.setArguments(zxxxdBundle);
			fragment = zxxxDetailsFragment;
		} else if (choiceTag == 2) {// 视频
			// The video id is read from the same FLAG_CHOICE_NEWSID key the news branch uses.
			String videoId = getIntent().getStringExtra(
					"FLAG_CHOICE_NEWSID");
			fragment = ShowGydyejYcjyKjDetailsFragment.getInstall(false,
					videoId, true);
		} else if (choiceTag == 3) {
			String partid = getIntent().getStringExtra(
					"FLAG_CHOICE_FUNID");
			String orgId = getIntent().getStringExtra(
					"FLAG_CHOICE_ORG_ID");
			ShowGydyejSearchYcjyFragment listFragment = new ShowGydyejSearchYcjyFragment();
			Bundle listBundle = new Bundle();
			listBundle.putString("FLAG_CHOICE_PARTID", partid);
			listBundle.putString("FLAG_CHOICE_ORG_ID", orgId);
			listBundle.putString("FLAG_TITLE_NAME", titleName);
			listFragment.setArguments(listBundle);
			fragment = listFragment;
		} else if (choiceTag == 4) {
			String partid = getIntent().getStringExtra(
					"FLAG_CHOICE_FUNID");
			String orgId = getIntent().getStringExtra(
					"FLAG_CHOICE_ORG_ID");
			boolean isXxpdTag = getIntent().getBooleanExtra(
					"FLAG_CHOICE_IS_XXPD_TAG", false);
			ShowGydyejSearchZxxxFragment zxxxlistFragment = new ShowGydyejSearchZxxxFragment();
			Bundle zxxxlistBundle = new Bundle();
			zxxxlistBundle.putString("FLAG_CHOICE_PARTID", partid);
			zxxxlistBundle.putString("FLAG_CHOICE_ORG_ID", orgId);
			zxxxlistBundle.putBoolean("FLAG_CHOICE_IS_XXPD_TAG",
					isXxpdTag);
			zxxxlistFragment.setArguments(zxxxlistBundle);
			fragment = zxxxlistFragment;
		} else if (choiceTag == 5) {
			String partid = getIntent().getStringExtra(
					"FLAG_CHOICE_FUNID");
			String orgId = getIntent().getStringExtra(
					"FLAG_CHOICE_ORG_ID");
			String newId = getIntent()
					.getStringExtra("FLAG_CHOICE_NEWSID");
			ShowGydyejSearchYcjySubFragment listsubFragment = new ShowGydyejSearchYcjySubFragment();
			Bundle listsubBundle = new Bundle();
			listsubBundle.putString("FLAG_CHOICE_PARTID", partid);
			listsubBundle.putString("FLAG_CHOICE_ORG_ID", orgId);
			listsubBundle.putString("FLAG_CHOICE_NEWSID", newId);
			listsubBundle.putString("FLAG_TITLE_NAME", titleName);
			listsubFragment.setArguments(listsubBundle);
			fragment = listsubFragment;
		} else if (choiceTag == 20) {// 个人中心-设置
			fragment = new ShowGydyejGrzxSetGyFragment();
		} else if (choiceTag == 21) {// 个人中心-学习记录
			// The helper gets this activity's handler, so its date choice arrives later as message
			// -44.
			helpor = new ShowGydyejLearnPopHelpor(context, handler);
			Calendar calendar = Calendar.getInstance();
			// MONTH is zero-based, hence the +1; fields are not zero-padded, so a single-digit
			// month or day yields one digit.
			String endTime = calendar.get(Calendar.YEAR) + "-"
					+ (calendar.get(Calendar.MONTH) + 1) + "-"
					+ calendar.get(Calendar.DAY_OF_MONTH);
			ShowGydyejGrzxXxjlFragment xxjlFragment = new ShowGydyejGrzxXxjlFragment();
			Bundle xxjlBundle = new Bundle();
			xxjlBundle.putString("FLAG_XXJL_START_DATE", "2014-01-01");
			xxjlBundle.putString("FLAG_XXJL_END_DATE", endTime);
			xxjlFragment.setArguments(xxjlBundle);
			fragment = xxjlFragment;
		} else if (choiceTag == 22) {
			fragment = new ShowGydyejGrzxXftjFragment();
		} else if (choiceTag == 23) {
			fragment = new ShowGydyejGrzxZxphFragment();
		} else {
			// Any tag not matched above, including the default -1, ends here with an empty id.
			boolean isRecord = getIntent().getBooleanExtra(
					"FLAG_IS_NEED_RECORD", false);
			fragment = ShowGydyejYcjyKjDetailsFragment.getInstall(true, "",
					isRecord);
		}
		return fragment;
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// helpor is non-null only after the tag 21 branch ran, so the cast matches the record
			// fragment built there.
			if (msg.what == -44) {
				if (helpor != null) {
					((ShowGydyejGrzxXxjlFragment) fragment).doReflushSearchEvent(
							helpor.getStartDateStr(), helpor.getEndDateStr());
				}
			}
		};
	};

	// 重写了父类的做设置按钮的方法
	public void goSetting(View view) {
		// The parent's handling runs first; then the tap is routed by the same tag that chose the
		// fragment.
		super.goSetting(view);
		if (choiceTagFlag == 3) {
			((ShowGydyejSearchYcjyFragment) fragment).doShowSearchView(true);
		} else if (choiceTagFlag == 4) {
			((ShowGydyejSearchZxxxFragment) fragment).doShowSearchView(true);
		} else if (choiceTagFlag == 5) {
			((ShowGydyejSearchYcjySubFragment) fragment).doShowSearchView(true);
		} else if (choiceTagFlag == 21) {
			// The popup is pre-filled with the range the fragment is showing now and anchored to
			// the header view.
			String startDate = ((ShowGydyejGrzxXxjlFragment) fragment)
					.getBeginTime();
			String endDate = ((ShowGydyejGrzxXxjlFragment) fragment)
					.getEndTime();
			helpor.doShowSearchView(basicView, startDate, endDate);
		}
	}
}
