/*
 * Stand-in for Baidu push's network helper f.a that i/q.java calls: b(context) tells whether the network is reachable.
 */
package com.baidu.android.pushservice.f;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class a {
	public static boolean b(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
