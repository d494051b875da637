/*
 * Tests the local ad store through DataSource against a real SQLite database under Robolectric.
 * Each test gets an instance in open(), and close() closes it only if it is still open, because
 * some tests close it themselves. saveAds is checked to replace the active and paused id sets with
 * each batch while keeping the ad rows. The query methods, the per-day impression counts and the
 * one static connection shared by all instances are then checked in turn.
 */
package com.quabevel.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quabevel.constants.BusinessConstants;
import com.quabevel.models.AdvertismentModel;
import com.quabevel.models.LocalAdvertismentModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The local ad store through DataSource and the schema of SQLiteHelper and res/values/db.xml.
 */
@RunWith(RobolectricTestRunner.class)
public class DataSourceTest {

	/**
	 * Dates are plain integers compared numerically; YESTERDAY is one less than TODAY.
	 */
	private static final int TODAY = 20240310;
	private static final int YESTERDAY = 20240309;

	private Context context;
	private DataSource dataSource;

	@Before
	public void open() {
		context = RuntimeEnvironment.getApplication();
		// Comes from the factory, and every instance works on the same static database field, as
		// the last two tests show.
		dataSource = DataSource.instanceDataSource(context);
	}

	@After
	public void close() {
		// Avoids a second close in tests that have already closed the instance.
		if (dataSource.isOpen()) {
			dataSource.closeDataSource();
		}
	}

	@Test
	public void saveAdsKeepsOnlyTheNewBatchInTheActiveAndPausedSets() throws DBException {
		// Two active ads, one paused and one stopped.
		int count = dataSource.saveAds(list(ad(1, BusinessConstants.STATUS_ACTIVE, TODAY, 1),
				ad(2, BusinessConstants.STATUS_PAUSED, TODAY, 1), ad(3, BusinessConstants.STATUS_ACTIVE, TODAY, 1),
				ad(4, BusinessConstants.STATUS_STOP, TODAY, 1)));
		// The count is the number of active ads in the batch: ads 1 and 3 give 2.
		assertEquals(2, count);
		// Closing and reopening between steps checks that the saved data survives a new instance.
		dataSource.closeDataSource();

		// the same ads again on the next refresh: ad 1 is paused now, ad 3 gone from the answer
		dataSource = DataSource.instanceDataSource(context);
		assertEquals(Arrays.asList(1, 3), dataSource.getActiveAds());
		count = dataSource.saveAds(list(ad(1, BusinessConstants.STATUS_PAUSED, TODAY, 1),
				ad(2, BusinessConstants.STATUS_PAUSED, TODAY, 1), ad(5, BusinessConstants.STATUS_ACTIVE, TODAY, 1)));
		// Only ad 5 is active in the second batch.
		assertEquals(1, count);
		dataSource.closeDataSource();

		dataSource = DataSource.instanceDataSource(context);
		// Ad 1 has moved from the active set to the paused set, and ad 3, missing from this batch,
		// is in neither.
		assertEquals(Arrays.asList(5), dataSource.getActiveAds());
		// Ad 2, paused in both batches, appears only once.
		assertEquals(Arrays.asList(1, 2), pausedIds());
		// Ad 1's stored row is updated to its new status, not only the sets.
		assertEquals(BusinessConstants.STATUS_PAUSED, dataSource.getAdsById(1).getAdvertismentModel().getStatus());
		// ad 3 stays stored until the refresh removes stopped ads; only the sets forget it
		assertEquals(BusinessConstants.STATUS_ACTIVE, dataSource.getAdsById(3).getAdvertismentModel().getStatus());
	}

	@Test
	public void queriesFindStoppedNotInstalledAndExpiredAds() throws DBException {
		// Ad 7 carries every field that is read back below, so the round trip through the columns
		// is checked field by field.
		LocalAdvertismentModel stopped = ad(7, BusinessConstants.STATUS_STOP, TODAY, 1);
		stopped.getAdvertismentModel().setTitle("Seven");
		stopped.getAdvertismentModel().setAdsImgUrl("http://127.0.0.1/7.png");
		stopped.getAdvertismentModel().setDailyAdvertiseCount(3);
		stopped.getAdvertismentModel().setActionMethodType(BusinessConstants.ACTION_METHOD_SITE);
		stopped.setHasSpecialDate(1);
		// Ads 6 and 9 are not installed, and ads 6 and 8 end YESTERDAY.
		dataSource.saveAds(list(ad(6, BusinessConstants.STATUS_ACTIVE, YESTERDAY, 0), stopped,
				ad(8, BusinessConstants.STATUS_PAUSED, YESTERDAY, 1), ad(9, BusinessConstants.STATUS_ACTIVE, TODAY, 0)));

		ArrayList<LocalAdvertismentModel> stoppedAds = dataSource.getStoppedAds();
		assertEquals(1, stoppedAds.size());
		AdvertismentModel read = stoppedAds.get(0).getAdvertismentModel();
		assertEquals(Integer.valueOf(7), read.getId());
		assertEquals("Seven", read.getTitle());
		assertEquals("http://127.0.0.1/7.png", read.getAdsImgUrl());
		assertEquals(Integer.valueOf(3), read.getDailyAdvertiseCount());
		assertEquals(BusinessConstants.ACTION_METHOD_SITE, read.getActionMethodType());
		assertEquals(Integer.valueOf(TODAY), read.getCampaignEndDate());
		// A description that was never set is read back as an empty string, not null.
		assertEquals("", read.getDescription());
		assertEquals(1, stoppedAds.get(0).getHasSpecialDate());
		assertEquals(1, stoppedAds.get(0).getIsInstalledAdsContent());

		// Ads with installed flag 0, whatever their status.
		assertEquals(Arrays.asList(6, 9), ids(dataSource.getNotInstalledAds()));
		// an ad ending today still runs today
		assertEquals(Arrays.asList(6, 8), ids(dataSource.getExpiredAds(TODAY)));
		// An unknown id gives null rather than an exception.
		assertNull(dataSource.getAdsById(10));
	}

	@Test
	public void dailyCountCountsOneAdsImpressionsOfOneDay() throws DBException {
		// Each merge adds one impression for an ad on a day: ad 1 has one YESTERDAY and two TODAY,
		// ad 2 one TODAY.
		dataSource.mergeDailyAds(1, YESTERDAY);
		dataSource.mergeDailyAds(1, TODAY);
		dataSource.mergeDailyAds(1, TODAY);
		dataSource.mergeDailyAds(2, TODAY);
		assertEquals(2, dataSource.countDailyAdsById(1, TODAY));
		assertEquals(1, dataSource.countDailyAdsById(1, YESTERDAY));

		// Removes YESTERDAY's counts and leaves TODAY's two untouched.
		dataSource.deletePreviousDayDailyAds(YESTERDAY);
		assertEquals(0, dataSource.countDailyAdsById(1, YESTERDAY));
		assertEquals(2, dataSource.countDailyAdsById(1, TODAY));
		// sign-out clears the ads but the day's counts stay
		dataSource.clearDatabase();
		// Ad 2's single impression from TODAY is still counted.
		assertEquals(1, dataSource.countDailyAdsById(2, TODAY));
	}

	@Test
	public void twoOwnersOfTheOpenStoreEachCloseTheirInstance() {
		// A second instance is opened while the first is open; closing it first and the first one
		// after leaves the first reporting closed.
		DataSource second = DataSource.instanceDataSource(context);
		second.closeDataSource();
		dataSource.closeDataSource();
		assertFalse(dataSource.isOpen());
	}

	@Test
	public void closingASecondInstanceClosesTheConnectionTheFirstOpened() throws Exception {
		// database is a static field, so get(null) reads the one connection that all instances
		// use.
		Field field = DataSource.class.getDeclaredField("database");
		field.setAccessible(true);
		SQLiteDatabase opened = (SQLiteDatabase) field.get(null);
		// Closing a fresh second instance closes that same connection, which the first instance
		// had opened.
		DataSource.instanceDataSource(context).closeDataSource();
		assertFalse(opened.isOpen());
	}

	/**
	 * A minimal impression ad with a fixed start date and the given status, end date and installed
	 * flag.
	 */
	private static LocalAdvertismentModel ad(int id, Integer status, int endDate, int installed) {
		AdvertismentModel advertismentModel = new AdvertismentModel();
		advertismentModel.setId(id);
		advertismentModel.setStatus(status);
		advertismentModel.setMethod(BusinessConstants.ADS_METHOD_IMPRESSION);
		advertismentModel.setCampaignStartDate(20240101);
		advertismentModel.setCampaignEndDate(endDate);
		LocalAdvertismentModel localAdvertismentModel = new LocalAdvertismentModel();
		localAdvertismentModel.setAdvertismentModel(advertismentModel);
		localAdvertismentModel.setIsInstalledAdsContent(installed);
		return localAdvertismentModel;
	}

	/**
	 * Wrapped in a new ArrayList because saveAds takes an ArrayList.
	 */
	private static ArrayList<LocalAdvertismentModel> list(LocalAdvertismentModel... ads) {
		return new ArrayList<LocalAdvertismentModel>(Arrays.asList(ads));
	}

	/**
	 * Ids stay in the list's order, so the assertions also check the order the queries return.
	 */
	private static ArrayList<Integer> ids(ArrayList<LocalAdvertismentModel> ads) {
		ArrayList<Integer> ids = new ArrayList<Integer>();
		for (LocalAdvertismentModel ad : ads) {
			ids.add(ad.getAdvertismentModel().getId());
		}
		return ids;
	}

	/** DataSource has no reader of PAUSED_ADS; it is read after the commit through a second helper. */
	private ArrayList<Integer> pausedIds() {
		// Closed first so that the helper reads what has been committed; reopened at the end so
		// the test's instance is open again.
		dataSource.closeDataSource();
		SQLiteHelper helper = new SQLiteHelper(context);
		SQLiteDatabase database = helper.getReadableDatabase();
		// Ordered by id so the result can be compared with a fixed list.
		Cursor cursor = database.rawQuery("SELECT ADS_ID FROM PAUSED_ADS ORDER BY ADS_ID", null);
		ArrayList<Integer> ids = new ArrayList<Integer>();
		while (cursor.moveToNext()) {
			ids.add(cursor.getInt(0));
		}
		cursor.close();
		helper.close();
		dataSource = DataSource.instanceDataSource(context);
		return ids;
	}
}
