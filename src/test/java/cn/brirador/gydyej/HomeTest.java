/*
 * Covers launch, the bottom tabs and the home page. The welcome screen shows the version, stores
 * the screen width and then opens the home activity. The home page loads its course grid and news
 * list from the service, and its taps and more buttons start the detail activity with
 * FLAG_CHOICE_* extras, gating courses and news behind login. home waits until the progress view
 * is gone, the sign that loading finished, before any test reads the lists.
 */
package cn.brirador.gydyej;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import cn.brirador.gydyej.actions.ApplicationModel;
import cn.brirador.gydyej.actions.R;
import cn.brirador.gydyej.actions.ShowGydyejDetailsFragmentActivity;
import cn.brirador.gydyej.actions.ShowGydyejHomeMainActivity;
import cn.brirador.gydyej.actions.ShowGydyejWelcomeActivity;
import cn.brirador.gydyej.actions.pagegrzx.ShowGydyejLoginActivity;
import cn.brirador.gydyej.actions.pagehome.ShowGydyejHomeMainFragment;
import cn.brirador.gydyej.actions.pagezxxx.ShowGydyejZxxxMainFragment;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J1 start, J2 bottom tabs, J3 home page. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest extends AppTestBase {

	private ShowGydyejHomeMainActivity home() {
		ShowGydyejHomeMainActivity activity = Robolectric.buildActivity(ShowGydyejHomeMainActivity.class).setup().get();
		// The progress view going GONE marks the end of loading, whether it succeeded or failed.
		View progress = activity.findViewById(R.id.show_progress_view);
		waitFor(() -> progress.getVisibility() == View.GONE);
		return activity;
	}

	private static void click(AbsListView list, int position) {
		// The view comes from the adapter, and the position doubles as the item id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	@Test
	public void launcherShowsVersionAndOpensHomeAfterUpdateCheck() {
		ShowGydyejWelcomeActivity welcome = Robolectric.buildActivity(ShowGydyejWelcomeActivity.class).setup().get();
		// The welcome screen shows the version and stores the screen width in WIDOWS_WIDTH_FLAG
		// before moving on.
		assertEquals("当前版本: 1", ((TextView) welcome.findViewById(R.id.showWelcomeView)).getText().toString());
		assertTrue(ApplicationModel.getInstalls().shared.getInt("WIDOWS_WIDTH_FLAG", 0) > 0);
		Intent next = nextStarted(welcome);
		assertEquals(ShowGydyejHomeMainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(welcome.isFinishing());
	}

	@Test
	public void homeShowsServedSeriesAndNewsAndMoreOpensLists() {
		ShowGydyejHomeMainActivity activity = home();
		AbsListView grid = activity.findViewById(R.id.gridView);
		AbsListView news = activity.findViewById(R.id.listView);
		// These counts and first titles come from the service's default data.
		assertEquals(3, grid.getAdapter().getCount());
		assertEquals("党的建设系列讲座", texts(grid.getAdapter().getView(0, null, grid)).get(0));
		assertEquals(10, news.getAdapter().getCount());
		assertEquals("学习贯彻党的基本路线的几点体会", texts(news.getAdapter().getView(0, null, news)).get(0));

		// The course more-button opens tag 3 with the stored organization id and a function id.
		// The news more-button opens tag 4 with the XXPD flag false.
		activity.findViewById(R.id.gydyej_home_f_zxkj_more).performClick();
		Intent more = nextStarted(activity);
		assertEquals(3, more.getIntExtra("FLAG_CHOICE_TAG", -1));
		assertEquals("9157", more.getStringExtra("FLAG_CHOICE_ORG_ID"));
		assertEquals("33", more.getStringExtra("FLAG_CHOICE_FUNID"));
		activity.findViewById(R.id.gydyej_home_f_xxzl_more).performClick();
		more = nextStarted(activity);
		assertEquals(4, more.getIntExtra("FLAG_CHOICE_TAG", -1));
		assertEquals("32", more.getStringExtra("FLAG_CHOICE_FUNID"));
		assertFalse(more.getBooleanExtra("FLAG_CHOICE_IS_XXPD_TAG", true));
	}

	@Test
	public void homeTapsOpenSeriesOrAskForLoginBeforeCourseAndNews() {
		ShowGydyejHomeMainActivity activity = home();
		AbsListView grid = activity.findViewById(R.id.gridView);
		AbsListView news = activity.findViewById(R.id.listView);
		// Grid item 0 is a series. It opens tag 5 with its news id and needs no login.
		click(grid, 0);
		Intent series = nextStarted(activity);
		assertEquals(5, series.getIntExtra("FLAG_CHOICE_TAG", -1));
		assertEquals("301", series.getStringExtra("FLAG_CHOICE_NEWSID"));

		// Grid item 1 is a course, which asks for login while logged out.
		click(grid, 1);
		dialogSaying("目前您暂未登录，是否需要跳转到登录界面？").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(ShowGydyejLoginActivity.class.getName(), nextStarted(activity).getComponent().getClassName());

		login("1001", "张明", "9157");
		click(grid, 1);
		Intent course = nextStarted(activity);
		assertEquals(2, course.getIntExtra("FLAG_CHOICE_TAG", -1));
		assertEquals("305", course.getStringExtra("FLAG_CHOICE_NEWSID"));
		// After login, a news tap opens tag 1 with FLAG_CHOICE_NEWS_NEED_RECORD set, so the
		// reading can be recorded.
		click(news, 1);
		Intent detail = nextStarted(activity);
		assertEquals(1, detail.getIntExtra("FLAG_CHOICE_TAG", -1));
		assertEquals("102", detail.getStringExtra("FLAG_CHOICE_NEWSID"));
		assertTrue(detail.getBooleanExtra("FLAG_CHOICE_NEWS_NEED_RECORD", false));
		assertEquals(ShowGydyejDetailsFragmentActivity.class.getName(), detail.getComponent().getClassName());
	}

	@Test
	public void loadErrorShowsDialogAndHidesProgress() {
		// Without the courses key the home request fails, yet the content view stays visible under
		// the error dialog.
		service.getData().remove("courses");
		ShowGydyejHomeMainActivity activity = home();
		Dialog error = ShadowDialog.getLatestDialog();
		assertNotNull(error);
		assertEquals("网络请求出错，请检测网络是否通畅！", message(error));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.gydyej_home_f_content).getVisibility());
	}

	@Test
	public void tabsSwitchFragmentsAndBackTwiceExits() {
		ShowGydyejHomeMainActivity activity = home();
		// The home fragment is added first. Switching tabs adds the next fragment and hides the
		// first instead of removing it.
		List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
		assertTrue(fragments.get(0) instanceof ShowGydyejHomeMainFragment);
		activity.findViewById(R.id.gydyej_book_name).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(activity.findViewById(R.id.gydyej_book_name).isSelected());
		assertFalse(activity.findViewById(R.id.gydyej_home_name).isSelected());
		Fragment zxxx = activity.getSupportFragmentManager().getFragments().get(1);
		assertTrue(zxxx instanceof ShowGydyejZxxxMainFragment);
		assertTrue(fragments.get(0).isHidden());
		assertFalse(zxxx.isHidden());

		// The first back press only shows the exit toast.
		activity.onBackPressed();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("3秒内再按一次,即可退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		// No looper time passes between the presses, so the second lands inside the three-second
		// window and finishes the activity.
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}
}
