/*
 * Plays the video at the "URL" intent extra in a Vitamio VideoView, with a media controller, a
 * buffering overlay showing download rate and percent, and a tap-to-resume pause overlay. When the
 * ISJS extra is true, playback waits until a background call to addLearningTime posts its result
 * to the handler; message 3 stores ltId and starts the video. A TimerHelper is started and paused
 * to match player state, buffering, completion and the activity lifecycle. On back press its
 * getTime() divided by 60 is sent with updateLearningTime, and the same handler turns the reply
 * into finish, a retry dialog or a toast. A polling thread started on prepare keeps the last
 * position below the duration so completion can tell a real end from an early one.
 */
package cn.brirador.gydyej.actions.pageycjy;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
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
import cn.brirador.gydyej.utils.ShowFlagHelper;
import cn.brirador.gydyej.utils.StringUtils;
import cn.brirador.gydyej.utils.TimerHelper;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.Vitamio;
import io.vov.vitamio.widget.MediaController;
import io.vov.vitamio.widget.VideoView;

/**
 * 播放类
 */

public class VideoPlayerActivity extends ShowVideoModelActivity implements
		MediaPlayer.OnInfoListener, MediaPlayer.OnBufferingUpdateListener,
		VideoView.OnPlayerStateListener, MediaPlayer.OnErrorListener {

	/**
	 * 播放控件
	 */
	private VideoView mVideoView;

	/**
	 * 缓冲控件
	 */
	private View showLoadView;

	/**
	 * 下载控件
	 */
	private TextView downloadRateView;

	/**
	 * 缓冲控件
	 */
	private TextView loadRateView;

	/**
	 * 播放地址
	 */
	private String url;

	/**
	 * 播放暂停控制控件
	 */
	private View showPausedView;

	/**
	 * 控件暂停控件
	 */
	private MediaController mediaController;

	/**
	 * Passed with partId to addLearningTime unless isZb is set.
	 */
	private String newId;
	
	private String partId;

	/**
	 * When true, addLearningTime gets the fixed values "-1" and "33" in place of newId and partId.
	 */
	private boolean isZb = false;

	/**
	 * Read from shared preferences in initUI, with "" as the default.
	 */
	private String pmId;

	private String orgId;

	/**
	 * Decides whether playback must wait for addLearningTime and whether back press submits the
	 * timer; message 2 sets it to false.
	 */
	private boolean isJs = false;

	/**
	 * 页面是否在后台
	 */
	private boolean isBackground = false;

	/**
	 * Filled only by handler message 3 and sent back by loadtj; an empty value ends the activity
	 * instead.
	 */
	private String ltId;

	private Context context = this;

	/**
	 * 当前播放时间
	 */
	private volatile long currentPosition;

	/**
	 * 最大播放时间
	 */
	private long maxPosition;

	/**
	 * Replaced by a new progress dialog before each submit, so the handler always dismisses the
	 * latest one.
	 */
	private ProgressDialog dialog;

	/**
	 * Created with isJs in initUI; its affirm listener opens affimDialog.
	 */
	private TimerHelper helper;
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		// Handler() binds to the looper of the thread that builds the activity, so the web service
		// results posted from worker threads are handled on the UI thread.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 3:// 成功
				dialog.dismiss();
				ltId = (String) msg.obj;
				// An empty ltId ends the activity here, so loadtj is never reached without one.
				if (StringUtils.empty(ltId)) {
					Toast.makeText(context, "版本过低,请更新后再试!", Toast.LENGTH_SHORT).show();
					finish();
				} else {
					mVideoView.setVideoPath(url);
					mVideoView.setMediaController(mediaController);
					mVideoView.requestFocus();
				}
				break;
			case 2:// 成功
				dialog.dismiss();
				// Clearing isJs and telling the helper means a later back press exits without
				// submitting.
				isJs = false;
				helper.setJs(isJs);
				Toast.makeText(context, (String) msg.obj, Toast.LENGTH_SHORT).show();
				mVideoView.setVideoPath(url);
				mVideoView.setMediaController(mediaController);
				mVideoView.requestFocus();
				break;
			case 1:// 成功
				dialog.dismiss();
				finish();
				break;
			case -1:// 失败
				dialog.dismiss();
				rtjDialog();
				break;
			case -3:
				dialog.dismiss();
				Toast.makeText(context, (String) msg.obj, Toast.LENGTH_SHORT).show();
				finish();
				break;
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// 保持屏幕常亮
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// 初始化视频配置
		Vitamio.isInitialized(getApplicationContext());
		// 设置内容视图
		setContentView(R.layout.gy_videoplayer_layout);
		// 获取播放地址
		url = getIntent().getStringExtra("URL");
		newId = getIntent().getStringExtra("NEWID");
		partId = getIntent().getStringExtra("PARTID");
		isZb = getIntent().getBooleanExtra("ISZB", false);
		isJs = getIntent().getBooleanExtra("ISJS", false);
		
		initUI();
		addEvent();
	}

	@SuppressLint("NewApi")
	private void initUI() {
		// Zero lets doStartObvers start its poll thread on the first prepare.
		oldCurrentPositon = 0;
		// 获取ID
		pmId = shared.getString(ShowFlagHelper.LOGIN_PM_ID, "");
		orgId = shared.getString(ShowFlagHelper.LOGIN_ORG_ID, "");

		helper = new TimerHelper(isJs);

		// 获取播放控件
		mVideoView = (VideoView) findViewById(R.id.buffer);
		// 获取缓冲控件
		showLoadView = findViewById(R.id.showLoadView);
		// 获取暂停控件
		showPausedView = findViewById(R.id.showPausedView);
		// 获取下载速度控件
		downloadRateView = (TextView) findViewById(R.id.download_rate);
		// 获取百分比控件
		loadRateView = (TextView) findViewById(R.id.load_rate);

		dialog = new ProgressDialog(context);
		dialog.setMessage("正在缓存,请稍等...");
		dialog.setCancelable(false);
		// Shown before the branch below; the else branch dismisses it at once, otherwise a handler
		// message does.
		dialog.show();
		
		mediaController = new MediaController(context);
		mediaController
				.setOnClickPlay2PausedListener(new MediaController.onClickPlay2PausedListener() {
					// 按键按下
					@Override
					public void onClickPlay2Paused(boolean isPlaying) {
						if (!isPlaying) {
							if (showLoadView.getVisibility() == View.VISIBLE) {
								showPausedView.setVisibility(View.GONE);
							} else {
								showPausedView.setVisibility(View.VISIBLE);
							}
							if (mediaController != null
									&& !mediaController.isShowing()) {
								// The timeout is in milliseconds, so 10000000 keeps the controller
								// up for about 2.8 hours while paused.
								mediaController.show(10000000);
							}
						} else { // 点击播放按钮或者视频视频本为播放状态
							showPausedView.setVisibility(View.GONE);
							if (mediaController != null
									&& mediaController.isShowing()) {
								mediaController.hide();
							}
						}
					}
				});

		if (isJs) {
			// Playback is not set up here; the handler does it once the server replies.
			addLearnTime();
		}else {
			dialog.dismiss();
			mVideoView.setVideoPath(url);
			mVideoView.setMediaController(mediaController);
			mVideoView.requestFocus();
		}

		
	}

	private void addEvent() {
		
		helper.setAffirmLisener(new TimerHelper.OnAffirmLisener() {
			@Override
			public void onAffirm() {
				affimDialog();
			}
		});
		
		mVideoView.setOnInfoListener(this);// 播放信息监听
		mVideoView.setOnErrorListener(this);// 播放异常监听
		mVideoView.setOnBufferingUpdateListener(this);// 缓冲变化监听
		mVideoView.setPlayerStateListener(this);// 状态变化
		mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() { // 播放流准备完毕
					public void onPrepared(MediaPlayer mediaPlayer) {
						mediaPlayer.setPlaybackSpeed(1.0f);
						// 获取总时间
						maxPosition = mVideoView.getDuration();
						// Runs on every prepare, but once the poller has stored a non-zero
						// position no second thread starts.
						doStartObvers();
					}
				});

		showPausedView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!mVideoView.isPlaying()) {
					showPausedView.setVisibility(View.GONE);
					mVideoView.start();
				}
			}
		});

		mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// 如果播放时间在最大时间之前,则说明播放未完成,跳回当前位置并暂停
				if (maxPosition - currentPosition > 1000) {
					mVideoView.seekTo(currentPosition);
					mVideoView.pause();
				}else{
					ShowFlagHelper.shortToast(context, "播放完毕！");
				}
				helper.pause();
			} 
		});
	}

	/**
	 * Pauses the video until the user confirms, then marks the helper as affirmed and resumes.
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
			@Override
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

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		switch (what) {
		case MediaPlayer.MEDIA_INFO_BUFFERING_START:
			// Only a playing video is paused and its rate labels reset to zero.
			if (mVideoView.isPlaying()) {
				mVideoView.pause();
				downloadRateView.setText("0.0 kb/s");
				loadRateView.setText("0 %");
			}
			// Only one of the two overlays is shown, with the pause overlay taking precedence.
			if (showPausedView.getVisibility() == View.VISIBLE) {
				showLoadView.setVisibility(View.GONE);
			} else {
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
			downloadRateView.setText("" + extra + "kb/s" + "  ");
			break;
		}
		return true;
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		loadRateView.setText(percent + "%");
	}

	@Override
	public void playerState(boolean isPaying) {
		if (isPaying) {
			if (mVideoView.isPlaying()) {
				// Keeps the timer stopped when the player reports playing while already at the
				// end.
				if (mVideoView.getCurrentPosition()!=mVideoView.getDuration()) {
					helper.start();
				}
				showLoadView.setVisibility(View.GONE);
			}
		}else {
			helper.pause();
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// 返回true，表示错误已自行处理
		return true;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		isBackground = false;
		// Seeks to the last polled position but stays paused, so the user resumes through the
		// overlay or controller.
		if (null != mVideoView && !mVideoView.isPlaying()) {
			mVideoView.seekTo(currentPosition);
			mVideoView.pause();
		}
	}
 
	@Override
	protected void onPause() {
		super.onPause();
		isBackground = true;
		if (mVideoView.isPlaying()) {
			mVideoView.pause();
		}
		// The timer is paused even when the video was already paused, so background time is not
		// counted.
		helper.pause();
	}
 
	@Override
	protected void onDestroy() {
		super.onDestroy();
		helper.stop();
		// Ends the poll loop; the thread exits within one 10 ms sleep.
		isStartThread = false;
	}
 
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// 检测屏幕的方向：纵向或横向
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// 当前为横向屏幕
			mVideoView.setVideoLayout(VideoView.VIDEO_LAYOUT_STRETCH, 0);
		} else {
			// 当前为竖向屏幕
			mVideoView.setVideoLayout(VideoView.VIDEO_LAYOUT_SCALE, 0);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isTrue = false;
		// Returning true consumes the back key, so the activity only closes from a dialog button.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			tjDialog();
			isTrue = true;
		}else {
			isTrue = super.onKeyDown(keyCode, event);
		}
		return isTrue;
	}
	
	private void tjDialog() {
		if (mVideoView.isPlaying()) {
			mVideoView.pause();
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// With isJs set, confirming submits the timer and the handler decides whether to finish;
		// cancelling leaves the video paused.
		if (isJs) {
			builder.setTitle("提示");
			builder.setMessage("正在播放,确定要退出?");
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface mDialog, int which) {
					mDialog.cancel();
					dialog = new ProgressDialog(context);
					dialog.setCancelable(false);
					dialog.setMessage("正在提交学习记录...");
					dialog.show();
					loadtj();
				}
			});
			builder.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface mDialog, int which) {
							mDialog.cancel();
						}
					});
			builder.show();
		} else {
			builder.setTitle("提示");
			builder.setMessage("正在播放,确定退出?");
			// Without isJs, confirming simply finishes, and cancelling resumes playback.
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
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

	private void rtjDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("提示");
		builder.setMessage("提交失败,请重试!");
		// Retry repeats the same loadtj submission with a fresh progress dialog; the other button
		// finishes without submitting.
		builder.setPositiveButton("重新提交", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface mDialog, int which) {
						mDialog.cancel();
						dialog = new ProgressDialog(context);
						dialog.setMessage("正在重新提交学习记录...");
						dialog.setCancelable(false);
						dialog.show();
						loadtj();
					}
				});
		builder.setNegativeButton("强制退出",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface mDialog, int which) {
						mDialog.cancel();
						finish();
					}
				});
		builder.show();
	}

	private void addLearnTime() {
		// Runs off the UI thread; the result reaches the activity only through handler messages.
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (isZb) {
					// 添加学时
					GydyejWebServiceHelpor.getInstall().addLearningTime(
							handler, pmId, orgId, "-1", "33", "NW_Video");
				} else {
					// 添加学时
					GydyejWebServiceHelpor.getInstall().addLearningTime(
							handler, pmId, orgId, newId, partId, "NW_Video");
				}
			}
		}).start();
	}

	private void loadtj() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Integer division drops the remainder, e.g. a getTime() of 150 is sent as "2".
				GydyejWebServiceHelpor.getInstall().updateLearningTime(
						handler, ltId,
						String.valueOf(helper.getTime() / 60));
			}
		}).start();
	}
	
	/**
	 * Volatile because the poll thread writes these and the UI thread reads them.
	 */
	private volatile long oldCurrentPositon = 0;// 当前时间
	private volatile boolean isStartThread = true;

	private void doStartObvers() {
		if (oldCurrentPositon == 0) {
			new Thread() {
				public void run() {
					//查询时间间隔
					while (isStartThread) {
						if (mVideoView.isPlaying()) {
							// 获取当前时间
							oldCurrentPositon = mVideoView.getCurrentPosition();
							// Positions at or past maxPosition are not copied, so currentPosition
							// stays below the duration and onCompletion can measure how much was
							// left.
							if (oldCurrentPositon < maxPosition) {
								currentPosition = oldCurrentPositon;
							}
						}
						// 休眠
						try {
							// Samples the position about 100 times a second while isStartThread
							// holds.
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
