/*
 * Stand-in for the Pgyer SDK's AppBean: the latest published version of the app.
 */
package com.pgyersdk.javabean;

public class AppBean {
	private String versionName;
	private int versionCode;
	private String downloadURL;

	public String getVersionName() {
		return versionName;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public String getDownloadURL() {
		return downloadURL;
	}
}
