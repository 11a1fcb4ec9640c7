/*
 * Stand-in for Vitamio's VideoView (io.vov.vitamio.widget), a native player no registry serves.
 * It decodes nothing: it keeps the path, the playing state and a position that runs with the
 * clock while playing, and tells the prepared and player-state listeners when those things
 * change. It reads no media, so a video's duration is unknown to it (0) and it never completes.
 * setPlayerStateListener is this project's own addition to the player.
 */
package io.vov.vitamio.widget;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import io.vov.vitamio.MediaPlayer;

public class VideoView extends View {
	public static final int VIDEO_LAYOUT_SCALE = 1;
	public static final int VIDEO_LAYOUT_STRETCH = 2;

	private final MediaPlayer mediaPlayer = new MediaPlayer();
	private final Handler handler = new Handler();
	private String path;
	private boolean playing = false;
	private long position = 0;
	private long startedAt = 0;
	private MediaController mediaController;
	private MediaPlayer.OnPreparedListener onPreparedListener;
	private OnPlayerStateListener playerStateListener;

	public VideoView(Context context) {
		super(context);
	}

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Opens the path; the stand-in is prepared as soon as it has one. */
	public void setVideoPath(String path) {
		this.path = path;
		position = 0;
		setPlaying(false);
		handler.post(new Runnable() {
			public void run() {
				if (onPreparedListener != null) {
					onPreparedListener.onPrepared(mediaPlayer);
				}
			}
		});
	}

	public String getVideoPath() {
		return path;
	}

	public void setMediaController(MediaController controller) {
		mediaController = controller;
		controller.setMediaPlayer(this);
	}

	public void start() {
		if (path != null && !playing) {
			startedAt = SystemClock.uptimeMillis();
			setPlaying(true);
		}
	}

	public void pause() {
		if (playing) {
			position = getCurrentPosition();
			setPlaying(false);
		}
	}

	public boolean isPlaying() {
		return playing;
	}

	public void seekTo(long msec) {
		boolean wasPlaying = playing;
		pause();
		position = msec;
		if (wasPlaying) {
			start();
		}
	}

	public long getCurrentPosition() {
		return playing ? position + SystemClock.uptimeMillis() - startedAt : position;
	}

	public long getDuration() {
		return 0;
	}

	/** The stand-in draws no picture, so no layout changes what it shows. */
	public void setVideoLayout(int layout, float aspectRatio) {
	}

	private void setPlaying(boolean playing) {
		if (this.playing != playing) {
			this.playing = playing;
			if (playerStateListener != null) {
				playerStateListener.playerState(playing);
			}
		}
	}

	public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
		onPreparedListener = l;
	}

	/** Completion, buffering, error and info events come from a decoder, which the stand-in lacks. */
	public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
	}

	public void setOnInfoListener(MediaPlayer.OnInfoListener l) {
	}

	public void setOnErrorListener(MediaPlayer.OnErrorListener l) {
	}

	public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener l) {
	}

	public void setPlayerStateListener(OnPlayerStateListener l) {
		playerStateListener = l;
	}

	public interface OnPlayerStateListener {
		void playerState(boolean isPaying);
	}
}
