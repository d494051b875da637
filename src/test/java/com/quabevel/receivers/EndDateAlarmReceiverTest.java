/*
 * Stores four call ads and prepares an expired one as the next ad to show. It then lets
 * RootActivity schedule its repeating alarm and fires that alarm by hand. Only
 * ClearExpireAdsService is expected to run. Afterwards only the unexpired ad stays active, the
 * expired prepared ad is paused, and the prepared-ad preference moves to the remaining active ad.
 */
package com.quabevel.receivers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.os.Looper;

import com.brimetix.manadsclient.R;
import com.quabevel.StandIns;
import com.quabevel.activities.RootActivity;
import com.quabevel.constants.BusinessConstants;
import com.quabevel.db.DBException;
import com.quabevel.db.DataSource;
import com.quabevel.models.AdvertismentModel;
import com.quabevel.models.LocalAdvertismentModel;
import com.quabevel.operations.AdsOperations;
import com.quabevel.operations.Utility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

/** The daily alarm RootActivity sets: the expired call ads are paused and an active one is prepared. */
@RunWith(RobolectricTestRunner.class)
public class EndDateAlarmReceiverTest {

	@Rule
	public StandIns standIns = new StandIns();

	@Test
	public void dailyAlarmPausesTheExpiredAdsAndPreparesAnActiveOne() throws Throwable {
		// ad 2, the one prepared for the next call, ended yesterday; 3 and 4 ended too but were
		// already finished on the server (status 2), so they were never active here
		int yesterday = Utility.getPreviousDateAsInt();
		// Ad 1 has a far-future end date and is the only ad expected to stay active.
		store(ad(1, BusinessConstants.STATUS_ACTIVE, 20991231), ad(2, BusinessConstants.STATUS_ACTIVE, yesterday),
				ad(3, 2, yesterday), ad(4, 2, yesterday));
		// Called with 1, prepareNextAds chooses ad 2, as the next line asserts; the alarm then has
		// to move the choice off that expired ad.
		new AdsOperations().prepareNextAds(standIns.app, 1);
		assertEquals(2, preparedAd());

		// Creating RootActivity is what schedules the alarm, and its daily interval is checked
		// before it is fired.
		Robolectric.buildActivity(RootActivity.class).create();
		AlarmManager alarms = (AlarmManager) standIns.app.getSystemService(Context.ALARM_SERVICE);
		ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
		assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
		// Sending the alarm's PendingIntent directly fires it without waiting a day; idling the
		// looper then delivers it to the receiver.
		alarm.operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Collections.singletonList("ClearExpireAdsService"), standIns.runServices());

		DataSource dataSource = DataSource.instanceDataSource(standIns.app);
		assertEquals(Collections.singletonList(1), dataSource.getActiveAds());
		assertEquals(BusinessConstants.STATUS_PAUSED, dataSource.getAdsById(2).getAdvertismentModel().getStatus());
		dataSource.closeDataSource();
		assertEquals(1, preparedAd());
	}

	/**
	 * Reads the id of the ad prepared for the next call; 0 means none is stored.
	 */
	private int preparedAd() {
		return standIns.preferences().getInt(standIns.string(R.string._SP_ACTIVE_ADS_PREPARED_FOR_CALL), 0);
	}

	/**
	 * Saves all ads in one call and closes the data source, so later reads open their own.
	 */
	private void store(LocalAdvertismentModel... ads) throws DBException {
		DataSource dataSource = DataSource.instanceDataSource(standIns.app);
		dataSource.saveAds(new ArrayList<LocalAdvertismentModel>(Arrays.asList(ads)));
		dataSource.closeDataSource();
	}

	/**
	 * Builds an action-method ad with only id, status and end date set; every other field keeps
	 * the model's default.
	 */
	private static LocalAdvertismentModel ad(int id, Integer status, int endDate) {
		AdvertismentModel model = new AdvertismentModel();
		model.setId(id);
		model.setMethod(BusinessConstants.ADS_METHOD_ACTION);
		model.setStatus(status);
		model.setCampaignEndDate(endDate);
		LocalAdvertismentModel ad = new LocalAdvertismentModel();
		ad.setAdvertismentModel(model);
		return ad;
	}
}
