/*
 * Stand-in for Baidu push's log helper h.a that i/q.java calls.
 */
package com.baidu.android.pushservice.h;

import android.util.Log;

public class a {
	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}
}
