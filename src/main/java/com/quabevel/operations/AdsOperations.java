/*
 * Chooses the active ad that is prepared for the next call, and keeps that choice, the active-ad
 * count and a cursor in shared preferences. prepareNextAds picks the ad at the cursor and passes
 * it to changeDailyCount. When that impression ad is already at its daily limit, changeDailyCount
 * bumps cycleCount and calls prepareNextAds again to advance. The chain ends at the first ad under
 * its limit, or once cycleCount reaches the active count. changeStatusActionMethod pauses an ad
 * and then prepares again without advancing.
 */
package com.quabevel.operations;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.util.Log;

import com.quabevel.constants.BusinessConstants;
import com.quabevel.constants.TagConstants;
import com.quabevel.db.DBException;
import com.quabevel.db.DataSource;
import com.quabevel.models.ActionInfoModel;
import com.quabevel.models.LocalAdvertismentModel;
import com.quabevel.services.UploadUserActivityService;
import com.brimetix.manadsclient.R;

import java.util.ArrayList;

public class AdsOperations {
	/**
	 * Counts ads skipped for reaching their daily limit. prepareNextAds stops choosing once this
	 * reaches the number of active ads, and starts it again at 0 when its choice is made.
	 */
	private int		cycleCount	= 0;

	/**
	 * The database is opened for the lookups and closed again before prepareNextAds is called,
	 * which reopens it.
	 */
	public void changeDailyCount (Context context, int preparedAdsId) {
		Log.d("testG","TTTTT : "+Integer.toString(preparedAdsId));
		long todayShowCount = 0;
		DataSource dataSource = DataSource.instanceDataSource(context);
		if (dataSource == null) {
			dataSource = DataSource.instanceDataSource(context);
		}
		if (!dataSource.isOpen()) {
			dataSource.openDataSource();
		}
		LocalAdvertismentModel localAdvertismentModel = null;
		try {
			localAdvertismentModel = dataSource.getAdsById(preparedAdsId);
			dataSource.deletePreviousDayDailyAds(Utility.getPreviousDateAsInt());
			if (localAdvertismentModel != null) {
				todayShowCount = dataSource.countDailyAdsById(localAdvertismentModel.getAdvertismentModel().getId(),
						Utility.getDateAsInt());
			}
			if (dataSource.isOpen()) {
				dataSource.closeDataSource();
			}
		} catch (DBException ex) {
			Log.e(TagConstants.TAG_DB_EXCEPTION,ex.getMessage());
			if (dataSource.isOpen()) {
				dataSource.closeDataSource();
			}
		}

		// Impression ads that reached their daily limit are skipped
		if ((localAdvertismentModel != null) && (localAdvertismentModel.getAdvertismentModel() != null)) {
			// Ads with any method other than impression end the chain here and stay prepared.
			// Example: with a limit of 5 and 5 shows today, 5 >= 5, so the ad is skipped; with 4
			// shows it is kept.
			if ((localAdvertismentModel.getAdvertismentModel().getMethod() == BusinessConstants.ADS_METHOD_IMPRESSION)
					&& (todayShowCount >= localAdvertismentModel.getAdvertismentModel().getDailyAdvertiseCount()
							.intValue())) {
				cycleCount++;
				// Request type 1 advances the cursor past the ad that hit its limit.
				prepareNextAds(context, BusinessConstants.REQUEST_TO_PREPARE_ADS_FOR_CALL_ADS);
			}
		}

	}

	/**
	 * The upload service starts only when merging the action returns true. Pausing runs three
	 * steps, each only if the one before returned true, so a failed step leaves the later ones
	 * undone while an ad is still prepared below.
	 */
	public void changeStatusActionMethod (Context context, LocalAdvertismentModel localAdvertismentModel,
			ActionInfoModel actionInfoModel) {
		DataSource dataSource = DataSource.instanceDataSource(context);
		if (!dataSource.isOpen()) {
			dataSource.openDataSource();
		}
		try {
			if (actionInfoModel != null) {
				if (dataSource.mergeActionInfoModel(actionInfoModel)) {
					Intent intenService = new Intent(context, UploadUserActivityService.class);
					context.startService(intenService);
				}
			}
			if ((localAdvertismentModel != null) && (localAdvertismentModel.getAdvertismentModel() != null)) {
				if (dataSource.mergePausedAds(localAdvertismentModel.getAdvertismentModel().getId())) {
					if (dataSource.deleteActiveAdsById(localAdvertismentModel.getAdvertismentModel().getId())) {
						localAdvertismentModel.getAdvertismentModel().setStatus(BusinessConstants.STATUS_PAUSED);
						dataSource.mergeAds(localAdvertismentModel);
					}
				}
			}
			if (dataSource.isOpen()) {
				dataSource.closeDataSource();
			}
		} catch (DBException ex) {
			Log.e(TagConstants.TAG_DB_EXCEPTION,ex.getMessage());
			if (dataSource.isOpen()) {
				dataSource.closeDataSource();
			}
		}

		// Any request type other than 1 leaves the stored cursor where it is.
		prepareNextAds(context, BusinessConstants.REQUEST_TO_PREPARE_ADS_FOR_UPDATE_ADS);

	}

	/**
	 * Reloads the active ads, moves the stored cursor and wraps it to 0 at the end of the list.
	 * With three ads, cursor 2 and request type 1, the cursor becomes 3 and wraps to 0. With no active
	 * ads, -1 is stored as the prepared id.
	 */
	public void prepareNextAds (Context context, int requestType) {
		int prepearedAds = BusinessConstants.DEF_PREPEARED_ACTIVE_ADS_ID;
		int activeAdsCount = 0;
		int activeAdsCursor = 0;
		ArrayList<Integer> activeAds = null;

		Resources resources = context.getResources();
		SharedPreferences sharedPreferences = context.getSharedPreferences(resources.getString(R.string._SP_QUABEVEL),
				Context.MODE_PRIVATE);
		// This stored count is used only when reading the active ads throws; otherwise it is
		// replaced by the size of the list just read.
		activeAdsCount = sharedPreferences.getInt(resources.getString(R.string._SP_ACTIVE_ADS_COUNT), 0);
		activeAdsCursor = sharedPreferences.getInt(resources.getString(R.string._SP_ACTIVE_ADS_CURSOR), 0);

		DataSource dataSource = DataSource.instanceDataSource(context);
		if (!dataSource.isOpen()) {
			dataSource.openDataSource();
		}

		try {
			activeAds = dataSource.getActiveAds();
			activeAdsCount = activeAds.size();
			if (dataSource.isOpen()) {
				dataSource.closeDataSource();
			}
		} catch (DBException ex) {
			// On failure activeAds stays null, so the default id is prepared and the previously
			// stored count is written back.
			Log.e(TagConstants.TAG_DB_EXCEPTION,ex.getMessage());
			if (dataSource.isOpen()) {
				dataSource.closeDataSource();
			}
		}

		// Request 1 moves on to the next active ad
		if (BusinessConstants.REQUEST_TO_PREPARE_ADS_FOR_CALL_ADS == requestType) {
			activeAdsCursor++;
		}

		if (activeAdsCount > 0 && activeAds != null) {
			// The reset also covers a cursor left past the end after the list shrank: stored
			// cursor 5 with two active ads becomes 0, not 5 mod 2.
			if (activeAdsCursor >= activeAdsCount) {
				activeAdsCursor = 0;
			}
			prepearedAds = activeAds.get(activeAdsCursor);
		} else {
			prepearedAds = BusinessConstants.DEF_PREPEARED_ACTIVE_ADS_ID;
		}
		// Each value gets its own synchronous commit, and the prepared id is written before the
		// check below may overwrite it with the default.
		sharedPreferences.edit().putInt(resources.getString(R.string._SP_ACTIVE_ADS_COUNT), activeAdsCount).commit();
		sharedPreferences.edit().putInt(resources.getString(R.string._SP_ACTIVE_ADS_CURSOR), activeAdsCursor).commit();
		sharedPreferences.edit().putInt(resources.getString(R.string._SP_ACTIVE_ADS_PREPARED_FOR_CALL), prepearedAds)
				.commit();
		// Example: impression ads A, B and C are all at their limit and the cursor is on A. A is
		// checked (0 < 3), cycleCount becomes 1 and B is prepared, then 2 with C, then 3 with A
		// again. Now 3 <= 3, so the default id replaces A while the cursor stays on A.
		if (activeAdsCount <= cycleCount) {
			sharedPreferences.edit().putInt(resources.getString(R.string._SP_ACTIVE_ADS_PREPARED_FOR_CALL), BusinessConstants.DEF_PREPEARED_ACTIVE_ADS_ID)
					.commit();
		} else {
			changeDailyCount(context, prepearedAds);
		}
		cycleCount = 0;
		Log.d("testY","Prepeared ads : "+Integer.toString(prepearedAds));
	}
}
