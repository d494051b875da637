/*
 * Prepares the state the ad-action tests start from and reads back what the app recorded. selectAd
 * stores ads through DataSource and selects one in AppInstance. selectNewsItem fetches the
 * logged-in user's feed through NetworkOperations and selects one item. actions and adState read
 * stored actions and ad status. The remaining helpers play the user's part on the Twitter, browser
 * and player screens. Each database helper opens its own DataSource and closes it before
 * returning.
 */
package com.quabevel.activities;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brimetix.manadsclient.R;
import com.quabevel.StandIns;
import com.quabevel.constants.BusinessConstants;
import com.quabevel.db.DBException;
import com.quabevel.db.DataSource;
import com.quabevel.models.ActionInfoModel;
import com.quabevel.models.AdvertismentModel;
import com.quabevel.models.CoreModel;
import com.quabevel.models.LocalAdvertismentModel;
import com.quabevel.models.NewsFeedModel;
import com.quabevel.operations.AppInstance;
import com.quabevel.operations.NetworkOperations;
import com.quabevel.operations.TwitterOperations;
import com.quabevel.operations.Utility;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/** What the ad-action tests do: select an ad or news item as the app does, and the user's steps on other screens. */
final class AdActionSteps {

	/** The other active ad, prepared for the next call once the selected one is paused. */
	static final int OTHER_AD = 99;

	private AdActionSteps() {
	}

	/** Stores the ad and another active one, as ActiveAdsService does, and selects it as RingingService does. */
	static void selectAd(Context context, int id, int actionMethodType, String actionMethodData) throws DBException {
		// Both ads go into one saveAds call. The selected ad is then read back by id, so
		// AppInstance holds the stored copy.
		ArrayList<LocalAdvertismentModel> ads = new ArrayList<LocalAdvertismentModel>();
		ads.add(ad(id, actionMethodType, actionMethodData));
		ads.add(ad(OTHER_AD, 1, "127.0.0.1/other"));
		DataSource dataSource = DataSource.instanceDataSource(context);
		dataSource.saveAds(ads);
		AppInstance.getInstance().setSelectedAds(dataSource.getAdsById(id));
		dataSource.closeDataSource();
	}

	private static LocalAdvertismentModel ad(int id, int actionMethodType, String actionMethodData) {
		AdvertismentModel model = new AdvertismentModel();
		model.setId(id);
		model.setMethod(BusinessConstants.ADS_METHOD_ACTION);
		model.setStatus(BusinessConstants.STATUS_ACTIVE);
		model.setActionMethodType(actionMethodType);
		model.setActionMethodData(actionMethodData);
		// The campaign end date is today's value from Utility.getDateAsInt.
		model.setCampaignEndDate(Utility.getDateAsInt());
		model.setTitle("Ad " + id);
		LocalAdvertismentModel ad = new LocalAdvertismentModel();
		ad.setAdvertismentModel(model);
		return ad;
	}

	/** The logged-in user's news feed from the server, as NewsFeedFragment loads it; selects the item as its adapter does. */
	static NewsFeedModel selectNewsItem(StandIns standIns, int newsfeedId, int actionMethodType, String actionMethodData) {
		// The JSON is built by concatenation and actionMethodData goes in unescaped, so it must
		// not contain quotes or backslashes. For id 7 the image name becomes news-7.png.
		standIns.server.addNewsItem("{\"newsfeedId\": " + newsfeedId + ", \"status\": 1, \"priority\": 9, \"actionMethodType\": "
				+ actionMethodType + ", \"actionMethodData\": \"" + actionMethodData + "\", \"title\": \"News "
				+ newsfeedId + "\", \"largeImgName\": \"news-" + newsfeedId + ".png\"}");
		CoreModel coreModel = new CoreModel();
		// The token comes from the preferences, so logIn must run before this for the feed request
		// to carry an account.
		coreModel.setToken(standIns.preferences().getString(standIns.string(R.string._SP_TOKEN), null));
		// The item is matched by id. If the feed lacks it, an AssertionError ends the test instead
		// of a later null.
		for (NewsFeedModel item : new NetworkOperations(standIns.app).getNewsFeed(coreModel).getNewsFedList()) {
			if (item.getNewsfeedId() == newsfeedId) {
				AppInstance.getInstance().setSelectedNewsFeedModel(item);
				return item;
			}
		}
		throw new AssertionError("news item " + newsfeedId + " not in the feed");
	}

	/** The recorded impressions and actions, in order: "adsId/adsType/adsMethod/actionMethod". */
	static List<String> actions(Context context) throws DBException {
		DataSource dataSource = DataSource.instanceDataSource(context);
		List<String> actions = new ArrayList<String>();
		for (ActionInfoModel action : dataSource.getActionInfoModels().getActionInfoList()) {
			// Each entry joins the four fields with slashes: ad 12 with type 1, method 2 and
			// action 3 gives 12/1/2/3.
			actions.add(action.getAdsId() + "/" + action.getAdsType() + "/" + action.getAdsMethod() + "/"
					+ action.getActionMethod());
		}
		dataSource.closeDataSource();
		return actions;
	}

	/** The selected ad as stored now: its status and whether it is still active. */
	static String adState(Context context, int id) throws DBException {
		DataSource dataSource = DataSource.instanceDataSource(context);
		// Gives the stored status followed by active=true or active=false, depending on whether
		// getActiveAds contains the id.
		String state = dataSource.getAdsById(id).getAdvertismentModel().getStatus() + " active="
				+ dataSource.getActiveAds().contains(id);
		dataSource.closeDataSource();
		return state;
	}

	static int preparedForCall(StandIns standIns) {
		// Returns 0 when nothing has been prepared and the key is unset.
		return standIns.preferences().getInt(standIns.string(R.string._SP_ACTIVE_ADS_PREPARED_FOR_CALL), 0);
	}

	/** The connect button, Twitter's authorize page (the user allows the app) and its answer back to the screen. */
	static void connectTwitter(StandIns standIns, Activity screen) {
		screen.findViewById(R.id.buttonActivityUserTwitterConnect).performClick();
		ShadowActivity.IntentForResult[] auth = new ShadowActivity.IntentForResult[1];
		// The connect button opens the authorize screen for a result, so the intent is polled from
		// the for-result queue.
		StandIns.waitFor(() -> (auth[0] = shadowOf(screen).getNextStartedActivityForResult()) != null);
		TwitterAuthenticationActivity authScreen = Robolectric
				.buildActivity(TwitterAuthenticationActivity.class, auth[0].intent).setup().get();
		WebView page = (WebView) shadowOf(authScreen).getContentView();
		// The request token is read from the oauth_token parameter of the URL the WebView last
		// loaded. TwitterStandIn.authorize returns the callback URL.
		String callback = standIns.twitter.authorize(Uri.parse(shadowOf(page).getLastLoadedUrl())
				.getQueryParameter("oauth_token"));
		// Handing the callback to the WebViewClient stands for the page's redirect, which is how
		// the authorize screen gets the verifier and sets its result.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, callback);
		// The authorize screen's result code and intent are delivered back to the screen that
		// started it, under the original request intent.
		shadowOf(screen).receiveResult(auth[0].intent, shadowOf(authScreen).getResultCode(),
				shadowOf(authScreen).getResultIntent());
	}

	/** A stored Twitter connection, made with the app's TwitterOperations as the connect screens make it. */
	static void connectedToTwitter(StandIns standIns) throws Exception {
		TwitterOperations operations = new TwitterOperations();
		twitter4j.auth.RequestToken requestToken = operations.getRequestToken(standIns.app);
		// Authorizing directly skips the authorize screen: the callback goes straight to
		// getAccessToken, and saveAccessToken stores the token as the connect flow does.
		String callback = standIns.twitter.authorize(requestToken.getToken());
		operations.saveAccessToken(operations.getAccessToken(requestToken, callback, standIns.app), standIns.app);
	}

	/** The page loads in the browser screen's WebView; returns the URL it was asked to load. */
	static String loadPage(BrowserActivity browser) {
		WebView webView = (WebView) browser.findViewById(R.id.webViewActivityBrowser);
		String url = shadowOf(webView).getLastLoadedUrl();
		WebViewClient client = shadowOf(webView).getWebViewClient();
		// Fires the start and finish callbacks a real load would, then idles so the browser
		// screen's posted work runs.
		client.onPageStarted(webView, url, null);
		client.onPageFinished(webView, url);
		shadowOf(Looper.getMainLooper()).idle();
		return url;
	}

	/** The player once initialized: true when it shows the video cued; then the user presses play. */
	static boolean playCued(YoutubePlayerActivity player, String videoId) {
		// Idling first lets the player's initialization posted on the main looper finish before
		// the views are searched.
		shadowOf(Looper.getMainLooper()).idle();
		View playerView = player.findViewById(R.id.youtube_view);
		ArrayList<View> cued = new ArrayList<View>();
		playerView.findViewsWithText(cued, videoId, View.FIND_VIEWS_WITH_TEXT);
		ArrayList<View> play = new ArrayList<View>();
		playerView.findViewsWithText(play, "Play", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		// The check for the cued video is made before the click. get(0) throws if no view's
		// content description is Play.
		play.get(0).performClick();
		return !cued.isEmpty();
	}
}
