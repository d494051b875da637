/*
 * Saves a UserModel through SPProvider and loads it back, checking that the profile percent
 * survives the round trip through the preferences.
 */
package com.quabevel.operations;

import static org.junit.Assert.assertEquals;

import com.quabevel.models.UserModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The user's profile kept in the preferences between screens. */
@RunWith(RobolectricTestRunner.class)
public class SPProviderTest {

	@Test
	public void theSavedProfilePercentIsLoadedBack() {
		SPProvider provider = new SPProvider(RuntimeEnvironment.getApplication());
		UserModel user = new UserModel();
		user.setProfilePercent(60);
		provider.saveUserModel(user);
		assertEquals(Integer.valueOf(60), provider.loadUserModel().getProfilePercent());
	}
}
