/*
 * Wraps twitter4j for the Twitter OAuth sign-in flow and a few account actions. getRequestToken
 * starts the flow. The caller keeps that request token and later passes it, with the redirect URL
 * the user came back on, to getAccessToken, which pulls out the oauth_verifier and exchanges it
 * for an access token. saveAccessToken stores the token pair in the app's private
 * SharedPreferences and starts UploadTwitterData. follow, postTwitt and getAboutTwitterData each
 * reload that pair through loadAccessToken and build a fresh Twitter client for every call.
 */
package com.quabevel.operations;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.quabevel.models.ActionPredictionModel;
import com.quabevel.services.UploadTwitterData;
import com.brimetix.manadsclient.R;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

import twitter4j.Relationship;
import twitter4j.Status;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.User;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.ConfigurationBuilder;

public class TwitterOperations {

	/**
	 * Name of the redirect URL query parameter that carries the verifier Twitter issues once the
	 * user allows the app.
	 */
	private final String paramaterNameOauthVerifier = "oauth_verifier";

	/**
	 * Builds a new client on every call, so nothing is kept here; the caller must hold the
	 * returned request token until getAccessToken.
	 */
	public RequestToken getRequestToken(Context context)
			throws TwitterException {
		Twitter twitter = new TwitterFactory().getInstance();

		// The consumer key and secret both come from Utility.decrypt, keyed by the app signature;
		// the same pair is set up again in every method that talks to Twitter.
		twitter.setOAuthConsumer(Utility.decrypt(
				"",
				Utility.getAppSignature(context)), Utility.decrypt(
				"",
				Utility.getAppSignature(context)));
		return twitter.getOAuthRequestToken();
	}

	/**
	 * Returns null when the URL has no oauth_verifier or requestToken is null; a malformed URL
	 * throws URISyntaxException before any network call.
	 */
	public AccessToken getAccessToken(RequestToken requestToken,
			String redirectURLAfterAlowingApp, Context context)
			throws URISyntaxException, TwitterException {
		AccessToken returnObject = null;

		Twitter twitter = new TwitterFactory().getInstance();
		twitter.setOAuthConsumer(Utility.decrypt(
				"",
				Utility.getAppSignature(context)), Utility.decrypt(
				"",
				Utility.getAppSignature(context)));

		String oauthVerifier = null;

		List<NameValuePair> parameters = URLEncodedUtils.parse(new URI(
				redirectURLAfterAlowingApp), null);
		for (NameValuePair parameter : parameters) {
			if (paramaterNameOauthVerifier.equals(parameter.getName())) {
				oauthVerifier = parameter.getValue();
			}
		}
		if (oauthVerifier != null && requestToken != null) {
			returnObject = twitter.getOAuthAccessToken(requestToken,
					oauthVerifier);
		}

		return returnObject;
	}

	/**
	 * Does nothing for a null token; a null token or secret is skipped, so any value stored
	 * earlier under that key stays.
	 */
	public void saveAccessToken(AccessToken accessToken, Context context) {
		if (accessToken != null) {
			SharedPreferences sharedPreferences =
					context.getSharedPreferences(
							context.getResources().getString(R.string._SP_QUABEVEL),
							Activity.MODE_PRIVATE);

			SharedPreferences.Editor spEditor = sharedPreferences.edit();
			if (accessToken.getToken() != null) {
				spEditor.putString(context.getResources().getString(R.string._SP_TWITT_TOKEN), accessToken.getToken());
			}

			if (accessToken.getTokenSecret() != null) {
				spEditor.putString(
						context.getResources().getString(R.string._SP_TWITT_TOKEN_SECRET),
						accessToken.getTokenSecret());
			}

			// commit writes synchronously, so both values are stored before the upload service is
			// started.
			spEditor.commit();

			// start service : upload twitter settings
			context.startService(new Intent(context, UploadTwitterData.class));
		}
	}

	/**
	 * Returns null unless both token and secret are stored, so a half-saved pair counts as not
	 * signed in.
	 */
	public AccessToken loadAccessToken(Context context) {
		AccessToken returnObject = null;

		SharedPreferences sharedPreferences =
				context.getSharedPreferences(
						context.getResources().getString(R.string._SP_QUABEVEL),
						Activity.MODE_PRIVATE);

		// twitt client settings
		String token = sharedPreferences.getString(
				context.getResources().getString(R.string._SP_TWITT_TOKEN),
				null);

		String tsecret = sharedPreferences.getString(
				context.getResources().getString(R.string._SP_TWITT_TOKEN_SECRET),
				null);

		if (token != null && tsecret != null) {
			returnObject = new AccessToken(token, tsecret);
		}

		return returnObject;
	}

	/**
	 * Returns false when no token is stored, when createFriendship throws, or when the returned
	 * user has no name; userToFollow is passed as a screen name.
	 */
	public boolean follow(Context context, String userToFollow) {
		boolean isSuccesfull = false;

		// get token & token secret
		AccessToken accessToken = this.loadAccessToken(context);
		if (accessToken == null) {
			return isSuccesfull;
		}

		// create  configuration
		ConfigurationBuilder cb = new ConfigurationBuilder();

		// Combines the app's consumer credentials with the user's stored access token, so calls
		// act on behalf of the signed-in user.
		cb.setDebugEnabled(true)
		.setOAuthConsumerKey(Utility.decrypt(
				"",
				Utility.getAppSignature(context)))
				.setOAuthConsumerSecret(Utility.decrypt(
						"",
						Utility.getAppSignature(context)))
						.setOAuthAccessToken(accessToken.getToken())
						.setOAuthAccessTokenSecret(accessToken.getTokenSecret());

		TwitterFactory tf = new TwitterFactory(cb.build());
		Twitter twitter = tf.getInstance();

		try {
			User response = twitter.createFriendship(userToFollow);

			if (response != null && response.getName() != null) {
				isSuccesfull = true;
			}
		} catch (TwitterException e) {
		}

		return isSuccesfull;
	}

	/**
	 * Same flow as follow; a post counts as successful only if the returned status carries a
	 * creation date.
	 */
	public boolean postTwitt(Context context, String twittText) {
		boolean isSuccesfull = false;

		// get token & token secret
		AccessToken accessToken = this.loadAccessToken(context);
		if (accessToken == null) {
			return isSuccesfull;
		}

		// create  configuration
		ConfigurationBuilder cb = new ConfigurationBuilder();

		cb.setDebugEnabled(true)
		.setOAuthConsumerKey(Utility.decrypt(
				"",
				Utility.getAppSignature(context)))
				.setOAuthConsumerSecret(Utility.decrypt(
						"",
						Utility.getAppSignature(context)))
						.setOAuthAccessToken(accessToken.getToken())
						.setOAuthAccessTokenSecret(accessToken.getTokenSecret());

		TwitterFactory tf = new TwitterFactory(cb.build());
		Twitter twitter = tf.getInstance();
		try {
			Status response = twitter.updateStatus(twittText);
			if (response != null && response.getCreatedAt() != null) {
				isSuccesfull = true;
			}
		} catch (TwitterException e) {
		}
		return isSuccesfull;
	}

	/**
	 * Always returns a model; when no token is stored or a call fails, fields not yet set keep
	 * their ActionPredictionModel defaults.
	 */
	public ActionPredictionModel getAboutTwitterData(String userName, Context context) {
		ActionPredictionModel returnObject = new ActionPredictionModel();

		AccessToken accessToken = this.loadAccessToken(context);
		// Not signed in to Twitter: reported as not signed.
		if (accessToken == null) {
			return returnObject;
		}

		// create  configuration
		ConfigurationBuilder cb = new ConfigurationBuilder();

		cb.setDebugEnabled(true)
		.setOAuthConsumerKey(Utility.decrypt(
				"",
				Utility.getAppSignature(context)))
				.setOAuthConsumerSecret(Utility.decrypt(
						"",
						Utility.getAppSignature(context)))
						.setOAuthAccessToken(accessToken.getToken())
						.setOAuthAccessTokenSecret(accessToken.getTokenSecret());

		TwitterFactory tf = new TwitterFactory(cb.build());
		Twitter twitter = tf.getInstance();
		// A TwitterException at any step keeps what was set before it; for example, if
		// showFriendship fails, signed and the follower count stay set but followed keeps its
		// default.
		try {
			User logedUser = twitter.verifyCredentials();

			if (logedUser != null) {
				returnObject.setSigned(true);
				User user = twitter.showUser(userName);

				if (user != null) {
					// The target's follower count is what gets stored through setFollowingCount.
					returnObject.setFollowingCount(user.getFollowersCount());

					Relationship relationship = twitter.showFriendship(logedUser.getId(), user.getId());

					if (relationship != null) {
						// True when the signed-in user (source) follows userName (target).
						returnObject.setFollowed(relationship.isSourceFollowingTarget());
					}
				}
			}
		} catch (TwitterException e) {
		}
		return returnObject;
	}

}
