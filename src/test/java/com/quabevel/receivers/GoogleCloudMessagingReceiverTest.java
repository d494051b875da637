/*
 * Drives the GCM receiver with RECEIVE broadcasts built by push, then runs the services those
 * broadcasts start. Code 2001 should start the download, activation and expiry services in that
 * order, and should do nothing while logged out. A refresh the server refuses must leave the
 * prepared call ad as it was. Code 2002 carries a JSON balance that ends up in preferences and in
 * a notification; tapping it opens MainActivity on the profile fragment.
 */
package com.quabevel.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.brimetix.manadsclient.R;
import com.quabevel.StandIns;
import com.quabevel.activities.MainActivity;
import com.quabevel.constants.BusinessConstants;
import com.quabevel.db.DBException;
import com.quabevel.db.DataSource;
import com.quabevel.fragments.UserProfileFragment;
import com.quabevel.operations.Utility;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Pushes as the GCM service broadcasts them: new ads (2001) and a balance update (2002). */
@RunWith(RobolectricTestRunner.class)
public class GoogleCloudMessagingReceiverTest {

	@Rule
	public StandIns standIns = new StandIns();

	@Test
	public void newAdsPushStoresDownloadsAndPreparesTheAdsAndPausesTheExpired() throws DBException {
		// Before logIn, the push must start no service at all.
		push("2001", null);
		assertEquals("logged out: dropped", Collections.emptyList(), standIns.runServices());

		standIns.logIn("alice", "501112233");
		// Ad 3 has already ended, and ads 4 and 5 carry status 4. Ids 1 and 2, expected to be
		// active below, are not added here. The test expects 3 to be paused and 4 and 5 to be
		// absent, with no content file for 5.
		standIns.server.addAd(ad(3, 1, Utility.getPreviousDateAsInt()));
		standIns.server.addAd(ad(4, 4, 20991231));
		standIns.server.addAd(ad(5, 4, 20991231));
		push("2001", null);
		assertEquals(Arrays.asList("GCMIntentService", "ActiveAdsService", "ClearExpireAdsService"),
				standIns.runServices());

		DataSource dataSource = DataSource.instanceDataSource(standIns.app);
		assertEquals(Arrays.asList(1, 2), dataSource.getActiveAds());
		assertEquals(BusinessConstants.STATUS_PAUSED, dataSource.getAdsById(3).getAdvertismentModel().getStatus());
		assertNull("stopped ads dropped", dataSource.getAdsById(4));
		assertNull(dataSource.getAdsById(5));
		dataSource.closeDataSource();
		// A non-empty content file for ad 2 shows it was downloaded.
		assertTrue(Utility.getOuputAdsContentFile(standIns.app, 2).length() > 0);
		assertFalse(Utility.getOuputAdsContentFile(standIns.app, 5).exists());
		assertEquals(1, preparedAd());
	}

	@Test
	public void refreshTheServerRefusesKeepsTheCallAds() {
		// The first push fills the local ads and prepares one. The second push runs with a token
		// the server refuses.
		standIns.logIn("alice", "501112233");
		push("2001", null);
		standIns.runServices();

		standIns.preferences().edit().putString(standIns.string(R.string._SP_TOKEN), "expired").commit();
		push("2001", null);
		standIns.runServices();
		// Ad 1 is still prepared, so the refused refresh cleared nothing.
		assertEquals(1, preparedAd());
	}

	@Test
	public void balancePushStoresTheBalanceAndItsNotificationOpensTheProfile() throws Exception {
		standIns.logIn("alice", "501112233");
		// The service parses this JSON. totalMoney and totalPoint are expected in preferences as
		// strings, and money and point in the notification text.
		push("2002", "{\"totalMoney\":12.5,\"money\":10.00,\"totalPoint\":30,\"point\":5}");
		standIns.runServices();

		assertEquals("12.5", standIns.preferences().getString(standIns.string(R.string._SP_BALANCE), null));
		assertEquals("30", standIns.preferences().getString(standIns.string(R.string._SP_POINTS), null));
		NotificationManager notifications = (NotificationManager) standIns.app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(notifications).getAllNotifications().get(0);
		assertEquals("Balance updated", shadowOf(notification).getContentTitle());
		assertEquals("You earned $10 and 5 points.", shadowOf(notification).getContentText());

		// Sending the content intent starts an activity. Building MainActivity with that intent
		// must show UserProfileFragment in content_frame.
		PendingIntent tap = notification.contentIntent;
		tap.send();
		Intent opened = shadowOf(standIns.app).getNextStartedActivity();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, opened).setup().get();
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof UserProfileFragment);
	}

	/**
	 * Shapes the intent as a GCM delivery: the RECEIVE action, the app package as category, a
	 * sender, and title and message extras. The title carries the push code, and idling delivers
	 * the broadcast before returning.
	 */
	private void push(String title, String message) {
		Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
		intent.addCategory(standIns.app.getPackageName());
		intent.putExtra("from", "sender");
		intent.putExtra("title", title);
		intent.putExtra("message", message);
		standIns.app.sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private int preparedAd() {
		return standIns.preferences().getInt(standIns.string(R.string._SP_ACTIVE_ADS_PREPARED_FOR_CALL), 0);
	}

	/**
	 * Builds one ad as the server's JSON; only id, status and end date vary between calls.
	 */
	private static String ad(int id, int status, int endDate) {
		return "{\"id\":" + id + ",\"method\":2,\"status\":" + status + ",\"type\":1,\"actionMethodType\":1,"
				+ "\"campaignStartDate\":20240101,\"campaignEndDate\":" + endDate + ",\"adsImgUrl\":\"ad-" + id + ".png\"}";
	}
}
