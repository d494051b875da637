/*
 * Robolectric tests of LoginActivity. setUp sets the phone's network and SIM country to "az", so
 * the country code field fills in as "+994". It also adds leyla to the server with the MD5-encoded
 * form of StandIns.PASSWORD. logIn opens the screen, types the phone and a password and presses
 * log in. The tests cover a refused password and then a good one, photo and cover downloads, the
 * fallback country code, the thread that starts the log-in after GCM registration, a failed
 * registration, and Back during the log-in.
 */
package com.quabevel.activities;

import static com.quabevel.activities.AccountSteps.click;
import static com.quabevel.activities.AccountSteps.shown;
import static com.quabevel.activities.AccountSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.widget.TextView;

import com.brimetix.manadsclient.R;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.quabevel.StandIns;
import com.quabevel.operations.Utility;

import java.io.IOException;
import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowTelephonyManager;

/** Log in by dialling code, phone and password; the profile photo and cover come along. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	@Rule
	public StandIns standIns = new StandIns();

	/**
	 * Kept as a field so a test can change the countries after setUp has set them to "az".
	 */
	private ShadowTelephonyManager telephony;

	@Before
	public void setUp() {
		AccountSteps.ownThreads();
		telephony = shadowOf((TelephonyManager) standIns.app.getSystemService(Context.TELEPHONY_SERVICE));
		telephony.setNetworkCountryIso("az");
		telephony.setSimCountryIso("az");
		standIns.server.addUser("994", "501234567", "leyla", Utility.getMD5EncodedString(StandIns.PASSWORD));
	}

	/**
	 * Only the phone and password are typed; the country code comes from the telephony countries.
	 */
	private LoginActivity logIn(String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.editTextPhoneNumber, "501234567");
		type(login, R.id.editTextPassword, password);
		click(login, R.id.buttonLoginActivityLogin);
		return login;
	}

	@Test
	public void aWrongPasswordIsRefusedTheRightOneBringsPhotoAndCoverAndOpensThePersonalInformation() {
		standIns.server.setImages("leyla", "leyla.jpg", "leyla-cover.jpg");
		LoginActivity login = logIn("wrong-one");
		assertEquals("+994", ((TextView) login.findViewById(R.id.editTextCountryCode)).getText().toString());
		shown(standIns.string(R.string.message_wrong_phone_or_password));

		type(login, R.id.editTextPassword, StandIns.PASSWORD);
		click(login, R.id.buttonLoginActivityLogin);
		// The right password opens personal information with the log-in request code, finishes
		// this screen, and saves the username and the next route.
		Intent details = AccountSteps.started(login, UserInformationDetails.class);
		assertEquals(Integer.parseInt(standIns.string(R.string._REQUEST_TO_USER_INFO_FROM_LOGIN)),
				details.getIntExtra(standIns.string(R.string._B_REQUEST), 0));
		assertTrue(login.isFinishing());
		assertEquals("leyla", standIns.preferences().getString(standIns.string(R.string._SP_USERNAME), null));
		assertEquals(standIns.string(R.string._ROOTING_USER_FULL_INFO_DETAILS_ACTIVITY),
				standIns.preferences().getString(standIns.string(R.string._SP_ROOTING_ACTIVITY), null));
		// Both files must exist with data, showing the photo and the cover were both written.
		assertTrue(Utility.getOuputProfileImageFile(login, "leyla.jpg").length() > 0);
		assertTrue(Utility.getOuputProfileImageFile(login, "leyla-cover.jpg").length() > 0);
	}

	@Test
	public void aCoverWithoutAPhotoIsDownloadedToo() {
		// The photo name is null, yet the cover is still expected to be downloaded.
		standIns.server.setImages("leyla", null, "leyla-cover.jpg");
		LoginActivity login = logIn(StandIns.PASSWORD);
		AccountSteps.started(login, UserInformationDetails.class);
		assertTrue(Utility.getOuputProfileImageFile(login, "leyla-cover.jpg").length() > 0);
	}

	@Test
	public void aSimCountryOffTheListFallsBackToTheDefaultCountry() {
		// With network "de" and SIM "zz", the country code field falls back to "+1".
		telephony.setNetworkCountryIso("de");
		telephony.setSimCountryIso("zz");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals("+1", ((TextView) login.findViewById(R.id.editTextCountryCode)).getText().toString());
	}

	@Test
	public void theLoginAfterGcmRegistrationStartsOnTheMainThread() {
		// A one-element array so the executor lambda can record a thread for the assertion.
		Thread[] starter = new Thread[1];
		// Records which thread hands the AsyncTask to the executor, then runs the task on a new
		// thread.
		ShadowPausedAsyncTask.overrideExecutor(r -> {
			starter[0] = Thread.currentThread();
			new Thread(r).start();
		});
		AccountSteps.started(logIn(StandIns.PASSWORD), UserInformationDetails.class);
		// The thread that submitted the log-in task must be the main looper's thread.
		assertSame(Looper.getMainLooper().getThread(), starter[0]);
	}

	@Test
	public void aFailedGcmRegistrationIsShownToTheUser() throws Exception {
		// Swaps GoogleCloudMessaging's static instance for one whose register throws, and the
		// finally restores the original so later tests register normally.
		Field instance = GoogleCloudMessaging.class.getDeclaredField("instance");
		instance.setAccessible(true);
		Object gcm = instance.get(null);
		instance.set(null, new GoogleCloudMessaging() {
			@Override
			public String register(String... senderIds) throws IOException {
				throw new IOException("SERVICE_NOT_AVAILABLE");
			}
		});
		try {
			logIn(StandIns.PASSWORD);
			shown(standIns.string(R.string.message_network_connection_problem));
		}
		finally {
			instance.set(null, gcm);
		}
	}

	@Test
	public void backWhileLoggingInClosesTheScreen() {
		// A saved registration id is put in place first. With AccountSteps.hold set, the screen is
		// expected to still be open after the main looper idles.
		standIns.preferences().edit().putString(standIns.string(R.string._SP_GCM_REG_ID), "gcm-id").commit();
		AccountSteps.hold = true;
		LoginActivity login = logIn(StandIns.PASSWORD);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(login.isFinishing());

		// Back on the latest dialog, the one shown during log-in, finishes the screen.
		ShadowDialog.getLatestDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(login.isFinishing());
	}
}
