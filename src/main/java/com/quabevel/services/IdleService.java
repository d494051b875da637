package com.quabevel.services;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.quabevel.activities.IdleActivity;
import com.quabevel.constants.BusinessConstants;
import com.quabevel.db.DBException;
import com.quabevel.db.DataSource;
import com.quabevel.models.ActionInfoModel;
import com.quabevel.operations.AppInstance;
import com.quabevel.operations.Utility;

public class IdleService extends IntentService {

	public IdleService() {
		super("");
	}

	/**
	 * Creates an IntentService. Invoked by your subclass's constructor.
	 * 
	 * @param name
	 *            Used to name the worker thread, important only for debugging.
	 */
	public IdleService(String name) {
		super(name);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		try {
			DataSource _dataSource = DataSource.instanceDataSource(getBaseContext());
			AppInstance _appInstance = AppInstance.getInstance();
			if (!_dataSource.isOpen())
				_dataSource.openDataSource();

			ActionInfoModel _actionInfoModel = new ActionInfoModel();
			_actionInfoModel.setAdsId(_appInstance.getSelectedAds().getAdvertismentModel().getId());
			_actionInfoModel.setActionMethod(_appInstance.getSelectedAds().getAdvertismentModel().getActionMethodType());
			_actionInfoModel.setOperationDate(Utility.getDateAsInt());
			_actionInfoModel.setAdsType(BusinessConstants.ADS_TYPE_CALL);
			_actionInfoModel.setAdsMethod(BusinessConstants.ADS_METHOD_IMPRESSION);
			try {
				_dataSource.mergeActionInfoModel(_actionInfoModel);
				if (_dataSource.isOpen())
					_dataSource.closeDataSource();
			} catch (DBException e1) {
				Log.e("testD", e1.getMessage());
				if (_dataSource.isOpen())
					_dataSource.closeDataSource();
			}

			Intent toIdleintent = new Intent(getBaseContext(), IdleActivity.class);
			toIdleintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			getBaseContext().startActivity(toIdleintent);
			stopSelf();
		} catch (Exception ex) {
			stopSelf();
		}
	}

}
