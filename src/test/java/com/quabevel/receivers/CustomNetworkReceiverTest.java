/*
 * Sets up what an offline session leaves behind: stored settings, a profile photo file, an
 * impression row and Twitter tokens. It then sends one CONNECTIVITY_ACTION broadcast and expects
 * the four upload services to run in a fixed order. Each pending item is then checked on the
 * server, through NetworkOperations.updateUserProfileData with the login token, not only through
 * local flags.
 */
package com.quabevel.receivers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.brimetix.manadsclient.R;
import com.quabevel.StandIns;
import com.quabevel.constants.BusinessConstants;
import com.quabevel.db.DataSource;
import com.quabevel.models.ActionInfoModel;
import com.quabevel.models.CoreModel;
import com.quabevel.models.UserModel;
import com.quabevel.operations.NetworkOperations;
import com.quabevel.operations.Utility;

import java.io.FileOutputStream;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A connectivity change sends what is pending: settings, the profile photo, actions, Twitter tokens. */
@RunWith(RobolectricTestRunner.class)
public class CustomNetworkReceiverTest {

	@Rule
	public StandIns standIns = new StandIns();

	@Test
	public void connectivityChangeSendsThePendingSettingsAndStartsTheUploads() throws Throwable {
		// The returned token is used again at the end to read the profile back from the server.
		String token = standIns.logIn("alice", "501112233");
		// as Settings and the profile screen leave them when the network was down
		standIns.preferences().edit()
				.putString(standIns.string(R.string._SP_ADS_SERVICE_CALL_STATUS), "0")
				.putInt(standIns.string(R.string._SP_ADS_SERVICE_CALL_SYNC_STATUS), 2)
				.putString(standIns.string(R.string._SP_SHOW_NUMBER_STATUS), "0")
				.putInt(standIns.string(R.string._SP_SHOW_NUMBER_SYNC_STATUS), 2)
				.putString(standIns.string(R.string._SP_USER_PHOTO), "me.jpg")
				.putInt(standIns.string(R.string._SP_USER_PHOTO_SYNC_STATUS), 2)
				.putString(standIns.string(R.string._SP_TWITT_TOKEN), "twitter-token")
				.putString(standIns.string(R.string._SP_TWITT_TOKEN_SECRET), "twitter-secret")
				.commit();
		// The preference names a photo file, so a small one is written at the path Utility derives
		// from that name; the photo upload then has a real file to find.
		FileOutputStream photo = new FileOutputStream(Utility.getOuputProfileImageFile(standIns.app, "me.jpg"));
		photo.write(new byte[] { 1, 2, 3 });
		photo.close();
		// One impression on a call ad, dated today. After the upload the server is expected to
		// credit it as exactly one point, as checked below.
		ActionInfoModel impression = new ActionInfoModel();
		impression.setAdsId(1);
		impression.setAdsMethod(BusinessConstants.ADS_METHOD_IMPRESSION);
		impression.setAdsType(BusinessConstants.ADS_TYPE_CALL);
		impression.setActionMethod(1);
		impression.setOperationDate(Utility.getDateAsInt());
		DataSource dataSource = DataSource.instanceDataSource(standIns.app);
		// The row is stored before the broadcast so that UploadUserActivityService finds it
		// pending.
		dataSource.mergeActionInfoModel(impression);
		dataSource.closeDataSource();

		standIns.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// Idling the main looper delivers the broadcast to the receiver. runServices then runs
		// what the receiver started, in the order asserted.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("SynchService", "UploadProfileImagesService", "UploadUserActivityService",
				"UploadTwitterData"), standIns.runServices());

		// The default of 2 makes this check fail if the key was removed. The sync status must have
		// moved from the 2 stored above to 1.
		assertEquals(1, standIns.preferences().getInt(standIns.string(R.string._SP_ADS_SERVICE_CALL_SYNC_STATUS), 2));
		CoreModel core = new CoreModel();
		core.setToken(token);
		UserModel user = new NetworkOperations(standIns.app).updateUserProfileData(core);
		assertEquals(Integer.valueOf(0), user.getSwitchValueCallAds());
		assertEquals(Integer.valueOf(0), user.getShowPhoneNumber());
		assertEquals("me.jpg", user.getProfilePhotoImg());
		assertEquals("the impression paid", Integer.valueOf(1), user.getTotalPoints());
		assertEquals("twitter-token", user.getTwitterModel().getToken());
	}
}
