/*
 * Stand-in for the Pgyer SDK's PgyCrashManager, a crash-report service: reports go to the log only.
 */
package com.pgyersdk.crash;

import android.content.Context;

public class PgyCrashManager {
	/**
	 * No crash handler is installed here, unlike the Pgyer SDK.
	 */
	public static void register(Context context) {
	}

	public static void reportCaughtException(Context context, Exception e) {
		e.printStackTrace();
	}
}
