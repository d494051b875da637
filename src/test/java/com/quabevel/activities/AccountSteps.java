/*
 * Helpers for the account screens' tests, built around one shared list of AsyncTask threads.
 * ownThreads must run first: it installs an executor that records each task's thread.
 * runOutCountdowns, lastTaskDone and tasksEnd then act on that list. type, click, shown and
 * started work on any activity.
 */
package com.quabevel.activities;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quabevel.StandIns;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** What the account tests do on a screen: type, click, read the dialog shown, and run the app's AsyncTasks. */
final class AccountSteps {

	/**
	 * A copy-on-write list lets the test thread iterate while the executor adds threads.
	 */
	private static final List<Thread> threads = new CopyOnWriteArrayList<Thread>();
	/** While set, new AsyncTasks stay unstarted (a request still running). */
	static volatile boolean hold;

	private AccountSteps() {
	}

	/**
	 * Each AsyncTask on a thread of its own, so that none waits behind the activation countdown on the
	 * serial executor (a Robolectric activity is never destroyed, so its countdown would run on).
	 */
	static void ownThreads() {
		// Clearing the list and the hold flag keeps one test's threads and setting from leaking
		// into the next.
		threads.clear();
		hold = false;
		ShadowPausedAsyncTask.overrideExecutor(r -> {
			Thread thread = new Thread(r);
			thread.setDaemon(true);
			threads.add(thread);
			if (!hold) {
				thread.start();
			}
		});
	}

	/** Lets the running countdowns' seconds pass at once: each sleep is cut short until the tasks end. */
	static void runOutCountdowns() {
		for (Thread thread : threads) {
			// Each interrupt cuts a countdown's current sleep short, and interrupts repeat until
			// the task ends. yield gives the thread a turn between them.
			while (thread.isAlive()) {
				thread.interrupt();
				Thread.yield();
			}
		}
		// A condition that is already true makes waitFor idle the main looper exactly once,
		// delivering the tasks' posted ticks and results.
		StandIns.waitFor(() -> true);
	}

	/** Waits for the AsyncTask started last to end, and for its result on the main thread. */
	static void lastTaskDone() {
		// The list must hold at least one thread, so some AsyncTask must have been started since
		// ownThreads.
		Thread last = threads.get(threads.size() - 1);
		StandIns.waitFor(() -> !last.isAlive());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** True when every AsyncTask thread has ended within a second. */
	static boolean tasksEnd() {
		// The deadline is shared, so all threads together get one second, not one second each.
		long end = System.currentTimeMillis() + 1000;
		for (Thread thread : threads) {
			while (thread.isAlive() && System.currentTimeMillis() < end) {
				Thread.yield();
			}
			if (thread.isAlive()) {
				return false;
			}
		}
		return true;
	}

	static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	/** Waits until the latest dialog shows the text. */
	static Dialog shown(String text) {
		StandIns.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& has(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text));
		return ShadowDialog.getLatestDialog();
	}

	private static boolean has(View view, String text) {
		// Only a whole-text match counts; a TextView that merely contains the text does not.
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return true;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (has(((ViewGroup) view).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	/** Waits for the activity to start another one and returns its intent, checking the screen it names. */
	static Intent started(Activity from, Class<? extends Activity> type) {
		Intent[] started = new Intent[1];
		// Unlike StandIns.next, this returns the intent without building the screen, so the caller
		// can keep the ActivityController.
		StandIns.waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
		if (!type.getName().equals(started[0].getComponent().getClassName())) {
			fail("started " + started[0].getComponent().getClassName() + ", not " + type.getName());
		}
		return started[0];
	}
}
