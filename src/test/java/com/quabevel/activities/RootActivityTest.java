/*
 * Checks that a first launch of RootActivity hands over to StartActivity and finishes itself, and
 * that the start screen's login and sign-up buttons each open their own screen.
 */
package com.quabevel.activities;

import static org.junit.Assert.assertTrue;

import com.brimetix.manadsclient.R;
import com.quabevel.StandIns;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RootActivityTest {

	@Rule
	public StandIns standIns = new StandIns();

	@Test
	public void firstLaunchOpensTheStartScreenAndItsButtons() {
		RootActivity root = Robolectric.buildActivity(RootActivity.class).setup().get();
		StartActivity start = StandIns.next(root, StartActivity.class);
		// Root does not stay open once it has forwarded.
		assertTrue(root.isFinishing());

		start.findViewById(R.id.buttonStartActivityLogin).performClick();
		StandIns.next(start, LoginActivity.class);
		start.findViewById(R.id.buttonStartActivitySignup).performClick();
		StandIns.next(start, RegisterActivity.class);
	}
}
