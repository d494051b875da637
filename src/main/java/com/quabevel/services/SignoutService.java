/*
 * Resets local user state in order: ad content through Utility in core clear mode, every shared
 * preference, then the database contents. Between the preference wipe and the database wipe it
 * registers with Google Cloud Messaging again and stores the returned registration id, so the
 * device still holds a push id after the reset. Failures are swallowed at each level, and every
 * path ends in stopSelf.
 */
package com.quabevel.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.quabevel.constants.BusinessConstants;
import com.quabevel.db.DBException;
import com.quabevel.db.DataSource;
import com.quabevel.operations.Utility;
import com.brimetix.manadsclient.R;

import java.io.IOException;

public class SignoutService extends IntentService {
	public SignoutService() {
		super("");
	}

	/**
	 * Creates an IntentService. Invoked by your subclass's constructor.
	 * 
	 * @param name
	 *            Used to name the worker thread, important only for debugging.
	 */
	public SignoutService(String name) {
		super(name);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		try {
			Log.d("testA", "Start to download SignooutService");
			try {
				Utility utility = new Utility();
				utility.clearAdsContent(-1, getApplicationContext(), BusinessConstants.CLEAR_CORE);

				// clearing preferences.
				SharedPreferences _sharedPreferences = getSharedPreferences(getResources().getString(R.string._SP_QUABEVEL),
						Context.MODE_PRIVATE);
				// Clears every key in the app's preference file, including the token, before the
				// new registration id is written back.
				_sharedPreferences.edit().clear().commit();

				try {
					GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(getApplicationContext());
					if (gcm != null) {
						// An IOException from register only skips storing the id; cleanup
						// continues with the database.
						String regid = gcm.register(Utility.decrypt("",
								Utility.getAppSignature(getBaseContext())));
						if (regid != null){
								_sharedPreferences.edit().putString(getResources().getString(R.string._SP_GCM_REG_ID), regid).commit();
						}
		
				}
				} catch (IOException ex) {
					// ignored.
				}

				// Clearing db content.
				DataSource _dataSource = DataSource.instanceDataSource(getApplicationContext());
				if (!_dataSource.isOpen())
					_dataSource.openDataSource();
				try {
					// The source is closed after a failed clear as well as after a successful one.
					_dataSource.clearDatabase();
				} catch (DBException e) {
					if (_dataSource.isOpen())
						_dataSource.closeDataSource();
				}
				if (_dataSource.isOpen())
					_dataSource.closeDataSource();
			} catch (Exception ex){
				// ignored .
			}
			stopSelf();
		} catch (Exception ex) {
			stopSelf();
		}
	}

}
