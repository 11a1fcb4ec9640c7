/*
 * Shared base for the Robolectric tests. A static initializer starts one DyejService from its data
 * file and puts its URL in the gydyej.service.url system property, and resetService restores that
 * data before every test. The app answers requests on its own threads and posts the results to the
 * main looper. So the helpers poll a condition while advancing the Robolectric main looper, then
 * return the started intent, dialog or timer the test asserts on. Tests shape responses by editing
 * service.getData() directly.
 */
package cn.brirador.gydyej;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.brirador.gydyej.actions.ApplicationModel;
import cn.brirador.gydyej.actions.R;
import cn.brirador.gydyej.utils.TimerHelper;

import dyejservice.DyejService;

import io.vov.vitamio.widget.VideoView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the service replacement once for the test JVM, points the app at it and gives each test
 * the data file's state; helpers run the main looper while the app's threads call the service.
 */
public abstract class AppTestBase {
	/**
	 * One instance serves every subclass in the JVM. Tests edit its data in place, and some take
	 * its monitor with synchronized.
	 */
	protected static DyejService service;

	static {
		try {
			// A failure here becomes an IllegalStateException thrown from class initialization, so
			// no subclass test can run.
			service = new DyejService(DyejService.DATA_FILE);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		System.setProperty("gydyej.service.url", service.getServiceUrl());
	}

	@Before
	public void resetService() throws Exception {
		// Runs before each test, so records added or keys removed by one test never reach the
		// next.
		service.reset();
	}

	/** Runs the main looper, its clock included, until the condition holds (10 s at most). */
	public static void waitFor(BooleanSupplier condition) {
		// The deadline uses the wall clock, because idleFor below moves only the looper's
		// simulated clock.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			// Each round moves the paused main looper 50 ms and runs whatever falls due, so
			// delayed posts progress. The 10 ms real sleep lets the app's worker threads run.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
		// A last idle runs anything posted between the final check and the return.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets requests still on their way answer, then runs what they posted. */
	public static void settle() {
		// Each polling round sleeps at least 10 ms, so 500 ms allows at most about 50 rounds,
		// roughly 2.5 s of looper time.
		long end = System.currentTimeMillis() + 500;
		waitFor(() -> System.currentTimeMillis() > end);
	}

	protected static void login(String pmId, String name, String orgId) {
		// Writes the same keys the login flow stores. commit is synchronous, so the app sees a
		// logged-in member at once without going through the login screen.
		ApplicationModel.getInstalls().shared.edit().putString("LOGIN_PM_ID", pmId).putString("LOGIN_PM_NAME", name)
				.putString("LOGIN_ORG_ID", orgId).putBoolean("LOGIN_IS_HAS_LOGIN", true).commit();
	}

	/** The player's learning timer once its video plays and the timer has counted a second. */
	public static TimerHelper counting(Activity player) throws Exception {
		VideoView video = player.findViewById(R.id.buffer);
		// getDeclaredField searches only the activity's own class, so a player that inherits the
		// field would throw NoSuchFieldException.
		Field field = player.getClass().getDeclaredField("helper");
		field.setAccessible(true);
		TimerHelper timer = (TimerHelper) field.get(player);
		// Both must hold: the video has started and the timer has counted past zero.
		waitFor(() -> video.isPlaying() && timer.getTime() > 0);
		return timer;
	}

	/** The next activity that the given one started, waiting for it. */
	public static Intent nextStarted(Activity activity) {
		// peek leaves the intent queued and get removes it, so successive calls return the started
		// intents in order.
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		return shadowOf(activity).getNextStartedActivity();
	}

	public static Intent nextStarted() {
		// Same as above, but watches starts made through the application rather than an activity.
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** The newest dialog once it shows, waiting for it. */
	public static Dialog newDialog(Dialog previous) {
		// Passing the dialog seen last makes a repeated dialog of the same kind wait for a fresh
		// instance. With null, any showing dialog matches.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog() != previous
				&& ShadowDialog.getLatestDialog().isShowing());
		return ShadowDialog.getLatestDialog();
	}

	/** The alert that shows the text, waiting for it. */
	public static AlertDialog dialogSaying(String text) {
		waitFor(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			// ProgressDialog extends AlertDialog, so it is excluded explicitly. The message must
			// match the text exactly.
			return d instanceof AlertDialog && !(d instanceof ProgressDialog) && d.isShowing() && text.equals(message(d));
		});
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	public static String message(Dialog dialog) {
		// A dialog that is not an AlertDialog fails the cast. A null message comes back as the
		// string "null".
		return String.valueOf(shadowOf((AlertDialog) dialog).getMessage());
	}

	/** The texts of the TextViews under the view, in order. */
	public static List<String> texts(View view) {
		// Depth-first, in child order. A view that is neither a TextView nor a ViewGroup adds
		// nothing.
		List<String> list = new ArrayList<String>();
		if (view instanceof TextView) {
			list.add(((TextView) view).getText().toString());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				list.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return list;
	}
}
