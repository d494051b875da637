/*
 * Bean for a Twitter token pair; UserModel carries one in twitterModel, which uploadTwitterData
 * sends to the server inside the profile.
 */
package com.quabevel.models;

/**
 * The user's Twitter access token and its secret.
 */
public class TwitterModel {

	private String token;
	private String tokenSecret;

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getTokenSecret() {
		return tokenSecret;
	}

	public void setTokenSecret(String tokenSecret) {
		this.tokenSecret = tokenSecret;
	}

}
