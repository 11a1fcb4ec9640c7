/*
 * Blocking file download built on ShowFileNetDownLoadHelper. downLoad deletes any old file, runs
 * the helper's download on the calling thread, and forwards its callbacks to one
 * OnDownLoadLisenter, which must be set beforehand.
 */
package cn.brirador.gydyej.utils;

import android.os.Handler;

import java.io.File;

/**
 * 网络文件下载：在调用线程上下载到指定文件，进度回调在创建本类的线程上执行
 */
public class NetHelper {
	private OnDownLoadLisenter lisenter;
	/**
	 * Created with the object, so it binds to the constructing thread's Looper, and that thread
	 * must have one.
	 */
	private Handler handler = new Handler();

	public void setDownLoadLisenter(OnDownLoadLisenter lisenter) {
		this.lisenter = lisenter;
	}

	/**
	 * 下载 url 到 savePackage/fileName，已有的文件重新下载
	 */
	public void downLoad(String url, String savePackage, String fileName) {
		File file = new File(savePackage, fileName);
		// With the file gone, the helper starts at byte 0 instead of resuming.
		file.delete();
		ShowFileNetDownLoadHelper helper = new ShowFileNetDownLoadHelper(url, file.getPath(), handler);
		helper.setDownLoadLisenter(new ShowFileNetDownLoadHelper.OnDownLoadLisenter() {
			public void onDownLoading(int curren, int size) {
				lisenter.onDownLoading(curren, size);
			}

			// Ignored: low space is not reported, and the download continues.
			public void onNoMoreSpace() {
			}

			public void onDownEnd() {
				lisenter.onDownEnd();
			}

			public void onDownLoadErro(int currentPostion) {
				lisenter.onErro();
			}
		});
		helper.doDownLoad();
	}

	public interface OnDownLoadLisenter {
		void onErro();

		void onDownLoading(int curren, int size);

		void onDownEnd();
	}
}
