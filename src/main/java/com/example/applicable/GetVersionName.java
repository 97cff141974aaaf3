package com.example.applicable;

import android.content.Context;

public class GetVersionName {
	/** The manifest's versionName. */
	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
