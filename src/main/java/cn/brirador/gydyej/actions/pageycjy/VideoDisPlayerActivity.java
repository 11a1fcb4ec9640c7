/*
 * Plays a remote video while it downloads: the activity downloads the intent's URL into a file on
 * external storage and points the Vitamio VideoView at that partial file once more than 1 MiB has
 * arrived or the download ends. When the ISJS extra is set, a learning-time record is requested on
 * a background thread before downloading, and the handler's message codes then start the download,
 * close the page or offer a retry. A TimerHelper counts viewing time; player-state and buffering
 * callbacks start and pause it, and the back key submits the elapsed time before finishing. A
 * polling thread keeps the last played position, so playback that runs past the downloaded data
 * can seek back there and wait.
 */
package cn.brirador.gydyej.actions.pageycjy;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import cn.brirador.gydyej.actions.R;
import cn.brirador.gydyej.actions.ShowVideoModelActivity;
import cn.brirador.gydyej.utils.GydyejWebServiceHelpor;
import cn.brirador.gydyej.utils.ShowFileNetDownLoadHelper;
import cn.brirador.gydyej.utils.ShowFlagHelper;
import cn.brirador.gydyej.utils.StringUtils;
import cn.brirador.gydyej.utils.TimerHelper;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.Vitamio;
import io.vov.vitamio.widget.MediaController;
import io.vov.vitamio.widget.VideoView;

import java.io.File;

@SuppressWarnings("deprecation")
public class VideoDisPlayerActivity extends ShowVideoModelActivity implements MediaPlayer.OnInfoListener, MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, VideoView.OnPlayerStateListener,
		MediaPlayer.OnErrorListener {

	/**
	 * Source address from the "URL" extra; its last path segment names the local file in savaPath.
	 */
	private String url;
	private String newId;
	private String partId;
	/**
	 * When true, addLearnTime sends fixed ids "-1" and "33" instead of newId and partId.
	 */
	private boolean isZb = false;
	/**
	 * When true, viewing time is tracked and submitted on exit; handler case 2 turns it off.
	 */
	private boolean isJs = false;
	private Context context = this;
	private String ltId;
	private MediaController mediaController;
	/**
	 * Duration read in onPrepared; the polling thread stores only positions below it.
	 */
	private long maxPosition;
	private String savaPath;
	/**
	 * Set when startPlay first runs, so both download callbacks start playback at most once.
	 */
	private boolean isRunning = false;
	/**
	 * Cleared by onNoMoreSpace; chooses which message is shown when playback completes.
	 */
	private boolean isDownLoadAllComplay = true;
	/**
	 * False while data is still expected; completion before maxPosition then means the player ran
	 * out of downloaded bytes rather than reaching the real end.
	 */
	private boolean isDownLoadOK = false;
	private boolean isBackground = false;// 页面是否在后台
	private ProgressDialog dialog;
	private ShowFileNetDownLoadHelper netHelper;
	/**
	 * fristTimes and disCount throttle retries: errors less than 10 s apart raise disCount, and
	 * any download progress resets it to 0.
	 */
	private long fristTimes = 0;
	private int disCount = 0;
	private ShowFileNetDownLoadHelper.OnDownLoadLisenter lisenter = new ShowFileNetDownLoadHelper.OnDownLoadLisenter() {

		public void onDownLoading(int curren, int size) {
			disCount = 0;
			// Playback starts once more than 1 MiB (1048576 bytes) has arrived, or at onDownEnd for
			// a smaller file; the player reads the partly downloaded file at savaPath while the
			// download continues.
			if (curren > (1024 * 1024)) {
				if (!isRunning) {
					dialog.dismiss();
					isRunning = true;
					startPlay();
				} else {
					mVideoView.isPlaying();
				}
			}
		}

		public void onNoMoreSpace() {
			isDownLoadAllComplay = false;
		}

		public void onDownEnd() {
			isDownLoadOK = true;
			// 不足1M的文件下载完成时也开始播放
			if (!isRunning) {
				dialog.dismiss();
				isRunning = true;
				startPlay();
			}
		}

		// A position below 1 means nothing was saved, so no retry is tried and a closing dialog
		// that receives the handler is shown instead.
		public void onDownLoadErro(int currentPostion) {
			if (currentPostion < 1) {
				if (!isRunning) {
					dialog.dismiss();
					ShowFlagHelper.doColsedDialog(context, "提示", "下载失败,请稍后重试！",
							handler);
				} else {
					ShowFlagHelper
							.doColsedDialog(context, "提示", "下载中断,请稍后重试！",
									handler);
				}
			} else {
				long currentTimes = System.currentTimeMillis();
				// Example: errors 2 s apart count 1, 2, ... 10; the next quick error gives up. An
				// error more than 10 s after the last one retries without counting.
				if (currentTimes - fristTimes < 10000) {
					if (disCount >= 10) {
						// Giving up is marked as a finished download, so a later completion shows
						// the end message instead of waiting for data.
						isDownLoadOK = true;
						ShowFlagHelper.shortToast(context, "网络连接失败，下载数据中断！");
					} else {
						disCount++;
						fristTimes = currentTimes;
						netHelper.doStartDownLoad();
					}
				} else {
					fristTimes = currentTimes;
					netHelper.doStartDownLoad();
				}
			}

		}
	};
	/**
	 * Runs on the UI thread for messages from the web-service helper calls, which receive this
	 * handler; 1 and -200 finish the page, -1 offers a resubmit, 2 and 3 start the download, -3
	 * shows the given text.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				dialog.dismiss();
				finish();
				break;
			case -1:
				dialog.dismiss();
				rtjDialog();
				break;
			case 2:
				isJs = false;
				// Keeps the timer's tracking flag in step after tracking is turned off.
				helper.setJs(isJs);
				Toast.makeText(context, (String) msg.obj, Toast.LENGTH_SHORT)
						.show();
				isDownLoadOK = false;
				netHelper.startDownLoad();
				break;
			case 3:
				ltId = (String) msg.obj;
				// Without a record id there is nothing to update on exit, so the download is not
				// started.
				if (StringUtils.empty(ltId)) {
					dialog.dismiss();
					ShowFlagHelper.doColsedDialog(context, "提示", "版本过低,请更新后再试!",
							handler);
				} else {
					isDownLoadOK = false;
					netHelper.startDownLoad();
				}
				break;
			case -3:
				dialog.dismiss();
				ShowFlagHelper.doColsedDialog(context, "提示", (String) msg.obj,
						handler);
				break;
			case -200:
				finish();
				break;
			}
		}

	};
	private String pmId;
	private String orgId;
	/**
	 * Volatile because the polling thread writes it and UI callbacks read it.
	 */
	private volatile long currentPosition;
	private View showLoadView;
	private TextView downloadRateView, loadRateView;
	private View showPausedView;
	private TimerHelper helper; // 辅助类
	private VideoView mVideoView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置长亮
		this.getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		Vitamio.isInitialized(getApplicationContext());
		setContentView(R.layout.gy_videoplayer_layout);
		url = getIntent().getStringExtra("URL");
		newId = getIntent().getStringExtra("NEWID");
		partId = getIntent().getStringExtra("PARTID");
		isZb = getIntent().getBooleanExtra("ISZB", false);
		isJs = getIntent().getBooleanExtra("ISJS", false);
		// Example: URL ".../media/lesson1.mp4" gives "<external
		// storage>/gydyej/download/lesson1.mp4"; a URL without '/' is used whole, since
		// lastIndexOf returns -1.
		savaPath = Environment.getExternalStorageDirectory() + "/gydyej/download/"
				+ url.substring(url.lastIndexOf("/") + 1);
		initUI();
		addEvent();

	}

	private void initUI() {
		netHelper = new ShowFileNetDownLoadHelper(url, savaPath);
		netHelper.setDownLoadLisenter(lisenter);
		pmId = shared.getString(ShowFlagHelper.LOGIN_PM_ID, "");
		orgId = shared.getString(ShowFlagHelper.LOGIN_ORG_ID, "");
		helper = new TimerHelper(isJs);
		mVideoView = (VideoView) findViewById(R.id.buffer);
		showLoadView = findViewById(R.id.showLoadView);
		showPausedView = findViewById(R.id.showPausedView);
		downloadRateView = (TextView) findViewById(R.id.download_rate);
		loadRateView = (TextView) findViewById(R.id.load_rate);
		dialog = new ProgressDialog(context);
		dialog.setMessage("正在缓存,请稍等...");
		dialog.setCancelable(false);
		// Not cancelable; it stays until playback starts or an error dialog replaces it.
		dialog.show();
		mediaController = new MediaController(context);
		mediaController
				.setOnClickPlay2PausedListener(new MediaController.onClickPlay2PausedListener() {

					public void onClickPlay2Paused(boolean isPlaying) {
						if (!isPlaying) {
							// The pause overlay stays hidden while the loading overlay is shown.
							if (showLoadView.getVisibility() == View.VISIBLE) {
								showPausedView.setVisibility(View.GONE);
							} else {
								showPausedView.setVisibility(View.VISIBLE);
							}
							if (mediaController != null
									&& !mediaController.isShowing()) {
								// The very long timeout keeps the controls up for as long as
								// playback stays paused.
								mediaController.show(10000000);
							}
						} else {
							showPausedView.setVisibility(View.GONE);
							if (mediaController != null
									&& mediaController.isShowing()) {
								mediaController.hide();
							}
						}

					}
				});
		// With tracking on, the download waits for handler case 2 or 3.
		if (isJs) {
			addLearnTime();
		} else {
			isDownLoadOK = false;
			netHelper.startDownLoad();
		}
	}

	private void addEvent() {
		helper.setAffirmLisener(new TimerHelper.OnAffirmLisener() {

			public void onAffirm() {
				affimDialog();
			}
		});
		mVideoView.setOnInfoListener(this);
		mVideoView.setOnErrorListener(this);
		mVideoView.setOnBufferingUpdateListener(this);
		mVideoView.setOnCompletionListener(this);
		mVideoView.setPlayerStateListener(this);
		mVideoView
				.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

					public void onPrepared(MediaPlayer mediaPlayer) {
						// The duration is needed before the polling thread starts, since the
						// thread compares positions against maxPosition.
						mediaPlayer.setPlaybackSpeed(1.0f);
						maxPosition = mVideoView.getDuration();
						doStartObvers();
						mediaController.show(30000);

					}
				});
		mVideoView
				.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

					public void onCompletion(MediaPlayer mp) {
						// 先执行本页的完成回调，暂停学时计时
						VideoDisPlayerActivity.this.onCompletion(mp);
						// Example: with maxPosition 600000 and currentPosition 125000 while
						// downloading, a paused download is restarted and playback returns to
						// 125000 and waits there.
						if (!isDownLoadOK && maxPosition > currentPosition) {
							if (netHelper.isPaused()) {
								disCount = 0;
								netHelper.doStartDownLoad();
							}
							mVideoView.seekTo(currentPosition);
							mVideoView.pause();
						} else {
							if (!isDownLoadAllComplay) {
								ShowFlagHelper.doColsedDialog(context, "提示",
										"手机剩余空间不足！", null);
							} else {
								ShowFlagHelper.doColsedDialog(context, "提示",
										"已经播放完毕！", null);
							}

						}
						mediaController.show(30000);

					}
				});

		showPausedView.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Clicking the pause overlay resumes playback only if it is not already running.
				if (!mVideoView.isPlaying()) {
					showPausedView.setVisibility(View.GONE);
					mVideoView.start();
				}
			}
		});
	}

	/**
	 * Loads the partial local file; further data is read from it while the download continues.
	 */
	private void startPlay() {
		mVideoView.setVideoPath(savaPath);
		mVideoView.setMediaController(mediaController);
		mVideoView.requestFocus();
	}

	/**
	 * Called when the timer signals; playback stays paused until the user confirms, which also
	 * sets the timer's affirm flag.
	 */
	private void affimDialog() {
		if (mVideoView.isPlaying()) {
			mVideoView.pause();
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("提示");
		builder.setCancelable(false);
		builder.setMessage("提交学时成功");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				helper.setAffirm(true);
				dialog.dismiss();
				if (!mVideoView.isPlaying()) {
					mVideoView.start();
				}
			}
		});
		builder.show();
	}

	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		switch (what) {
		// Buffering pauses playback and the timer and shows the loading overlay with its rate
		// texts cleared.
		case MediaPlayer.MEDIA_INFO_BUFFERING_START:
			if (mVideoView.isPlaying()) {
				mVideoView.pause();
				downloadRateView.setText("");
				loadRateView.setText("");
				showLoadView.setVisibility(View.VISIBLE);
			}
			helper.pause();
			break;
		case MediaPlayer.MEDIA_INFO_BUFFERING_END:
			// 用户已暂停或页面在后台时，缓冲结束不自动播放
			if (!isBackground && showPausedView.getVisibility() != View.VISIBLE) {
				mVideoView.start();
				helper.start();
			}
			showLoadView.setVisibility(View.GONE);
			break;
		case MediaPlayer.MEDIA_INFO_DOWNLOAD_RATE_CHANGED:
			// For this info code extra carries the download rate, shown with a "kb/s" suffix.
			downloadRateView.setText(extra + "kb/s" + "  ");
			break;
		}
		return true;
	}

	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		loadRateView.setText(percent + "%");

	}

	public void onCompletion(MediaPlayer mp) {
		helper.pause();

	}

	/**
	 * The timer runs only while the view really plays and is not at its final position, so time
	 * stops counting at the end.
	 */
	public void playerState(boolean isPaying) {
		if (isPaying) {
			if (mVideoView.isPlaying()) {
				if (mVideoView.getCurrentPosition() != mVideoView.getDuration()) {
					helper.start();
				}
				showLoadView.setVisibility(View.GONE);
			}
		} else {
			helper.pause();
		}
	}

	public boolean onError(MediaPlayer mp, int what, int extra) {

		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		isBackground = false;
		// On return the player stays paused at the last polled position; the user resumes it.
		if (isRunning) {
			if (mVideoView != null && !mVideoView.isPlaying()) {
				mVideoView.seekTo(currentPosition);
				mVideoView.pause();
			}
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		isBackground = true;
		if (mVideoView.isPlaying()) {
			mVideoView.pause();
		}
		helper.pause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (netHelper != null) {
			// Stops downloading in the background; the completion handler restarts it when
			// isPaused reports true.
			netHelper.pause();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Ends the polling loop; the downloaded file is then deleted, so nothing stays cached
		// after the page closes.
		isStartThread = false;
		helper.stop();
		File file = new File(savaPath);
		if (file.exists()) {
			file.delete();
		}
	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Landscape stretches the video to fill the screen; other orientations use the scale
		// layout.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			mVideoView.setVideoLayout(VideoView.VIDEO_LAYOUT_STRETCH, 0);
		} else {
			mVideoView.setVideoLayout(VideoView.VIDEO_LAYOUT_SCALE, 0);
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed so that leaving always goes through the exit dialog.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			tjDialog();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void tjDialog() {
		if (mVideoView.isPlaying()) {
			mVideoView.pause();
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// With tracking on, confirming shows a new progress dialog in the dialog field, which the
		// handler later dismisses, and submits the time.
		if (isJs) {
			builder.setTitle("提示");
			builder.setMessage("正在播放,确定要退出?");
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface mDialog, int which) {
					mDialog.cancel();
					dialog = new ProgressDialog(context);
					dialog.setCancelable(false);
					dialog.setMessage("正在提交学习记录...");
					dialog.show();
					loadtj();
				}
			});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface mDialog, int which) {
					mDialog.cancel();
				}
			});
			builder.show();
		} else {
			builder.setTitle("提示");
			builder.setMessage("正在播放,确定退出?");
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					finish();
				}

			});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					if (!mVideoView.isPlaying()) {
						mVideoView.start();
					}
				}
			});
			builder.show();
		}
	}

	/**
	 * Shown for handler case -1; the user can resubmit or leave without saving the time.
	 */
	private void rtjDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("提示");
		builder.setMessage("提交失败,请重试!");
		builder.setPositiveButton("重新提交", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface mDialog, int which) {
				mDialog.cancel();
				dialog = new ProgressDialog(context);
				dialog.setCancelable(false);
				dialog.setMessage("正在重新提交学习记录...");
				dialog.show();
				loadtj();
			}
		});
		builder.setNegativeButton("强制退出", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface mDialog, int which) {
				mDialog.cancel();
				finish();
			}
		});
		builder.show();
	}

	private void addLearnTime() {
		new Thread(new Runnable() {

			public void run() {
				if (isZb) {
					GydyejWebServiceHelpor.getInstall().addLearningTime(handler,
							pmId, orgId, "-1", "33", "NW_Video");
				} else {
					GydyejWebServiceHelpor.getInstall().addLearningTime(handler,
							pmId, orgId, newId, partId, "NW_Video");
				}

			}
		}).start();

	}

	private void loadtj() {
		new Thread(new Runnable() {

			public void run() {
				// Integer division drops the remainder: a time of 125 is sent as "2".
				GydyejWebServiceHelpor.getInstall().updateLearningTime(handler,
						ltId, String.valueOf(helper.getTime() / 60));

			}
		}).start();
	}

	/**
	 * Written by the polling thread; it starts another thread only while this is still 0.
	 */
	private volatile long oldCurrentPositon = 0;
	private volatile boolean isStartThread = true;

	private void doStartObvers() {
		if (oldCurrentPositon == 0) {
			new Thread() {

				@Override
				public void run() {
					// Polls every 10 ms until onDestroy clears isStartThread; positions at or past
					// maxPosition never overwrite the resume point.
					while (isStartThread) {
						if (mVideoView.isPlaying()) {
							oldCurrentPositon = mVideoView.getCurrentPosition();
							if (oldCurrentPositon < maxPosition) {
								currentPosition = oldCurrentPositon;
							}
						}
						try {
							Thread.sleep(10);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}

			}.start();
		}
	}

}
