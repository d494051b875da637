/*
 * Starts SynchService on a network change broadcast, depending on a network-type setting stored in
 * the app's private SharedPreferences. With the setting unset or 0 the service always starts; with
 * any other value it starts only while a network other than Wi-Fi is active.
 */
package com.quabevel.receivers;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.quabevel.services.SynchService;
import com.brimetix.manadsclient.R;

public class CustomNetworkReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		ConnectivityManager cm =
				(ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

		// Null when no network is active.
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

		SharedPreferences sharedPreferences = context.getSharedPreferences(
				context.getResources().getString(R.string._SP_QUABEVEL),
				Activity.MODE_PRIVATE);
		// Defaults to 0 when the setting was never stored, which selects the start-always branch.
		int networkType = sharedPreferences.getInt(
				context.getResources().getString(R.string._SP_NETWORK_TYPE), 0);

		Intent intentSynchService = null;
		// In this branch the service starts even with no active network at all.
		if (networkType == 0) {
			// any type
			intentSynchService = new Intent(context, SynchService.class);
		} else {
			// any active network other than Wi-Fi
			if (activeNetwork != null
					&& activeNetwork.getType() != ConnectivityManager.TYPE_WIFI) {
				// For example, mobile data connected starts the sync; Wi-Fi connected or no
				// network leaves it alone.
				intentSynchService = new Intent(context, SynchService.class);
			}
		}

		if (intentSynchService != null) {
			context.startService(intentSynchService);
		}
	}

}
