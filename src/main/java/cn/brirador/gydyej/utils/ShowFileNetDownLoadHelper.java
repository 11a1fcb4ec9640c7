/*
 * Resumable HTTP download into one file. doDownLoad asks for the bytes not yet on disk, appends
 * what arrives, and posts progress, end, low-space and error events through handler. startDownLoad
 * deletes the file first and doStartDownLoad keeps it, both running on a new thread. pause stops
 * the copy loop after the current chunk so that a later doStartDownLoad continues from there.
 */
package cn.brirador.gydyej.utils;

import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 可断点续传的网络文件下载：startDownLoad 从头下载，doStartDownLoad 从已保存的字节继续，
 * pause 暂停。回调在创建本类的线程上执行。
 */
public class ShowFileNetDownLoadHelper {
	private String url;
	private File file;
	private OnDownLoadLisenter lisenter;
	private Handler handler;
	/**
	 * Written by pause on the caller's thread and read by the download thread, hence volatile.
	 */
	private volatile boolean isPaused = false;

	public ShowFileNetDownLoadHelper(String url, String savaPath) {
		this(url, savaPath, new Handler());
	}

	/**
	 * 回调在 handler 所在的线程上执行
	 */
	ShowFileNetDownLoadHelper(String url, String savaPath, Handler handler) {
		this.url = url;
		this.file = new File(savaPath);
		this.handler = handler;
	}

	public void setDownLoadLisenter(OnDownLoadLisenter lisenter) {
		this.lisenter = lisenter;
	}

	/**
	 * 从头开始下载
	 */
	public void startDownLoad() {
		file.delete();
		doStartDownLoad();
	}

	/**
	 * 从已保存的字节继续下载
	 */
	public void doStartDownLoad() {
		isPaused = false;
		new Thread() {
			public void run() {
				doDownLoad();
			}
		}.start();
	}

	public void pause() {
		isPaused = true;
	}

	public boolean isPaused() {
		return isPaused;
	}

	/**
	 * 在调用线程上下载
	 */
	void doDownLoad() {
		file.getParentFile().mkdirs();
		// Bytes already on disk; a nonzero value means resume, so for example 300000 sends
		// "bytes=300000-".
		int saved = (int) file.length();
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(8000);
			conn.setReadTimeout(8000);
			if (saved > 0) {
				conn.setRequestProperty("Range", "bytes=" + saved + "-");
			}
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
				throw new IOException("HTTP " + code);
			}
			// A 200 answer means the whole body is coming, so saved becomes 0 and the file is
			// reopened without append below.
			if (code == HttpURLConnection.HTTP_OK) {
				// 服务器不支持续传时从头保存
				saved = 0;
			}
			final int size = saved + conn.getContentLength();
			// Compares free space with the bytes still to come; it only notifies, and the download
			// goes on.
			if (file.getParentFile().getUsableSpace() < size - saved) {
				handler.post(new Runnable() {
					public void run() {
						lisenter.onNoMoreSpace();
					}
				});
			}
			InputStream is = conn.getInputStream();
			FileOutputStream fos = new FileOutputStream(file, saved > 0);
			try {
				byte[] buf = new byte[8192];
				int len;
				while (!isPaused && (len = is.read(buf)) != -1) {
					fos.write(buf, 0, len);
					saved += len;
					// Copied into a final local because the posted Runnable runs later on the
					// handler's thread.
					final int curren = saved;
					handler.post(new Runnable() {
						public void run() {
							lisenter.onDownLoading(curren, size);
						}
					});
				}
			} finally {
				fos.close();
				is.close();
			}
			// A paused download ends without onDownEnd, and the partial file stays for resuming.
			if (!isPaused) {
				handler.post(new Runnable() {
					public void run() {
						lisenter.onDownEnd();
					}
				});
			}
		} catch (IOException e) {
			e.printStackTrace();
			// Reports how many bytes the file holds, so the caller knows where a resume would
			// start.
			final int currentPostion = (int) file.length();
			handler.post(new Runnable() {
				public void run() {
					lisenter.onDownLoadErro(currentPostion);
				}
			});
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	public interface OnDownLoadLisenter {
		void onDownLoading(int curren, int size);

		void onNoMoreSpace();

		void onDownEnd();

		void onDownLoadErro(int currentPostion);
	}
}
