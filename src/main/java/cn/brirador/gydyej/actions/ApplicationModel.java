/*
 * Application subclass that publishes itself as a static singleton when Android calls onCreate. It
 * also opens the private preferences store, configures the image loader, and keeps a list of
 * Activities that exit() finishes together.
 */
package cn.brirador.gydyej.actions;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * 全局app：保存共享设置，记录打开的Activity，并在启动时初始化图片加载器
 */
public class ApplicationModel extends Application {
	/**
	 * Set only in onCreate, so getInstalls returns null before the Application has been created.
	 */
	private static ApplicationModel installs;

	// 全局共享设置
	public SharedPreferences shared;

	// 已打开的Activity
	private List<Activity> activities = new ArrayList<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		installs = this;
		shared = getSharedPreferences("gydyej", Context.MODE_PRIVATE);
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	public static ApplicationModel getInstalls() {
		return installs;
	}

	public void addActivity(Activity activity) {
		// Duplicates are skipped, so exit() finishes each Activity once.
		if (!activities.contains(activity)) {
			activities.add(activity);
		}
	}

	/**
	 * 退出程序：结束所有已添加的Activity
	 */
	public void exit() {
		for (Activity activity : activities) {
			activity.finish();
		}
		activities.clear();
	}
}
