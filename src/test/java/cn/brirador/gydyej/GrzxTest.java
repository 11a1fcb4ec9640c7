/*
 * Drives the personal-center flows through the UI: login checks and the remembered password,
 * logout and the login gate, password change, learning records, score statistics, ranking, cache
 * clearing and the update check. Each test first sets preferences or the service's data, then
 * clicks views. It waits through the base helpers for a toast, dialog, list count or started
 * intent. grzxTab opens the home activity on the personal-center tab. open starts the detail
 * activity on the page picked by a FLAG_CHOICE_TAG number.
 */
package cn.brirador.gydyej;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import cn.brirador.gydyej.actions.ApplicationModel;
import cn.brirador.gydyej.actions.R;
import cn.brirador.gydyej.actions.ShowGydyejDetailsFragmentActivity;
import cn.brirador.gydyej.actions.ShowGydyejHomeMainActivity;
import cn.brirador.gydyej.actions.ShowGydyejWelcomeActivity;
import cn.brirador.gydyej.actions.pagegrzx.ShowGydyejLoginActivity;
import cn.brirador.gydyej.utils.GydyejWebServiceHelpor;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J13 login, J14 个人中心, J15 password, J16 records, J17 scores, J18 ranking, J19 update. */
@RunWith(RobolectricTestRunner.class)
public class GrzxTest extends AppTestBase {

	/**
	 * The app's own preference store, written by its login code and by the base class's login
	 * helper.
	 */
	private static SharedPreferences shared() {
		return ApplicationModel.getInstalls().shared;
	}

	private ShowGydyejHomeMainActivity grzxTab() {
		// setup runs create, start and resume. The idle after the tab click lets the fragment
		// change finish before callers look up its views.
		ShowGydyejHomeMainActivity activity = Robolectric.buildActivity(ShowGydyejHomeMainActivity.class).setup().get();
		activity.findViewById(R.id.gydyej_profile_name).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	private static ShowGydyejDetailsFragmentActivity open(int tag) {
		// In these tests the tag alone chooses the page: 20 about, 21 learning records, 22 score
		// statistics, 23 ranking.
		return Robolectric.buildActivity(ShowGydyejDetailsFragmentActivity.class, new Intent().putExtra("FLAG_CHOICE_TAG", tag))
				.setup().get();
	}

	private static void logIn(ShowGydyejLoginActivity activity, String account, String password) {
		((EditText) activity.findViewById(R.id.gydyej_grzx_login_account)).setText(account);
		((EditText) activity.findViewById(R.id.gydyej_grzx_login_password)).setText(password);
		// Both fields are set on every call, so earlier input never carries over.
		activity.findViewById(R.id.gydyej_grzx_login_btn).performClick();
	}

	@Test
	public void loginChecksFieldsAndStoresTheMember() {
		ShowGydyejLoginActivity activity = Robolectric.buildActivity(ShowGydyejLoginActivity.class).setup().get();
		// The empty-account check comes first and answers with a toast during the click itself, so
		// there is nothing to wait for.
		logIn(activity, "", "");
		assertEquals("请输入您的党员账号！", ShadowToast.getTextOfLatestToast());
		logIn(activity, "zhangming", "");
		assertEquals("请输入与账号相应的密码！", ShadowToast.getTextOfLatestToast());
		// A wrong password is rejected by the service on a background request, so the test waits
		// for the alert and then checks that no login was stored.
		logIn(activity, "zhangming", "wrong");
		dialogSaying("账号或密码错误！");
		assertFalse(shared().getBoolean("LOGIN_IS_HAS_LOGIN", false));

		((TextView) activity.findViewById(R.id.gydyej_grzx_login_checkbox)).performClick();
		logIn(activity, "zhangming", "123456");
		AlertDialog welcome = dialogSaying("欢迎您，登录成功！");
		assertEquals("1001", shared().getString("LOGIN_PM_ID", ""));
		assertEquals("9157", shared().getString("LOGIN_ORG_ID", ""));
		assertTrue(shared().getBoolean("LOGIN_IS_HAS_LOGIN", false));
		// Confirming the welcome alert finishes the login screen with result code 1, which callers
		// can read as a success.
		welcome.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
		assertEquals(1, shadowOf(activity).getResultCode());

		ShowGydyejLoginActivity again = Robolectric.buildActivity(ShowGydyejLoginActivity.class).setup().get();
		assertEquals("123456", ((EditText) again.findViewById(R.id.gydyej_grzx_login_password)).getText().toString());
		((TextView) again.findViewById(R.id.gydyej_grzx_login_checkbox)).performClick();
		assertEquals("", shared().getString("LOGIN_PASSWORD", ""));
		// The greeting joins a fixed prefix with the stored member name.
		TextView greeting = grzxTab().findViewById(R.id.gydyej_grzx_login_view);
		assertEquals("欢迎您！张明", greeting.getText().toString());
	}

	@Test
	public void logoutAsksAndGatedEntriesAskForLogin() {
		login("1001", "张明", "9157");
		ShowGydyejHomeMainActivity activity = grzxTab();
		activity.findViewById(R.id.gydyej_grzx_tczh).performClick();
		// Logout asks first. Only the positive button clears the flag and shows the logged-out
		// view.
		AlertDialog ask = dialogSaying("是否确定退出该登录用户？");
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.gydyej_grzx_un_login_view).getVisibility());
		assertFalse(shared().getBoolean("LOGIN_IS_HAS_LOGIN", true));

		activity.findViewById(R.id.gydyej_grzx_xxjl).performClick();
		// A gated entry asks whether to log in. The positive button starts the login activity.
		AlertDialog gate = dialogSaying("目前您暂未登录，是否需要跳转到登录界面？");
		gate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(ShowGydyejLoginActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
	}

	/**
	 * Each call reopens the dialog from the tab and waits for a dialog other than previous, since
	 * the old one may still be the latest. The returned dialog becomes previous for the next call.
	 */
	private static AlertDialog passwordDialog(ShowGydyejHomeMainActivity activity, Dialog previous, String old, String neu, String sure) {
		activity.findViewById(R.id.gydyej_grzx_xgmm).performClick();
		AlertDialog dialog = (AlertDialog) newDialog(previous);
		((EditText) dialog.findViewById(R.id.gydyej_password_old)).setText(old);
		((EditText) dialog.findViewById(R.id.gydyej_password_new)).setText(neu);
		((EditText) dialog.findViewById(R.id.gydyej_password_sure)).setText(sure);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return dialog;
	}

	@Test
	public void passwordChangeChecksFieldsAndOldPassword() {
		login("1003", "王芳", "9157");
		// With keep-account on, a successful change also stores the new password, which is checked
		// further down.
		shared().edit().putBoolean("LOGIN_KEEP_ACCOUNT", true).commit();
		ShowGydyejHomeMainActivity activity = grzxTab();
		// The checks run in order: old password empty, new password empty, new and confirm differ.
		// Each is a toast raised without a request.
		Dialog last = passwordDialog(activity, null, "", "a", "a");
		assertEquals("请输入您账号的原密码！", ShadowToast.getTextOfLatestToast());
		last = passwordDialog(activity, last, "888888", "", "");
		assertEquals("请输入您账号的新密码！", ShadowToast.getTextOfLatestToast());
		last = passwordDialog(activity, last, "888888", "abc123", "abc124");
		assertEquals("您输入的新密码与确定密码不匹配！", ShadowToast.getTextOfLatestToast());
		// Only a filled-in, matching form reaches the service. Its error alert is kept as previous
		// so the next newDialog skips it.
		passwordDialog(activity, last, "111111", "abc123", "abc123");
		last = dialogSaying("原密码错误！");
		passwordDialog(activity, last, "888888", "abc123", "abc123");
		dialogSaying("密码修改成功！");
		assertEquals("abc123", shared().getString("LOGIN_PASSWORD", ""));

		List<Integer> answers = new ArrayList<Integer>();
		Handler handler = new Handler(Looper.getMainLooper(), msg -> answers.add(msg.what));
		// Keep-account off: a successful login now clears the stored password instead of saving
		// it.
		shared().edit().putBoolean("LOGIN_KEEP_ACCOUNT", false).commit();
		GydyejWebServiceHelpor.getInstall().doPmLogin(handler, "wangfang", "888888", shared());
		GydyejWebServiceHelpor.getInstall().doPmLogin(handler, "wangfang", "abc123", shared());
		shadowOf(Looper.getMainLooper()).idle();
		// The handler records msg.what per answer: the old password now gets -1 and the new one 1,
		// so the change took effect in the service.
		assertEquals(List.of(-1, 1), answers);
		assertEquals("", shared().getString("LOGIN_PASSWORD", ""));
	}

	@Test
	public void learningRecordsByTypeMoreAndDateRange() throws Exception {
		login("1001", "张明", "9157");
		// Adds 12 news records on days i % 9 + 1, giving days 1 to 9 and then 1 to 3 again. For
		// example, i = 10 gives 2015-01-02.
		for (int i = 0; i < 12; i++) {
			service.getData().getJSONArray("records").put(new JSONObject().put("ltId", "x" + i).put("PmId", "1001")
					.put("NewId", "113").put("PartId", "38").put("NewType", "NW_News").put("DTime", "2015-01-0" + (i % 9 + 1) + " 10:00").put("StuTime", 10));
		}
		ShowGydyejDetailsFragmentActivity activity = open(21);
		ListView list = activity.findViewById(R.id.dragListView);
		waitFor(() -> list.getVisibility() == View.VISIBLE);
		// The first page shows 15 rows. A tap on the load-more footer brings the count to 17.
		assertEquals(15, ZxxxTest.rows(list).getCount());
		ZxxxTest.footer(list).performClick();
		waitFor(() -> ZxxxTest.rows(list).getCount() == 17);

		activity.findViewById(R.id.gydyej_grzx_ww_xxjl).performClick();
		// The other record type lists only 2 rows, one of them the online-outside course.
		waitFor(() -> list.getVisibility() == View.VISIBLE && ZxxxTest.rows(list).getCount() == 2);
		assertTrue(texts(ZxxxTest.rows(list).getView(0, null, list)).contains("网外党课"));

		// Ten quick switches end on the first type. settle then lets late answers land, and the
		// list must still hold 15 rows of that type, not the other.
		for (int i = 0; i < 5; i++) {
			activity.findViewById(R.id.gydyej_grzx_ww_xxjl).performClick();
			activity.findViewById(R.id.gydyej_grzx_wn_xxjl).performClick();
		}
		waitFor(() -> list.getVisibility() == View.VISIBLE && ZxxxTest.rows(list).getCount() == 15);
		settle();
		assertEquals(15, ZxxxTest.rows(list).getCount());
		assertFalse(texts(ZxxxTest.rows(list).getView(0, null, list)).contains("网外党课"));
		activity.findViewById(R.id.show_setting_layout).performClick();
		// The date-range popup opens with a default start date, which the test replaces with a
		// half-year range.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		View content = popup.getContentView();
		assertEquals("2014-01-01", ((TextView) content.findViewById(R.id.gydyej_learn_record_startdate)).getText().toString());
		((TextView) content.findViewById(R.id.gydyej_learn_record_startdate)).setText("2014-07-01");
		((TextView) content.findViewById(R.id.gydyej_learn_record_enddate)).setText("2014-12-31");
		content.findViewById(R.id.gydyej_learn_record_search).performClick();
		waitFor(() -> list.getVisibility() == View.VISIBLE && ZxxxTest.rows(list).getCount() == 1);
		// The row's date is split across two lines, year first and then month and day.
		assertEquals("2014年\n7月2日", texts(ZxxxTest.rows(list).getView(0, null, list)).get(0));
	}

	@Test
	public void scoreStatisticsShowMonthsWithBothColumns() {
		login("1001", "张明", "9157");
		ShowGydyejDetailsFragmentActivity activity = open(22);
		Spinner years = activity.findViewById(R.id.gydyej_xftj_choice_year);
		// One spinner entry per year from 2014 to now. For example, three years after 2014 gives 4
		// entries, and the current year sits at index 3.
		int thisYear = Calendar.getInstance().get(Calendar.YEAR);
		assertEquals(thisYear - 2014 + 1, years.getAdapter().getCount());
		assertEquals(thisYear + " 年", years.getAdapter().getItem(thisYear - 2014));
		ListView list = activity.findViewById(R.id.listView);
		// Row 0 is not checked. In rows 1 and 2, each triple's third value is the sum of the first
		// two: 2.0 + 2.0 = 4.0, 0.8 + 3.0 = 3.8, 0.4 + 1.5 = 1.9.
		waitFor(() -> list.getVisibility() == View.VISIBLE && list.getAdapter().getCount() == 3);
		assertEquals(List.of("2014年03月", "2.0", "2.0", "4.0", "1.0", "1.0", "2.0"), texts(list.getAdapter().getView(1, null, list)));
		assertEquals(List.of("2014年07月", "0.8", "3.0", "3.8", "0.4", "1.5", "1.9"), texts(list.getAdapter().getView(2, null, list)));
	}

	@Test
	public void rankingShowsRowsFromTheTopAndIgnoresPulls() {
		login("1001", "张明", "9157");
		ListView list = open(23).findViewById(R.id.dragListView);
		waitFor(() -> ZxxxTest.rows(list).getCount() == 5);
		assertTrue(texts(ZxxxTest.rows(list).getView(0, null, list)).get(2).endsWith("党章第九章 党组"));
		// The second child's top equals one divider height, so the list shows from its top with no
		// space above the first row.
		assertEquals(list.getDividerHeight(), list.getChildAt(1).getTop());
		// A pull-down on the ranking must not start a reload, so no loading text appears.
		ZxxxTest.pullDown(list);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(texts(list).contains("正在加载..."));
	}

	@Test
	public void clearCacheDeletesOldFiles() throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), "gydyej/download");
		dir.mkdirs();
		File old = new File(dir, "old.mp4");
		old.createNewFile();
		// The file is dated a minute back, so it counts as an existing cached file to delete.
		old.setLastModified(System.currentTimeMillis() - 60000);
		ShowGydyejHomeMainActivity activity = grzxTab();
		activity.findViewById(R.id.gydyej_grzx_qchc).performClick();
		dialogSaying("系统缓存文件已经清理完成！");
		assertFalse(old.exists());
	}

	@Test
	public void updateOfferedDeclinedDownloadedOrFailing() throws Exception {
		// A higher served version makes the welcome screen offer an update. Its summary is read
		// back to match the alert exactly.
		service.getData().getJSONObject("version").put("Version", "2");
		ShowGydyejWelcomeActivity welcome = Robolectric.buildActivity(ShowGydyejWelcomeActivity.class).setup().get();
		String summary = service.getData().getJSONObject("version").getString("ApkSummary");
		AlertDialog offer = dialogSaying(summary);
		// Declining the offer goes on to the home activity as usual.
		offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals(ShowGydyejHomeMainActivity.class.getName(), nextStarted(welcome).getComponent().getClassName());

		welcome = Robolectric.buildActivity(ShowGydyejWelcomeActivity.class).setup().get();
		offer = dialogSaying(summary);
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Accepting downloads the package to gydyej/gydyej.apk on external storage. It then starts
		// a view intent with the package MIME type, and the file size equals the served
		// mediaBytes.
		Intent install = nextStarted(welcome);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		assertEquals(service.getData().getInt("mediaBytes"), apk.length());
		assertEquals(new File(Environment.getExternalStorageDirectory(), "gydyej/gydyej.apk"), apk);

		// A path the service does not serve makes the download fail and shows the error alert.
		service.getData().getJSONObject("version").put("ApkUrl", "/missing/gydyej.apk");
		Robolectric.buildActivity(ShowGydyejWelcomeActivity.class).setup();
		offer = dialogSaying(summary);
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		dialogSaying("下载出错，请卸载旧版本，重新下载新版本");
	}

	@Test
	public void checkUpdateWithSameVersionSaysLatestAndAboutShowsVersion() {
		ShowGydyejHomeMainActivity activity = grzxTab();
		activity.findViewById(R.id.gydyej_grzx_jcgx).performClick();
		// The default data's version matches the app's, so the manual check reports the app as up
		// to date.
		dialogSaying("该版本已经为最新版本");

		TextView version = open(20).findViewById(R.id.gydyej_grzx_gy_version_name);
		assertEquals("当前版本：1.0", version.getText().toString());
	}
}
