/*
 * Stand-in for Vitamio's MediaController (io.vov.vitamio.widget): a play/pause control for the
 * stand-in VideoView. setOnClickPlay2PausedListener is this project's own addition: a click on
 * the control toggles playback and tells the listener whether the video now plays.
 */
package io.vov.vitamio.widget;

import android.content.Context;
import android.view.View;
import android.widget.Button;

public class MediaController extends Button {
	private VideoView player;
	private boolean showing = false;
	private onClickPlay2PausedListener play2PausedListener;

	public MediaController(Context context) {
		super(context);
		setText("播放/暂停");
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
		showing = true;
	}

	public void hide() {
		showing = false;
	}

	public boolean isShowing() {
		return showing;
	}

	public void setOnClickPlay2PausedListener(onClickPlay2PausedListener listener) {
		play2PausedListener = listener;
	}

	public interface onClickPlay2PausedListener {
		void onClickPlay2Paused(boolean isPlaying);
	}
}
