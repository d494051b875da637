/*
 * Records an impression of the currently selected call ad, read from AppInstance. It writes an
 * action row and a daily-ad merge to the local database, then starts UploadUserActivityService to
 * send the data. If no ad is selected, the null access throws and the outer catch stops the
 * service without writing anything.
 */
package com.quabevel.services;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.quabevel.constants.BusinessConstants;
import com.quabevel.constants.TagConstants;
import com.quabevel.db.DBException;
import com.quabevel.db.DataSource;
import com.quabevel.models.ActionInfoModel;
import com.quabevel.models.LocalAdvertismentModel;
import com.quabevel.operations.AppInstance;
import com.quabevel.operations.Utility;

public class SaveImpressionActivityService extends IntentService {

	public SaveImpressionActivityService() {
		super("");
	}

	/**
	 * Creates an IntentService. Invoked by your subclass's constructor.
	 * 
	 * @param name
	 *            Used to name the worker thread, important only for debugging.
	 */
	public SaveImpressionActivityService(String name) {
		super(name);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		try {
			LocalAdvertismentModel _selectedAds = AppInstance.getInstance().getSelectedAds();
			ActionInfoModel _infoModel = new ActionInfoModel();
			_infoModel.setAdsId(_selectedAds.getAdvertismentModel().getId());
			_infoModel.setAdsMethod(BusinessConstants.ADS_METHOD_IMPRESSION);
			_infoModel.setActionMethod(_selectedAds.getAdvertismentModel().getActionMethodType());
			_infoModel.setAdsType(BusinessConstants.ADS_TYPE_CALL);
			// The impression is always typed as a call ad with the impression method; the action
			// method comes from the ad itself.
			_infoModel.setOperationDate(Utility.getDateAsInt());
			DataSource _dataSource = DataSource.instanceDataSource(getBaseContext());
			if (!_dataSource.isOpen()) {
				_dataSource.openDataSource();
			}

			try {
				// Both merges use the current date as an int. The upload service starts only if
				// both merges succeed.
				_dataSource.mergeActionInfoModel(_infoModel);
				_dataSource.mergeDailyAds(_selectedAds.getAdvertismentModel().getId(), Utility.getDateAsInt());

				Intent serviceIntent = new Intent(getBaseContext(), UploadUserActivityService.class);
				getBaseContext().startService(serviceIntent);
				if (_dataSource.isOpen())
					_dataSource.closeDataSource();
			} catch (DBException e1) {
				Log.e(TagConstants.TAG_DB_EXCEPTION, e1.getMessage());
				if (_dataSource.isOpen())
					_dataSource.closeDataSource();
			}
			stopSelf();
		} catch (Exception ex) {
			stopSelf();
		}
	}

}
