/*
 * Launches the app as the launcher would and prints what it shows, for running by hand. It builds
 * the welcome screen, follows its started intent into the home activity and waits for loading to
 * finish. It then prints any error dialog, each grid and list row and the tab labels.
 */
package cn.brirador.gydyej;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import cn.brirador.gydyej.actions.R;
import cn.brirador.gydyej.actions.ShowGydyejHomeMainActivity;
import cn.brirador.gydyej.actions.ShowGydyejWelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: runs the app in Robolectric against the service replacement, as the launcher starts
 * it, and prints what the welcome and home screens show. Not a test; README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp extends AppTestBase {

	@Test
	public void start() {
		System.out.println("service replacement: " + service.getServiceUrl());
		ShowGydyejWelcomeActivity welcome = Robolectric.buildActivity(ShowGydyejWelcomeActivity.class).setup().get();
		System.out.println("[welcome] " + ((TextView) welcome.findViewById(R.id.showWelcomeView)).getText());
		// The home activity is built from the intent the welcome screen started, so it gets the
		// same extras.
		Intent home = nextStarted(welcome);
		System.out.println("[welcome] opens " + home.getComponent().getClassName());
		ShowGydyejHomeMainActivity main = Robolectric.buildActivity(ShowGydyejHomeMainActivity.class, home).setup().get();
		System.out.println("[home] title: " + ((TextView) main.findViewById(R.id.show_title_name)).getText());
		View progress = main.findViewById(R.id.show_progress_view);
		// Printing waits until loading ends. An error dialog is reported instead of failing, and
		// the lists are printed even if empty.
		waitFor(() -> progress.getVisibility() == View.GONE);
		Dialog error = ShadowDialog.getLatestDialog();
		if (error != null && error.isShowing()) {
			System.out.println("[home] error: " + message(error));
		}
		printList("[home] " + main.getString(R.string.gydyej_home_zxkj), main.findViewById(R.id.gridView));
		printList("[home] " + main.getString(R.string.gydyej_home_xxzl), main.findViewById(R.id.listView));
		// The tab labels are read from the parent of the home tab's view.
		System.out.println("[home] tabs: " + texts((View) main.findViewById(R.id.gydyej_home_name).getParent()));
	}

	private static void printList(String title, View view) {
		// Both views are AbsListViews. The rows are made by the adapter, so no layout pass is
		// needed to read them.
		AbsListView list = (AbsListView) view;
		System.out.println(title + ":");
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			// Each row's texts are joined with vertical bars, in view order.
			System.out.println("    " + String.join(" | ", texts(row)));
		}
	}
}
