/*
 * Pauses ads that have expired as of today's date value. For each one it deletes the active entry,
 * merges a paused entry and saves the ad with paused status, counting the ads where all three
 * steps succeed. That count lowers the stored active-ads count, and the rotation cursor is reset
 * when it no longer fits. The cursor then picks, from the database's active list, the ad id
 * prepared for the next call, or a default id when none are active.
 */
package com.quabevel.services;

import android.app.Activity;
import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.quabevel.constants.BusinessConstants;
import com.quabevel.constants.TagConstants;
import com.quabevel.db.DBException;
import com.quabevel.db.DataSource;
import com.quabevel.models.LocalAdvertismentModel;
import com.quabevel.operations.Utility;
import com.brimetix.manadsclient.R;

import java.util.ArrayList;

public class ClearExpireAdsService extends IntentService {

	public ClearExpireAdsService() {
		super("");
	}

	public ClearExpireAdsService(String name) {
		super(name);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		try {
			Log.d("testA", "Start to download ClearExpireAdsService");

			DataSource dbDataSource = DataSource
					.instanceDataSource(getApplicationContext());
			if (!dbDataSource.isOpen()){
				dbDataSource.openDataSource();
			}
			ArrayList<LocalAdvertismentModel> localAdvertismentModels = new ArrayList<LocalAdvertismentModel>();
			try {
				// On a database error the list stays empty and the loop below does nothing.
				localAdvertismentModels = dbDataSource.getExpiredAds(Utility.getDateAsInt());
				if (dbDataSource.isOpen())
					dbDataSource.closeDataSource();
			} catch (DBException exeption) {
				Log.e(TagConstants.TAG_DB_EXCEPTION, exeption.getMessage());
				if (dbDataSource.isOpen())
					dbDataSource.closeDataSource();
			}
			int countClearedExpiredAds = 0;
			for (LocalAdvertismentModel localAdvertismentModel : localAdvertismentModels) {
				if (!dbDataSource.isOpen()){
					dbDataSource.openDataSource();
				}
				try {
					// delete active 
					boolean deletedActiveAds = dbDataSource
							.deleteActiveAdsById(localAdvertismentModel
									.getAdvertismentModel().getId());

					// merge paused, only once the active entry is gone
					boolean mergedPausedAds = deletedActiveAds && dbDataSource
							.mergePausedAds(localAdvertismentModel
									.getAdvertismentModel().getId());

					// An ad is counted only when the active delete, the paused merge and the final
					// mergeAds all succeed.
					if(deletedActiveAds && mergedPausedAds){
						localAdvertismentModel.getAdvertismentModel().setStatus(BusinessConstants.STATUS_PAUSED);
						if(dbDataSource.mergeAds(localAdvertismentModel)){
							countClearedExpiredAds++;
						}	
					}
					if (dbDataSource.isOpen())
						dbDataSource.closeDataSource();
				} catch (DBException exeption) {
					Log.e(TagConstants.TAG_DB_EXCEPTION, exeption.getMessage());
					if (dbDataSource.isOpen())
						dbDataSource.closeDataSource();
				}
			}
			
			SharedPreferences sharedPreferences= getApplicationContext().getSharedPreferences(
					getResources().getString(R.string._SP_QUABEVEL),
						Activity.MODE_PRIVATE);
			
			
			int spActiveAdsCursor = sharedPreferences.getInt(getResources().getString(R.string._SP_ACTIVE_ADS_CURSOR), 0);
			int spActiveAdsCount = sharedPreferences.getInt(getResources().getString(R.string._SP_ACTIVE_ADS_COUNT), 0);
			
			// Subtracts only when the result stays at or above zero; for example, count 5 with 2
			// cleared gives 3, while count 1 with 3 cleared stays 1.
			if(spActiveAdsCount >= countClearedExpiredAds){
				spActiveAdsCount = spActiveAdsCount - countClearedExpiredAds;
			}
			// A cursor past the last valid index wraps to the start; for example, cursor 3 with
			// count 3 becomes 0.
			if(spActiveAdsCursor >= spActiveAdsCount){
				spActiveAdsCursor = 0;
			}
			
			SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
			sharedPreferencesEditor.putInt(getResources().getString(R.string._SP_ACTIVE_ADS_CURSOR), 
					spActiveAdsCursor);
			sharedPreferencesEditor.putInt(getResources().getString(R.string._SP_ACTIVE_ADS_COUNT), 
					spActiveAdsCount);
			sharedPreferencesEditor.commit();
			
			
			if (!dbDataSource.isOpen())
			{
				dbDataSource.openDataSource();
			}
			ArrayList<Integer> activeAds = new ArrayList<Integer>();
			try {
				// On a database error the list stays empty, so the default prepared id is used.
				activeAds =  dbDataSource.getActiveAds();
				if (dbDataSource.isOpen())
					dbDataSource.closeDataSource();
			} catch (DBException exeption) {
				Log.e(TagConstants.TAG_DB_EXCEPTION, exeption.getMessage());
				if (dbDataSource.isOpen())
					dbDataSource.closeDataSource();
			}
			
			Integer prepearedAds = 0;
			if(activeAds.size() > 0){
				// The cursor is checked again against the real list size, since the stored count
				// can differ from it; for example, cursor 2 with 2 active ads picks index 0.
				prepearedAds = activeAds.get(spActiveAdsCursor < activeAds.size() ? spActiveAdsCursor : 0);
			}else{
				prepearedAds = BusinessConstants.DEF_PREPEARED_ACTIVE_ADS_ID;
			}
			sharedPreferences.edit()
				.putInt(getResources().getString(
					R.string._SP_ACTIVE_ADS_PREPARED_FOR_CALL), prepearedAds)
					.commit();
			
			this.stopSelf();
		} catch (Exception e) {
			this.stopSelf();
		}

	}
}
