package com.quabevel.services;

import static org.junit.Assert.assertEquals;

import com.brimetix.manadsclient.R;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.quabevel.StandIns;
import com.quabevel.activities.StartActivity;
import com.quabevel.constants.BusinessConstants;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A screen view reaches the analytics stand-in as an "app view" hit. */
@RunWith(RobolectricTestRunner.class)
public class GoogleAnalyticsSenderServiceTest {

	@Rule
	public StandIns standIns = new StandIns();

	@Test
	public void screenViewIsSentAsAnAppViewHit() {
		Robolectric.buildActivity(StartActivity.class).setup();
		assertEquals(Collections.singletonList("GoogleAnalyticsSenderService"), standIns.runServices());

		List<Map<String, String>> hits = GoogleAnalytics.getInstance(standIns.app)
				.getTracker(BusinessConstants.G_ANALYTICS_ID).getSentHits();
		Map<String, String> hit = hits.get(hits.size() - 1);
		assertEquals("appview", hit.get("&t"));
		assertEquals(standIns.string(R.string._SN_START_ACTIVITY), hit.get("&cd"));
		assertEquals(standIns.string(R.string._APP_VERSION), hit.get("&av"));
	}
}
