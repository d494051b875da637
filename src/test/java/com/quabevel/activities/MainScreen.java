/*
 * Static helpers shared by the activity tests. open logs in as ann and lets RootActivity route to
 * MainActivity. Other helpers reach the sliding menu and the profile, and read what
 * pull-to-refresh lists and dialog windows show. picture writes a JPEG of a known size, so tests
 * can compare the width of the decoded image.
 */
package com.quabevel.activities;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import com.brimetix.manadsclient.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.quabevel.StandIns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

/** The main screen as a logged-in user reaches it, and what its lists and dialogs show. */
public final class MainScreen {

	/**
	 * Only static helpers; no instances.
	 */
	private MainScreen() {
	}

	/** Logs in and lets the launcher route to the main screen, as at every start of the app. */
	public static MainActivity open(StandIns standIns) {
		standIns.logIn("ann", "501112233");
		RootActivity root = Robolectric.buildActivity(RootActivity.class).setup().get();
		return StandIns.next(root, MainActivity.class);
	}

	/** The menu header opens the user's profile. */
	public static void openProfile(MainActivity main) {
		main.findViewById(R.id.linearLayoutSliderMenuHeader).performClick();
		// Runs the fragment change at once, so the profile is in place when this returns.
		main.getSupportFragmentManager().executePendingTransactions();
	}

	public static SlidingMenu slidingMenu(MainActivity main) {
		// Expects the SlidingMenu to sit as the first child of the window's decor view.
		return (SlidingMenu) ((ViewGroup) main.getWindow().getDecorView()).getChildAt(0);
	}

	/** Rows the list holds (its own header and footer left out). */
	public static int rows(PullToRefreshListView list) {
		// Unwraps the HeaderViewListAdapter, so the list's header and footer views are not
		// counted; a first page of ten items gives 10.
		return ((HeaderViewListAdapter) list.getRefreshableView().getAdapter()).getWrappedAdapter().getCount();
	}

	/** The texts of the views with this id on the rows the list shows now. */
	public static List<String> shown(PullToRefreshListView list, int textId) {
		List<String> texts = new ArrayList<String>();
		ViewGroup rows = list.getRefreshableView();
		// Walks only the row views that currently exist as children, and skips hidden rows and
		// rows without the view.
		for (int i = 0; i < rows.getChildCount(); i++) {
			View text = rows.getChildAt(i).findViewById(textId);
			if (text != null && rows.getChildAt(i).getVisibility() == View.VISIBLE) {
				texts.add(((TextView) text).getText().toString());
			}
		}
		return texts;
	}

	/** Writes a width x height picture to the file, as a camera or the gallery holds one. */
	public static File picture(File file, int width, int height) throws IOException {
		FileOutputStream out = new FileOutputStream(file);
		// A blank ARGB bitmap compressed at quality 90; it decodes back to width x height, which
		// the tests check as intrinsic width.
		Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return file;
	}

	/** All the texts in a view tree (a dialog's window), one a line. */
	public static String texts(View view) {
		// A TextView, buttons included, gives its own text and is not searched further; a
		// ViewGroup joins its children's texts in order; any other view gives "".
		if (view instanceof TextView) {
			return ((TextView) view).getText() + "\n";
		}
		StringBuilder texts = new StringBuilder();
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			texts.append(texts(((ViewGroup) view).getChildAt(i)));
		}
		return texts.toString();
	}
}
