/*
 * Test helpers that launch MainActivity the way the root route does and then drive its slide menu,
 * its pull-to-refresh lists and its dialogs. mainScreen resets the AppInstance singleton before
 * each launch, and openMain(int) chains that launch with a row tap. rows, row and touch work on
 * the list inside a PullToRefreshListView. messages walks the fragment tree to count dialogs.
 */
package com.quabevel.fragments;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.brimetix.manadsclient.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quabevel.activities.MainActivity;
import com.quabevel.activities.MainScreen;
import com.quabevel.operations.AppInstance;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The main screen as the launch route opens it, and its slide-menu rows as MainActivity maps them. */
final class SlideMenu {

	/**
	 * Row positions passed to open; because the header takes position 0, these numbers count it.
	 */
	static final int FRIENDS = 2, RATINGS = 3, CASH_OUT = 5, SETTINGS = 6;

	private SlideMenu() {
	}

	/** The main screen of a newly started app process (no lists kept from an earlier test). */
	static MainActivity openMain() {
		return mainScreen().get();
	}

	static ActivityController<MainActivity> mainScreen() {
		try {
			// A static field outlives a single test in the same JVM, so it is set to null by
			// reflection before every launch.
			Field instance = AppInstance.class.getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
		}
		catch (ReflectiveOperationException e) {
			// If the field is renamed or removed, the test fails at once instead of carrying a
			// checked exception.
			throw new AssertionError(e);
		}
		Context context = RuntimeEnvironment.getApplication();
		// The extra's key is the _B_REQUEST string, and its value is the _REQUEST_FROM_ROOT string
		// parsed as an int; a non-numeric string throws NumberFormatException.
		Intent intent = new Intent(context, MainActivity.class).putExtra(context.getString(R.string._B_REQUEST),
				Integer.parseInt(context.getString(R.string._REQUEST_FROM_ROOT)));
		// setup() takes the activity through create, start, resume and visible, so its views exist
		// before the caller looks them up.
		return Robolectric.buildActivity(MainActivity.class, intent).setup();
	}

	/** A tap on the row at this position (the header is position 0). */
	static void open(MainActivity main, int row) {
		shadowOf((ListView) main.findViewById(R.id.slideMenuListView)).performItemClick(row);
		// Idling the main looper runs the work the click posted, such as fragment transactions,
		// before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The rows a list shows (without the pull-to-refresh header and footer). */
	static ListAdapter rows(PullToRefreshListView list) {
		// The header and footer make the inner ListView's adapter a HeaderViewListAdapter; any
		// other adapter type fails this cast.
		return ((HeaderViewListAdapter) list.getRefreshableView().getAdapter()).getWrappedAdapter();
	}

	/**
	 * A finger laid on the list and moved, before the list's next layout (the list, once it has the
	 * move from a row, rereads its rows).
	 */
	static void touch(PullToRefreshListView list) {
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP }) {
			// Time and meta state are 0 and x stays at 10; DOWN is at y=10 and every later event
			// is at y=90, an 80-pixel downward drag.
			MotionEvent event = MotionEvent.obtain(0, 0, action, 10, action == MotionEvent.ACTION_DOWN ? 10 : 90, 0);
			list.getRefreshableView().dispatchTouchEvent(event);
			// The event goes back to the pool only after it has been dispatched.
			event.recycle();
		}
	}

	/** The text views of one row, as the adapter builds it. */
	static String row(ListAdapter rows, int position) {
		// A null convertView makes the adapter build a fresh view, and the FrameLayout gives it a
		// parent for its layout params.
		View view = rows.getView(position, null, new FrameLayout(RuntimeEnvironment.getApplication()));
		return MainScreen.texts(view);
	}



	/** How many message dialogs the screen shows (its tabs show theirs from inside their screen). */
	static int messages(MainActivity main) {
		return messages(main.getSupportFragmentManager());
	}

	private static int messages(FragmentManager fragments) {
		int messages = 0;
		// The support FragmentManager can return null when no fragment was ever added, so an empty
		// list stands in.
		for (Fragment fragment : fragments.getFragments() == null ? new ArrayList<Fragment>() : fragments.getFragments()) {
			if (fragment != null) {
				// Null entries are skipped, and every child manager is searched, so a dialog shown
				// from inside a tab's fragment is counted too.
				messages += (fragment instanceof InformativeDialog ? 1 : 0) + messages(fragment.getChildFragmentManager());
			}
		}
		return messages;
	}

	static MainActivity openMain(int row) {
		MainActivity main = openMain();
		open(main, row);
		return main;
	}
}
