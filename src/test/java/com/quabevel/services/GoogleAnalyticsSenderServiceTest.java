/*
 * Checks what GoogleAnalyticsSenderService passes to the analytics Tracker. Starting StartActivity
 * should produce an app-view hit with the screen name and app version. Utility.sendGoogleAnalytics
 * with a last known location should add the geocoded place to the hit. Places takes over Geocoder,
 * so each test decides whether a place is found, and the location manager shadow shows whether the
 * service leaves a listener registered.
 */
package com.quabevel.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import com.brimetix.manadsclient.R;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.quabevel.StandIns;
import com.quabevel.activities.StartActivity;
import com.quabevel.constants.BusinessConstants;
import com.quabevel.operations.Utility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** A screen view reaches the analytics stand-in as an "app view" hit. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GoogleAnalyticsSenderServiceTest.Places.class)
public class GoogleAnalyticsSenderServiceTest {

	@Rule
	public StandIns standIns = new StandIns();

	@Test
	public void screenViewIsSentAsAnAppViewHit() {
		// Setting up StartActivity queues the analytics service, and runServices runs it.
		Robolectric.buildActivity(StartActivity.class).setup();
		assertEquals(Collections.singletonList("GoogleAnalyticsSenderService"), standIns.runServices());

		List<Map<String, String>> hits = GoogleAnalytics.getInstance(standIns.app)
				.getTracker(BusinessConstants.G_ANALYTICS_ID).getSentHits();
		// The GoogleAnalytics instance is static, so earlier hits may still be present; only the
		// last one is checked.
		Map<String, String> hit = hits.get(hits.size() - 1);
		assertEquals("appview", hit.get("&t"));
		assertEquals(standIns.string(R.string._SN_START_ACTIVITY), hit.get("&cd"));
		assertEquals(standIns.string(R.string._APP_VERSION), hit.get("&av"));
	}

	@Test
	public void theLocationListenerStopsWithTheService() {
		Utility.sendGoogleAnalytics("Place", standIns.app);
		standIns.runServices();
		// After the service has run, no location update listener may be left.
		assertTrue(shadowOf(locations()).getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void theHitNamesThePlaceOfTheLastKnownLocation() {
		Address address = new Address(Locale.US);
		address.setAddressLine(0, "1 Fountain Square");
		address.setAddressLine(1, "Baku");
		address.setAddressLine(2, "Azerbaijan");
		Places.found.add(address);
		assertEquals("Azerbaijan Baku 1 Fountain Square", sendFromLastKnownLocation().get("&dl"));
	}

	@Test
	public void aLocationWithNoKnownPlaceStillSendsTheHit() {
		// Counts the hits first, because earlier tests may have left some in the shared tracker.
		int sent = hits().size();
		// With no address found, the place is an empty string and the hit is still sent.
		assertEquals("", sendFromLastKnownLocation().get("&dl"));
		assertEquals(sent + 1, hits().size());
	}

	private Map<String, String> sendFromLastKnownLocation() {
		// Places ignores the coordinates; they only have to form a valid network-provider
		// location.
		Location location = new Location(LocationManager.NETWORK_PROVIDER);
		location.setLatitude(40.37);
		location.setLongitude(49.84);
		shadowOf(locations()).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location);
		Utility.sendGoogleAnalytics("Place", standIns.app);
		standIns.runServices();
		return hits().get(hits().size() - 1);
	}

	private LocationManager locations() {
		return (LocationManager) standIns.app.getSystemService(Context.LOCATION_SERVICE);
	}

	private List<Map<String, String>> hits() {
		return GoogleAnalytics.getInstance(standIns.app).getTracker(BusinessConstants.G_ANALYTICS_ID).getSentHits();
	}

	/** The platform's geocoder: the places a test names, none unless it names one. */
	@Implements(Geocoder.class)
	public static class Places {
		/**
		 * Static because Robolectric creates the shadow instance. getFromLocation hands the list
		 * over and replaces it with an empty one, so a place is found by one call only.
		 */
		static List<Address> found = new ArrayList<Address>();

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			List<Address> places = found;
			found = new ArrayList<Address>();
			return places;
		}
	}
}
