/*
 * Drives one app start in a Robolectric test. It signs the package and builds RootActivity, then
 * waits for whichever activity RootActivity starts. It builds that activity from the recorded
 * intent and prints the activity's class name and the visible text of its view tree.
 */
package com.quabevel;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quabevel.activities.RootActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under Robolectric, its host here, against the running stand-ins (README): launches
 * RootActivity as the launcher would, lets it route, and prints the screen it lands on.
 * Run with: mvn -B -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() {
		StandIns.sign();
		RootActivity root = Robolectric.buildActivity(RootActivity.class).setup().get();
		// Peeking leaves the intent queued, so StandIns.next can still take it with
		// getNextStartedActivity and check that it names the same class.
		StandIns.waitFor(() -> shadowOf(root).peekNextStartedActivity() != null);
		String next = shadowOf(root).peekNextStartedActivity().getComponent().getClassName();
		Activity screen;
		try {
			screen = StandIns.next(root, Class.forName(next).asSubclass(Activity.class));
		}
		catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
		System.out.println("Screen: " + screen.getClass().getSimpleName());
		print(screen.getWindow().getDecorView());
	}

	/**
	 * Walks the tree depth first. A hidden view is skipped along with all its children, and
	 * TextViews with empty text print nothing.
	 */
	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
