/*
 * Runs the splash screen: it shows the version, stores the screen width in shared preferences, and
 * starts an update check. The check runs on a worker thread and posts -10 (update needed) or -11
 * (none) to a handler bound to the main thread. With no update, the dialog closes and message 0 is
 * sent 1.5 seconds later, which opens the home screen and finishes this activity. The update
 * helper gets the same handler: 88 leads to the same delayed start, and -88 shows an exit dialog.
 */
package cn.brirador.gydyej.actions;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.widget.TextView;

import cn.brirador.gydyej.update.MyPackageManager;
import cn.brirador.gydyej.update.UpdateAPPHelpor;
import cn.brirador.gydyej.utils.ShowFlagHelper;
import com.readystatesoftware.systembartint.SystemBarTintManager;

public class ShowGydyejWelcomeActivity extends Activity {
	private Context context = ShowGydyejWelcomeActivity.this;
	private ApplicationModel model;
	// 版本的文本显示
	private TextView versionTextView;
	// 当前版本更新操作类
	private UpdateAPPHelpor updateAPPHelpor;
	private ProgressDialog dialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setNavigationBarTintEnabled(true);
		setContentView(R.layout.show_gydyej_welcome);
		initView();
		addEvent();
	}

	private void initView() {
		model = (ApplicationModel) getApplication();
		model.addActivity(this);
		versionTextView = (TextView) findViewById(R.id.showWelcomeView);
		versionTextView.setText("当前版本: "
				+ MyPackageManager.getLocalVerCode(context));
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// 把这个值进行保存操作.
		model.shared.edit().putInt("WIDOWS_WIDTH_FLAG", dm.widthPixels).commit();
	}

	private void addEvent() {
		doAdjustReflush();
	}

	/** 验证当前的升级信息并且跳转到界面的方法. */
	public void doAdjustReflush() {
		// The progress dialog stays up until the handler gets -10 or -11.
		dialog = ProgressDialog.show(context, "", "获取服务请求中，请等待...");
		updateAPPHelpor = new UpdateAPPHelpor(context, handler);
		// 开启线程检测更新信息.
		new Thread() {
			public void run() {
				boolean flags = updateAPPHelpor.isUpdateApp();
				if (flags)
					handler.sendEmptyMessage(-10);
				else
					handler.sendEmptyMessage(-11);
			};
		}.start();
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				startActivity(new Intent(context,
						ShowGydyejHomeMainActivity.class));
				ShowGydyejWelcomeActivity.this.finish();
			} else if (msg.what == -10) {
				dialog.cancel();
				// The home screen is not opened here; that waits for 88 from the update helper,
				// while -88 ends in the exit dialog instead.
				updateAPPHelpor.updateOldApp();
			} else if (msg.what == -11) {
				dialog.cancel();
				// Sending 0 after 1500 ms leaves the splash on screen briefly before the home
				// activity starts.
				handler.sendEmptyMessageDelayed(0, 1500);
			} else if (msg.what == -88) {
				ShowFlagHelper.doExitDialog(context, model, "提示",
						"下载出错，请卸载旧版本，重新下载新版本");
			} else if (msg.what == 88) {
				handler.sendEmptyMessageDelayed(0, 1500);
			}
		}
	};
}
