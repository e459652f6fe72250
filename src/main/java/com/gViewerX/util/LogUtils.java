package com.gViewerX.util;

import android.util.Log;

/**
 * Log helper of the Dong SDK: writes to the Android log under the tag "DongSDK", or under the
 * caller's tag when one is given.
 */
public class LogUtils {
	private static final String TAG = "DongSDK";

	public static void v(String msg) {
		Log.v(TAG, msg);
	}

	public static void d(String msg) {
		Log.d(TAG, msg);
	}

	public static void i(String msg) {
		Log.i(TAG, msg);
	}

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void e(String msg) {
		Log.e(TAG, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}
}
