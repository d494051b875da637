/*
 * Stand-in for com.google.android.youtube.player.YouTubeInitializationResult (YouTube Android Player
 * API), which no registry serves. The stand-in player needs no YouTube service, so its
 * initialization always succeeds and onInitializationFailure is never called.
 */
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
	/**
	 * The library's enum also has failure values such as SERVICE_MISSING.
	 */
	SUCCESS
}
