/*
 * Reads the installed package's versionCode, returning -1 when the lookup fails so that any real
 * server code compares as newer.
 */
package cn.brirador.gydyej.update;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 本地安装包信息
 */
public class MyPackageManager {

	/**
	 * 获取当前安装的版本号，取不到时为 -1
	 */
	public static int getLocalVerCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return -1;
	}
}
