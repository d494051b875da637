/*
 * Stand-in for com.facebook.Settings (Facebook SDK 3 for Android), which no registry serves in a
 * form this app can use. Only the member the app calls. The stand-in SDK (LikeView) talks to no
 * server and reads no settings, so there is nothing to initialize.
 */
package com.facebook;

import android.content.Context;

public final class Settings {

	public static void sdkInitialize(Context context) {
	}
}
