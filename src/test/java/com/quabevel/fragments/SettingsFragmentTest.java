/*
 * Drives the settings screen: its toggles, the dialogs for phone number, username, password and
 * language, the browser rows and the personal-information screen. The dialog helpers always act on
 * the latest dialog from ShadowDialog, so a message shown over a form is their target until OK
 * dismisses it. Tests that recreate the screen open it through openSettings, which keeps the
 * ActivityController that recreate() needs; the others use SlideMenu.openMain. Results are read
 * back from shared preferences and, for toggles, from the server through NetworkOperations.
 */
package com.quabevel.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.brimetix.manadsclient.R;
import com.quabevel.StandIns;
import com.quabevel.activities.ActivationActivity;
import com.quabevel.activities.BrowserActivity;
import com.quabevel.activities.MainActivity;
import com.quabevel.activities.MainScreen;
import com.quabevel.activities.RootActivity;
import com.quabevel.activities.UserInformationDetails;
import com.quabevel.models.CoreModel;
import com.quabevel.models.UserModel;
import com.quabevel.operations.NetworkOperations;
import com.quabevel.services.SynchService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

	@Rule
	public StandIns standIns = new StandIns();

	private MainActivity main;
	private ActivityController<MainActivity> screen;

	private CompoundButton box(int id) {
		return (CompoundButton) main.findViewById(id);
	}

	private String pref(int key) {
		// Going through getAll and String.valueOf makes any stored type comparable as text: a
		// Boolean reads "true" or "false", and an absent key reads "null".
		return String.valueOf(standIns.preferences().getAll().get(standIns.string(key)));
	}

	private static AlertDialog dialog() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private void waitForMessage(int message) {
		StandIns.waitFor(() -> MainScreen.texts(dialog().getWindow().getDecorView()).contains(standIns.string(message)));
	}

	private void type(int id, String text) {
		((EditText) dialog().findViewById(id)).setText(text);
	}

	/**
	 * Idling the main looper after the positive click runs the work the click posted, so the next
	 * dialog() call sees whatever it opened.
	 */
	private void ok() {
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void row(int id) {
		main.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void openSettings() {
		standIns.logIn("anna", "501112233");
		// The controller is kept so that recreate() can rebuild this same activity.
		screen = SlideMenu.mainScreen();
		main = screen.get();
		SlideMenu.open(main, SlideMenu.SETTINGS);
	}

	/** The system recreates the screen (a rotation) while a dialog shows. */
	private void recreate() {
		// The activity is replaced, so main is reassigned; views found before this call belong to
		// the old instance.
		main = screen.recreate().get();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The user's settings as the server holds them. */
	private UserModel serverProfile(String token) {
		CoreModel core = new CoreModel();
		core.setToken(token);
		// Reads the profile back from the server with the given token, apart from anything the
		// screen shows.
		return new NetworkOperations(standIns.app).updateUserProfileData(core);
	}

	@Test
	public void togglesAreSentOrStoredAndShownWhenSettingsReopens() {
		String token = standIns.logIn("anna", "501112233");
		main = SlideMenu.openMain(SlideMenu.SETTINGS);
		CompoundButton callAds = box(R.id.checkBoxSettingsCallADS);
		CompoundButton showNumber = box(R.id.checkBoxSettingsShowNumber);
		// All four toggles must start checked.
		assertTrue(callAds.isChecked() && showNumber.isChecked() && box(R.id.checkBoxSettingsCallTime).isChecked()
				&& box(R.id.switchSettingsSwitchPushNotificationFromAll).isChecked());

		// The box is expected to be disabled until its request ends, so waiting for it to be
		// enabled again waits for the send. Status 0 with sync status 1 means the off state was
		// stored and sent, and the server holds 0.
		callAds.performClick();
		StandIns.waitFor(callAds::isEnabled);
		assertEquals("0", pref(R.string._SP_ADS_SERVICE_CALL_STATUS));
		assertEquals("1", pref(R.string._SP_ADS_SERVICE_CALL_SYNC_STATUS));
		assertEquals(0, serverProfile(token).getSwitchValueCallAds().intValue());

		// no network: the new state is kept and marked as not yet sent
		ConnectivityManager connectivity = (ConnectivityManager) standIns.app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		// Null active network info makes the app see no connection. The change is still stored,
		// but with sync status 2, not yet sent.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		showNumber.performClick();
		StandIns.waitFor(showNumber::isEnabled);
		assertEquals("0", pref(R.string._SP_SHOW_NUMBER_STATUS));
		assertEquals("2", pref(R.string._SP_SHOW_NUMBER_SYNC_STATUS));

		// These two are stored as booleans. Unchecking call time sets _SP_SWITCH_SKIP to true, and
		// turning push off sets _SP_SWITCH_NOTIFICATION_ALL to false.
		box(R.id.checkBoxSettingsCallTime).performClick();
		box(R.id.switchSettingsSwitchPushNotificationFromAll).performClick();
		assertEquals("true", pref(R.string._SP_SWITCH_SKIP));
		assertEquals("false", pref(R.string._SP_SWITCH_NOTIFICATION_ALL));

		// Reopening the screen rebuilds the boxes from stored values, so all four must now be
		// unchecked.
		SlideMenu.open(main, SlideMenu.SETTINGS);
		assertFalse(box(R.id.checkBoxSettingsCallADS).isChecked() || box(R.id.checkBoxSettingsShowNumber).isChecked()
				|| box(R.id.checkBoxSettingsCallTime).isChecked()
				|| box(R.id.switchSettingsSwitchPushNotificationFromAll).isChecked());

		// the network is back: the pending setting is sent
		shadowOf(connectivity).setActiveNetworkInfo(network);
		// The connectivity broadcast starts services; the loop passes over others until it finds
		// SynchService. Running that service synchronously finishes the send before the asserts:
		// sync status goes from 2 to 1 and the server holds 0.
		standIns.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		Intent synch = shadowOf(standIns.app).getNextStartedService();
		while (!synch.getComponent().getClassName().equals(SynchService.class.getName())) {
			synch = shadowOf(standIns.app).getNextStartedService();
		}
		Robolectric.buildIntentService(SynchService.class, synch).create().handleIntent();
		assertEquals("1", pref(R.string._SP_SHOW_NUMBER_SYNC_STATUS));
		assertEquals(0, serverProfile(token).getShowPhoneNumber().intValue());
	}

	@Test
	public void newPhoneNumberIsConfirmedWithTheSmsCodeAndStoredWithItsDiallingCode() {
		standIns.logIn("anna", "501112233");
		main = SlideMenu.openMain(SlideMenu.SETTINGS);
		// Spinner position 1 picks dialling code 1, so the activation screen must name +1
		// 2025550123 and country code "1" must be stored.
		row(R.id.complexViewSettingsChangePhonenumber);
		((Spinner) dialog().findViewById(R.id.spinnerCountryCodes)).setSelection(1);
		shadowOf(Looper.getMainLooper()).idle();
		type(R.id.editTextPhoneNumber, "2025550123");
		ok();

		ActivationActivity activation = StandIns.next(main, ActivationActivity.class);
		assertTrue(((TextView) activation.findViewById(R.id.textViewActivationPhoneNumberMessage)).getText().toString()
				.contains("+1 2025550123"));
		((EditText) activation.findViewById(R.id.editTextActivationActivityCode))
				.setText(standIns.server.lastSmsCode("2025550123"));
		// The code typed is the last one the server sent to that number. Once it is accepted, the
		// activity finishes and the number is stored.
		activation.findViewById(R.id.buttonActivationActivityOk).performClick();
		StandIns.waitFor(activation::isFinishing);
		assertEquals("2025550123", pref(R.string._SP_PHONE_NUMBER));
		assertEquals("1", pref(R.string._SP_COUNTRY_CODE));
	}

	@Test
	public void phoneDialogAndItsEmptyNumberMessageWorkAfterTheScreenIsRecreated() {
		openSettings();
		row(R.id.complexViewSettingsChangePhonenumber);
		// A number that is only a space counts as empty. The message must survive recreation, and
		// its OK must return to the phone form, whose typed text must survive a second recreation.
		// With no spinner choice, the default dialling code 994 is used.
		type(R.id.editTextPhoneNumber, " ");
		ok();
		recreate();
		waitForMessage(R.string.message_empty_phone_number);
		ok();
		type(R.id.editTextPhoneNumber, "2025550123");
		recreate();
		ok();
		ActivationActivity activation = StandIns.next(main, ActivationActivity.class);
		assertTrue(((TextView) activation.findViewById(R.id.textViewActivationPhoneNumberMessage)).getText().toString()
				.contains("+994 2025550123"));
	}

	@Test
	public void usernameDialogWorksAfterTheScreenIsRecreated() {
		openSettings();
		row(R.id.complexViewSettingsChangeUsername);
		// Recreating while the username form shows must leave a working form whose OK still
		// reaches the server.
		recreate();
		type(R.id.editTextChangeUsernameDialogUsername, "anna_k");
		ok();
		waitForMessage(R.string.message_change_username_successful);
		assertEquals("anna_k", pref(R.string._SP_USERNAME));
	}

	@Test
	public void newUsernameIsStoredAndShownInTheMenuHeader() {
		standIns.logIn("anna", "501112233");
		main = SlideMenu.openMain(SlideMenu.SETTINGS);
		row(R.id.complexViewSettingsChangeUsername);
		type(R.id.editTextChangeUsernameDialogUsername, "anna_k");
		ok();

		waitForMessage(R.string.message_change_username_successful);
		assertEquals("anna_k", pref(R.string._SP_USERNAME));
		// The menu header shows the new name prefixed with "@".
		assertEquals("@anna_k", ((TextView) main.findViewById(R.id.textViewSlidemenuHeaderUsername)).getText().toString());
	}

	@Test
	public void usernameChecksAndATakenNameShowTheirMessageAndReopenTheDialog() {
		standIns.server.addUser("994", "507778899", "boris", "x");
		standIns.logIn("anna", "501112233");
		main = SlideMenu.openMain(SlideMenu.SETTINGS);
		// Message ids are kept as text in this table and parsed back in the loop. The cases are
		// blank, a space inside, and the name of the user added above.
		String[][] cases = { { " ", "" + R.string.message_empty_username }, { "a b", "" + R.string.message_invalid_username },
				{ "boris", "" + R.string.message_alreay_registered_user_name } };
		row(R.id.complexViewSettingsChangeUsername);
		for (String[] c : cases) {
			type(R.id.editTextChangeUsernameDialogUsername, c[0]);
			ok();
			waitForMessage(Integer.parseInt(c[1]));
			// OK on the message reopens the form, which shows the stored name rather than the
			// rejected text. The stored name never changes.
			ok();
			assertEquals("anna", ((EditText) dialog().findViewById(R.id.editTextChangeUsernameDialogUsername)).getText().toString());
		}
		assertEquals("anna", pref(R.string._SP_USERNAME));
	}

	private void changePassword(String old, String password, String confirm) {
		// Opens a fresh dialog from the row each time, so callers need not close an earlier
		// message first.
		row(R.id.complexViewSettingsChangePassword);
		type(R.id.editTextDialogChangePasswordOldPassword, old);
		type(R.id.editTextDialogChangePasswordNewPassword, password);
		type(R.id.editTextDialogChangePasswordNewPasswordConfirm, confirm);
		ok();
	}

	@Test
	public void passwordIsChangedOnTheServerOnlyWithTheRightOldPassword() {
		standIns.logIn("anna", "501112233");
		main = SlideMenu.openMain(SlideMenu.SETTINGS);
		changePassword(StandIns.PASSWORD, "newpass1", "newpass1");
		waitForMessage(R.string.message_password_changed_successfully);
		ok();

		// StandIns.PASSWORD is no longer the old password after the first change. The second
		// change must fail, and OK must return to the password form.
		changePassword(StandIns.PASSWORD, "newpass2", "newpass2");
		waitForMessage(R.string.message_fail_old_password);
		ok();
		assertTrue(dialog().findViewById(R.id.editTextDialogChangePasswordOldPassword).isShown());
	}

	@Test
	public void passwordDialogWorksAfterTheScreenIsRecreated() {
		openSettings();
		row(R.id.complexViewSettingsChangePassword);
		type(R.id.editTextDialogChangePasswordOldPassword, StandIns.PASSWORD);
		type(R.id.editTextDialogChangePasswordNewPassword, "newpass1");
		type(R.id.editTextDialogChangePasswordNewPasswordConfirm, "newpass1");
		// The typed fields must survive recreation so that OK submits them.
		recreate();
		ok();
		waitForMessage(R.string.message_password_changed_successfully);
	}

	@Test
	public void passwordChecksRunOnWhatTheUserTyped() {
		standIns.logIn("anna", "501112233");
		main = SlideMenu.openMain(SlideMenu.SETTINGS);
		// Each check runs on the typed text: an empty old password, a confirmation that differs,
		// and a three-letter new password refused as invalid.
		changePassword("", "newpass1", "newpass1");
		waitForMessage(R.string.message_empty_password);
		changePassword(StandIns.PASSWORD, "newpass1", "newpass2");
		waitForMessage(R.string.message_does_not_match_password);
		changePassword(StandIns.PASSWORD, "abc", "abc");
		waitForMessage(R.string.message_invalid_password);
	}

	@Test
	public void chosenLanguageIsStoredAndTheAppRestartsInIt() {
		standIns.logIn("anna", "501112233");
		main = SlideMenu.openMain(SlideMenu.SETTINGS);
		row(R.id.complexViewSettingsChangeLang);
		((Spinner) dialog().findViewById(R.id.spinnerLanguages)).setSelection(0);
		// Position 0 is the "az" language. OK stores it and restarts through RootActivity, which
		// must carry that locale on to a new MainActivity whose menu shows text in that language.
		ok();

		assertEquals("az", pref(R.string._SP_LANGUAGE));
		RootActivity root = StandIns.next(main, RootActivity.class);
		assertEquals("az", root.getResources().getConfiguration().locale.getLanguage());
		MainActivity restarted = StandIns.next(root, MainActivity.class);
		assertTrue(MainScreen.texts(restarted.findViewById(R.id.slideMenuListView)).contains("Ayarlar\n"));
	}

	@Test
	public void privacyPolicyAndTermsOpenInTheBrowser() {
		standIns.logIn("anna", "501112233");
		main = SlideMenu.openMain(SlideMenu.SETTINGS);
		int[][] rows = { { R.id.complexViewSettingsPrivacyPolicy, R.string.title_privacy_policy, R.string._URL_CONSTANTS_PRIVACY_POLICY },
				{ R.id.complexViewSettingsTermsOfService, R.string.title_term_of_service, R.string._URL_CONSTANTS_TERM_OF_SERVICE } };
		// Each row opens BrowserActivity, with the title and URL taken from the string resources
		// paired with it.
		for (int[] r : rows) {
			row(r[0]);
			BrowserActivity browser = StandIns.next(main, BrowserActivity.class);
			assertEquals(standIns.string(r[1]), browser.getSupportActionBar().getTitle());
			assertEquals(standIns.string(r[2]),
					shadowOf((WebView) browser.findViewById(R.id.webViewActivityBrowser)).getLastLoadedUrl());
		}
	}

	@Test
	public void personalInformationOpensForAResultThatRefreshesTheMenuHeader() {
		standIns.logIn("anna", "501112233");
		main = SlideMenu.openMain(SlideMenu.SETTINGS);
		row(R.id.complexViewSettingsPersonalInfo);
		ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(UserInformationDetails.class.getName(), started.intent.getComponent().getClassName());
		// The request code is a string resource parsed to int, and so is the result code sent back
		// below.
		assertEquals(Integer.parseInt(standIns.string(R.string._REQUEST_TO_USER_INFO_FROM_SETTINGS)), started.requestCode);

		// The names are stored before the result arrives, because on that result the header is
		// redrawn from preferences as first and last name joined by a space.
		standIns.preferences().edit().putString(standIns.string(R.string._SP_FIRST_NAME), "Anna")
				.putString(standIns.string(R.string._SP_LAST_NAME), "Karimova").commit();
		shadowOf(main).receiveResult(started.intent,
				Integer.parseInt(standIns.string(R.string._RESPONSE_FROM_USERINFO_TO_MAIN)), new Intent());
		assertEquals("Anna Karimova",
				((TextView) main.findViewById(R.id.textViewSlidemenuHeaderUserFullname)).getText().toString());
	}
}
