package com.quabevel.services;

import android.app.IntentService;
import android.content.Intent;

import com.quabevel.activities.IdleActivity;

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
			// IdleActivity records the ad's impression once it shows the ad.
			Intent toIdleintent = new Intent(getBaseContext(), IdleActivity.class);
			toIdleintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			getBaseContext().startActivity(toIdleintent);
			stopSelf();
		} catch (Exception ex) {
			stopSelf();
		}
	}

}
