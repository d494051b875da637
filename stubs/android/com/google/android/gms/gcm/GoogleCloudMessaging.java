/*
 * Stand-in for com.google.android.gms.gcm.GoogleCloudMessaging (Google Play services, Google Cloud
 * Messaging), which no registry serves. Only the members the app calls. register makes a
 * registration id locally (no network); a push reaches the app as the broadcast GCM would send,
 * which a test sends itself.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

	private static GoogleCloudMessaging instance;

	private String registrationId;

	public static synchronized GoogleCloudMessaging getInstance(Context context) {
		if (instance == null) {
			instance = new GoogleCloudMessaging();
		}
		return instance;
	}

	/** The same id for every call, as GCM gives one id per app install. */
	public synchronized String register(String... senderIds) throws IOException {
		// senderIds are ignored and IOException never comes; the library's register contacts the
		// GCM service and throws it on failure.
		if (registrationId == null) {
			registrationId = UUID.randomUUID().toString();
		}
		return registrationId;
	}

	/** The type a GCM broadcast carries in "message_type"; an ordinary message has none ("gcm"). */
	public String getMessageType(Intent intent) {
		String type = intent.getStringExtra("message_type");
		return type != null ? type : "gcm";
	}
}
