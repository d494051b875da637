/*
 * Shared fixture for the Robolectric tests. As a JUnit rule it signs the package, then starts
 * ServerStandIn and TwitterStandIn before each test and stops both after it. The static helpers
 * pump the main looper until a condition holds, build the next started activity and play a pull-up
 * gesture; they need no rule instance. preferences, string, logIn and runServices read the app
 * field that before sets, so they work only in a test that declares this rule.
 */
package com.quabevel;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ListView;

import com.brimetix.manadsclient.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quabevel.operations.Utility;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.server.ServerStandIn;
import standin.twitter.TwitterStandIn;

/**
 * Test rule: the server and Twitter stand-ins on the ports the app's settings name, a signed package
 * (a device app always has a signature; the host's package has none), and the waits the app's
 * AsyncTasks need.
 */
public class StandIns extends ExternalResource {

	/**
	 * logIn hands the server only the MD5 form of this password, made with
	 * Utility.getMD5EncodedString; tests type the plain form.
	 */
	public static final String PASSWORD = "secret12";

	public final ServerStandIn server = new ServerStandIn();
	/**
	 * This field stays null until before runs, because TwitterStandIn.start creates the instance.
	 */
	public TwitterStandIn twitter;
	public Application app;

	@Override
	protected void before() throws Throwable {
		app = sign();
		server.start(8089);
		twitter = TwitterStandIn.start(TwitterStandIn.DEFAULT_PORT);
	}

	@Override
	protected void after() {
		server.stop();
		twitter.stop();
	}

	/** Gives the host's package a signing certificate, as every installed app has; returns the app. */
	public static Application sign() {
		Application app = RuntimeEnvironment.getApplication();
		// Robolectric's package info is mutable, so replacing its signatures array gives code that
		// reads the package signatures one certificate to find.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
				new Signature[] { new Signature("0102") };
		return app;
	}

	public SharedPreferences preferences() {
		return app.getSharedPreferences(app.getString(R.string._SP_QUABEVEL), Context.MODE_PRIVATE);
	}

	public String string(int id) {
		return app.getString(id);
	}

	/** An activated account on the server, stored as the app stores a logged-in user; returns its token. */
	public String logIn(String userName, String phoneNumber) {
		// The server issues the token. The preferences then get the keys a logged-in user has,
		// with the route set to _ROOTING_MAIN_ACTIVITY. commit writes synchronously, so reads
		// later in the test see the values.
		String token = server.addUser("994", phoneNumber, userName, Utility.getMD5EncodedString(PASSWORD));
		preferences().edit()
				.putString(string(R.string._SP_TOKEN), token)
				.putString(string(R.string._SP_USERNAME), userName)
				.putString(string(R.string._SP_COUNTRY_CODE), "994")
				.putString(string(R.string._SP_PHONE_NUMBER), phoneNumber)
				.putString(string(R.string._SP_ROOTING_ACTIVITY), string(R.string._ROOTING_MAIN_ACTIVITY))
				.commit();
		return token;
	}

	/** Runs the main looper (and so AsyncTask results) until the condition holds, for at most 10 s. */
	public static void waitFor(BooleanSupplier condition) {
		// The condition is checked after each idle, so one that already holds returns after a
		// single pass. The 10 ms sleep lets AsyncTask threads post their results; on timeout, fail
		// throws an AssertionError.
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(10);
			}
			catch (InterruptedException e) {
				// Restoring the flag makes each later sleep throw at once, so the loop keeps
				// polling without pauses until the deadline.
				Thread.currentThread().interrupt();
			}
		}
		fail("condition not reached in 10 s");
	}

	/** Waits for the activity to start another one and creates that one, as the system would. */
	public static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent[] started = new Intent[1];
		// The one-element array lets the lambda keep the polled intent. getNextStartedActivity
		// removes it from the queue, so each call consumes one start.
		waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
		if (!type.getName().equals(started[0].getComponent().getClassName())) {
			fail("started " + started[0].getComponent().getClassName() + ", not " + type.getName());
		}
		// Building with the started intent passes its extras on, and setup runs the activity
		// through to resumed.
		return Robolectric.buildActivity(type, started[0]).setup().get();
	}

	/**
	 * Runs the services the app has started, as the system would (each IntentService handles its
	 * intent, here on the test thread), until none is left; returns their simple names in order.
	 */
	@SuppressWarnings("unchecked")
	public List<String> runServices() {
		List<String> run = new ArrayList<String>();
		Intent intent;
		// A handled intent may start more services. Polling repeats until the queue is empty, so
		// chained services run in the order they were started.
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			Class<? extends IntentService> type;
			try {
				type = (Class<? extends IntentService>) Class.forName(intent.getComponent().getClassName());
			}
			catch (ClassNotFoundException e) {
				throw new AssertionError(e);
			}
			// The full service lifecycle runs synchronously, so the service's database and
			// preference writes are done when the loop moves on.
			Robolectric.buildIntentService(type, intent).create().handleIntent().destroy();
			run.add(type.getSimpleName());
		}
		return run;
	}

	/** Runs the main looper with the clock moved on (animations, Picasso's batch delay, posted delays). */
	public static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/**
	 * A finger pulling the list up from its end and letting go, as a user asks for the next page:
	 * the list is first scrolled to its end.
	 */
	public static void pullUp(PullToRefreshListView list) {
		ListView rows = list.getRefreshableView();
		for (int i = 0; i < rows.getCount(); i++) {
			// Scrolls by the list's height once per row to bring the last rows into view before
			// the gesture starts.
			rows.scrollListBy(rows.getHeight());
		}
		idleFor(100);
		float x = list.getWidth() / 2f;
		float y = list.getHeight() / 2f;
		int slop = ViewConfiguration.get(list.getContext()).getScaledTouchSlop();
		// The first move just passes the touch slop, so the drag is recognised. The next move goes
		// far beyond it, and UP repeats that point. With slop 8 and y 400, the points are 400,
		// 391, 390, -224 and -224.
		float[] moves = { y, y - slop - 1, y - slop - 2, y - 3 * slop - 600, y - 3 * slop - 600 };
		for (int i = 0; i < moves.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == moves.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			// downTime is 0 for every event and event times step by 20 ms, so the five events form
			// one gesture.
			MotionEvent event = MotionEvent.obtain(0, i * 20, action, x, moves[i], 0);
			list.dispatchTouchEvent(event);
			event.recycle();
		}
		idleFor(100);
	}

	/** A content provider a test registers for a platform authority; it answers nothing until a test overrides it. */
	public static class Provider extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
