package com.example.ultities;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;

/** Device facts sent to the server. */
public class GetMac {
	/** Phone model and Android version. */
	public static String getPhone(Context context) {
		return Build.MODEL + " " + Build.VERSION.RELEASE;
	}

	/** The wifi MAC address, the device id the server keeps. */
	public static String getMacAddress(Context context) {
		WifiManager wifi = (WifiManager) context.getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
		return wifi.getConnectionInfo().getMacAddress();
	}
}
