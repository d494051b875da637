/*
 * Starts the ringing ad screen for a call when the call-ads switch is on and an ad id has been
 * prepared in preferences. The prepared ad is loaded from the local database and published through
 * AppInstance as the selected ad, which later services read. RingingActivity then starts after a
 * fixed delay. The next call ad is prepared afterwards, whatever the switch says.
 */
package com.quabevel.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.quabevel.activities.RingingActivity;
import com.quabevel.constants.BusinessConstants;
import com.quabevel.constants.TagConstants;
import com.quabevel.db.DBException;
import com.quabevel.db.DataSource;
import com.quabevel.models.LocalAdvertismentModel;
import com.quabevel.operations.AdsOperations;
import com.quabevel.operations.AppInstance;
import com.brimetix.manadsclient.R;

public class RingingService extends IntentService {

	public RingingService() {
		super("");
	}

	/**
	 * Creates an IntentService. Invoked by your subclass's constructor.
	 * 
	 * @param name
	 *            Used to name the worker thread, important only for debugging.
	 */
	public RingingService(String name) {
		super(name);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		try {
			// Clears the previous selection first, so a skipped or failed load leaves no stale ad
			// selected.
			AppInstance.getInstance().setSelectedAds(null);

			SharedPreferences _sharedPreferences = getSharedPreferences(getResources().getString(R.string._SP_QUABEVEL), Context.MODE_PRIVATE);
			// The switch is stored as a string and parsed; a missing key means on.
			int callAdsSwitchStatus = Integer.parseInt(_sharedPreferences.getString(
					getResources().getString(R.string._SP_ADS_SERVICE_CALL_STATUS), Integer.toString(BusinessConstants.CALL_ADS_SWITCH_ON)));
			int activeAdsIdPreparedForStart = _sharedPreferences.getInt(
					getResources().getString(R.string._SP_ACTIVE_ADS_PREPARED_FOR_CALL), BusinessConstants.DEF_PREPEARED_ACTIVE_ADS_ID);

			Log.d("testY", Integer.toString(activeAdsIdPreparedForStart));

			if (callAdsSwitchStatus == BusinessConstants.CALL_ADS_SWITCH_ON) {
				// Only ids above the default count as prepared; the default itself means no ad.
				if (activeAdsIdPreparedForStart > BusinessConstants.DEF_PREPEARED_ACTIVE_ADS_ID) {
					DataSource _dataSource = DataSource.instanceDataSource(getBaseContext());
					if (!_dataSource.isOpen())
						_dataSource.openDataSource();
					LocalAdvertismentModel _localAdvertismentModel = null;
					try {
						// On DBException the model stays null and the activity still starts, with
						// no selected ad. The source is closed on both paths.
						_localAdvertismentModel = _dataSource.getAdsById(activeAdsIdPreparedForStart);
						if (_dataSource.isOpen())
							_dataSource.closeDataSource();
					} catch (DBException e) {
						Log.e(TagConstants.TAG_DB_EXCEPTION, e.getMessage());
						if (_dataSource.isOpen())
							_dataSource.closeDataSource();
					}

					AppInstance.getInstance().setSelectedAds(_localAdvertismentModel);

					// The starting intent must carry extras; the prepared id is added to them and
					// forwarded to the activity.
					Bundle extras = intent.getExtras();
					extras.putInt(getResources().getString(R.string._B_SELECTED_ADS_ID), activeAdsIdPreparedForStart);
					Intent intentRingingActivity = new Intent(this, RingingActivity.class);
					intentRingingActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					intentRingingActivity.putExtras(extras);
					try {
						// Delays the launch by a fixed constant; an interrupt only ends the wait
						// early.
						Thread.sleep(BusinessConstants.START_RINGING_ACTIVITY_TIME_MILLI_SECOND);
					} catch (InterruptedException e) {
					}
					startActivity(intentRingingActivity);
				}
			}
			AdsOperations adsOperations = new AdsOperations();
			// Runs whether or not an ad was shown, so an id is ready for the next call.
			adsOperations.prepareNextAds(getBaseContext(), BusinessConstants.REQUEST_TO_PREPARE_ADS_FOR_CALL_ADS);
			stopSelf();
		} catch (Exception ex) {
			stopSelf();
		}
	}

}
