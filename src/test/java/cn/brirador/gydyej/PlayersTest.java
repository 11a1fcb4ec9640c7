/*
 * Runs the two players that download a video before playing it. Each is started by an intent
 * carrying the file URL from the service, the course ids and whether playback is timed. The
 * download player saves to gydyej/download, records the session, submits the counted minutes on
 * exit and deletes the file when destroyed. The local player caches to gydyej/Cache and deletes it
 * the same way. A path the service does not serve makes either player show its failure alert.
 */
package cn.brirador.gydyej;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.Button;

import cn.brirador.gydyej.actions.R;
import cn.brirador.gydyej.actions.pageycjy.VideoDisPlayerActivity;
import cn.brirador.gydyej.actions.pageycjy.VideoLocalPlayerActivity;

import io.vov.vitamio.widget.VideoView;

import java.io.File;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** J20: the two download players, started by intent. */
@RunWith(RobolectricTestRunner.class)
public class PlayersTest extends AppTestBase {

	private static Intent player(String path, boolean timed) {
		// URL points at the service, so /media paths download and /missing paths fail; ISJS asks
		// for timed playback.
		return new Intent().putExtra("URL", service.getBaseUrl() + path).putExtra("NEWID", "305").putExtra("PARTID", "33")
				.putExtra("ISJS", timed);
	}

	@Test
	public void disPlayerRecordsThenDownloadsPlaysAndSubmits() throws Exception {
		login("1003", "王芳", "9157");
		ActivityController<VideoDisPlayerActivity> controller = Robolectric.buildActivity(VideoDisPlayerActivity.class,
				player("/media/course-305.mp4", true)).setup();
		VideoDisPlayerActivity activity = controller.get();
		File file = new File(Environment.getExternalStorageDirectory(), "gydyej/download/course-305.mp4");
		VideoView video = activity.findViewById(R.id.buffer);
		// The video path is set only after the download completes, and it names the local file,
		// not the URL.
		waitFor(() -> video.getVideoPath() != null);
		assertEquals(file.getPath(), video.getVideoPath());
		assertTrue(file.length() > 1024 * 1024);
		// Starting a timed session appends a record for the course to the service's records.
		JSONArray records = service.getData().getJSONArray("records");
		assertEquals("305", records.getJSONObject(records.length() - 1).getString("NewId"));
		// 60 counted seconds are submitted as 1 whole minute on exit.
		counting(activity).setTime(60);
		// Child 3 of the video's parent is the play or pause button, showing the pause text while
		// playing.
		assertEquals("暂停", ((Button) ((ViewGroup) video.getParent()).getChildAt(3)).getText().toString());

		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog confirm = dialogSaying("正在播放,确定要退出?");
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(activity::isFinishing);
		assertEquals(1, records.getJSONObject(records.length() - 1).getInt("StuTime"));
		// Destroying the activity deletes the downloaded file.
		controller.pause().stop().destroy();
		assertFalse(file.exists());

		Robolectric.buildActivity(VideoDisPlayerActivity.class, player("/missing/course-305.mp4", false)).setup();
		dialogSaying("下载失败,请稍后重试！");

		// With mediaBytes at 4096 the served file is far below the 1 MB seen above, and the player
		// must still start it.
		service.getData().put("mediaBytes", 4096);
		VideoView small = Robolectric.buildActivity(VideoDisPlayerActivity.class, player("/media/course-305.mp4", false)).setup().get()
				.findViewById(R.id.buffer);
		waitFor(() -> small.getVideoPath() != null);
	}

	@Test
	public void localPlayerDownloadsPlaysAndDeletesOrReportsFailure() throws Exception {
		ActivityController<VideoLocalPlayerActivity> controller = Robolectric.buildActivity(VideoLocalPlayerActivity.class,
				player("/media/course-306.mp4", false)).setup();
		File file = new File(Environment.getExternalStorageDirectory(), "gydyej/Cache/course-306.mp4");
		VideoView video = controller.get().findViewById(R.id.buffer);
		waitFor(() -> video.getVideoPath() != null);
		assertEquals(file.getPath(), video.getVideoPath());
		counting(controller.get());
		// Playback starts before the cache is complete, so the test waits until the file reaches
		// the full served size.
		waitFor(() -> file.length() == service.getData().optInt("mediaBytes"));
		controller.pause().stop().destroy();
		assertFalse(file.exists());

		Robolectric.buildActivity(VideoLocalPlayerActivity.class, player("/missing/course-306.mp4", false)).setup();
		// This player's failure text ends with an ASCII exclamation mark, unlike the other
		// player's.
		dialogSaying("下载失败,请稍后重试!");
	}
}
