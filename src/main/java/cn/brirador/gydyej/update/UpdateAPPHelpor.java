/*
 * Drives an app update in three steps. isUpdateApp fetches the server Version and compares codes,
 * updateOldApp asks the user, and doDownLoadApk downloads the APK with NetHelper on a new thread
 * and then opens the package installer. The version field is stored only by isUpdateApp, so
 * updateOldApp must run only after that call has returned true. Outcomes the caller must act on go
 * to handler as messages 88 and -88.
 */
package cn.brirador.gydyej.update;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;

import cn.brirador.gydyej.utils.GydyejWebServiceHelpor;
import cn.brirador.gydyej.utils.NetHelper;

import java.io.File;

/**
 * 版本更新：检测服务器版本，提示更新，下载安装包并打开安装程序。
 * 取消更新时给 handler 发送 88，下载失败发送 -88。
 */
public class UpdateAPPHelpor {
	private Context context;
	private Handler handler;
	private Version version;
	private ProgressDialog progressDialog;

	public UpdateAPPHelpor(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	/**
	 * 服务器版本是否比当前安装的版本新
	 */
	public boolean isUpdateApp() {
		version = GydyejWebServiceHelpor.getInstall().getUpVersion();
		if (version == null) {
			return false;
		}
		try {
			// Compares the trimmed server code with the local one; for example " 12" against 11
			// gives true, and a non-numeric code falls through to false.
			return Integer.parseInt(version.getVersionCode().trim()) > MyPackageManager.getLocalVerCode(context);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 提示更新
	 */
	public void updateOldApp() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("版本更新");
		builder.setMessage(version.getApkSummary());
		// Not cancelable, so the dialog closes only through one of its two buttons.
		builder.setCancelable(false);
		builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				doDownLoadApk();
			}
		});
		builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				handler.sendEmptyMessage(88);
			}
		});
		builder.create().show();
	}

	private void doDownLoadApk() {
		progressDialog = new ProgressDialog(context);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setMessage("正在下载更新...");
		progressDialog.setCancelable(false);
		progressDialog.show();
		// 下载到外部存储 gydyej/ 下
		final String apkUrl = version.getApkUrl();
		final String savePackage = Environment.getExternalStorageDirectory() + "/gydyej/";
		final String fileName = apkUrl.substring(apkUrl.lastIndexOf("/") + 1);
		// Built here on the calling thread so that its Handler posts progress back to this thread,
		// where the dialog may be updated.
		final NetHelper netHelper = new NetHelper();
		netHelper.setDownLoadLisenter(new NetHelper.OnDownLoadLisenter() {
			public void onDownLoading(int curren, int size) {
				// The long multiply avoids int overflow on large files: 512000 of 2048000 bytes
				// gives 25, and a non-positive size shows 0.
				progressDialog.setProgress(size > 0 ? (int) (curren * 100L / size) : 0);
			}

			public void onDownEnd() {
				progressDialog.dismiss();
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(new File(savePackage, fileName)), "application/vnd.android.package-archive");
				// Needed when context is not an Activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}

			public void onErro() {
				progressDialog.dismiss();
				handler.sendEmptyMessage(-88);
			}
		});
		new Thread() {
			public void run() {
				netHelper.downLoad(apkUrl, savePackage, fileName);
			};
		}.start();
	}
}
