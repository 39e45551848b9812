/*
 * Stand-in for the Pgyer SDK's PgyUpdateManager, an app-distribution service: the latest version is
 * asked of the backend stand-in (GET <driver.server>/pgyer/update) and compared with the app's
 * versionCode. With no server set, or no answer, no callback comes, as when the service is offline;
 * after unregister, the pending answer goes to no listener.
 */
package com.pgyersdk.update;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.pgyersdk.javabean.AppBean;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

public class PgyUpdateManager {

	private static UpdateManagerListener registered;

	public static void register(final Activity activity, final UpdateManagerListener listener) {
		registered = listener;
		final String server = System.getProperty("driver.server");
		if (server == null || server.equals("")) {
			return;
		}
		new Thread() {
			public void run() {
				try {
					InputStream in = new URL(server + "/pgyer/update").openStream();
					final String result = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
					in.close();
					AppBean latest = UpdateManagerListener.getAppBeanFromString(result);
					final boolean newer = latest.getVersionCode() > activity.getPackageManager()
							.getPackageInfo(activity.getPackageName(), 0).versionCode;
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						public void run() {
							if (registered != listener) {
								return;
							}
							if (newer) {
								listener.onUpdateAvailable(result);
							} else {
								listener.onNoUpdateAvailable();
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	public static void unregister() {
		registered = null;
	}
}
