/*
 * Covers the remote-education tab and the pages it opens: channel lists, the paged course grid
 * with search, series episodes, course playback with timing and submission, the live channel and
 * county courses. The helpers find the grid inside X2GridviewScrollLayout, the shown child
 * fragment of the tab and the video timer. Tests shape the service's data to force empty, extra or
 * failing answers. A grid turning VISIBLE is the sign its load finished, so loaded waits on it
 * before counting.
 */
package cn.brirador.gydyej;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import cn.brirador.gydyej.actions.R;
import cn.brirador.gydyej.actions.ShowGydyejDetailsFragmentActivity;
import cn.brirador.gydyej.actions.ShowGydyejHomeMainActivity;
import cn.brirador.gydyej.actions.pagegrzx.ShowGydyejLoginActivity;
import cn.brirador.gydyej.actions.pageycjy.ShowGydyejYcjyMainFragment;
import cn.brirador.gydyej.actions.pageycjy.VideoPlayerActivity;
import cn.brirador.gydyej.entry.ShowVideoEntry;
import cn.brirador.gydyej.utils.TimerHelper;
import cn.brirador.gydyej.widget.ClearEditText;
import cn.brirador.gydyej.widget.X2GridviewScrollLayout;

import com.nostra13.universalimageloader.core.ImageLoader;

import io.vov.vitamio.widget.VideoView;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** J7 远程教育 tab, J8 course grid, J9 series, J10 playback, J11 live, J12 county courses. */
@RunWith(RobolectricTestRunner.class)
public class YcjyTest extends AppTestBase {

	static GridView grid(View root) {
		// The grid is the first child of the layout's sc_layout container.
		X2GridviewScrollLayout layout = root.findViewById(R.id.gridViewScrollLayout);
		return (GridView) ((ViewGroup) layout.findViewById(R.id.sc_layout)).getChildAt(0);
	}

	static String name(GridView grid, int row) {
		// The grid's adapter items are ShowVideoEntry objects, read directly instead of through
		// views.
		return ((ShowVideoEntry) grid.getAdapter().getItem(row)).getSeriesName();
	}

	static void tap(AbsListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/** The shown child fragment's view of the 远程教育 page. */
	static View shownChannel(ShowGydyejYcjyMainFragment ycjy) {
		// Idles first so a pending channel switch is committed. Then it returns the first child
		// fragment that is not hidden, skipping null entries.
		shadowOf(Looper.getMainLooper()).idle();
		for (Fragment f : ycjy.getChildFragmentManager().getFragments()) {
			if (f != null && !f.isHidden()) {
				return f.getView();
			}
		}
		throw new AssertionError("no channel shown");
	}

	private ShowGydyejYcjyMainFragment ycjyTab(ShowGydyejHomeMainActivity activity) {
		// Clicking the tab and idling adds the page fragment, which is then found by type among
		// the activity's fragments.
		activity.findViewById(R.id.gydyej_globus_name).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
			if (f instanceof ShowGydyejYcjyMainFragment) {
				return (ShowGydyejYcjyMainFragment) f;
			}
		}
		throw new AssertionError("no 远程教育 page");
	}

	private ShowGydyejDetailsFragmentActivity open(Intent intent) {
		return Robolectric.buildActivity(ShowGydyejDetailsFragmentActivity.class, intent).setup().get();
	}

	private static GridView loaded(View root) {
		GridView grid = grid(root);
		// The grid becomes visible once its data has loaded.
		waitFor(() -> grid.getVisibility() == View.VISIBLE);
		return grid;
	}

	@Test
	public void ycjyTabShowsChannelsAndOpensTheirLists() {
		ShowGydyejHomeMainActivity activity = Robolectric.buildActivity(ShowGydyejHomeMainActivity.class).setup().get();
		ShowGydyejYcjyMainFragment ycjy = ycjyTab(activity);
		GridView dyjy = loaded(shownChannel(ycjy));
		assertEquals(2, dyjy.getAdapter().getCount());
		assertEquals("党员教育专题片", name(dyjy, 0));

		// Each channel button swaps the shown child fragment, so the view is looked up again after
		// every click.
		ycjy.getView().findViewById(R.id.gydyej_ycjy_f_kjpd).performClick();
		ListView kj = shownChannel(ycjy).findViewById(R.id.listView);
		assertEquals(9, kj.getAdapter().getCount());
		// A course-channel row opens tag 3 with its function id and the stored organization id.
		tap(kj, 0);
		Intent list = nextStarted(activity);
		assertEquals(3, list.getIntExtra("FLAG_CHOICE_TAG", -1));
		assertEquals("49", list.getStringExtra("FLAG_CHOICE_FUNID"));
		assertEquals("9157", list.getStringExtra("FLAG_CHOICE_ORG_ID"));

		ycjy.getView().findViewById(R.id.gydyej_ycjy_f_xxpd).performClick();
		ListView xx = shownChannel(ycjy).findViewById(R.id.listView);
		assertEquals(4, xx.getAdapter().getCount());
		// A learning-channel row opens tag 4 with the XXPD flag true, unlike the home page's
		// more-button.
		tap(xx, 3);
		list = nextStarted(activity);
		assertEquals(4, list.getIntExtra("FLAG_CHOICE_TAG", -1));
		assertEquals("92", list.getStringExtra("FLAG_CHOICE_FUNID"));
		assertTrue(list.getBooleanExtra("FLAG_CHOICE_IS_XXPD_TAG", false));
	}

	@Test
	public void courseGridPagesSearchesAndOpensSeriesOrCourse() throws Exception {
		Intent intent = new Intent().putExtra("FLAG_CHOICE_TAG", 3).putExtra("FLAG_CHOICE_ORG_ID", "9157")
				.putExtra("FLAG_CHOICE_FUNID", "33").putExtra("FLAG_TITLE_NAME", "在线课件");
		ShowGydyejDetailsFragmentActivity activity = open(intent);
		GridView grid = loaded(activity.getWindow().getDecorView());
		// The first page holds 15 items, the header has zero height and the footer offers more.
		assertEquals(15, grid.getAdapter().getCount());
		assertEquals(0, activity.findViewById(R.id.sc_head).getHeight());
		View footer = activity.findViewById(R.id.xlistview_footer_content);
		assertEquals(View.VISIBLE, footer.getVisibility());
		failedLoadMoreCanBeTriedAgain(footer);
		// After the retry the count reaches 17 and the footer hides, since no further page
		// remains.
		waitFor(() -> grid.getAdapter().getCount() == 17);
		assertEquals(View.GONE, footer.getVisibility());

		tap(grid, 0);
		Intent series = nextStarted(activity);
		assertEquals(5, series.getIntExtra("FLAG_CHOICE_TAG", -1));
		assertEquals("301", series.getStringExtra("FLAG_CHOICE_NEWSID"));
		// Course items need login, while series items do not.
		tap(grid, 1);
		dialogSaying("目前您暂未登录，是否需要跳转到登录界面？");
		login("1001", "张明", "9157");
		tap(grid, 1);
		Intent course = nextStarted(activity);
		assertEquals(2, course.getIntExtra("FLAG_CHOICE_TAG", -1));
		assertEquals("305", course.getStringExtra("FLAG_CHOICE_NEWSID"));

		ClearEditText search = activity.findViewById(R.id.clearEditText);
		search.setText("第1");
		// The search action filters by name: 8 items contain the query. An empty query brings back
		// the first 15.
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitFor(() -> grid.getVisibility() == View.VISIBLE && grid.getAdapter().getCount() == 8);
		for (int i = 0; i < 8; i++) {
			assertTrue(name(grid, i).contains("第1"));
		}
		search.setText("");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitFor(() -> grid.getVisibility() == View.VISIBLE && grid.getAdapter().getCount() == 15);
	}

	/** A load-more that fails stops its indicator, and the footer asks for the same page again. */
	private static void failedLoadMoreCanBeTriedAgain(View footer) throws Exception {
		// Removing courses makes the next page request fail. The footer stays visible, so a click
		// after restoring the data asks for the same page again.
		Object courses = service.getData().remove("courses");
		footer.performClick();
		waitFor(() -> "网络请求出错，请检测网络是否通畅！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.VISIBLE, footer.getVisibility());
		service.getData().put("courses", courses);
		footer.performClick();
	}

	@Test
	public void seriesListShowsItsEpisodes() throws Exception {
		Intent intent = new Intent().putExtra("FLAG_CHOICE_TAG", 5).putExtra("FLAG_CHOICE_ORG_ID", "9157")
				.putExtra("FLAG_CHOICE_FUNID", "33").putExtra("FLAG_CHOICE_NEWSID", "301");
		GridView grid = loaded(open(intent).getWindow().getDecorView());
		assertEquals(3, grid.getAdapter().getCount());
		assertEquals("第一讲 党的性质", name(grid, 0));

		JSONArray episodes = service.getData().getJSONArray("courses").getJSONObject(0).getJSONArray("episodes");
		// 3 episodes plus 13 added gives 16. The first page shows 15 and load-more adds the last
		// one.
		for (int i = 0; i < 13; i++) {
			episodes.put(new JSONObject().put("newid", "40" + i).put("title", "加讲" + i).put("PublishedDate", "2015-12-20 10:00:00"));
		}
		ShowGydyejDetailsFragmentActivity activity = open(intent);
		GridView more = loaded(activity.getWindow().getDecorView());
		assertEquals(15, more.getAdapter().getCount());
		failedLoadMoreCanBeTriedAgain(activity.findViewById(R.id.xlistview_footer_content));
		waitFor(() -> more.getAdapter().getCount() == 16);
	}

	@Test
	public void courseDetailStartsPlayerOrShowsError() {
		// The course detail starts the player with the served media URL, the ids and timing on,
		// then finishes itself.
		ShowGydyejDetailsFragmentActivity activity = open(new Intent().putExtra("FLAG_CHOICE_TAG", 2).putExtra("FLAG_CHOICE_NEWSID", "303"));
		Intent play = nextStarted(activity);
		assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
		assertEquals(service.getBaseUrl() + "/media/course-303.mp4", play.getStringExtra("URL"));
		assertEquals("303", play.getStringExtra("NEWID"));
		assertEquals("33", play.getStringExtra("PARTID"));
		assertTrue(play.getBooleanExtra("ISJS", false));
		assertTrue(activity.isFinishing());

		// An unknown id shows the not-found alert instead of starting the player.
		open(new Intent().putExtra("FLAG_CHOICE_TAG", 2).putExtra("FLAG_CHOICE_NEWSID", "999"));
		dialogSaying("该课件不存在！");

		ActivityController<ShowGydyejDetailsFragmentActivity> left;
		// The activity is built and destroyed while the service's monitor is held. After settle,
		// the destroyed activity must not have started a player.
		synchronized (service) {
			left = Robolectric.buildActivity(ShowGydyejDetailsFragmentActivity.class,
					new Intent().putExtra("FLAG_CHOICE_TAG", 2).putExtra("FLAG_CHOICE_NEWSID", "303")).setup();
			left.pause().stop().destroy();
		}
		settle();
		assertNull(shadowOf(left.get()).getNextStartedActivity());
	}

	@Test
	public void recycledCellDropsThePreviousCoverLoad() throws Exception {
		// Pausing the loader keeps the cover request pending, so the view still has a loading URI
		// to check.
		ImageLoader.getInstance().pause();
		service.getData().getJSONArray("courses").getJSONObject(0).put("imgurl", "/img/301.jpg");
		GridView grid = loaded(open(new Intent().putExtra("FLAG_CHOICE_TAG", 3).putExtra("FLAG_CHOICE_ORG_ID", "9157")
				.putExtra("FLAG_CHOICE_FUNID", "33")).getWindow().getDecorView());
		View cell = grid.getAdapter().getView(0, null, grid);
		ImageView cover = cell.findViewById(R.id.gydyej_gridview_items_image);
		assertNotNull(ImageLoader.getInstance().getLoadingUriForView(cover));
		// Reusing the cell for another row drops the pending cover load for its image.
		grid.getAdapter().getView(1, cell, grid);
		assertNull(ImageLoader.getInstance().getLoadingUriForView(cover));
		// ImageLoader is a singleton, so it is stopped and resumed to leave it usable for later
		// tests.
		ImageLoader.getInstance().stop();
		ImageLoader.getInstance().resume();
	}

	@Test
	public void timerCountsAgainAfterStop() {
		// A stopped timer must count again when restarted, not stay at its old value.
		TimerHelper timer = new TimerHelper(false);
		timer.start();
		timer.stop();
		timer.start();
		waitFor(() -> timer.getTime() > 0);
		timer.stop();
	}

	@Test
	public void playerLeftWhileRecordIsAskedForStaysPaused() throws Exception {
		login("1003", "王芳", "9157");
		ActivityController<VideoPlayerActivity> controller;
		// The player is paused and stopped under the service's monitor, so it is already in the
		// background when its setup finishes.
		synchronized (service) {
			controller = Robolectric.buildActivity(VideoPlayerActivity.class, player("305", true)).setup();
			controller.pause().stop();
		}
		VideoView video = controller.get().findViewById(R.id.buffer);
		waitFor(() -> video.getVideoPath() != null);
		// Once the path arrives the video stays paused, because the activity is no longer in the
		// foreground.
		assertFalse(video.isPlaying());
		controller.start().resume();
		video.start();
		assertTrue(counting(controller.get()).getTime() > 0);
	}

	private static Intent player(String newId, boolean timed) {
		// NEWID picks the course the player works with. The URL is only used as the video path.
		return new Intent().putExtra("URL", "http://127.0.0.1/media/" + newId + ".mp4").putExtra("NEWID", newId)
				.putExtra("PARTID", "33").putExtra("ISJS", timed);
	}

	private static JSONObject lastRecord() throws Exception {
		JSONArray records = service.getData().getJSONArray("records");
		return records.getJSONObject(records.length() - 1);
	}

	@Test
	public void timedPlaybackRecordsAndSubmitsWholeMinutes() throws Exception {
		login("1003", "王芳", "9157");
		Intent play = nextStarted(open(new Intent().putExtra("FLAG_CHOICE_TAG", 2).putExtra("FLAG_CHOICE_NEWSID", "305")));
		VideoPlayerActivity activity = Robolectric.buildActivity(VideoPlayerActivity.class, play).setup().get();
		TimerHelper timer = counting(activity);
		assertEquals(play.getStringExtra("URL"), ((VideoView) activity.findViewById(R.id.buffer)).getVideoPath());
		JSONObject record = lastRecord();
		assertEquals("305", record.getString("NewId"));
		assertEquals("NW_Video", record.getString("NewType"));

		// 150 seconds are submitted as whole minutes: 150 / 60 = 2.5, recorded as 2.
		timer.setTime(150);
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog confirm = dialogSaying("正在播放,确定要退出?");
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(activity::isFinishing);
		assertEquals(2, lastRecord().getInt("StuTime"));
	}

	@Test
	public void tapOnVideoShowsControllerThatPausesTimer() throws Exception {
		VideoPlayerActivity activity = Robolectric.buildActivity(VideoPlayerActivity.class, player("309", false)).setup().get();
		TimerHelper timer = counting(activity);
		VideoView video = activity.findViewById(R.id.buffer);
		// A touch on the video shows the controller, and child 3 of the video's parent is its
		// pause button.
		video.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		Button control = (Button) ((ViewGroup) video.getParent()).getChildAt(3);
		assertTrue(control.isShown());
		assertEquals("暂停", control.getText().toString());

		control.performClick();
		assertFalse(video.isPlaying());
		View paused = activity.findViewById(R.id.showPausedView);
		assertTrue(paused.isShown());
		// After pausing, 1.5 s of real time must add nothing to the timer. The short wait first
		// lets a tick already in progress finish.
		Thread.sleep(100);
		int time = timer.getTime();
		Thread.sleep(1500);
		assertEquals(time, timer.getTime());

		// Tapping the paused view resumes the video and the count.
		paused.performClick();
		waitFor(() -> timer.getTime() > time);
		assertTrue(video.isPlaying());
	}

	@Test
	public void failedSubmitOffersRetry() throws Exception {
		login("1003", "王芳", "9157");
		VideoPlayerActivity activity = Robolectric.buildActivity(VideoPlayerActivity.class, player("305", true)).setup().get();
		VideoView video = activity.findViewById(R.id.buffer);
		waitFor(() -> video.getVideoPath() != null);
		JSONArray records = service.getData().getJSONArray("records");
		// Removing the session's record makes the submission on exit fail. The player then offers
		// a retry and stays open.
		records.remove(records.length() - 1);
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog confirm = dialogSaying("正在播放,确定要退出?");
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		dialogSaying("提交失败,请重试!");
		assertFalse(activity.isFinishing());
	}

	@Test
	public void untimedCourseAnswerPlaysWithoutTiming() {
		login("1003", "王芳", "9157");
		// Course 309 is answered as untimed, so a toast says so and it plays without counting. Its
		// exit question uses a shorter text.
		VideoPlayerActivity activity = Robolectric.buildActivity(VideoPlayerActivity.class, player("309", true)).setup().get();
		VideoView video = activity.findViewById(R.id.buffer);
		waitFor(() -> video.getVideoPath() != null);
		assertEquals("该课件不计学时，可直接观看", ShadowToast.getTextOfLatestToast());
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		dialogSaying("正在播放,确定退出?");
	}

	@Test
	public void liveChannelOpensLiveStream() throws Exception {
		ShowGydyejHomeMainActivity activity = Robolectric.buildActivity(ShowGydyejHomeMainActivity.class).setup().get();
		ShowGydyejYcjyMainFragment ycjy = ycjyTab(activity);
		View lmt = ycjy.getView().findViewById(R.id.gydyej_ycjy_f_lmtpd);
		lmt.performClick();
		AlertDialog ask = dialogSaying("目前您暂未登录，是否需要跳转到登录界面？");
		// Declining login still opens the live page, with recording off.
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Intent live = nextStarted(activity);
		assertEquals(11, live.getIntExtra("FLAG_CHOICE_TAG", -1));
		assertFalse(live.getBooleanExtra("FLAG_IS_NEED_RECORD", true));

		lmt.performClick();
		dialogSaying("目前您暂未登录，是否需要跳转到登录界面？").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent loginIntent = nextStarted(activity);
		assertEquals(ShowGydyejLoginActivity.class.getName(), loginIntent.getComponent().getClassName());
		login("1003", "王芳", "9157");
		// After login, the login screen's result code 1 reopens the live page, now with recording
		// on.
		shadowOf(activity).receiveResult(loginIntent, 1, null);
		live = nextStarted(activity);
		assertEquals(11, live.getIntExtra("FLAG_CHOICE_TAG", -1));
		assertTrue(live.getBooleanExtra("FLAG_IS_NEED_RECORD", false));

		Intent play = nextStarted(open(live));
		assertEquals(service.getBaseUrl() + "/live/channel-1.m3u8", play.getStringExtra("URL"));
		VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, play).setup().get();
		TimerHelper timer = counting(player);
		// The live session is recorded under the id -1, and 60 seconds are submitted as 1 minute.
		assertEquals("-1", lastRecord().getString("NewId"));
		timer.setTime(60);
		player.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		dialogSaying("正在播放,确定要退出?").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(player::isFinishing);
		assertEquals(1, lastRecord().getInt("StuTime"));
	}

	@Test
	public void countyCoursesOpenChannelsOfTheCounty() {
		// Tag 0 with a county organization id embeds the remote-education page, showing only that
		// county's courses.
		ShowGydyejDetailsFragmentActivity activity = open(new Intent().putExtra("FLAG_CHOICE_TAG", 0).putExtra("FLAG_CHOICE_ORG_ID", "1235"));
		List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
		GridView grid = loaded(shownChannel((ShowGydyejYcjyMainFragment) fragments.get(0)));
		assertEquals(1, grid.getAdapter().getCount());
		assertEquals("本县党员教育片", name(grid, 0));
	}
}
