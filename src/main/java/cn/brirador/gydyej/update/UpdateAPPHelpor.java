package cn.brirador.gydyej.update;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import cn.brirador.gydyej.utils.GydyejWebServiceHelpor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 版本更新：检测服务器版本，提示更新，下载安装包并打开安装程序。
 * 取消更新时给 handler 发送 88，下载失败发送 -88。
 */
public class UpdateAPPHelpor {
	private Context context;
	private Handler handler;
	private Version version;
	private ProgressDialog progressDialog;
	// 在创建本类的线程（界面线程）上更新对话框
	private Handler uiHandler = new Handler(Looper.getMainLooper());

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
		new Thread() {
			public void run() {
				try {
					final File file = downLoadFile(version.getApkUrl());
					uiHandler.post(new Runnable() {
						public void run() {
							progressDialog.dismiss();
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(intent);
						}
					});
				} catch (IOException e) {
					e.printStackTrace();
					uiHandler.post(new Runnable() {
						public void run() {
							progressDialog.dismiss();
							handler.sendEmptyMessage(-88);
						}
					});
				}
			};
		}.start();
	}

	/**
	 * 下载到外部存储 gydyej/ 下
	 */
	private File downLoadFile(String apkUrl) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(apkUrl).openConnection();
		conn.setConnectTimeout(8000);
		conn.setReadTimeout(8000);
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			throw new IOException("HTTP " + conn.getResponseCode());
		}
		final int total = conn.getContentLength();
		File dir = new File(Environment.getExternalStorageDirectory() + "/gydyej/");
		dir.mkdirs();
		File file = new File(dir, apkUrl.substring(apkUrl.lastIndexOf("/") + 1));
		InputStream is = conn.getInputStream();
		FileOutputStream fos = new FileOutputStream(file);
		try {
			byte[] buf = new byte[8192];
			int len;
			int count = 0;
			while ((len = is.read(buf)) != -1) {
				fos.write(buf, 0, len);
				count += len;
				final int progress = total > 0 ? (int) (count * 100L / total) : 0;
				uiHandler.post(new Runnable() {
					public void run() {
						progressDialog.setProgress(progress);
					}
				});
			}
		} finally {
			fos.close();
			is.close();
			conn.disconnect();
		}
		return file;
	}
}
