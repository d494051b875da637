/*
 * Stand-in for com.google.android.youtube.player.YouTubePlayerView (YouTube Android Player API), which
 * no registry serves. No video is played: the view shows the cued video id and a play control.
 * initialize hands over the player on the next turn of the main looper, as the real view does once
 * its service is bound. Pressing play runs the player-state listener through loading, loaded,
 * video started and video ended.
 */
package com.google.android.youtube.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

public class YouTubePlayerView extends FrameLayout implements YouTubePlayer.Provider {

	private final TextView videoIdView;
	private final ImageButton playButton;
	private final Player player = new Player();

	public YouTubePlayerView(Context context) {
		this(context, null);
	}

	public YouTubePlayerView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public YouTubePlayerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		LinearLayout column = new LinearLayout(context);
		column.setOrientation(LinearLayout.VERTICAL);
		column.setGravity(Gravity.CENTER);
		videoIdView = new TextView(context);
		playButton = new ImageButton(context);
		playButton.setImageResource(android.R.drawable.ic_media_play);
		playButton.setContentDescription("Play");
		playButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				player.play();
			}
		});
		column.addView(videoIdView);
		column.addView(playButton);
		addView(column, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	@Override
	public void initialize(String developerKey, final YouTubePlayer.OnInitializedListener listener) {
		// The key is ignored and failure is never reported; the library checks the key and the
		// installed YouTube app and can fail.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onInitializationSuccess(YouTubePlayerView.this, player, false);
			}
		});
	}

	private class Player implements YouTubePlayer {

		private String videoId;
		private PlayerStateChangeListener listener;

		// The stand-in player always fills its view: the full-screen settings change nothing.
		@Override
		public void setFullscreenControlFlags(int controlFlags) {
		}

		@Override
		public void setFullscreen(boolean fullscreen) {
		}

		@Override
		public void cueVideo(String videoId) {
			this.videoId = videoId;
			videoIdView.setText(videoId);
		}

		@Override
		public void setPlayerStateChangeListener(PlayerStateChangeListener listener) {
			this.listener = listener;
		}

		void play() {
			if (listener == null) {
				return;
			}
			if (videoId == null) {
				listener.onError(ErrorReason.EMPTY_PLAYLIST);
				return;
			}
			// The callbacks run back to back inside the click; the library calls them as the video
			// actually loads, plays and ends.
			listener.onLoading();
			listener.onLoaded(videoId);
			listener.onVideoStarted();
			listener.onVideoEnded();
		}
	}
}
