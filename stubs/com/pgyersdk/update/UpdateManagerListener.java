/*
 * Stand-in for the Pgyer SDK's UpdateManagerListener: the answer of an update check.
 */
package com.pgyersdk.update;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.google.gson.Gson;
import com.pgyersdk.javabean.AppBean;

public abstract class UpdateManagerListener {

	public abstract void onUpdateAvailable(String result);

	public abstract void onNoUpdateAvailable();

	public static AppBean getAppBeanFromString(String result) {
		return new Gson().fromJson(result, AppBean.class);
	}

	/** hands the download to the browser */
	public static void startDownloadTask(Activity activity, String downloadURL) {
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(downloadURL)));
	}
}
