/*
 * Checks the OAuth screen: it loads the URL passed in the _B_URL extra and lets ordinary pages
 * load in place. On the page that carries oauth_verifier it stops loading, finishes, and returns
 * that full URL with the _RESPONSE_FROM_TWITTER_AUTH_TO_USERINFO result code. The WebViewClient is
 * taken from the WebView's shadow and called directly, so the test decides which URL arrives.
 */
package com.quabevel.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brimetix.manadsclient.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * The authorisation screen hands back only the page that carries the OAuth verifier.
 */
@RunWith(RobolectricTestRunner.class)
public class TwitterAuthenticationActivityTest {

	@Test
	public void returnsTheCallbackUrlOnceTheVerifierArrives() {
		Context context = RuntimeEnvironment.getApplication();
		// Loopback address with a port nothing listens on; the test only compares these URLs.
		String authUrl = "http://127.0.0.1:9/oauth/authenticate?oauth_token=t1";
		Intent intent = new Intent(context, TwitterAuthenticationActivity.class)
				.putExtra(context.getString(R.string._B_URL), authUrl);
		TwitterAuthenticationActivity activity = Robolectric
				.buildActivity(TwitterAuthenticationActivity.class, intent).setup().get();
		WebView webView = (WebView) shadowOf(activity).getContentView();
		assertEquals(authUrl, shadowOf(webView).getLastLoadedUrl());
		WebViewClient client = shadowOf(webView).getWebViewClient();

		// false lets the WebView load the page itself; an authorize page without a verifier must
		// not end the screen.
		assertFalse(client.shouldOverrideUrlLoading(webView, "http://127.0.0.1:9/oauth/authorize?oauth_token=t1"));
		assertFalse(activity.isFinishing());

		String callback = "http://127.0.0.1:9/oauth/callback?oauth_token=t1&oauth_verifier=v1";
		// true means the client handled the URL itself, here by finishing with the callback as the
		// result.
		assertTrue(client.shouldOverrideUrlLoading(webView, callback));
		ShadowActivity shadow = shadowOf(activity);
		assertTrue(activity.isFinishing());
		// The result code is kept as a numeric string resource, so it is parsed before comparing.
		assertEquals(Integer.parseInt(context.getString(R.string._RESPONSE_FROM_TWITTER_AUTH_TO_USERINFO)),
				shadow.getResultCode());
		assertEquals(callback, shadow.getResultIntent().getStringExtra(context.getString(R.string._B_TWIT_CALLBACK_URL)));
	}

}
