/*
 * Stand-in for com.google.android.youtube.player.YouTubePlayer (YouTube Android Player API), which no
 * registry serves. Only the members the app calls; YouTubePlayerView gives the player.
 */
package com.google.android.youtube.player;

public interface YouTubePlayer {

	void setFullscreenControlFlags(int controlFlags);

	void setFullscreen(boolean fullscreen);

	/** Loads the video without playing it; the view shows its id and a play control. */
	void cueVideo(String videoId);

	void setPlayerStateChangeListener(PlayerStateChangeListener listener);

	interface Provider {
		void initialize(String developerKey, OnInitializedListener listener);
	}

	interface OnInitializedListener {
		void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

		void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
	}

	interface PlayerStateChangeListener {
		void onLoading();

		void onLoaded(String videoId);

		void onAdStarted();

		void onVideoStarted();

		void onVideoEnded();

		void onError(ErrorReason reason);
	}

	/**
	 * The library's ErrorReason has many more values; this stub raises only this one.
	 */
	enum ErrorReason {
		/** Play was pressed with no video cued. */
		EMPTY_PLAYLIST
	}
}
