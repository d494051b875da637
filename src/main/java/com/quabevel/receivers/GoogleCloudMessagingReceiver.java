/*
 * Forwards an incoming Google Cloud Messaging broadcast to GCMIntentService through
 * startWakefulService, which holds a wake lock while the service launches. The forward happens
 * only when the app has a server token stored in its private SharedPreferences.
 */
package com.quabevel.receivers;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import com.quabevel.operations.Utility;
import com.quabevel.services.GCMIntentService;
import com.brimetix.manadsclient.R;

public class GoogleCloudMessagingReceiver extends WakefulBroadcastReceiver {
	/**
	 * Reassigned on every onReceive; it holds no state between broadcasts.
	 */
	private SharedPreferences sharedPreferences;

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("testA", "Started Google REceive");
		this.sharedPreferences = context
				.getSharedPreferences(context.getResources().getString(
						R.string._SP_QUABEVEL), Activity.MODE_PRIVATE);
         
		String token = sharedPreferences.getString(
				context.getResources().getString(R.string._SP_TOKEN), null);
		// Without a stored token the message is dropped and the result code is left unchanged.
		if (!Utility.isEmptyOrNull(token)) {
		
			// setComponent redirects the same intent, extras included, to the service, so
			// GCMIntentService receives the original message payload.
			ComponentName comp = new ComponentName(context.getPackageName(),
					GCMIntentService.class.getName());
			// Start the service, keeping the device awake while it is launching.
			startWakefulService(context, intent.setComponent(comp));
			setResultCode(Activity.RESULT_OK);
		}
	}
}
