package cn.brirador.gydyej.utils;

import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 网络文件下载：在调用线程上下载到指定文件，进度回调在创建本类的线程上执行
 */
public class NetHelper {
	private OnDownLoadLisenter lisenter;
	private Handler handler = new Handler();

	public void setDownLoadLisenter(OnDownLoadLisenter lisenter) {
		this.lisenter = lisenter;
	}

	/**
	 * 下载 url 到 savePackage/fileName
	 */
	public void downLoad(String url, String savePackage, String fileName) {
		HttpURLConnection conn = null;
		try {
			new File(savePackage).mkdirs();
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(8000);
			conn.setReadTimeout(8000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode());
			}
			final int size = conn.getContentLength();
			InputStream is = conn.getInputStream();
			FileOutputStream fos = new FileOutputStream(new File(savePackage, fileName));
			try {
				byte[] buf = new byte[8192];
				int len;
				int count = 0;
				while ((len = is.read(buf)) != -1) {
					fos.write(buf, 0, len);
					count += len;
					final int curren = count;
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
			handler.post(new Runnable() {
				public void run() {
					lisenter.onDownEnd();
				}
			});
		} catch (IOException e) {
			e.printStackTrace();
			handler.post(new Runnable() {
				public void run() {
					lisenter.onErro();
				}
			});
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	public interface OnDownLoadLisenter {
		void onErro();

		void onDownLoading(int curren, int size);

		void onDownEnd();
	}
}
