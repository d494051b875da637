/*
 * Sends one app-view hit to Google Analytics per intent, naming the screen from the action-name
 * extra and adding language, app version and a location text. The tracker id is decrypted with the
 * app's signature before use. The service also registers itself for network location updates.
 * onLocationChanged reverse-geocodes a location into the addresses field, onHandleIntent reads
 * that field to build the "&dl" value, and onDestroy unregisters the listener.
 */
package com.quabevel.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.quabevel.constants.BusinessConstants;
import com.quabevel.operations.Utility;
import com.brimetix.manadsclient.R;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class GoogleAnalyticsSenderService extends IntentService implements LocationListener {

	/**
	 * Latest geocoder result, at most one address. It is null until a location has been geocoded
	 * and is kept across intents handled by the same instance.
	 */
	private List<Address> addresses;

	public GoogleAnalyticsSenderService() {
		super("");
	}

	/**
	 * Creates an IntentService. Invoked by your subclass's constructor.
	 * 
	 * @param name
	 *            Used to name the worker thread, important only for debugging.
	 */
	public GoogleAnalyticsSenderService(String name) {
		super(name);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Log.d("testA", "Started GoogleAnalyticsSenderService");
		try {
			Bundle extras = intent.getExtras();
			String actionName = extras.getString(getResources().getString(R.string._B_ACTION_NAME));
			GoogleAnalytics googleAnalytics = GoogleAnalytics.getInstance(getBaseContext());
			// decrypt takes the stored id together with the app signature.
			Tracker tracker = googleAnalytics.getTracker(Utility.decrypt(BusinessConstants.G_ANALYTICS_ID,
					Utility.getAppSignature(getBaseContext())));
			Map<String, String> hitParameters = new HashMap<String, String>();
			// Protocol keys: hit type, screen name, user language (e.g. "es") and app version.
			hitParameters.put("&t", "appview");
			hitParameters.put("&cd", actionName);
			hitParameters.put("&ul", getResources().getConfiguration().locale.getLanguage());
			hitParameters.put("&av", getResources().getString(R.string._APP_VERSION));
			LocationManager lLocationManager = (LocationManager) getBaseContext().getSystemService(Context.LOCATION_SERVICE);

			// Network provider, with updates at least 400 ms and 1 metre apart, delivered to this
			// service.
			lLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 400, 1, this);
			// The listener answers only after this hit is sent; until it has, the address comes
			// from the last known location.
			Location lLastLocation = lLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			// Geocodes the last known fix only when no address is held yet, so a result from an
			// earlier intent is reused.
			if (this.addresses == null && lLastLocation != null) {
				onLocationChanged(lLastLocation);
			}
			StringBuilder addressText = new StringBuilder();
			// Joins the first three address lines in reverse order. Lines "Main St 1",
			// "Springfield", "USA" give "USA Springfield Main St 1". With no address, "&dl" is
			// sent as an empty string.
			if (this.addresses != null && this.addresses.size() > 0) {
				addressText.append(this.addresses.get(0).getAddressLine(2)).append(" ").append(this.addresses.get(0).getAddressLine(1))
						.append(" ").append(this.addresses.get(0).getAddressLine(0));
			}

			hitParameters.put("&dl", addressText.toString());
			tracker.send(hitParameters);
		} catch (Exception ex) {

		}
	}

	@Override
	public void onDestroy() {
		// The location listener lives as long as the service.
		LocationManager lLocationManager = (LocationManager) getBaseContext().getSystemService(Context.LOCATION_SERVICE);
		lLocationManager.removeUpdates(this);
		super.onDestroy();
	}

	@Override
	public void onLocationChanged(Location pLocation) {
		Geocoder lGeocoder = new Geocoder(this, Locale.getDefault());
		try {
			// Asks for one result. On IOException, addresses keeps its previous value.
			this.addresses = lGeocoder.getFromLocation(pLocation.getLatitude(), pLocation.getLongitude(), 1);
		} catch (IOException e) {

		}
	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

}
