/*
 * Simulates incoming calls by setting the shadowed call state and sending PHONE_STATE, then
 * follows the services and activities each state starts. Before every test two ads are stored,
 * impression ad 1 and action ad 2, and ad 1 ends up prepared. The tests cover the ringing screen
 * and its answer, ignore and skip buttons, the call-ads switch, and recording and uploading an
 * impression after a call. They also cover the after-call screen of an action ad, and that
 * repeated broadcasts keep a single call-state listener. Calls and CallStates take over the
 * platform's call control and telephony, and Contacts answers contact lookups.
 */
package com.quabevel.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.telecom.TelecomManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brimetix.manadsclient.R;
import com.quabevel.StandIns;
import com.quabevel.activities.IdleActivity;
import com.quabevel.activities.RingingActivity;
import com.quabevel.constants.BusinessConstants;
import com.quabevel.db.DataSource;
import com.quabevel.models.AdvertismentModel;
import com.quabevel.models.CoreModel;
import com.quabevel.models.LocalAdvertismentModel;
import com.quabevel.operations.AdsOperations;
import com.quabevel.operations.AppInstance;
import com.quabevel.operations.NetworkOperations;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTelecomManager;
import org.robolectric.shadows.ShadowTelephonyManager;

/**
 * Incoming calls as the phone reports them (call state and the PHONE_STATE broadcast): the prepared
 * ad on the ringing screen, its buttons, and what is recorded after the call.
 */
@RunWith(RobolectricTestRunner.class)
// Utility instrumented so that its clock is the test's clock
@Config(shadows = { IncomingCallInterceptorTest.Calls.class, IncomingCallInterceptorTest.CallStates.class },
		instrumentedPackages = "com.quabevel.operations")
public class IncomingCallInterceptorTest {

	// The number the shadowed telephony reports; the Contacts lookup row carries the same number.
	private static final String CALLER = "+994501234567";

	@Rule
	public StandIns standIns = new StandIns();

	// The login token, kept so that a test can read the user back from the server.
	private String token;

	@Before
	public void storeTwoAdsAndPrepareTheFirst() throws Throwable {
		// The AppInstance singleton and the static Calls counters outlive a single test, so they
		// are reset here. Otherwise an earlier test's selected ad or counts would leak in.
		AppInstance.getInstance().setSelectedAds(null);
		Calls.answered = 0;
		Calls.ended = 0;
		// Registers Contacts under the contacts authority, so caller-name and photo lookups reach
		// it.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		token = standIns.logIn("alice", "501112233");
		DataSource dataSource = DataSource.instanceDataSource(standIns.app);
		dataSource.saveAds(new ArrayList<LocalAdvertismentModel>(Arrays.asList(
				ad(1, BusinessConstants.ADS_METHOD_IMPRESSION), ad(2, BusinessConstants.ADS_METHOD_ACTION))));
		dataSource.closeDataSource();
		// This leaves ad 1 prepared, as the first ring's intent shows.
		new AdsOperations().prepareNextAds(standIns.app, 2);
	}

	@Test
	public void ringingShowsThePreparedAdWithTheCallerAndAnswerAnswers() {
		// no call-ads setting stored yet: Settings shows call ads on, so the ad shows
		RingingActivity ringing = ring();
		// The ringing screen is started for the prepared ad, and its id travels in this intent
		// extra.
		assertEquals(1, ringing.getIntent().getIntExtra(standIns.string(R.string._B_SELECTED_ADS_ID), 0));
		// Waits for the caller name, which may be filled in only after setup returns.
		StandIns.waitFor(() -> "Bob Baker".equals(text(ringing, R.id.textViewRingingActivityCallerName)));
		assertNotNull(((ImageView) ringing.findViewById(R.id.circularImageViewCaller)).getDrawable());
		// The yes/no buttons show while the skip switch is unset; the ignore test sets it and
		// expects them gone.
		assertEquals(View.VISIBLE, ringing.findViewById(R.id.viewYesNoAction).getVisibility());
		// Showing ad 1 moves the preparation on to ad 2.
		assertEquals("next ad prepared", 2, preparedAd());

		// Answer finishes the screen, runs AnswerService and reaches
		// TelecomManager.acceptRingingCall exactly once.
		ringing.findViewById(R.id.complexViewCallAnswer).performClick();
		assertTrue(ringing.isFinishing());
		assertEquals(Collections.singletonList("AnswerService"), standIns.runServices());
		assertEquals(1, Calls.answered);
	}

	@Test
	public void ignoreEndsTheCallAndSkipOnlyClosesTheAdScreen() {
		RingingActivity ringing = ring();
		// Ignore ends the call through TelecomManager.endCall.
		ringing.findViewById(R.id.complexViewCallIgnore).performClick();
		assertTrue(ringing.isFinishing());
		assertEquals(1, Calls.ended);
		// The call goes idle so the next ring starts fresh; the services it starts are run and
		// their names ignored.
		callState(TelephonyManager.CALL_STATE_IDLE);
		standIns.runServices();

		// With the skip switch on, the yes/no buttons are gone and skip closes only the ad screen,
		// so the end-call count stays at 1.
		standIns.preferences().edit().putBoolean(standIns.string(R.string._SP_SWITCH_SKIP), true).commit();
		ringing = ring();
		assertEquals(View.GONE, ringing.findViewById(R.id.viewYesNoAction).getVisibility());
		ringing.findViewById(R.id.viewSkipAction).performClick();
		assertTrue(ringing.isFinishing());
		assertEquals(1, Calls.ended);
	}

	@Test
	public void withCallAdsOffNoAdShowsAndNothingIsRecorded() {
		// a missed call leaves its ad selected
		ring();
		// Going idle without going off hook starts no service.
		callState(TelephonyManager.CALL_STATE_IDLE);
		assertEquals(Collections.emptyList(), standIns.runServices());

		// Call-ads status "0" turns the ads off. The next ring still runs RingingService but
		// starts no activity.
		standIns.preferences().edit().putString(standIns.string(R.string._SP_ADS_SERVICE_CALL_STATUS), "0").commit();
		callState(TelephonyManager.CALL_STATE_RINGING);
		assertEquals(Collections.singletonList("RingingService"), standIns.runServices());
		assertEquals(null, shadowOf(standIns.app).getNextStartedActivity());
		// The prepared id still changes, from 2 back to 1, although nothing was shown.
		assertEquals("next ad prepared", 1, preparedAd());
		// Even a 13-second answered call then records nothing.
		talk(13);
		assertEquals(Collections.emptyList(), standIns.runServices());
	}

	@Test
	public void impressionAdSeenLongEnoughIsRecordedAndUploaded() throws Throwable {
		// Ad 1 is an impression ad. Thirteen seconds off hook gets it saved and then uploaded, in
		// that order.
		ring();
		talk(13);
		assertEquals(Arrays.asList("SaveImpressionActivityService", "UploadUserActivityService"), standIns.runServices());

		DataSource dataSource = DataSource.instanceDataSource(standIns.app);
		// The saved row is removed once it is uploaded, and the server credits one point for it.
		assertEquals("uploaded rows deleted", 0, dataSource.countOfActionInfoModel());
		dataSource.closeDataSource();
		CoreModel core = new CoreModel();
		core.setToken(token);
		assertEquals(Integer.valueOf(1), new NetworkOperations(standIns.app).updateUserProfileData(core).getTotalPoints());
	}

	@Test
	public void actionAdOpensTheAfterCallScreenAndCloseClosesIt() {
		// Preparing with 1 leaves action ad 2 prepared, so this ring shows it.
		new AdsOperations().prepareNextAds(standIns.app, 1);
		ring();
		// For an action ad, going idle after the ring starts IdleService, which starts
		// IdleActivity for that ad.
		callState(TelephonyManager.CALL_STATE_IDLE);
		assertEquals(Collections.singletonList("IdleService"), standIns.runServices());

		IdleActivity idle = Robolectric.buildActivity(IdleActivity.class, started(IdleActivity.class)).setup().get();
		assertEquals("Ad 2", text(idle, R.id.textViewNewsFeedTitle));
		idle.findViewById(R.id.imageViewIdleActivityClose).performClick();
		assertTrue(idle.isFinishing());
	}

	@Test
	public void oneCallStateListenerStaysRegisteredAcrossBroadcasts() {
		// Two broadcasts must not register a second listener; only listeners for LISTEN_CALL_STATE
		// are counted.
		callState(TelephonyManager.CALL_STATE_RINGING);
		callState(TelephonyManager.CALL_STATE_IDLE);
		CallStates callStates = Shadow.extract(standIns.app.getSystemService(Context.TELEPHONY_SERVICE));
		assertEquals(1, callStates.listeners());
	}

	/** A call rings; RingingService shows the prepared ad. */
	private RingingActivity ring() {
		callState(TelephonyManager.CALL_STATE_RINGING);
		assertEquals(Collections.singletonList("RingingService"), standIns.runServices());
		// started skips any other activities started before RingingActivity.
		RingingActivity ringing = Robolectric.buildActivity(RingingActivity.class, started(RingingActivity.class)).setup().get();
		// Building the screen queues GoogleAnalyticsSenderService. Running it here keeps that
		// service out of later runServices results.
		assertEquals(Collections.singletonList("GoogleAnalyticsSenderService"), standIns.runServices());
		return ringing;
	}

	/** The ringing call is answered, lasts the given seconds and ends. */
	private void talk(int seconds) {
		callState(TelephonyManager.CALL_STATE_OFFHOOK);
		// The call lasts the given seconds of main-looper time, and the shadowed clock does not
		// move otherwise.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
		callState(TelephonyManager.CALL_STATE_IDLE);
	}

	/** As the phone reports a change: listeners already registered, then the PHONE_STATE broadcast. */
	private void callState(int state) {
		TelephonyManager telephony = (TelephonyManager) standIns.app.getSystemService(Context.TELEPHONY_SERVICE);
		// setCallState notifies the registered listeners with the caller number. Idling after the
		// broadcast delivers the broadcast and anything it posts.
		shadowOf(telephony).setCallState(state, CALLER);
		standIns.app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Intent started(Class<? extends Activity> type) {
		// Takes started activities in order and drops those of other types until one of the wanted
		// type appears, asserting if the queue runs out. Dropped entries are gone, so a later call
		// cannot find them.
		Intent intent;
		do {
			intent = shadowOf(standIns.app).getNextStartedActivity();
			assertNotNull(type.getSimpleName() + " not started", intent);
		} while (!type.getName().equals(intent.getComponent().getClassName()));
		return intent;
	}

	// The id of the ad prepared for the next call; 0 when none is stored.
	private int preparedAd() {
		return standIns.preferences().getInt(standIns.string(R.string._SP_ACTIVE_ADS_PREPARED_FOR_CALL), 0);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	// An active ad with a far-future end date, five daily shows and a site action; only id, method
	// and title differ between ads.
	private static LocalAdvertismentModel ad(int id, Integer method) {
		AdvertismentModel model = new AdvertismentModel();
		model.setId(id);
		model.setMethod(method);
		model.setStatus(BusinessConstants.STATUS_ACTIVE);
		model.setDailyAdvertiseCount(5);
		model.setActionMethodType(BusinessConstants.ACTION_METHOD_SITE);
		model.setActionMethodData("example.org");
		model.setCampaignEndDate(20991231);
		model.setTitle("Ad " + id);
		LocalAdvertismentModel ad = new LocalAdvertismentModel();
		ad.setAdvertismentModel(model);
		return ad;
	}

	/** The platform's call control, recording what the app asks of it. */
	@Implements(TelecomManager.class)
	public static class Calls extends ShadowTelecomManager {
		static int answered;
		static int ended;

		@Implementation
		@Override
		protected void acceptRingingCall() {
			answered++;
		}

		@Implementation
		@Override
		public boolean endCall() {
			ended++;
			return true;
		}
	}

	/** The phone's call state, counting the listeners registered for it. */
	@Implements(TelephonyManager.class)
	public static class CallStates extends ShadowTelephonyManager {
		/**
		 * Counts by iterating, because getListenersForFlags gives an Iterable rather than a
		 * collection with a size.
		 */
		int listeners() {
			int count = 0;
			for (PhoneStateListener listener : getListenersForFlags(PhoneStateListener.LISTEN_CALL_STATE)) {
				count++;
			}
			return count;
		}
	}

	/** The phone's contacts: the caller with a photo. */
	public static class Contacts extends StandIns.Provider {

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The cursor uses the caller's projection, so each row must match its column count.
			// The photo query is expected to ask for one column and the contact lookup for three.
			MatrixCursor cursor = new MatrixCursor(projection);
			if (uri.getPath().endsWith(ContactsContract.Contacts.Photo.CONTENT_DIRECTORY)) {
				ByteArrayOutputStream photo = new ByteArrayOutputStream();
				// An encoded 8x8 PNG, so the photo decodes to a bitmap and the ImageView ends up
				// with a drawable.
				Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, photo);
				cursor.addRow(new Object[] { photo.toByteArray() });
			} else {
				cursor.addRow(new Object[] { 7L, "Bob Baker", CALLER });
			}
			return cursor;
		}
	}
}
