package com.quabevel.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.brimetix.manadsclient.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The personal-information screen ends the sign-up path on the main screen, and only goes back
 * when the settings opened it.
 */
@RunWith(RobolectricTestRunner.class)
public class UserInformationDetailsTest {

	private final Context context = RuntimeEnvironment.getApplication();

	private UserInformationDetails open(int request) {
		Intent intent = new Intent(context, UserInformationDetails.class)
				.putExtra(context.getString(R.string._B_REQUEST), request);
		UserInformationDetails activity = Robolectric.buildActivity(UserInformationDetails.class, intent)
				.setup().get();
		activity.findViewById(R.id.buttonUserInformationDetailsOk).performClick();
		return activity;
	}

	private SharedPreferences preferences() {
		return context.getSharedPreferences(context.getString(R.string._SP_QUABEVEL), Context.MODE_PRIVATE);
	}

	@Test
	public void okAfterLoginRoutesToTheMainScreen() {
		UserInformationDetails activity = open(
				Integer.parseInt(context.getString(R.string._REQUEST_TO_USER_INFO_FROM_LOGIN)));

		assertEquals(context.getString(R.string._ROOTING_MAIN_ACTIVITY),
				preferences().getString(context.getString(R.string._SP_ROOTING_ACTIVITY), null));
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(Integer.parseInt(context.getString(R.string._REQUEST_FROM_ROOT)),
				next.getIntExtra(context.getString(R.string._B_REQUEST), 0));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void okFromSettingsOnlyGoesBack() {
		UserInformationDetails activity = open(
				Integer.parseInt(context.getString(R.string._REQUEST_TO_USER_INFO_FROM_SETTINGS)));

		assertNull(preferences().getString(context.getString(R.string._SP_ROOTING_ACTIVITY), null));
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals(Integer.parseInt(context.getString(R.string._RESPONSE_FROM_USERINFO_TO_MAIN)),
				shadowOf(activity).getResultCode());
		assertTrue(activity.isFinishing());
	}

}
