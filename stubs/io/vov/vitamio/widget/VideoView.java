/*
 * Stand-in for Vitamio's VideoView (io.vov.vitamio.widget), a native player no registry serves.
 * It decodes nothing: it keeps the path, the playing state and a position that runs with the
 * clock while playing, and tells the prepared and player-state listeners when those things
 * change; its controller's word follows each change. Once prepared it tells the info listener
 * that it buffers and then that its buffer is full, as a player does before it can play, so the
 * player's own onInfo starts the video. It reads no media, so a video's duration is unknown to
 * it (-1) and it never completes. It puts its MediaController over itself, at the bottom of its
 * parent, and a tap on the video shows the controller or hides it. setPlayerStateListener is
 * this project's own addition.
 */
package io.vov.vitamio.widget;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import io.vov.vitamio.MediaPlayer;

/**
 * A plain View rather than a SurfaceView like Vitamio's, so no frame is ever drawn on it.
 */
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
	private MediaPlayer.OnInfoListener onInfoListener;
	private OnPlayerStateListener playerStateListener;

	public VideoView(Context context) {
		super(context);
	}

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Opens the path; the stand-in is prepared as soon as it has one, and its buffer fills at once. */
	public void setVideoPath(String path) {
		this.path = path;
		position = 0;
		setPlaying(false);
		handler.post(new Runnable() {
			public void run() {
				if (onPreparedListener != null) {
					onPreparedListener.onPrepared(mediaPlayer);
				}
				if (onInfoListener != null) {
					onInfoListener.onInfo(mediaPlayer, MediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
					onInfoListener.onInfo(mediaPlayer, MediaPlayer.MEDIA_INFO_BUFFERING_END, 0);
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
		if (controller.getParent() == null) {
			((ViewGroup) getParent()).addView(controller, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
		}
	}

	/** A tap on the video shows the controller for 3 s, or hides it while it shows. */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN && mediaController != null) {
			if (mediaController.isShowing()) {
				mediaController.hide();
			} else {
				mediaController.show(3000);
			}
		}
		return true;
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
		// Playing from position 5000 with startedAt 2000 ms of uptime ago, this gives 7000. With
		// no duration it grows past any real length, where Vitamio's player stops at the end.
		return playing ? position + SystemClock.uptimeMillis() - startedAt : position;
	}

	/** The length is unknown without decoding: -1, as a player answers before it knows it. */
	public long getDuration() {
		return -1;
	}

	/** The stand-in draws no picture, so no layout changes what it shows. */
	public void setVideoLayout(int layout, float aspectRatio) {
	}

	private void setPlaying(boolean playing) {
		if (this.playing != playing) {
			this.playing = playing;
			if (mediaController != null) {
				mediaController.showWord();
			}
			if (playerStateListener != null) {
				playerStateListener.playerState(playing);
			}
		}
	}

	public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
		onPreparedListener = l;
	}

	public void setOnInfoListener(MediaPlayer.OnInfoListener l) {
		onInfoListener = l;
	}

	/** Completion, buffering progress and error events come from a decoder, which the stand-in lacks. */
	public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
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
