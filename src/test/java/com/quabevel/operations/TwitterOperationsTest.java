package com.quabevel.operations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.quabevel.StandIns;
import com.quabevel.models.ActionPredictionModel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import twitter4j.auth.RequestToken;

/** What the Twitter ad screens learn of the followed account, as the signed-in user sees it. */
@RunWith(RobolectricTestRunner.class)
public class TwitterOperationsTest {

	@Rule
	public StandIns standIns = new StandIns();

	@Test
	public void withoutAConnectionTheUserIsNotSigned() {
		assertFalse(new TwitterOperations().getAboutTwitterData("citypark", standIns.app).isSigned());
	}

	@Test
	public void aConnectedUserIsSignedAndSeesTheAccount() throws Exception {
		TwitterOperations operations = new TwitterOperations();
		RequestToken requestToken = operations.getRequestToken(standIns.app);
		String callback = standIns.twitter.authorize(requestToken.getToken());
		operations.saveAccessToken(operations.getAccessToken(requestToken, callback, standIns.app), standIns.app);
		// The followed account is added after sign-in, with 7 as its following count.
		standIns.twitter.addUser("citypark", "City Park", 7);

		ActionPredictionModel data = operations.getAboutTwitterData("citypark", standIns.app);
		assertTrue(data.isSigned());
		assertEquals(7, data.getFollowingCount());
	}
}
