package com.example.ultities;

import android.os.SystemClock;

/** A second click within one second of the last accepted one is a double click. */
public class FastDoubleClick {
	private static long lastClickTime = -1;

	public static boolean fastDoubleClick() {
		long time = SystemClock.uptimeMillis();
		if (lastClickTime >= 0 && time - lastClickTime < 1000) {
			return true;
		}
		lastClickTime = time;
		return false;
	}
}
