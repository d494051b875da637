/*
 * Covers two ways into password recovery. From LoginActivity, a dialog asks for the phone number:
 * an unknown number shows an error and stores no route, while a known one stores the
 * forgot-password route and opens ForgotPasswordActivity. From Settings, the change-password
 * dialog opens that screen directly. Both paths then type the texted code and the new password and
 * log in with it. setUp gives each AsyncTask its own thread and sets the SIM country.
 */
package com.quabevel.activities;

import static com.quabevel.activities.AccountSteps.click;
import static com.quabevel.activities.AccountSteps.shown;
import static com.quabevel.activities.AccountSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.ListView;

import com.brimetix.manadsclient.R;
import com.quabevel.StandIns;
import com.quabevel.operations.Utility;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Forgot password, from the log-in screen and from Settings: the texted code, the new password, a log-in with it. */
@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordActivityTest {

	/**
	 * The number carries no country code. setUp sets the SIM country to az, whose dialling code
	 * 994 is the one the server accounts use.
	 */
	private static final String PHONE = "501234567", NEW_PASSWORD = "fresh123";

	@Rule
	public StandIns standIns = new StandIns();

	@Before
	public void setUp() {
		AccountSteps.ownThreads();
		shadowOf((TelephonyManager) standIns.app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("az");
	}

	private String route() {
		// Returns null until the app has stored a route.
		return standIns.preferences().getString(standIns.string(R.string._SP_ROOTING_ACTIVITY), null);
	}

	private void askForACode(LoginActivity login, String phone) {
		click(login, R.id.buttonLoginActivityForgotPassword);
		shadowOf(Looper.getMainLooper()).idle();
		// The dialog holds the phone field. Its positive button sends the request, and idling
		// afterwards delivers the click's work.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.editTextPhoneNumber)).setText(phone);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void setNewPassword(ForgotPasswordActivity forgot) {
		type(forgot, R.id.editTextActivationCode, standIns.server.lastSmsCode(PHONE));
		type(forgot, R.id.editTextRegisterActivityPassword, NEW_PASSWORD);
		type(forgot, R.id.editTextRegisterActivityPasswordConfirmation, NEW_PASSWORD);
		click(forgot, R.id.buttonForgotPasswordOk);
	}

	private void logInWithTheNewPassword(Intent loginIntent) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, loginIntent).setup().get();
		type(login, R.id.editTextPhoneNumber, PHONE);
		type(login, R.id.editTextPassword, NEW_PASSWORD);
		click(login, R.id.buttonLoginActivityLogin);
		// Success means UserInformationDetails is the next screen started; any other screen fails
		// the test.
		AccountSteps.started(login, UserInformationDetails.class);
	}

	@Test
	public void fromTheLogInScreenTheTextedCodeSetsTheNewPassword() {
		standIns.server.addUser("994", PHONE, "leyla", Utility.getMD5EncodedString(StandIns.PASSWORD));
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The number has no account, so the wrong phone or password message shows and no route is
		// stored.
		askForACode(login, "509999999");
		shown(standIns.string(R.string.message_wrong_phone_or_password));
		assertNull(route());

		askForACode(login, PHONE);
		Intent started = AccountSteps.started(login, ForgotPasswordActivity.class);
		assertEquals(standIns.string(R.string._ROOTING_FORGOT_PASSWORD_ACTIVITY), route());
		ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class, started).setup().get();
		setNewPassword(forgot);

		Intent loginAgain = AccountSteps.started(forgot, LoginActivity.class);
		// After the change, the app shows a toast, sets the route back to the start screen and
		// opens LoginActivity.
		assertEquals(standIns.string(R.string.message_password_changed_successfully), ShadowToast.getTextOfLatestToast());
		assertEquals(standIns.string(R.string._ROOTING_START_ACTIVITY), route());
		logInWithTheNewPassword(loginAgain);
	}

	@Test
	public void fromSettingsChangePasswordTheCodeIsSentAndTheNewPasswordSet() {
		standIns.logIn("leyla", PHONE);
		Intent intent = new Intent(standIns.app, MainActivity.class).putExtra(standIns.string(R.string._B_REQUEST),
				Integer.parseInt(standIns.string(R.string._REQUEST_FROM_ROOT)));
		MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		// Item 6 of the slide menu must open the screen holding the change-password row, or the
		// next click finds no view.
		shadowOf((ListView) main.findViewById(R.id.slideMenuListView)).performItemClick(6);
		shadowOf(Looper.getMainLooper()).idle();
		click(main, R.id.complexViewSettingsChangePassword);
		shadowOf(Looper.getMainLooper()).idle();
		ShadowDialog.getLatestDialog().findViewById(R.id.buttonDialogChangePasswordForgot).performClick();

		ForgotPasswordActivity forgot = StandIns.next(main, ForgotPasswordActivity.class);
		// Waits until the server has a code and its MD5 matches the stored activation code. Only
		// then is the request done and the code ready to type.
		StandIns.waitFor(() -> standIns.server.lastSmsCode(PHONE) != null && Utility.getMD5EncodedString(
				standIns.server.lastSmsCode(PHONE)).equals(standIns.preferences().getString(
				standIns.string(R.string._SP_ACTIVATION_CODE), null)));
		setNewPassword(forgot);

		// This path confirms with a dialog and leaves the screen open instead of starting
		// LoginActivity, so the log-in uses a fresh intent.
		shown(standIns.string(R.string.message_password_changed_successfully));
		assertFalse(forgot.isFinishing());
		logInWithTheNewPassword(new Intent(standIns.app, LoginActivity.class));
	}
}
