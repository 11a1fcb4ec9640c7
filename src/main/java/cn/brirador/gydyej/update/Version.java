/*
 * Serializable bean for the server's update info. UpdateAPPHelpor trims versionCode and parses it
 * as an int, uses the last path segment of apkUrl as the saved file name, and shows apkSummary as
 * the dialog text.
 */
package cn.brirador.gydyej.update;

import java.io.Serializable;

/**
 * 服务器上的版本信息
 */
public class Version implements Serializable {
	private static final long serialVersionUID = 1L;
	private String versionCode;
	private String apkUrl;
	private String apkSummary;

	public String getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(String versionCode) {
		this.versionCode = versionCode;
	}

	public String getApkUrl() {
		return apkUrl;
	}

	public void setApkUrl(String apkUrl) {
		this.apkUrl = apkUrl;
	}

	public String getApkSummary() {
		return apkSummary;
	}

	public void setApkSummary(String apkSummary) {
		this.apkSummary = apkSummary;
	}
}
