/*
 * Robolectric tests of NewsFeedAction, the screen for a feed item chosen with
 * AdActionSteps.selectNewsItem. ayla is logged in before each test, and the selected item is
 * cleared afterwards. Opening the screen records an impression "id/2/1/0". Each action records
 * "id/2/2/method" and starts UploadUserActivityService. The tests cover read more, video, Twitter
 * connect and tweet, follow and the Facebook like. A last test lets a Twitter answer reach a
 * screen the system rebuilt.
 */
package com.quabevel.activities;

import static com.quabevel.activities.AdActionSteps.actions;
import static com.quabevel.activities.AdActionSteps.selectNewsItem;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.brimetix.manadsclient.R;
import com.facebook.widget.LikeResultActivity;
import com.facebook.widget.LikeView;
import com.quabevel.StandIns;
import com.quabevel.fragments.LoadingDialog;
import com.quabevel.operations.AppInstance;

import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * The news item screen's actions on the item selected in the feed ("id/adsType/adsMethod/actionMethod":
 * type 2 news, method 1 impression, 2 action); each action is recorded and its upload started.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsFeedActionTest {

	@Rule
	public StandIns standIns = new StandIns();

	@Before
	public void loggedIn() {
		standIns.logIn("ayla", "501234567");
	}

	@After
	public void noSelection() {
		AppInstance.getInstance().setSelectedNewsFeedModel(null);
	}

	@Test
	public void readMoreOpensTheItemPageWhichRecordsTheAction() throws Throwable {
		selectNewsItem(standIns, 7, 1, "{host}/page/news-7");
		NewsFeedAction news = Robolectric.buildActivity(NewsFeedAction.class).setup().get();
		assertEquals("News 7", text(news, R.id.textViewNewsFeedTitle));

		news.findViewById(R.id.buttonNewsFeedActivityActionMore).performClick();
		BrowserActivity browser = StandIns.next(news, BrowserActivity.class);
		assertEquals("http://127.0.0.1:8089/page/news-7", AdActionSteps.loadPage(browser));

		// Unlike the ads in IdleActivityTest, the news impression records action method 0, not the
		// item's method.
		assertEquals(asList("7/2/1/0", "7/2/2/1"), actions(standIns.app));
		assertTrue(standIns.runServices().contains("UploadUserActivityService"));
	}

	@Test
	public void theVideoOpensCuedAndStartingItRecordsTheView() throws Throwable {
		selectNewsItem(standIns, 8, 6, "video-8");
		NewsFeedAction news = Robolectric.buildActivity(NewsFeedAction.class).setup().get();

		// Method 6 opens the player straight away; cueing and starting it records "8/2/2/6".
		YoutubePlayerActivity player = StandIns.next(news, YoutubePlayerActivity.class);
		assertTrue(AdActionSteps.playCued(player, "video-8"));
		assertEquals(asList("8/2/1/0", "8/2/2/6"), actions(standIns.app));
		assertTrue(standIns.runServices().contains("UploadUserActivityService"));

		news.findViewById(R.id.buttonYoutubePlay).performClick();
		StandIns.next(news, YoutubePlayerActivity.class);
	}

	@Test
	public void connectTwitterThenTweetTheText() throws Throwable {
		selectNewsItem(standIns, 9, 5, "Our new garden is open");
		NewsFeedAction news = Robolectric.buildActivity(NewsFeedAction.class).setup().get();
		assertEquals("Tweet: Our new garden is open", text(news, R.id.textViewTwitterData));

		AdActionSteps.connectTwitter(standIns, news);
		View tweet = news.findViewById(R.id.imageButtonTwitterAction);
		// The tweet button becomes enabled only once the connection is complete.
		StandIns.waitFor(tweet::isEnabled);
		assertEquals(View.VISIBLE, news.findViewById(R.id.viewTwitterActions).getVisibility());
		assertTrue(standIns.runServices().contains("UploadTwitterData"));
		assertEquals(standIns.preferences().getString(standIns.string(R.string._SP_TWITT_TOKEN), null),
				standIns.server.twitterToken("ayla"));

		tweet.performClick();
		// Waits for the button to be off and the loading dialog to be gone, so the tweet has
		// finished before the checks.
		StandIns.waitFor(() -> !tweet.isEnabled() && loadingGone(news));
		assertEquals(asList("Our new garden is open"), standIns.twitter.statuses("me"));
		// The tweet must be recorded exactly once.
		assertEquals(1, Collections.frequency(actions(standIns.app), "9/2/2/5"));
		assertTrue(standIns.runServices().contains("UploadUserActivityService"));
	}

	@Test
	public void followTheAccount() throws Throwable {
		standIns.twitter.addUser("citypark", "City Park", 7);
		// The account with 7 followers exists and the user is already connected before the screen
		// opens, so the follow button is enabled once the count loads.
		AdActionSteps.connectedToTwitter(standIns);
		selectNewsItem(standIns, 10, 4, "citypark");
		NewsFeedAction news = Robolectric.buildActivity(NewsFeedAction.class).setup().get();
		View follow = news.findViewById(R.id.imageButtonTwitterAction);
		StandIns.waitFor(() -> "7 followers".equals(text(news, R.id.textViewTwitterFollowersCount)));
		assertTrue(follow.isEnabled());

		follow.performClick();
		StandIns.waitFor(() -> "8 followers".equals(text(news, R.id.textViewTwitterFollowersCount)));
		assertTrue(standIns.twitter.isFollowing("me", "citypark"));
		assertFalse(follow.isEnabled());
		assertEquals(1, Collections.frequency(actions(standIns.app), "10/2/2/4"));
	}

	@Test
	public void theLikeRecordsTheActionAndStartsTheUpload() throws Throwable {
		selectNewsItem(standIns, 11, 2, "citypark.page");
		NewsFeedAction news = Robolectric.buildActivity(NewsFeedAction.class).setup().get();
		LikeView like = (LikeView) news.findViewById(R.id.facebook_like);
		assertEquals(View.VISIBLE, like.getVisibility());

		like.performClick();
		// The like starts a dialog for result; LikeResultActivity is built from that intent, and
		// its result code and intent are fed back to the screen.
		ShadowActivity.IntentForResult dialog = shadowOf(news).getNextStartedActivityForResult();
		LikeResultActivity answer = Robolectric.buildActivity(LikeResultActivity.class, dialog.intent).setup().get();
		shadowOf(news).receiveResult(dialog.intent, shadowOf(answer).getResultCode(), shadowOf(answer).getResultIntent());

		assertEquals(asList("11/2/1/0", "11/2/2/2"), actions(standIns.app));
		assertTrue(standIns.runServices().contains("UploadUserActivityService"));
	}

	@Test
	public void twitterAnswerReachingARecreatedScreenLeavesItUnconnected() throws Throwable {
		selectNewsItem(standIns, 9, 5, "Our new garden is open");
		ActivityController<NewsFeedAction> controller = Robolectric.buildActivity(NewsFeedAction.class).setup();
		controller.get().findViewById(R.id.buttonActivityUserTwitterConnect).performClick();
		ShadowActivity.IntentForResult[] auth = new ShadowActivity.IntentForResult[1];
		// The assignment inside the lambda keeps the started auth request, whose code and URL are
		// used after the wait.
		StandIns.waitFor(() -> (auth[0] = shadowOf(controller.get()).getNextStartedActivityForResult()) != null);
		// The oauth_token from the auth URL is what standIns.twitter.authorize takes to produce
		// the callback URL.
		String token = Uri.parse(auth[0].intent.getStringExtra(standIns.string(R.string._B_URL)))
				.getQueryParameter("oauth_token");

		// the system recreates the screen while Twitter's page is open; the user allows the app
		NewsFeedAction news = controller.recreate().get();
		Intent answer = new Intent().putExtra(standIns.string(R.string._B_TWIT_CALLBACK_URL),
				standIns.twitter.authorize(token));
		// The answer goes to the new instance with the original request code and the result code
		// read from resources.
		shadowOf(news).callOnActivityResult(auth[0].requestCode,
				Integer.parseInt(standIns.string(R.string._RESPONSE_FROM_TWITTER_AUTH_TO_USERINFO)), answer);

		StandIns.waitFor(() -> loadingGone(news));
		// No token is saved and the connect view stays shown, so the rebuilt screen remains
		// unconnected.
		assertNull(standIns.preferences().getString(standIns.string(R.string._SP_TWITT_TOKEN), null));
		assertEquals(View.VISIBLE, news.findViewById(R.id.viewTwitterConnect).getVisibility());
	}

	/**
	 * Pending transactions are run first so a dismissed dialog is really gone. A null fragment
	 * list counts as no dialog. The check is true when no LoadingDialog remains.
	 */
	private static boolean loadingGone(NewsFeedAction news) {
		news.getSupportFragmentManager().executePendingTransactions();
		List<Fragment> fragments = news.getSupportFragmentManager().getFragments();
		return fragments == null || fragments.stream().noneMatch(fragment -> fragment instanceof LoadingDialog);
	}

	private static String text(NewsFeedAction news, int id) {
		return ((TextView) news.findViewById(id)).getText().toString();
	}
}
