/*
 * Stand-in for the ad SDK's log helper (outside code that can't be had here): every call goes to
 * android.util.Log, under the tag "AdSDK" when the caller gives none.
 */
package com.netease.ad.tool;

import android.util.Log;

public final class AppLog {
	private static final String TAG = "AdSDK";

	public static void d(String msg) {
		Log.d(TAG, msg);
	}

	public static void c(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void a(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void log(String msg) {
		Log.i(TAG, msg);
	}

	public static void logDebug(String msg) {
		Log.d(TAG, msg);
	}

	public static void logWarning(String msg) {
		Log.w(TAG, msg);
	}

	public static void logError(String msg, Throwable e) {
		Log.e(TAG, msg, e);
	}
}
