/*
 * Exercises the home screen's news tab, the detail page and the searchable news list under
 * Robolectric, checking both what the screens show and which intents they start. The static
 * helpers work in data-row terms: rows strips the header/footer wrapper so index 0 is the first
 * news item, and tapRow adds the header count back because item clicks use adapter positions. Each
 * test builds its own activity with setup() and then polls with waitFor, because list and page
 * data arrive asynchronously after the activity is resumed. Whether tapping a news row asks for
 * login first depends on the login state set through login(...).
 */
package cn.brirador.gydyej;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import cn.brirador.gydyej.actions.R;
import cn.brirador.gydyej.actions.ShowGydyejDetailsFragmentActivity;
import cn.brirador.gydyej.actions.ShowGydyejHomeMainActivity;
import cn.brirador.gydyej.actions.pagegrzx.ShowGydyejLoginActivity;
import cn.brirador.gydyej.entry.ShowLearnRecordEntry;
import cn.brirador.gydyej.entry.ShowNewsEntry;
import cn.brirador.gydyej.utils.GydyejWebServiceHelpor;
import cn.brirador.gydyej.widget.ClearEditText;
import cn.brirador.gydyej.widget.DragListView;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Scanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J4 news tab, J5 detail page, J6 news list with search. */
@RunWith(RobolectricTestRunner.class)
public class ZxxxTest extends AppTestBase {

	static ListAdapter rows(ListView list) {
		// A ListView that carries header or footer views hands back a HeaderViewListAdapter, so
		// the wrapped adapter's count and items exclude the pull-to-refresh header and the
		// load-more footer.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	static String title(ListView list, int row) {
		return ((ShowNewsEntry) rows(list).getItem(row)).getTitle();
	}

	static String newid(ListView list, int row) {
		return ((ShowNewsEntry) rows(list).getItem(row)).getNewid();
	}

	/**
	 * Converts a data-row index to an adapter position; with one header, row 2 becomes position 3,
	 * and that position also serves as the item id.
	 */
	static void tapRow(ListView list, int row) {
		int position = row + list.getHeaderViewsCount();
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/**
	 * All three events share the down time t, so the view reads them as one gesture: a 595-pixel
	 * drag starting near the top of the list, which the list treats as a pull-to-refresh.
	 */
	static void pullDown(View view) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 5, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 50, 600, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 50, 600, 0));
	}

	/** The load-more footer, as DragListView shows it under the last row. */
	static View footer(ListView list) {
		// On the wrapping adapter, the last position is the footer while one is attached.
		return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
	}

	private DragListView newsTab(ShowGydyejHomeMainActivity activity) {
		// Selects the news tab. Idling the main looper runs the posted tab switch before the list
		// is looked up, and the wait covers the asynchronous first load.
		activity.findViewById(R.id.gydyej_book_name).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		DragListView list = activity.findViewById(R.id.dragListView);
		waitFor(() -> list.getVisibility() == View.VISIBLE && rows(list).getCount() > 0);
		return list;
	}

	private ShowGydyejDetailsFragmentActivity open(Intent intent) {
		// setup() runs the activity through create, start, resume and visible, so loading has
		// already begun when this returns.
		return Robolectric.buildActivity(ShowGydyejDetailsFragmentActivity.class, intent).setup().get();
	}

	@Test
	public void newsTabListsColumnsRefreshesAndLoadsMore() {
		ShowGydyejHomeMainActivity activity = Robolectric.buildActivity(ShowGydyejHomeMainActivity.class).setup().get();
		DragListView list = newsTab(activity);
		assertEquals(15, rows(list).getCount());
		assertEquals("党章第一章 党员", title(list, 0));
		assertTrue(activity.findViewById(R.id.gydyej_zxxx_f_dsdzdj).isSelected());

		// The footer loads the next page: 15 + 3 = 18 rows. The second page is short, so the
		// footer is then removed.
		footer(list).performClick();
		waitFor(() -> rows(list).getCount() == 18);
		assertEquals(0, list.getFooterViewsCount());

		// A refresh reloads page one only, going back to 15 rows, and puts the footer back.
		pullDown(list);
		waitFor(() -> rows(list).getCount() == 15);
		assertEquals(1, list.getFooterViewsCount());

		// Ten rapid switches that end on the zcflfg column. The list must end up holding that
		// column's 4 rows, so answers for earlier columns that arrive late must not replace it.
		// settle() and the repeated count check catch a late overwrite.
		for (int i = 0; i < 5; i++) {
			activity.findViewById(R.id.gydyej_zxxx_f_dsdzdj).performClick();
			activity.findViewById(R.id.gydyej_zxxx_f_zcflfg).performClick();
		}
		waitFor(() -> rows(list).getCount() == 4);
		settle();
		assertEquals(4, rows(list).getCount());
		assertEquals("村民委员会组织法解读", title(list, 0));
		assertTrue(activity.findViewById(R.id.gydyej_zxxx_f_zcflfg).isSelected());
	}

	@Test
	public void newsTapAsksForLoginFirst() {
		ShowGydyejHomeMainActivity activity = Robolectric.buildActivity(ShowGydyejHomeMainActivity.class).setup().get();
		DragListView list = newsTab(activity);
		tapRow(list, 2);
		AlertDialog ask = dialogSaying("目前您暂未登录不能记录您的学习情况，是否需要跳转到登录界面？");
		// Declining login still opens the detail, but with learning-time recording turned off.
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Intent detail = nextStarted(activity);
		assertEquals(newid(list, 2), detail.getStringExtra("FLAG_CHOICE_NEWSID"));
		assertFalse(detail.getBooleanExtra("FLAG_CHOICE_NEWS_NEED_RECORD", true));

		tapRow(list, 1);
		dialogSaying("目前您暂未登录不能记录您的学习情况，是否需要跳转到登录界面？").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent loginIntent = nextStarted(activity);
		assertEquals(ShowGydyejLoginActivity.class.getName(), loginIntent.getComponent().getClassName());
		// Feeds the login activity's result back with code 1; the app then opens the detail for
		// the row tapped before login, with recording on.
		shadowOf(activity).receiveResult(loginIntent, 1, null);
		detail = nextStarted(activity);
		assertEquals(1, detail.getIntExtra("FLAG_CHOICE_TAG", -1));
		assertEquals(newid(list, 1), detail.getStringExtra("FLAG_CHOICE_NEWSID"));
		assertTrue(detail.getBooleanExtra("FLAG_CHOICE_NEWS_NEED_RECORD", false));

		// Once logged in, no dialog appears and the detail starts directly.
		login("1001", "张明", "9157");
		tapRow(list, 0);
		detail = nextStarted(activity);
		assertEquals(newid(list, 0), detail.getStringExtra("FLAG_CHOICE_NEWSID"));
		assertTrue(detail.getBooleanExtra("FLAG_CHOICE_NEWS_NEED_RECORD", false));
	}

	@Test
	public void detailLoadsPageWithEntryAndRecordsLearningTime() throws Exception {
		login("1003", "王芳", "9157");
		Intent intent = new Intent().putExtra("FLAG_CHOICE_TAG", 1).putExtra("FLAG_CHOICE_NEWSID", "113")
				.putExtra("FLAG_CHOICE_NEWS_NEED_RECORD", true);
		ShowGydyejDetailsFragmentActivity activity = open(intent);
		WebView webView = activity.findViewById(R.id.webView);
		// The page is loaded from assets, and the fetched ShowNewsEntry is exposed to it as the
		// JavaScript object "news".
		waitFor(() -> webView.getVisibility() == View.VISIBLE);
		assertEquals("file:///android_asset/pages/detailspage.html", shadowOf(webView).getLastLoadedUrl());
		ShowNewsEntry news = (ShowNewsEntry) shadowOf(webView).getJavascriptInterface("news");
		assertEquals("党章第一章 党员", news.getTitle());
		assertEquals("组织部", news.getInfoSource());

		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		// Queries today's records of type "0", page 1 of 15. Exactly one record must exist: the
		// one opening the detail just added.
		List<ShowLearnRecordEntry> records = GydyejWebServiceHelpor.getInstall().getPmLearningtime(
				new Handler(Looper.getMainLooper()), "1003", today, today, "0", 1, 15);
		assertEquals(1, records.size());
		assertEquals("党章第一章 党员", records.get(0).getNewsTitle());

		InputStream page = activity.getAssets().open("pages/detailspage.html");
		// The "\\A" delimiter makes the whole stream one token, so next() returns the full HTML.
		String html = new Scanner(page, "UTF-8").useDelimiter("\\A").next();
		for (String call : new String[] { "news.getTitle()", "news.getPublisheddate()", "news.getInfoSource()", "news.getContents()" }) {
			assertTrue(call, html.contains(call));
		}
	}

	@Test
	public void detailOfUnknownIdShowsError() {
		// An id the service does not know ends in an error dialog instead of a page.
		open(new Intent().putExtra("FLAG_CHOICE_TAG", 1).putExtra("FLAG_CHOICE_NEWSID", "999"));
		dialogSaying("该信息不存在！");
	}

	@Test
	public void newsListSearchesClearsAndRefusesSecondSearchWhileLoading() {
		Intent intent = new Intent().putExtra("FLAG_CHOICE_TAG", 4).putExtra("FLAG_CHOICE_ORG_ID", "9157")
				.putExtra("FLAG_CHOICE_FUNID", "38").putExtra("FLAG_TITLE_NAME", "信息资料");
		ShowGydyejDetailsFragmentActivity activity = open(intent);
		DragListView list = activity.findViewById(R.id.dragListView);
		waitFor(() -> list.getVisibility() == View.VISIBLE);
		assertEquals(15, rows(list).getCount());
		// show_setting_layout opens the search bar.
		activity.findViewById(R.id.show_setting_layout).performClick();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.searchLayoutView).getVisibility());

		ClearEditText search = activity.findViewById(R.id.clearEditText);
		search.setText("党纪");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// The first search is still loading, so this second one is refused with a toast. The 3
		// rows that arrive afterwards are from the first term, as the first title shows.
		search.setText("党史");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals("正在加载中，请等待...", ShadowToast.getTextOfLatestToast());
		waitFor(() -> list.getVisibility() == View.VISIBLE);
		assertEquals(3, rows(list).getCount());
		assertEquals("党纪：廉洁自律准则解读", title(list, 0));

		// Idling first lets the field lay out, so getWidth and getPaddingRight are real sizes.
		shadowOf(Looper.getMainLooper()).idle();
		long t = SystemClock.uptimeMillis();
		// One pixel inside the right padding lands on the clear icon; the ACTION_UP there empties
		// the field, and the empty query reloads the full 15 rows.
		float x = search.getWidth() - search.getPaddingRight() - 1;
		search.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, search.getHeight() / 2f, 0));
		assertEquals("", search.getText().toString());
		waitFor(() -> list.getVisibility() == View.VISIBLE);
		assertEquals(15, rows(list).getCount());

		activity.findViewById(R.id.cancleText).performClick();
		assertEquals(View.GONE, activity.findViewById(R.id.searchLayoutView).getVisibility());
	}

	@Test
	public void infoChannelListsInfoAndOpensDetailWithoutLogin() {
		// With FLAG_CHOICE_IS_XXPD_TAG set, the list shows the info channel, and tapping a row
		// opens the detail without any login prompt.
		Intent intent = new Intent().putExtra("FLAG_CHOICE_TAG", 4).putExtra("FLAG_CHOICE_ORG_ID", "9157")
				.putExtra("FLAG_CHOICE_FUNID", "58").putExtra("FLAG_CHOICE_IS_XXPD_TAG", true);
		ShowGydyejDetailsFragmentActivity activity = open(intent);
		DragListView list = activity.findViewById(R.id.dragListView);
		waitFor(() -> list.getVisibility() == View.VISIBLE);
		assertEquals(2, rows(list).getCount());
		tapRow(list, 1);
		Intent detail = nextStarted(activity);
		assertEquals("702", detail.getStringExtra("FLAG_CHOICE_NEWSID"));
		// The detail intent is marked as not coming from the news tab.
		assertFalse(detail.getBooleanExtra("FLAG_CHOICE_NEWS_FROM_ZXXX", true));

		ShowGydyejDetailsFragmentActivity page = open(detail);
		WebView webView = page.findViewById(R.id.webView);
		// Waits for the loaded URL, not for visibility, before reading the interface object.
		waitFor(() -> shadowOf(webView).getLastLoadedUrl() != null);
		assertEquals("下周党员教育节目预告", ((ShowNewsEntry) shadowOf(webView).getJavascriptInterface("news")).getTitle());
	}
}
