/*
 * Exercises the personal-information screen for its three callers, told apart by an integer in the
 * _B_REQUEST extra. Each test logs in as nigar and opens the screen through open(), which waits
 * until the city spinner's five entries have loaded. It then fills fields with AccountSteps and
 * presses OK. From login a saved answer leads to MainActivity; from activation the server's
 * refusals keep the screen open. From Settings the screen shows the saved profile and finishes
 * with a result instead of starting anything. Results are read back from shared preferences
 * through saved().
 */
package com.quabevel.activities;

import static com.quabevel.activities.AccountSteps.click;
import static com.quabevel.activities.AccountSteps.shown;
import static com.quabevel.activities.AccountSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.brimetix.manadsclient.R;
import com.quabevel.StandIns;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The personal information: shown from the saved profile, saved to the server, then the main screen or back to Settings. */
@RunWith(RobolectricTestRunner.class)
public class UserInformationDetailsTest {

	@Rule
	public StandIns standIns = new StandIns();

	@Before
	public void setUp() {
		AccountSteps.ownThreads();
		// Every test acts as this user; the own-inviter case depends on the name.
		standIns.logIn("nigar", "501112233");
	}

	/**
	 * request is a string resource whose text is an integer, so it is parsed before being put as
	 * an int extra.
	 */
	private UserInformationDetails open(int request) {
		Intent intent = new Intent(standIns.app, UserInformationDetails.class)
				.putExtra(standIns.string(R.string._B_REQUEST), Integer.parseInt(standIns.string(request)));
		UserInformationDetails details = Robolectric.buildActivity(UserInformationDetails.class, intent).setup().get();
		Spinner cities = (Spinner) details.findViewById(R.id.spinnerUserInformationDetailsCity);
		// Polled until all five cities are in, so tests can select or read a city position safely.
		StandIns.waitFor(() -> cities.getCount() == 5);
		return details;
	}

	/**
	 * Returns null for a key never written, which the refusal test relies on.
	 */
	private String saved(int key) {
		return standIns.preferences().getString(standIns.string(key), null);
	}

	@Test
	public void afterLogInTheSavedInformationLeadsToTheMainScreen() {
		// An existing user, so that this name can be given as inviter below.
		standIns.server.addUser("994", "502223344", "rashad", "x");
		UserInformationDetails details = open(R.string._REQUEST_TO_USER_INFO_FROM_LOGIN);

		type(details, R.id.editTextUserInformationDetailsFirstName, "Nigar");
		type(details, R.id.editTextUserInformationDetailsLastName, "Aliyeva");
		type(details, R.id.editTextUserInformationDetailsEmail, "nigar@example.com");
		click(details, R.id.textViewUserInformationDetailsBirthday);
		DatePickerDialog datePicker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from zero, so month 4 appears as 05 in the birthday field.
		datePicker.updateDate(1990, 4, 17);
		datePicker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		TextView birthday = (TextView) details.findViewById(R.id.textViewUserInformationDetailsBirthday);
		// Polled, since the field is updated after the dialog's button is handled.
		StandIns.waitFor(() -> "1990-05-17".equals(birthday.getText().toString()));
		click(details, R.id.radioButtonUserInformationDetailsFemale);
		((Spinner) details.findViewById(R.id.spinnerUserInformationDetailsCity)).setSelection(2);
		type(details, R.id.editTextUserInformationDetailsInviter, "rashad");
		click(details, R.id.buttonUserInformationDetailsOk);

		Intent main = AccountSteps.started(details, MainActivity.class);
		// MainActivity receives _REQUEST_FROM_ROOT under the same extra key the screen itself was
		// opened with.
		assertEquals(Integer.parseInt(standIns.string(R.string._REQUEST_FROM_ROOT)),
				main.getIntExtra(standIns.string(R.string._B_REQUEST), 0));
		assertTrue(details.isFinishing());
		assertEquals(standIns.string(R.string._ROOTING_MAIN_ACTIVITY), saved(R.string._SP_ROOTING_ACTIVITY));
		// what the server now holds, as its answer was stored
		assertEquals("Aliyeva", saved(R.string._SP_LAST_NAME));
		assertEquals("nigar@example.com", saved(R.string._SP_EMAIL));
		assertEquals("1990-05-17", saved(R.string._SP_BIRTHDAY));
		// Gender is stored as a code string; the female button gives 2.
		assertEquals("2", saved(R.string._SP_USER_GENDER_CODE));
		// City position 2, chosen above, is stored under this name.
		assertEquals("Ganja", saved(R.string._SP_CITY_NAME));
		assertEquals("rashad", saved(R.string._SP_INVITER_USERNAME));
	}

	@Test
	public void theServerRefusesAWrongEmailAnUnknownInviterAndTheUserAsOwnInviter() {
		UserInformationDetails details = open(R.string._REQUEST_TO_USER_INFO_FROM_ACTIVATION);

		// No at sign, so the submit is refused with the wrong-email message.
		type(details, R.id.editTextUserInformationDetailsEmail, "nigar.example.com");
		click(details, R.id.buttonUserInformationDetailsOk);
		shown(standIns.string(R.string.message_wrong_email_address));

		type(details, R.id.editTextUserInformationDetailsEmail, "nigar@example.com");
		// A valid email now, but an inviter the server does not know.
		type(details, R.id.editTextUserInformationDetailsInviter, "nobody");
		click(details, R.id.buttonUserInformationDetailsOk);
		shown(standIns.string(R.string.message_not_found_inviter));

		// Naming oneself as inviter gets its own message, distinct from the unknown-inviter one.
		type(details, R.id.editTextUserInformationDetailsInviter, "nigar");
		click(details, R.id.buttonUserInformationDetailsOk);
		shown(standIns.string(R.string.message_inviter_same_as_username));
		// After three refusals the screen is still open and no email was stored.
		assertFalse(details.isFinishing());
		assertNull(saved(R.string._SP_EMAIL));
	}

	@Test
	public void fromSettingsItShowsTheSavedProfileAndReturnsItsResult() {
		standIns.server.addUser("994", "502223344", "rashad", "x");
		// The server already records rashad as nigar's inviter, matching the saved profile below.
		standIns.server.setInviter("nigar", "rashad");
		// The profile is written before open(), so it is in place when the screen is built.
		SharedPreferences.Editor editor = standIns.preferences().edit();
		editor.putString(standIns.string(R.string._SP_FIRST_NAME), "Nigar");
		// City id 3 should appear as Sumqayit in the spinner.
		editor.putString(standIns.string(R.string._SP_CITY_ID), "3");
		// commit() writes all three puts synchronously before the screen opens.
		editor.putString(standIns.string(R.string._SP_INVITER_USERNAME), "rashad").commit();
		UserInformationDetails details = open(R.string._REQUEST_TO_USER_INFO_FROM_SETTINGS);

		assertEquals("Nigar", ((TextView) details.findViewById(R.id.editTextUserInformationDetailsFirstName)).getText().toString());
		assertEquals("Sumqayit", ((Spinner) details.findViewById(R.id.spinnerUserInformationDetailsCity)).getSelectedItem());
		EditText inviter = (EditText) details.findViewById(R.id.editTextUserInformationDetailsInviter);
		assertEquals("rashad", inviter.getText().toString());
		// An inviter that is already set is shown read-only.
		assertFalse(inviter.isEnabled());

		type(details, R.id.editTextUserInformationDetailsLastName, "Aliyeva");
		click(details, R.id.buttonUserInformationDetailsOk);
		// Polled, since the screen finishes only after the server has answered.
		StandIns.waitFor(details::isFinishing);
		assertEquals(Integer.parseInt(standIns.string(R.string._RESPONSE_FROM_USERINFO_TO_MAIN)), shadowOf(details).getResultCode());
		// From Settings it only returns a result and opens no other screen.
		assertNull(shadowOf(details).getNextStartedActivity());
		assertEquals("Aliyeva", saved(R.string._SP_LAST_NAME));
		assertEquals("Sumqayit", saved(R.string._SP_CITY_NAME));
		assertEquals(standIns.string(R.string._ROOTING_MAIN_ACTIVITY), saved(R.string._SP_ROOTING_ACTIVITY));
	}
}
