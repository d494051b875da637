/*
 * Loads the authorisation page in a WebView built in code and returns through its client. Each
 * navigation is parsed with Uri, and the first one that carries an oauth_verifier query parameter
 * ends the activity with the full URL. Every other navigation loads normally.
 */
package com.quabevel.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brimetix.manadsclient.R;

/**
 * Shows Twitter's authorisation page (extra _B_URL). The request token is asked for without a
 * callback URL, so the callback is the one the Twitter app is set up with: it is recognised by
 * the oauth_verifier it carries, the parameter TwitterOperations.getAccessToken reads. That URL
 * goes back to the caller under _B_TWIT_CALLBACK_URL with result _RESPONSE_FROM_TWITTER_AUTH_TO_USERINFO.
 */
@SuppressLint("SetJavaScriptEnabled")
public class TwitterAuthenticationActivity extends Activity {

	private static final String PARAMETER_OAUTH_VERIFIER = "oauth_verifier";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		WebView webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new TwitterWebViewClient());
		setContentView(webView);

		Bundle bundle = getIntent().getExtras();
		webView.loadUrl(bundle.getString(getResources().getString(R.string._B_URL)));
	}

	private class TwitterWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Uri uri = Uri.parse(url);
			// The isHierarchical check comes first because getQueryParameter throws on opaque URIs
			// such as mailto: links. A URL whose query holds oauth_verifier=abc passes the check,
			// while the plain authorisation page does not.
			if (uri.isHierarchical() && uri.getQueryParameter(PARAMETER_OAUTH_VERIFIER) != null) {
				Intent intent = new Intent();
				intent.putExtra(getResources().getString(R.string._B_TWIT_CALLBACK_URL), url);
				setResult(Integer.parseInt(getResources().getString(
						R.string._RESPONSE_FROM_TWITTER_AUTH_TO_USERINFO)), intent);
				finish();
				// Returning true keeps the WebView from loading the callback URL itself once the
				// activity has finished.
				return true;
			}
			return false;
		}
	}

}
