/*
 * Pushes two locally changed settings to the server, the show-phone-number status and the call-ads
 * switch, then starts the profile image, user activity and Twitter data upload services. Each
 * setting has its own sync flag in preferences, and a missing flag counts as undone. A flag is set
 * to done only when the server replies with the success message id, so a failed or empty reply
 * leaves it to be retried on a later run.
 */
package com.quabevel.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.quabevel.constants.BusinessConstants;
import com.quabevel.constants.MessageConstants;
import com.quabevel.models.CoreModel;
import com.quabevel.operations.NetworkOperations;
import com.brimetix.manadsclient.R;

public class SynchService extends IntentService {
	public SynchService() {
		super("");
	}

	/**
	 * Creates an IntentService. Invoked by your subclass's constructor.
	 * 
	 * @param name
	 *            Used to name the worker thread, important only for debugging.
	 */
	public SynchService(String name) {
		super(name);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Log.d("testA", "Start synchService");
		try {

			SharedPreferences _sharedPreferences = getApplicationContext().getSharedPreferences(
					getResources().getString(R.string._SP_QUABEVEL), Context.MODE_PRIVATE);

			// One NetworkOperations instance serves both requests.
			NetworkOperations _networkOperations = new NetworkOperations(getApplicationContext());

			if (_sharedPreferences.getInt(getResources().getString(R.string._SP_SHOW_NUMBER_SYNC_STATUS), BusinessConstants.SYNCH_STATUS_UNDONE) == BusinessConstants.SYNCH_STATUS_UNDONE) {
				CoreModel _coreModel = new CoreModel();
				// The setting is stored as a string and sent as the core id; a missing value means
				// "1". A non-numeric value throws and skips everything after it, including the
				// upload services.
				_coreModel.setCoreId(Integer.parseInt(_sharedPreferences.getString(getResources().getString(R.string._SP_SHOW_NUMBER_STATUS), "1")));
				_coreModel.setToken(_sharedPreferences.getString(getResources().getString(R.string._SP_TOKEN), null));
				// The reply replaces the request model. A null reply or null message id leaves the
				// flag undone.
				_coreModel = _networkOperations.changeShowPhoneNumber(_coreModel);
				if (_coreModel != null && _coreModel.getMessageId() != null) {
					if (_coreModel.getMessageId().intValue() == MessageConstants.SUCCESSFUL) {
						if (_sharedPreferences != null) {
							_sharedPreferences.edit()
									.putInt(getResources().getString(R.string._SP_SHOW_NUMBER_SYNC_STATUS), BusinessConstants.SYNCH_STATUS_DONE).commit();
						}
					}
				}
			}

			// Same steps for the call-ads switch, run regardless of the first result.
			if (_sharedPreferences.getInt(getResources().getString(R.string._SP_ADS_SERVICE_CALL_SYNC_STATUS), BusinessConstants.SYNCH_STATUS_UNDONE) == BusinessConstants.SYNCH_STATUS_UNDONE) {
				CoreModel _coreModel = new CoreModel();
				_coreModel.setCoreId(Integer.parseInt(_sharedPreferences.getString(getResources().getString(R.string._SP_ADS_SERVICE_CALL_STATUS), "1")));
				_coreModel.setToken(_sharedPreferences.getString(getResources().getString(R.string._SP_TOKEN), null));
				_coreModel = _networkOperations.changeCallAdsSwitch(_coreModel);
				if (_coreModel != null && _coreModel.getMessageId() != null) {
					if (_coreModel.getMessageId().intValue() == MessageConstants.SUCCESSFUL) {
						if (_sharedPreferences != null) {
							_sharedPreferences.edit()
									.putInt(getResources().getString(R.string._SP_ADS_SERVICE_CALL_SYNC_STATUS), BusinessConstants.SYNCH_STATUS_DONE).commit();
						}
					}
				}
			}

			// Started on every run that gets this far, even if neither setting needed syncing or a
			// sync failed.
			Intent intentServiceProfileImageUplaod = new Intent(getApplicationContext(), UploadProfileImagesService.class);
			getApplicationContext().startService(intentServiceProfileImageUplaod);

			Intent intentServiceUserActivityUpload = new Intent(getApplicationContext(), UploadUserActivityService.class);
			getApplicationContext().startService(intentServiceUserActivityUpload);

			Intent intentServiceTwitterDataUpload = new Intent(getApplicationContext(), UploadTwitterData.class);
			getApplicationContext().startService(intentServiceTwitterDataUpload);

			stopSelf();
		} catch (Exception ex) {
			stopSelf();
		}
	}

}
