/*
 * Refreshes the local ad store. It fetches active ads from the server with the stored token, saves
 * them and records their count, downloads content for ads not yet installed, and deletes the files
 * and records of stopped ads. It then prepares the next ads and starts ClearExpireAdsService.
 * Every database step opens the shared DataSource and closes it again when done, and any exception
 * ends the run through stopSelf.
 */
package com.quabevel.services;

import android.app.Activity;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.quabevel.constants.BusinessConstants;
import com.quabevel.constants.TagConstants;
import com.quabevel.db.DBException;
import com.quabevel.db.DataSource;
import com.quabevel.models.AdvertismentModel;
import com.quabevel.models.AdvertismentModelArrayList;
import com.quabevel.models.CoreModel;
import com.quabevel.models.LocalAdvertismentModel;
import com.quabevel.operations.AdsOperations;
import com.quabevel.operations.NetworkOperations;
import com.quabevel.operations.Utility;
import com.brimetix.manadsclient.R;

import java.io.File;
import java.util.ArrayList;

public class ActiveAdsService extends IntentService {

	/**
	 * Android creates the service through this no-argument constructor; the worker thread name is
	 * empty.
	 */
	public ActiveAdsService() {
		super("");
	}

	public ActiveAdsService(String name) {
		super(name);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		try {
			Log.d("testA", "Start to download ActiveAdsService");
			NetworkOperations networkOperations = new NetworkOperations(
					getApplicationContext());

			SharedPreferences sharedPreferences = getSharedPreferences(
					getResources().getString(R.string._SP_QUABEVEL),
					Activity.MODE_PRIVATE);
			// The token is null when none has been stored; it is passed to the server request as
			// is.
			CoreModel coreModel = new CoreModel();
			coreModel.setToken(sharedPreferences.getString(getResources()
					.getString(R.string._SP_TOKEN), null));

			AdvertismentModelArrayList advertismentModelArrayList = networkOperations
					.getActiveAds(coreModel);

			// Null only when the server result or its list is null; an empty server list still
			// goes through saveAds and records a count of 0.
			ArrayList<LocalAdvertismentModel> localModels = convertServerModelToLocal(advertismentModelArrayList);

			DataSource dbDataSource = null;
			if (localModels != null) {
				dbDataSource = DataSource
						.instanceDataSource(getApplicationContext());
				if (!dbDataSource.isOpen()) {
					dbDataSource.openDataSource();
				}

				// If saveAds throws, the count stays 0 and is still written below.
				int newAdsCount = 0;
				try {
					newAdsCount = dbDataSource.saveAds(localModels);
				} catch (DBException dbException) {
					if (dbDataSource.isOpen())
						dbDataSource.closeDataSource();
				}

				if (dbDataSource.isOpen())
					dbDataSource.closeDataSource();

				// ClearExpireAdsService later reduces this stored count when it pauses expired
				// ads.
				sharedPreferences
						.edit()
						.putInt(getResources().getString(
								R.string._SP_ACTIVE_ADS_COUNT), newAdsCount)
						.commit();
			}

			// Fetched again here because the block above is skipped when the server returned no
			// list.
			dbDataSource = DataSource
					.instanceDataSource(getApplicationContext());

			if (!dbDataSource.isOpen()) {
				dbDataSource.openDataSource();
			}

			try {
				// If this throws, localModels keeps the list converted from the server, and the
				// download loop runs over that list instead.
				localModels = dbDataSource.getNotInstalledAds();
				if (dbDataSource.isOpen()) {
					dbDataSource.closeDataSource();
				}
			} catch (DBException exeption) {
				Log.e(TagConstants.TAG_DB_EXCEPTION, exeption.getMessage());
				if (dbDataSource.isOpen()) {
					dbDataSource.closeDataSource();
				}

			}

			if (localModels != null && localModels.size() > 0) {
				for (LocalAdvertismentModel localAdvertismentModel : localModels) {
					// Content is fetched only when an image URL exists; a failed download skips
					// mergeAds, so that record is left as it was for the next run.
					if (localAdvertismentModel.getAdvertismentModel()
							.getAdsImgUrl() != null
							&& networkOperations
									.downloadAdsContent(
											localAdvertismentModel
													.getAdvertismentModel()
													.getAdsImgUrl(),
											localAdvertismentModel
													.getAdvertismentModel()
													.getId())) {

						if (dbDataSource == null) {
							dbDataSource = DataSource
									.instanceDataSource(getApplicationContext());
						}

						if (!dbDataSource.isOpen()) {
							dbDataSource.openDataSource();
						}

						try {
							dbDataSource.mergeAds(localAdvertismentModel);
							if (dbDataSource.isOpen()) {
								dbDataSource.closeDataSource();
							}
						} catch (DBException exeption) {
							Log.e(TagConstants.TAG_DB_EXCEPTION, exeption.getMessage());
							if (dbDataSource.isOpen()) {
								dbDataSource.closeDataSource();
							}
						}
					}
				}
			}
			/** remove stopped ads */
			if (!dbDataSource.isOpen()) {
				dbDataSource.openDataSource();
			}

			try {
				// A failure sets localModels to null, so no files or records are deleted.
				localModels = dbDataSource.getStoppedAds();
			} catch (DBException dbException) {
				localModels = null;
				if (dbDataSource.isOpen()) {
					dbDataSource.closeDataSource();
				}
			}

			if (localModels != null) {
				for (LocalAdvertismentModel localAdvertismentModel : localModels) {
					// delete file
					boolean cleared = clearAdsContent(
							localAdvertismentModel.getAdvertismentModel()
									.getId(), getApplicationContext());
					// The database record is removed only after clearAdsContent reports success,
					// so a record is not lost while its files remain.
					if(cleared) {
						// delete ads record
						try {
							if (!dbDataSource.isOpen()) dbDataSource.openDataSource();
							dbDataSource.deleteAdsById(localAdvertismentModel
									.getAdvertismentModel().getId());
							if (dbDataSource.isOpen()) {
								dbDataSource.closeDataSource();
							}
						} catch (DBException exeption) {
							Log.e(TagConstants.TAG_DB_EXCEPTION, exeption.getMessage());
							if (dbDataSource.isOpen()) {
								dbDataSource.closeDataSource();
							}
						}
					}
				}
			}
			
			AdsOperations adsOperations = new AdsOperations();
			// Runs after all database updates, so the next ads are chosen from the refreshed
			// store.
			adsOperations.prepareNextAds(ActiveAdsService.this, BusinessConstants.REQUEST_TO_PREPARE_ADS_FOR_UPDATE_ADS);
			
			//run clear expire ads service
			Intent intentClearService = new Intent(getApplicationContext(), ClearExpireAdsService.class);
			getApplicationContext().startService(intentClearService);
			
			this.stopSelf();
		} catch (Exception e) {
			this.stopSelf();
		}
	}

	/**
	 * Returns null when the server model or its list is null; otherwise it builds one local model
	 * per server ad, in server order.
	 */
	private ArrayList<LocalAdvertismentModel> convertServerModelToLocal(
			AdvertismentModelArrayList serverModel) {
		ArrayList<LocalAdvertismentModel> localAdsModels = new ArrayList<>();
		if (serverModel != null && serverModel.getAdsList() != null) {
			for (AdvertismentModel advertismentModel : serverModel.getAdsList()) {
				LocalAdvertismentModel localAdsModel = new LocalAdvertismentModel();
				localAdsModel.setAdvertismentModel(advertismentModel);

				// has special
				if (advertismentModel.getAdsActiveDates() != null
						&& advertismentModel.getAdsActiveDates().size() > 0) {
					// Marked special when the ad has at least one active date; otherwise the flag
					// keeps the model's default.
					localAdsModel.setHasSpecialDate(1);
				}
				// check if installed
				File file = Utility.getOuputAdsContentFile(
						getApplicationContext(), advertismentModel.getId());

				// A zero-length file counts as not installed, so a download that was cut off is
				// retried.
				if (file != null && file.exists() && file.length() > 0) {
					localAdsModel.setIsInstalledAdsContent(BusinessConstants.IS_INSTALLED);
				} else {
					localAdsModel.setIsInstalledAdsContent(BusinessConstants.IS_NOT_INSTALLED);
				}

				localAdsModels.add(localAdsModel);
			}
			return localAdsModels;
		} else {
			return null;
		}
	}

	/**
	 * Returns true unless an exception is thrown; a delete() that returns false, such as on a
	 * non-empty directory, does not change the result.
	 */
	public boolean clearAdsContent(int adsId, Context context) {
		boolean isSuccesful = false;
		try {
			// clear file
			File adsContent = Utility.getOuputAdsContentFile(context, adsId);

			if (adsContent != null && adsContent.exists()) {
				adsContent.delete();
			}

			// clear dir
			File adsDir = Utility.getOutputAdsDir(context, adsId);

			if (adsDir != null && adsDir.exists() && adsDir.isDirectory()) {
				adsDir.delete();
			}

			isSuccesful = true;
		} catch (Exception exeption) {

		}
		return isSuccesful;
	}
}
