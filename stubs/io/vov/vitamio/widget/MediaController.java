/*
 * Stand-in for Vitamio's MediaController (io.vov.vitamio.widget): a play/pause button that the
 * stand-in VideoView puts over itself. It is on screen only between show and hide (show hides it
 * again after the timeout, unless that is 0), and its word says what a click does: 暂停 while
 * the video plays, 播放 while it is paused, however it came to play or pause.
 * setOnClickPlay2PausedListener is this project's own addition: a click toggles playback and
 * tells the listener whether the video now plays.
 */
package io.vov.vitamio.widget;

import android.content.Context;
import android.view.View;
import android.widget.Button;

/**
 * A single button stands in for Vitamio's controller panel, which also has a seek bar and time
 * labels; here nothing seeks or shows time.
 */
public class MediaController extends Button {
	private VideoView player;
	private final Runnable hider = new Runnable() {
		public void run() {
			hide();
		}
	};
	private onClickPlay2PausedListener play2PausedListener;

	public MediaController(Context context) {
		super(context);
		setVisibility(GONE);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				doPauseResume();
			}
		});
	}

	void setMediaPlayer(VideoView player) {
		this.player = player;
	}

	public void doPauseResume() {
		if (player.isPlaying()) {
			player.pause();
		} else {
			player.start();
		}
		if (play2PausedListener != null) {
			play2PausedListener.onClickPlay2Paused(player.isPlaying());
		}
	}

	public void show(int timeout) {
		showWord();
		setVisibility(VISIBLE);
		removeCallbacks(hider);
		if (timeout != 0) {
			postDelayed(hider, timeout);
		}
	}

	public void hide() {
		removeCallbacks(hider);
		setVisibility(GONE);
	}

	/** The word says what a click does; the VideoView sets it again whenever it starts or stops. */
	void showWord() {
		setText(player.isPlaying() ? "暂停" : "播放");
	}

	public boolean isShowing() {
		return getVisibility() == VISIBLE;
	}

	public void setOnClickPlay2PausedListener(onClickPlay2PausedListener listener) {
		play2PausedListener = listener;
	}

	public interface onClickPlay2PausedListener {
		void onClickPlay2Paused(boolean isPlaying);
	}
}
