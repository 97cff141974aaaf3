/* Stand-in for the quanetia biometric SDK's LogHelper: logcat lines (tag "Biometric") at or above the set level. */
package com.quanetia.android.biometric.core.utils;

import android.util.Log;

public class LogHelper {
	private static final String TAG = "Biometric";
	private static int level = Log.VERBOSE;

	public static void setLevel(int logLevel) {
		level = logLevel;
	}

	public static void d(String msg) {
		if (level <= Log.DEBUG)
			Log.d(TAG, msg);
	}

	public static void i(String msg) {
		if (level <= Log.INFO)
			Log.i(TAG, msg);
	}

	public static void e(String msg) {
		if (level <= Log.ERROR)
			Log.e(TAG, msg);
	}
}
