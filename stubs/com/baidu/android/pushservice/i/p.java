/*
 * Stand-in for Baidu push's statistics sender i.p, the owner i/q.java runs for: a(sendNow) runs q, which sends
 * (here: logs the sending, no server) when the network is reachable; access$4300 is the send q calls.
 */
package com.baidu.android.pushservice.i;

import android.content.Context;

public class p {
	final Context a_4;
	boolean c_3;

	public p(Context context) {
		a_4 = context;
	}

	public void a(boolean sendNow) {
		c_3 = true;
		new Thread(new q(this, sendNow)).start();
	}

	static void access$4300(p sender, boolean sendNow) {
		com.baidu.android.pushservice.h.a.d("Statistics-BaseSender", "statistics sent" + (sendNow ? " now" : ""));
	}
}
