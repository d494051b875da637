package com.quabevel.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.quabevel.models.TwitterModel;
import com.quabevel.models.UserModel;
import com.quabevel.operations.NetworkOperations;
import com.brimetix.manadsclient.R;

/**
 * Reads the stored session and Twitter tokens and uploads them in one request on the worker
 * thread.
 */
public class UploadTwitterData extends IntentService {

	public UploadTwitterData() {
		super("");
	}

	public UploadTwitterData(String name) {
		super(name);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Any exception from reading preferences or uploading is swallowed; the service just stops
		// without retrying.
		try {

			Log.d("testN", "Started Twitter Upload Service");

			SharedPreferences sharedPreferences = getApplicationContext()
					.getSharedPreferences(
							getResources().getString(R.string._SP_QUABEVEL),
							Context.MODE_PRIVATE);

			UserModel userModel = new UserModel();
			userModel.setToken(sharedPreferences.getString(getResources()
					.getString(R.string._SP_TOKEN), null));

			TwitterModel twitterModel = new TwitterModel();
			// Missing preference keys give a null token or secret; these are passed on unchanged,
			// not checked here.
			String twitterToken = sharedPreferences.getString(
					getApplicationContext().getResources().getString(
							R.string._SP_TWITT_TOKEN), null);
			String twitterTokenSecret = sharedPreferences.getString(
					getApplicationContext().getResources().getString(
							R.string._SP_TWITT_TOKEN_SECRET), null);
			twitterModel.setToken(twitterToken);
			twitterModel.setTokenSecret(twitterTokenSecret);

			userModel.setTwitterModel(twitterModel);

			NetworkOperations networkOperations = new NetworkOperations(
					getApplicationContext());

			networkOperations.uploadTwitterData(userModel);

			stopSelf();
		} catch (Exception e) {
			stopSelf();
		}
	}

}
