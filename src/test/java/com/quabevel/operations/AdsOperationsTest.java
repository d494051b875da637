/*
 * Robolectric tests of how AdsOperations.prepareNextAds picks the next ad from the ads saved
 * through DataSource. The result is read back from the preferences: the prepared ad id, the cursor
 * and the active count. Paused ads and impression ads that have reached their daily limit today
 * are skipped. Every helper opens DataSource and closes it again after use.
 */
package com.quabevel.operations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.content.SharedPreferences;

import com.brimetix.manadsclient.R;
import com.quabevel.constants.BusinessConstants;
import com.quabevel.db.DBException;
import com.quabevel.db.DataSource;
import com.quabevel.models.AdvertismentModel;
import com.quabevel.models.LocalAdvertismentModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/**
 * AdsOperations choosing the ad for the next call from the active ads in the local store.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsOperationsTest {

	private Context context;
	private SharedPreferences preferences;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		// The same preferences file that AdsOperations writes the cursor, the count and the
		// prepared id to.
		preferences = context.getSharedPreferences(context.getString(R.string._SP_QUABEVEL), Context.MODE_PRIVATE);
	}

	@Test
	public void rotatesOverTheActiveAdsAndWrapsAtTheEnd() throws DBException {
		store(ad(1, BusinessConstants.ADS_METHOD_ACTION), ad(2, BusinessConstants.ADS_METHOD_ACTION),
				ad(3, BusinessConstants.ADS_METHOD_ACTION));

		// offset 2 keeps the cursor, 1 moves on
		assertEquals(1, prepare(2));
		assertEquals(2, prepare(1));
		assertEquals(3, prepare(1));
		assertEquals(1, prepare(1));
		// After the wrap the cursor is index 0 again, and the count holds all 3 active ads.
		assertEquals(0, preferences.getInt(context.getString(R.string._SP_ACTIVE_ADS_CURSOR), -1));
		assertEquals(3, preferences.getInt(context.getString(R.string._SP_ACTIVE_ADS_COUNT), -1));
	}

	@Test
	public void noActiveAdPreparesMinusOne() throws DBException {
		LocalAdvertismentModel paused = ad(1, BusinessConstants.ADS_METHOD_ACTION);
		paused.getAdvertismentModel().setStatus(BusinessConstants.STATUS_PAUSED);
		store(paused);

		// A paused ad is never picked, so with no active ad the prepared id is -1.
		assertEquals(-1, prepare(1));
	}

	@Test
	public void impressionAdShownItsDailyCountTodayIsSkipped() throws DBException {
		LocalAdvertismentModel full = ad(2, BusinessConstants.ADS_METHOD_IMPRESSION);
		LocalAdvertismentModel notFull = ad(3, BusinessConstants.ADS_METHOD_IMPRESSION);
		full.getAdvertismentModel().setDailyAdvertiseCount(1);
		notFull.getAdvertismentModel().setDailyAdvertiseCount(2);
		store(ad(1, BusinessConstants.ADS_METHOD_ACTION), full, notFull);
		// one impression of each today (the date form SaveImpressionActivityService writes)
		DataSource dataSource = DataSource.instanceDataSource(context);
		// One impression today for ads 2 and 3: that reaches ad 2's limit of 1 but not ad 3's
		// limit of 2.
		dataSource.mergeDailyAds(2, Utility.getDateAsInt());
		dataSource.mergeDailyAds(3, Utility.getDateAsInt());
		dataSource.closeDataSource();

		assertEquals(1, prepare(2));
		// Moving on from ad 1 skips the full ad 2, so ad 3 at index 2 is prepared and the cursor
		// stops there.
		assertEquals(3, prepare(1));
		assertEquals(2, preferences.getInt(context.getString(R.string._SP_ACTIVE_ADS_CURSOR), -1));
	}

	@Test
	public void aSecondCallOnOneInstanceStillFindsTheAdUnderItsLimit() throws DBException {
		LocalAdvertismentModel full = ad(1, BusinessConstants.ADS_METHOD_IMPRESSION);
		LocalAdvertismentModel notFull = ad(2, BusinessConstants.ADS_METHOD_IMPRESSION);
		full.getAdvertismentModel().setDailyAdvertiseCount(1);
		notFull.getAdvertismentModel().setDailyAdvertiseCount(2);
		store(full, notFull);
		DataSource dataSource = DataSource.instanceDataSource(context);
		dataSource.mergeDailyAds(1, Utility.getDateAsInt());
		dataSource.closeDataSource();

		AdsOperations operations = new AdsOperations();
		operations.prepareNextAds(context, 2);
		// Whichever way the cursor moves, ad 1 is at its limit of 1, so ad 2 is the only choice,
		// even on a reused instance.
		operations.prepareNextAds(context, 1);
		assertEquals(2, preferences.getInt(context.getString(R.string._SP_ACTIVE_ADS_PREPARED_FOR_CALL), 0));
	}

	@Test
	public void anUnknownPreparedAdLeavesTheStoreClosed() {
		DataSource dataSource = DataSource.instanceDataSource(context);
		dataSource.closeDataSource();
		// -1 is the id stored when no ad was prepared; the store that was already closed must stay
		// closed afterwards.
		new AdsOperations().changeDailyCount(context, -1);
		assertFalse(dataSource.isOpen());
	}

	private int prepare(int cursorOffset) {
		new AdsOperations().prepareNextAds(context, cursorOffset);
		// 0 is returned when nothing has been written yet.
		return preferences.getInt(context.getString(R.string._SP_ACTIVE_ADS_PREPARED_FOR_CALL), 0);
	}

	private void store(LocalAdvertismentModel... ads) throws DBException {
		ArrayList<LocalAdvertismentModel> list = new ArrayList<LocalAdvertismentModel>();
		for (LocalAdvertismentModel ad : ads) {
			list.add(ad);
		}
		DataSource dataSource = DataSource.instanceDataSource(context);
		dataSource.saveAds(list);
		dataSource.closeDataSource();
	}

	private static LocalAdvertismentModel ad(int id, Integer method) {
		AdvertismentModel model = new AdvertismentModel();
		model.setId(id);
		model.setMethod(method);
		model.setStatus(BusinessConstants.STATUS_ACTIVE);
		// A campaign ending today still counts as current, so the ad stays active on the day the
		// test runs.
		model.setCampaignEndDate(Utility.getDateAsInt());
		LocalAdvertismentModel ad = new LocalAdvertismentModel();
		ad.setAdvertismentModel(model);
		return ad;
	}
}
