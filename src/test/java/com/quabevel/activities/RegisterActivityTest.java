/*
 * Drives the sign-up screen under Robolectric, with the StandIns rule supplying the server, string
 * resources and shared preferences that the tests read. setUp builds a fresh RegisterActivity for
 * each test, and fillIn types all four fields and presses OK, so every case goes through the same
 * submit path. The first test gets the dialling code from CountryCodesActivity as an activity
 * result, then checks what a successful sign-up stores before activation opens. The other two
 * tests check that local and server refusals show their message and start nothing.
 */
package com.quabevel.activities;

import static com.quabevel.activities.AccountSteps.click;
import static com.quabevel.activities.AccountSteps.shown;
import static com.quabevel.activities.AccountSteps.type;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.support.v7.widget.SearchView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.brimetix.manadsclient.R;
import com.quabevel.StandIns;
import com.quabevel.operations.Utility;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** Sign up: the dialling code picked from the country list, the local checks, the server's refusals, then activation. */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

	/**
	 * JUnit requires rule fields to be public; it supplies the server, preferences() and string()
	 * used below.
	 */
	@Rule
	public StandIns standIns = new StandIns();

	private RegisterActivity register;

	@Before
	public void setUp() {
		// Runs before the activity is built, so whatever it prepares is in place when setup() runs
		// onCreate.
		AccountSteps.ownThreads();
		// setup() takes the activity through create, start and resume, so its views exist and can
		// be found by id.
		register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
	}

	/**
	 * The OK click comes last, so each call submits exactly the four values given; the refusal
	 * tests call it several times on the same activity.
	 */
	private void fillIn(String phone, String userName, String password, String confirmation) {
		type(register, R.id.editTextPhoneNumber, phone);
		type(register, R.id.editTextRegisterActivityUsername, userName);
		type(register, R.id.editTextRegisterActivityPassword, password);
		type(register, R.id.editTextRegisterActivityPasswordConfirmation, confirmation);
		click(register, R.id.buttonRegisterActivityOk);
	}

	/**
	 * Depth-first search of the view tree for the first SearchView, returning null when there is
	 * none yet. The first test polls on that null. The instanceof check in the loop condition
	 * comes before the cast, so a leaf view ends the loop at once.
	 */
	private static SearchView searchView(View view) {
		if (view instanceof SearchView) {
			return (SearchView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			SearchView found = searchView(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	public void signsUpWithThePickedDiallingCodeAndOpensActivation() {
		// A touch-down on the country spinner starts the picker for a result; the point (1,1) just
		// lands inside the view.
		register.findViewById(R.id.spinnerCountryCodes).dispatchTouchEvent(
				MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1, 1, 0));
		// Kept so that its request intent can be handed back with the result in receiveResult
		// below.
		IntentForResult pick = shadowOf(register).getNextStartedActivityForResult();
		// The picker is built from the very intent the register screen sent.
		CountryCodesActivity countries = Robolectric.buildActivity(CountryCodesActivity.class, pick.intent).setup().get();
		ListView list = (ListView) countries.findViewById(R.id.listViewCountryCodes);
		// The full list before any filtering.
		assertEquals(59, list.getCount());
		// Polled, because the SearchView may not be in the window right after setup.
		StandIns.waitFor(() -> searchView(countries.getWindow().getDecorView()) != null);
		// Not submitted; the query text alone should narrow the list to one row.
		searchView(countries.getWindow().getDecorView()).setQuery("azer", false);
		StandIns.waitFor(() -> list.getCount() == 1);
		// The row is built straight from the adapter, both to read its name and to pass to
		// performItemClick.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Azerbaijan", ((TextView) row.findViewById(R.id.textViewListItemCountryName)).getText().toString());
		list.performItemClick(row, 0, 0);
		// The picker's result code and intent are delivered to register by hand, completing the
		// startActivityForResult round trip.
		shadowOf(register).receiveResult(pick.intent, shadowOf(countries).getResultCode(), shadowOf(countries).getResultIntent());
		// The picked country shows as its code with a leading plus sign.
		assertEquals("+994", ((TextView) register.findViewById(R.id.editTextCountryCode)).getText().toString());

		fillIn("551234567", "kamran", "secret12", "secret12");

		// A successful sign-up starts ActivationActivity.
		AccountSteps.started(register, ActivationActivity.class);
		// The activation code is stored only as its MD5 hash, compared against the code the server
		// last sent to this phone.
		assertEquals(Utility.getMD5EncodedString(standIns.server.lastSmsCode("551234567")),
				standIns.preferences().getString(standIns.string(R.string._SP_ACTIVATION_CODE), null));
		// The country code is stored without the plus sign shown in the field.
		assertEquals("994", standIns.preferences().getString(standIns.string(R.string._SP_COUNTRY_CODE), null));
		assertEquals("kamran", standIns.preferences().getString(standIns.string(R.string._SP_USERNAME), null));
		// The password is stored hashed as well.
		assertEquals(Utility.getMD5EncodedString("secret12"),
				standIns.preferences().getString(standIns.string(R.string._SP_PASSWORD), null));
		assertEquals(standIns.string(R.string._ROOTING_ACTIVATION_ACTIVITY),
				standIns.preferences().getString(standIns.string(R.string._SP_ROOTING_ACTIVITY), null));
	}

	@Test
	public void eachLocalCheckShowsItsMessage() {
		// Each case changes one field of an otherwise valid set, so only the check under test can
		// fail.
		fillIn("", "kamran", "secret12", "secret12");
		shown(standIns.string(R.string.message_empty_phone_number));
		// A single space counts as an empty username.
		fillIn("551234567", " ", "secret12", "secret12");
		shown(standIns.string(R.string.message_empty_username));
		fillIn("551234567", "ka", "secret12", "secret12");
		shown(standIns.string(R.string.message_invalid_username));
		fillIn("551234567", "kamran", "", "");
		shown(standIns.string(R.string.message_empty_password));
		fillIn("551234567", "kamran", "short", "short");
		shown(standIns.string(R.string.message_invalid_password));
		// Both passwords are valid on their own, so only the mismatch check can refuse them.
		fillIn("551234567", "kamran", "secret12", "secret13");
		shown(standIns.string(R.string.message_does_not_match_password));
		// No submit got past the checks, so no activity was started.
		assertEquals(null, shadowOf(register).getNextStartedActivity());
	}

	@Test
	public void theServerRefusesARegisteredPhoneAndATakenUsername() {
		// One user holds both this phone and this username, so each of the next submits collides
		// with exactly one of them.
		standIns.server.addUser("1", "551234567", "kamran", "x");
		// Same phone, new username.
		fillIn("551234567", "kamal", "secret12", "secret12");
		shown(standIns.string(R.string.message_already_registered_phonenumber));
		// New phone, taken username.
		fillIn("557654321", "kamran", "secret12", "secret12");
		shown(standIns.string(R.string.message_alreay_registered_user_name));
		assertEquals(null, shadowOf(register).getNextStartedActivity());
	}
}
