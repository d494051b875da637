/*
 * Walks activation end to end. The test registers through RegisterActivity and builds
 * ActivationActivity from the intent that screen starts. It checks the countdown and the disabled
 * resend button, sends a wrong code, runs the countdown out and resends. It then enters the code
 * ServerStandIn recorded for the number and checks the next screen's request extra and the stored
 * token and route. ownThreads comes first so every AsyncTask, the countdown included, gets its own
 * thread.
 */
package com.quabevel.activities;

import static com.quabevel.activities.AccountSteps.click;
import static com.quabevel.activities.AccountSteps.shown;
import static com.quabevel.activities.AccountSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.brimetix.manadsclient.R;
import com.quabevel.StandIns;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Activation with the texted code, after sign-up: the countdown, a wrong code, a resent code. */
@RunWith(RobolectricTestRunner.class)
public class ActivationActivityTest {

	@Rule
	public StandIns standIns = new StandIns();

	@Test
	public void theTextedCodeActivatesAfterAResendAndOpensThePersonalInformation() {
		AccountSteps.ownThreads();
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(register, R.id.editTextPhoneNumber, "551234567");
		type(register, R.id.editTextRegisterActivityUsername, "kamran");
		type(register, R.id.editTextRegisterActivityPassword, "secret12");
		type(register, R.id.editTextRegisterActivityPasswordConfirmation, "secret12");
		click(register, R.id.buttonRegisterActivityOk);
		Intent started = AccountSteps.started(register, ActivationActivity.class);
		// The controller is kept so the screen can be destroyed at the end, which ends the
		// countdown that the resend started.
		ActivityController<ActivationActivity> controller = Robolectric.buildActivity(ActivationActivity.class, started).setup();
		ActivationActivity activation = controller.get();
		View resend = activation.findViewById(R.id.buttonActivationActivityCodeResend);
		TextView timer = (TextView) activation.findViewById(R.id.textViewActivationActivityTimer);
		// Waiting for this text shows the countdown has begun ticking. The resend button must stay
		// disabled while it runs.
		StandIns.waitFor(() -> "01 : 59".equals(timer.getText().toString()));
		assertFalse(resend.isEnabled());

		type(activation, R.id.editTextActivationActivityCode, "x");
		click(activation, R.id.buttonActivationActivityOk);
		shown(standIns.string(R.string.message_wrong_activation_code));

		// Cutting every sleep short lets the whole countdown pass at once. The screen then shows
		// zero, hides the timer and enables resend.
		AccountSteps.runOutCountdowns();
		assertEquals("00 : 00", timer.getText().toString());
		assertTrue(resend.isEnabled());
		assertEquals(View.GONE, timer.getVisibility());

		resend.performClick();
		// Waits for the resend's task and its result on the main thread before checking that
		// resend is disabled again.
		AccountSteps.lastTaskDone();
		assertFalse(resend.isEnabled());
		// lastSmsCode gives the latest code texted to the number, which is the resent one.
		type(activation, R.id.editTextActivationActivityCode, standIns.server.lastSmsCode("551234567"));
		click(activation, R.id.buttonActivationActivityOk);

		Intent details = AccountSteps.started(activation, UserInformationDetails.class);
		// The request code is stored as a string resource, so it is parsed before comparing. The
		// default 0 appears only when the extra is missing.
		assertEquals(Integer.parseInt(standIns.string(R.string._REQUEST_TO_USER_INFO_FROM_ACTIVATION)),
				details.getIntExtra(standIns.string(R.string._B_REQUEST), 0));
		assertNotNull(standIns.preferences().getString(standIns.string(R.string._SP_TOKEN), null));
		assertEquals(standIns.string(R.string._ROOTING_USER_FULL_INFO_DETAILS_ACTIVITY),
				standIns.preferences().getString(standIns.string(R.string._SP_ROOTING_ACTIVITY), null));
		// the countdown started by the resend ends with the screen
		controller.destroy();
		// tasksEnd allows one second for every AsyncTask thread, the new countdown included, to
		// stop after destroy.
		assertTrue(AccountSteps.tasksEnd());
	}
}
