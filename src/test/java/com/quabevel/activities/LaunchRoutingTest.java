/*
 * Robolectric tests of RootActivity's launch routing. When the server's minimum version is set
 * high, the launch goes to ActivityUpdateApp, and its button opens the app's market page.
 * Otherwise the route saved in preferences decides the next screen. Finishing the
 * personal-information screen moves that route on, so a later launch opens MainActivity directly.
 */
package com.quabevel.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.brimetix.manadsclient.R;
import com.quabevel.StandIns;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** RootActivity: the server's version check, then the screen the saved route names. */
@RunWith(RobolectricTestRunner.class)
public class LaunchRoutingTest {

	@Rule
	public StandIns standIns = new StandIns();

	@Before
	public void setUp() {
		// AccountSteps.ownThreads is called before each test, ahead of any activity these tests
		// build.
		AccountSteps.ownThreads();
	}

	@Test
	public void anOutdatedAppOpensTheUpdateScreenAndItsStorePage() {
		// A minimum version of "999" is what makes this launch go to the update screen.
		standIns.server.setMinAppVersion("999");
		RootActivity root = Robolectric.buildActivity(RootActivity.class).setup().get();
		ActivityUpdateApp update = StandIns.next(root, ActivityUpdateApp.class);

		AccountSteps.click(update, R.id.buttonActivityUpdateAction);
		Intent store = shadowOf(update).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=" + update.getPackageName(), store.getDataString());
	}

	@Test
	public void aLaunchAfterLogInAsksForPersonalInformationThenLaterLaunchesOpenTheMainScreen() {
		standIns.logIn("leyla", "501234567");
		// Saves the route that log-in leaves behind, so this launch opens the personal-information
		// screen instead of the main one.
		standIns.preferences().edit().putString(standIns.string(R.string._SP_ROOTING_ACTIVITY),
				standIns.string(R.string._ROOTING_USER_FULL_INFO_DETAILS_ACTIVITY)).commit();
		RootActivity root = Robolectric.buildActivity(RootActivity.class).setup().get();
		UserInformationDetails details = StandIns.next(root, UserInformationDetails.class);
		// The screen is expected to be told it came from root, through the request extra.
		assertEquals(Integer.parseInt(standIns.string(R.string._REQUEST_FROM_ROOT)),
				details.getIntent().getIntExtra(standIns.string(R.string._B_REQUEST), 0));

		AccountSteps.click(details, R.id.buttonUserInformationDetailsOk);
		AccountSteps.started(details, MainActivity.class);

		// A fresh launch after the OK click goes straight to MainActivity, still marked as coming
		// from root.
		root = Robolectric.buildActivity(RootActivity.class).setup().get();
		Intent main = AccountSteps.started(root, MainActivity.class);
		assertEquals(Integer.parseInt(standIns.string(R.string._REQUEST_FROM_ROOT)),
				main.getIntExtra(standIns.string(R.string._B_REQUEST), 0));
	}
}
