package com.quabevel.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.quabevel.constants.MessageConstants;
import com.quabevel.constants.TagConstants;
import com.quabevel.db.DBException;
import com.quabevel.db.DataSource;
import com.quabevel.models.ActionInfoModelArrayList;
import com.quabevel.models.CoreModel;
import com.quabevel.operations.NetworkOperations;
import com.brimetix.manadsclient.R;

/**
 * Uploads stored user actions with the session token, then removes them locally once the server
 * confirms.
 */
public class UploadUserActivityService extends IntentService {

	public UploadUserActivityService() {
		super("");
	}

	public UploadUserActivityService(String name) {
		super(name);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		try {

			DataSource dataSource = DataSource
					.instanceDataSource(getApplicationContext());
			if (!dataSource.isOpen())
				dataSource.openDataSource();

			int countOfActionInfoModel = 0;

			// Counts first and closes the source, so it is reopened only when there is something
			// to upload.
			try {
				countOfActionInfoModel = dataSource.countOfActionInfoModel();
				if (dataSource.isOpen())
					dataSource.closeDataSource();
			} catch (DBException e) {
				Log.e(TagConstants.TAG_DB_EXCEPTION, e.getMessage());
				if (dataSource.isOpen())
					dataSource.closeDataSource();
			}

			if (countOfActionInfoModel > 0) {

				Log.d("testA", "Started Upload service");

				dataSource = DataSource
						.instanceDataSource(getApplicationContext());
				if (!dataSource.isOpen())
					dataSource.openDataSource();

				ActionInfoModelArrayList actionInfoModelArrayList = null;
				try {
					actionInfoModelArrayList = dataSource
							.getActionInfoModels();
				} catch (DBException e1) {
					if (dataSource.isOpen())
						dataSource.closeDataSource();
					Log.e(TagConstants.TAG_DB_EXCEPTION, e1.getMessage());
				}

				// If reading failed the list stays null, so setToken below throws and the outer
				// catch stops the service.
				if (dataSource.isOpen())
					dataSource.closeDataSource();

				SharedPreferences sharedPreferences = getSharedPreferences(
						getResources().getString(R.string._SP_QUABEVEL),
						Context.MODE_PRIVATE);
				actionInfoModelArrayList.setToken(sharedPreferences.getString(
						getResources().getString(R.string._SP_TOKEN), null));

				NetworkOperations networkOperations = new NetworkOperations(
						getApplicationContext());
				CoreModel coreModel = networkOperations
						.uploadActionInfoModelArrayList(actionInfoModelArrayList);

				if (coreModel != null
						&& coreModel.getMessageId().intValue() == MessageConstants.SUCCESSFUL) {

					// Rows are deleted only after the server confirms; otherwise they stay stored
					// for the next run.
					dataSource = DataSource
							.instanceDataSource(getApplicationContext());
					if (!dataSource.isOpen())
						dataSource.openDataSource();

					try {
						dataSource
								.deleteActionInfoModels(actionInfoModelArrayList);
					} catch (DBException e) {
						// A delete failure is only logged, so the same rows may be uploaded again
						// next run.
						Log.e(TagConstants.TAG_DB_EXCEPTION, e.getMessage());
					}

					if (dataSource.isOpen())
						dataSource.closeDataSource();
				}
			}
			stopSelf();
		} catch (Exception e) {
			stopSelf();
		}
	}

}
