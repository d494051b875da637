/*
 * Robolectric tests of IdleActivity, the screen opened after a call, acting on the ad chosen with
 * AdActionSteps.selectAd. selectAd takes an ad id, an action method and its content. Each test
 * then reads AdActionSteps.actions for the recorded "id/type/method/action" strings, adState for
 * the ad's status, and runServices for the services that were started. noSelection clears the
 * selected ad held by the AppInstance singleton before and after every test, so one test's choice
 * cannot reach the next. A typical run records the impression "5/1/1/n", then on the action
 * "5/1/2/n", pauses the ad and readies another one.
 */
package com.quabevel.activities;

import static com.quabevel.activities.AdActionSteps.actions;
import static com.quabevel.activities.AdActionSteps.adState;
import static com.quabevel.activities.AdActionSteps.preparedForCall;
import static com.quabevel.activities.AdActionSteps.selectAd;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.brimetix.manadsclient.R;
import com.quabevel.StandIns;
import com.quabevel.operations.AppInstance;
import com.quabevel.services.IdleService;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The after-call screen's actions on the selected ad ("adsId/adsType/adsMethod/actionMethod": type 1 call,
 * method 1 impression, 2 action). Each action pauses the ad (status 3) and prepares the next one.
 */
@RunWith(RobolectricTestRunner.class)
public class IdleActivityTest {

	/**
	 * The state adState reports for an ad after its action: status 3 and no longer active.
	 */
	private static final String PAUSED = "3 active=false";

	@Rule
	public StandIns standIns = new StandIns();

	/**
	 * Runs both before and after each test because the selection lives in a singleton that
	 * outlives a single test.
	 */
	@Before
	@After
	public void noSelection() {
		AppInstance.getInstance().setSelectedAds(null);
	}

	@Test
	public void afterTheCallTheAdIsShownAndItsImpressionRecordedOnce() throws Throwable {
		selectAd(standIns.app, 5, 1, "127.0.0.1:8089/page/ad-5");
		// Runs IdleService once, then builds the activity from the intent it started, so the
		// screen opens the same way the service opens it.
		Robolectric.buildIntentService(IdleService.class, new Intent(standIns.app, IdleService.class)).create()
				.handleIntent();
		IdleActivity idle = Robolectric.buildActivity(IdleActivity.class, shadowOf(standIns.app).getNextStartedActivity())
				.setup().get();

		assertEquals("Ad 5", text(idle, R.id.textViewNewsFeedTitle));
		// Only one impression is recorded, even though both the service and the activity have run.
		assertEquals(asList("5/1/1/1"), actions(standIns.app));
		idle.findViewById(R.id.imageViewIdleActivityClose).performClick();
		assertTrue(idle.isFinishing());
	}

	@Test
	public void readMoreOpensTheAdPageWhichRecordsTheActionAndPausesTheAd() throws Throwable {
		selectAd(standIns.app, 5, 1, "127.0.0.1:8089/page/ad-5");
		IdleActivity idle = Robolectric.buildActivity(IdleActivity.class).setup().get();

		idle.findViewById(R.id.buttonNewsFeedActivityActionMore).performClick();
		BrowserActivity browser = StandIns.next(idle, BrowserActivity.class);
		assertEquals("http://127.0.0.1:8089/page/ad-5", AdActionSteps.loadPage(browser));

		assertEquals(asList("5/1/1/1", "5/1/2/1"), actions(standIns.app));
		assertEquals(PAUSED, adState(standIns.app, 5));
		// After the action another ad is ready for the next call, and runServices shows the upload
		// of the recorded actions was started.
		assertEquals(AdActionSteps.OTHER_AD, preparedForCall(standIns));
		assertTrue(standIns.runServices().contains("UploadUserActivityService"));

		// a link followed on the page records no second action
		((WebView) browser.findViewById(R.id.webViewActivityBrowser)).loadUrl("http://127.0.0.1:8089/page/ad-5/menu");
		AdActionSteps.loadPage(browser);
		assertEquals(asList("5/1/1/1", "5/1/2/1"), actions(standIns.app));
	}

	@Test
	public void theVideoOpensCuedAndStartingItRecordsTheView() throws Throwable {
		// Action method 6 is a video, with the video id as content; the player opens without any
		// click.
		selectAd(standIns.app, 5, 6, "video-5");
		IdleActivity idle = Robolectric.buildActivity(IdleActivity.class).setup().get();

		YoutubePlayerActivity player = StandIns.next(idle, YoutubePlayerActivity.class);
		assertTrue(AdActionSteps.playCued(player, "video-5"));
		assertEquals(asList("5/1/1/6", "5/1/2/6"), actions(standIns.app));
		assertEquals(PAUSED, adState(standIns.app, 5));
		assertTrue(standIns.runServices().contains("UploadUserActivityService"));

		// The play button on the screen opens the player again.
		idle.findViewById(R.id.buttonYoutubePlay).performClick();
		StandIns.next(idle, YoutubePlayerActivity.class);
	}

	@Test
	public void connectTwitterThenFollowTheAccountOnce() throws Throwable {
		// A logged-in user is needed for the Twitter token to be stored against ayla on the
		// server; the account starts with 41 followers.
		standIns.logIn("ayla", "501234567");
		standIns.twitter.addUser("cornerbakery", "Corner Bakery", 41);
		selectAd(standIns.app, 5, 4, "cornerbakery");
		IdleActivity idle = Robolectric.buildActivity(IdleActivity.class).setup().get();
		assertEquals("Follow @cornerbakery on Twitter", text(idle, R.id.textViewTwitterData));
		assertEquals(View.VISIBLE, idle.findViewById(R.id.viewTwitterConnect).getVisibility());

		// connectTwitter carries out the authorization, after which the follower count loads and
		// the connect view is hidden.
		AdActionSteps.connectTwitter(standIns, idle);
		View follow = idle.findViewById(R.id.imageButtonTwitterAction);
		StandIns.waitFor(() -> "41 followers".equals(text(idle, R.id.textViewTwitterFollowersCount)));
		assertTrue(follow.isEnabled());
		assertEquals(View.GONE, idle.findViewById(R.id.viewTwitterConnect).getVisibility());
		assertTrue(standIns.runServices().contains("UploadTwitterData"));
		// The token kept in preferences matches the one the server holds for ayla, which is what
		// the UploadTwitterData run is checked against.
		assertEquals(standIns.preferences().getString(standIns.string(R.string._SP_TWITT_TOKEN), null),
				standIns.server.twitterToken("ayla"));

		// Following raises the count to 42 and disables the button, so the account cannot be
		// followed a second time from this screen.
		follow.performClick();
		StandIns.waitFor(() -> "42 followers".equals(text(idle, R.id.textViewTwitterFollowersCount)));
		assertTrue(standIns.twitter.isFollowing("me", "cornerbakery"));
		assertFalse(follow.isEnabled());
		assertEquals(asList("5/1/1/4", "5/1/2/4"), actions(standIns.app));
		assertEquals(PAUSED, adState(standIns.app, 5));
	}

	@Test
	public void theTweetIsPostedOnceAndItsButtonStaysOff() throws Throwable {
		// connectedToTwitter makes the user already connected, so the tweet button works without
		// the connect step.
		AdActionSteps.connectedToTwitter(standIns);
		selectAd(standIns.app, 5, 5, "Fresh bread at the corner");
		IdleActivity idle = Robolectric.buildActivity(IdleActivity.class).setup().get();
		assertEquals("Tweet: Fresh bread at the corner", text(idle, R.id.textViewTwitterData));
		View tweet = idle.findViewById(R.id.imageButtonTwitterAction);

		tweet.performClick();
		// The upload service starts only after the tweet, so waiting for it means the tweet and
		// its action are done.
		StandIns.waitFor(() -> started("UploadUserActivityService"));
		assertEquals(asList("Fresh bread at the corner"), standIns.twitter.statuses("me"));
		assertFalse(tweet.isEnabled());
		assertEquals(asList("5/1/1/5", "5/1/2/5"), actions(standIns.app));
		assertEquals(PAUSED, adState(standIns.app, 5));
	}

	@Test
	public void installOpensTheStorePageOrElseTheWebPage() throws Throwable {
		selectAd(standIns.app, 5, 7, "com.example.bakery");
		IdleActivity idle = Robolectric.buildActivity(IdleActivity.class).setup().get();
		assertEquals(View.VISIBLE, idle.findViewById(R.id.viewInstallApp).getVisibility());

		idle.findViewById(R.id.buttonActionInstallApp).performClick();
		assertEquals("market://details?id=com.example.bakery", shadowOf(idle).getNextStartedActivity().getDataString());

		// no store app on the phone, only a browser
		String web = "https://play.google.com/store/apps/details?id=com.example.bakery";
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "com.example.browser";
		browser.activityInfo.name = "Browser";
		shadowOf(standIns.app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)),
				browser);
		// checkActivities(true) makes startActivity fail for intents that nothing resolves; only
		// the web URL has a handler, so the second click has to fall back to it.
		shadowOf(standIns.app).checkActivities(true);
		idle.findViewById(R.id.buttonActionInstallApp).performClick();
		assertEquals(web, shadowOf(idle).getNextStartedActivity().getDataString());
	}

	@Test
	public void anInstalledAppIsShownAsInstalled() throws Throwable {
		PackageInfo installed = new PackageInfo();
		installed.packageName = "com.example.bakery";
		// With the package registered as installed, the install button shows the installed text
		// and is disabled.
		shadowOf(standIns.app.getPackageManager()).installPackage(installed);
		selectAd(standIns.app, 5, 7, "com.example.bakery");
		IdleActivity idle = Robolectric.buildActivity(IdleActivity.class).setup().get();

		Button install = (Button) idle.findViewById(R.id.buttonActionInstallApp);
		assertEquals(standIns.string(R.string.button_installed_application), install.getText().toString());
		assertFalse(install.isEnabled());
	}

	/**
	 * The match is on "." + service at the end of the class name, so a service whose name merely
	 * ends with the same letters does not count.
	 */
	private boolean started(String service) {
		for (Intent intent : shadowOf(standIns.app).getAllStartedServices()) {
			if (intent.getComponent().getClassName().endsWith("." + service)) {
				return true;
			}
		}
		return false;
	}

	private static String text(IdleActivity idle, int id) {
		return ((TextView) idle.findViewById(id)).getText().toString();
	}
}
