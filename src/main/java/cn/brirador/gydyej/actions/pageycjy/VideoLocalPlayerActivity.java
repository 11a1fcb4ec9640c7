/*
 * Plays a course video while it is still downloading. The file is fetched to external storage on a
 * background thread, and playback of the local copy starts once more than 1024*1024 has been
 * reported or the download ends. When ISJS is set, a learning record is first registered with the
 * web service, and a TimerHelper runs only while the video plays. On back-press the elapsed time
 * is submitted before the activity finishes. Web results come back as message codes on the
 * Handler, which pick the next step. A polling thread remembers the last position reached, so
 * reaching the end of a partial file rewinds and pauses. The cached file is deleted on destroy.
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
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.brirador.gydyej.actions.R;
import cn.brirador.gydyej.actions.ShowVideoModelActivity;
import cn.brirador.gydyej.utils.GydyejWebServiceHelpor;
import cn.brirador.gydyej.utils.NetHelper;
import cn.brirador.gydyej.utils.ShowFlagHelper;
import cn.brirador.gydyej.utils.StringUtils;
import cn.brirador.gydyej.utils.TimerHelper;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.Vitamio;
import io.vov.vitamio.widget.MediaController;
import io.vov.vitamio.widget.VideoView;

import java.io.File;

/**
 * @description 课程视频边缓存边播放
 */
public class VideoLocalPlayerActivity extends ShowVideoModelActivity implements MediaPlayer.OnInfoListener, MediaPlayer.OnBufferingUpdateListener,MediaPlayer.OnCompletionListener,
		VideoView.OnPlayerStateListener, MediaPlayer.OnErrorListener
{
	private VideoView mVideoView;
	private TextView downloadRateView, loadRateView;
	private ProgressBar progressBar;
	private String url;
	private String newId,partId;
	/**
	 * fileName is the last path segment of the URL, for example "a/b/c.mp4" gives "c.mp4";
	 * savaPath is savaPackage plus "/" plus that name.
	 */
	private String fileName,savaPath;
	private String pmId,orgId;
	private NetHelper netHelper;
	private ProgressDialog dialog;
	private TimerHelper helper;
	/**
	 * Live courses register their record with the fixed ids "-1" and "33" instead of newId and
	 * partId.
	 */
	private boolean isZb=false;
	private String ltId;
	/**
	 * Chooses whether a record is registered and time submitted; handler case 2 clears it at
	 * runtime.
	 */
	private boolean isJs=false;
	private Context context=this;
	/**
	 * Set when playback first starts, so startPlay runs at most once; it also picks a closing
	 * dialog or just a toast on download failure.
	 */
	private boolean isRunning=false;
	/**
	 * Read by the completion listener; while false, the end of the file is only the end of the
	 * data downloaded so far.
	 */
	private boolean isDownLoadOK=false;
	private String savaPackage;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		Vitamio.isInitialized(getApplicationContext());
		
		//初始化contentView
		setContentView(R.layout.gy_videoplayer_layout);
		
		//取得传递过来的参数
		this.url = getIntent().getStringExtra("URL");
		this.newId =getIntent().getStringExtra("NEWID");
		this.partId =getIntent().getStringExtra("PARTID");
		
		//是否直播课程
		isZb = getIntent().getBooleanExtra("ISZB", false);
		
		isJs = getIntent().getBooleanExtra("ISJS", false);
		
		//初始化保持包名地址
		savaPackage=Environment.getExternalStorageDirectory()+"/gydyej/Cache";
		
		//视频名称
		fileName=url.substring(url.lastIndexOf("/")+1);
		
		//保存的全路径
		savaPath=savaPackage+"/"+fileName;
		
		// initUI must run before addEvent, because addEvent uses netHelper, helper and mVideoView,
		// which initUI creates.
		initUI();
		
		addEvent();

	}

	/**
	 * 初始化UI
	 */
	private void initUI(){
			netHelper=new NetHelper();
			pmId=shared.getString(ShowFlagHelper.LOGIN_PM_ID, "");
			orgId=shared.getString(ShowFlagHelper.LOGIN_ORG_ID, "");
			helper=new TimerHelper(isJs);
			mVideoView = (VideoView) findViewById(R.id.buffer);
			progressBar = (ProgressBar) findViewById(R.id.probar);
			downloadRateView = (TextView) findViewById(R.id.download_rate);
			loadRateView = (TextView) findViewById(R.id.load_rate);
			
			// This dialog is not cancelable; it stays up until playback starts or an error path
			// dismisses it.
			dialog=new ProgressDialog(context);
			dialog.setMessage("正在缓存,请稍等...");
			dialog.setCancelable(false);
			dialog.show();
			// With tracking on, download waits for the record: handler case 3 or case 2 starts it.
			if(isJs)
				addLearnTime();
			else
				download();
	}

	/**
	 * 添加事件
	 */
	private void addEvent(){
		/**
		 * 网络下载器过程监听
		 */
		netHelper.setDownLoadLisenter(lisenter);
		
		/**
		 * 学时器回调
		 */
		helper.setAffirmLisener(new TimerHelper.OnAffirmLisener() {
			@Override
			public void onAffirm() {
				affimDialog();
			}
		});
		
		/**
		 * 设置播放事件回调
		 */
		mVideoView.setOnInfoListener(this);
		mVideoView.setOnErrorListener(this);
		mVideoView.setOnBufferingUpdateListener(this);
		mVideoView.setOnCompletionListener(this);
		mVideoView.setPlayerStateListener(this);
		
		mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
		{
			
			@Override
			public void onPrepared(MediaPlayer mediaPlayer) {
				  mediaPlayer.setPlaybackSpeed(1.0f);
			      // The duration is taken at prepare time, so with a partial file it is the length
			      // of the data available then.
			      maxPosition=mVideoView.getDuration();
			      doStartObvers();
			}
		});
		
		// This replaces the activity listener set a few lines above, so the activity's own
		// onCompletion is called explicitly to keep the timer pause.
		mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
		{
			
			@Override
			public void onCompletion(MediaPlayer mp)
			{
				//先执行本页的完成回调，暂停学时计时
				VideoLocalPlayerActivity.this.onCompletion(mp);
				// If the download is unfinished and the poller stored a position before the end,
				// playback just ran out of data. For example, maxPosition 60000 and
				// currentPosition 59500 seek back to 59500 and pause.
				if (!isDownLoadOK&&maxPosition>currentPosition)
				{
					mVideoView.seekTo(currentPosition);
					mVideoView.pause();
				}
			}
		});
	}
	
	
	 private long maxPosition;
	 /**
	  * Written by the polling thread and read on the UI thread, hence volatile.
	  */
	 private volatile long currentPosition;
	 private volatile long oldCurrentPositon=0;
	 private volatile boolean isStartThread=true;
	 private boolean isBackground=false;//页面是否在后台
	/**
	 * 后台记录已播放到的位置
	 */
	private void doStartObvers() {
		// oldCurrentPositon stays 0 until the poller records a position, so a repeat onPrepared
		// after playback has advanced does not start a second thread.
		if (oldCurrentPositon==0) {
		 new Thread(){
			 public void run() {
				 while(isStartThread){
					 if(mVideoView.isPlaying()){
						 oldCurrentPositon = mVideoView.getCurrentPosition();
						 // Positions at or past maxPosition are not stored, so currentPosition
						 // stays below the duration and gives the completion handler a point to
						 // return to.
						 if(oldCurrentPositon<maxPosition)
							 currentPosition=oldCurrentPositon;
					 }
					 try
					{
						// Polls every 500 ms until onDestroy clears isStartThread.
						Thread.sleep(500);
					} catch (InterruptedException e)
					{
						e.printStackTrace();
					}
				 }
			 };
		 }.start();
		}
	}


	/**
	 * 播放
	 */
	private void startPlay(){
		//设置播放源
			mVideoView.setVideoPath(savaPath);
			mVideoView.setMediaController(new MediaController(context));
			mVideoView.requestFocus();
	}
	
	/**
	 * 播放器信息回调
	 */
	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra)
	{
		switch (what)
		{
			// On a stall, the video is paused and the rate views are cleared and shown; the timer
			// pauses even if the video was not playing.
			case MediaPlayer.MEDIA_INFO_BUFFERING_START:
				if (mVideoView.isPlaying())
				{
					mVideoView.pause();
					progressBar.setVisibility(View.VISIBLE);
					downloadRateView.setText("");
					loadRateView.setText("");
					downloadRateView.setVisibility(View.VISIBLE);
					loadRateView.setVisibility(View.VISIBLE);
				}
				helper.pause();
				break;
				
			case MediaPlayer.MEDIA_INFO_BUFFERING_END:
				//页面在后台时，缓冲结束不自动播放
				if (!isBackground)
				{
					// Playback and timing resume only in the foreground; in the background just
					// the views are hidden.
					mVideoView.start();
					helper.start();
				}
				progressBar.setVisibility(View.GONE);
				downloadRateView.setVisibility(View.GONE);
				loadRateView.setVisibility(View.GONE);
				break;
				
			case MediaPlayer.MEDIA_INFO_DOWNLOAD_RATE_CHANGED:
				// extra is shown as the rate, so 120 displays "120kb/s  ".
				downloadRateView.setText("" + extra + "kb/s" + "  ");
				break;
				
			default:
				break;
		}
		return true;
	}
	
	/**
	 * 提交学时
	 */
	private void loadtj(){
		new Thread(new Runnable(){
			@Override
			public void run() {
				// The timer value is divided by 60 and sent as a string with ltId; the result
				// returns as handler code 1 or -1.
				GydyejWebServiceHelpor.getInstall().updateLearningTime(handler, ltId, String.valueOf(helper.getTime()/60));
			}
		}).start();
	}
	
	/**
	 * 缓存比率
	 */
	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent)
	{
		loadRateView.setText(percent + "%");
	}

	@Override
	public void onCompletion(MediaPlayer mp)
	{
		helper.pause();
	}
	
	/**
	 * 播放状态回调
	 */
	@Override
	public void playerState(boolean isPaying)
	{
		if (isPaying)
		{
			if (mVideoView.isPlaying())
			{
				// When the position equals the duration, playback has ended, so the timer is not
				// restarted.
				if (mVideoView.getCurrentPosition() == mVideoView.getDuration())
				{

				} else
				{
					helper.start();
				}
				progressBar.setVisibility(View.GONE);
				downloadRateView.setVisibility(View.GONE);
				loadRateView.setVisibility(View.GONE);
			}
		} 
		else
		{
			helper.pause();
		}
	}
	
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra)
	{
		// Returning true reports every player error as handled; nothing else is done.
		return true;
	}

	
	@Override
	protected void onResume()
	{
		super.onResume();
		isBackground=false;
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// onInfo reads this flag so a buffering end does not restart playback while the activity
		// is hidden.
		isBackground=true;
		if (mVideoView.isPlaying())
		{
			mVideoView.pause();
		}
		helper.pause();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Stops the poller and the timer, then removes the cached file, so each visit downloads
		// again.
		isStartThread=false;
		helper.stop();
		File f=new File(savaPath);
		if(f.exists())
			f.delete();
	}

	/**
	 * 监听 横竖屏切换回调
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		// Landscape stretches the video to fill the screen; portrait scales it.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			mVideoView.setVideoLayout(VideoView.VIDEO_LAYOUT_STRETCH, 0);
		} 
		else
		{
			mVideoView.setVideoLayout(VideoView.VIDEO_LAYOUT_SCALE, 0);
		}
	}
	
	/**
	 * 退出监听
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean isback = false;
		switch (keyCode)
		{
			case KeyEvent.KEYCODE_BACK:
				// Back is consumed only on ACTION_DOWN and opens the exit dialog; all other keys
				// go to the superclass.
				if (event.getAction() == KeyEvent.ACTION_DOWN)
				{
					tjDialog();
					isback = true;
				}
				break;
		}
		if (!isback)
		{
			isback = super.onKeyDown(keyCode, event);
		}
		return isback;
	}
	
	/**
	 * 下载过程监听
	 */
	private NetHelper.OnDownLoadLisenter lisenter=new NetHelper.OnDownLoadLisenter()
	{
		@Override
		public void onErro() {
			// Failing before playback starts closes the page through a dialog; failing later shows
			// only a toast and keeps playing what was saved.
			if (!isRunning)
			{
				dialog.dismiss();
				ShowFlagHelper.doColsedDialog(context, "提示", "下载失败,请稍后重试!", handler);
			}else
				Toast.makeText(context, "下载失败!", Toast.LENGTH_SHORT).show();
		}
		
		@Override
		public void onDownLoading(int curren, int size) {
			//缓存超过1M后开始播放
			if (curren>1024*1024)
			{
				if (!isRunning)
				{
					dialog.dismiss();
					isRunning=true;
					startPlay();
				}else{
					if(mVideoView.isPlaying()){
						
					}
				}
			}
		}
		
		@Override
		public void onDownEnd() {
			// Marks the file complete, so the completion listener no longer rewinds at the end.
			isDownLoadOK=true;
			//不足1M的文件下载完成时也开始播放
			if (!isRunning)
			{
				dialog.dismiss();
				isRunning=true;
				startPlay();
			}
		}
	};
	
	/**
	 * 网络请求结果回调
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler=new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case 1://提交学时成功
					dialog.dismiss();
					finish();
					break;
					
				case -1://提交学时失败
					dialog.dismiss();
					rtjDialog();
					break;
					
				// The record could not be used, so tracking is turned off, the message is shown
				// and the download starts without it.
				case 2:
					isJs=false;
					helper.setJs(isJs);
					Toast.makeText(context, (String)msg.obj, Toast.LENGTH_SHORT).show();
					download();
					break;
					
				case 3://加入学习记录成功
					ltId=(String) msg.obj;
					// An empty record id closes the page through a dialog instead of downloading.
					if (StringUtils.empty(ltId))
					{
						dialog.dismiss();
						ShowFlagHelper.doColsedDialog(context, "提示", "版本过低,请更新后再试!", handler);
					}else
						download();
					break;
					
				case -3:
					dialog.dismiss();
					ShowFlagHelper.doColsedDialog(context, "提示", (String)msg.obj, handler);
					break;
					
				// This code ends the activity.
				case -200:
					finish();
					break;
			}
		}
	};
	
	
	private void download(){
		// A leftover file at the same path is removed before a fresh download writes there.
		isDownLoadOK=false;
		File f=new File(savaPath);
		if (f.exists())
		{
			f.delete();
		}
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				netHelper.downLoad(url,savaPackage,fileName);
			}
		}).start(); 
	}
	
	/**
	 * 提交记录
	 */
	private void addLearnTime(){
		new Thread(new Runnable(){
			@Override
			public void run() {
				if (isZb)
				{
					GydyejWebServiceHelpor.getInstall().addLearningTime(handler, pmId, orgId, "-1", "33", "NW_Video");
				}else{
					GydyejWebServiceHelpor.getInstall().addLearningTime(handler, pmId, orgId, newId, partId, "NW_Video");
				}
			}
		}).start();
	}
	
	/**
	 * 学时确认
	 */
	private void affimDialog(){
		if (mVideoView.isPlaying())
		{
			mVideoView.pause();
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("提示");
		builder.setCancelable(false);
		if (isZb)
		{
			builder.setMessage("提交学时成功"); 
		}else
			builder.setMessage("提交学时成功"); 
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// Marks the prompt as confirmed in the timer, then resumes playback.
				helper.setAffirm(true);
				dialog.dismiss();
				if (!mVideoView.isPlaying())
				{
					mVideoView.start();
				}
			}
		});
		builder.show();
	}
	
	/**
	 * 退出确认
	 */
	private void tjDialog() {
		if (mVideoView.isPlaying())
		{
			mVideoView.pause();
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// With tracking, confirming submits the time and the handler finishes the page; without
		// tracking, confirming finishes at once.
		if (isJs)
		{
			builder.setTitle("提示");
			builder.setMessage("正在播放,确定要退出?");
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface mDialog, int which)
				{
					mDialog.cancel();
					// The field is replaced with a new progress dialog, which handler codes 1 and
					// -1 later dismiss.
					dialog=new ProgressDialog(context);
					dialog.setCancelable(false);
					dialog.setMessage("正在提交学习记录...");
					dialog.show();
					
					loadtj();
				}
			});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface mDialog, int which) {
					mDialog.cancel();
				}
			});
			builder.show();
		}else{
			builder.setTitle("提示");
			builder.setMessage("正在播放,确定退出?");
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					finish();
				}
			});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					if (!mVideoView.isPlaying())
					{
						mVideoView.start();
					}
				}
			});
			builder.show();
		}
	}
	
	/**
	 * 重新提交
	 */
	private void rtjDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("提示");
		builder.setMessage("提交失败,请重试!");
		builder.setPositiveButton("重新提交", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface mDialog, int which)
			{
				mDialog.cancel();
				dialog=new ProgressDialog(context);
				dialog.setCancelable(false);
				dialog.setMessage("正在重新提交学习记录...");
				dialog.show();
				
				loadtj();
			}
		});
		// Leaves without submitting the time again.
		builder.setNegativeButton("强制退出", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface mDialog, int which) {
				mDialog.cancel();
				finish();
			}
		});
		builder.show();
	}
	
}
