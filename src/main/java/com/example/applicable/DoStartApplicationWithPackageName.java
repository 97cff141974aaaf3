package com.example.applicable;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.example.ultities.FindPackage;
import com.example.xinfengis.R;

import java.util.List;

/**
 * Looks up another app's launcher activity: doPackageName sets is_alert (not installed),
 * or no_alert and resolveinfo (its launcher activity).
 */
public class DoStartApplicationWithPackageName {
	public static boolean is_alert;
	public static boolean no_alert;
	public static ResolveInfo resolveinfo;

	public static void doPackageName(Context context, String packagename) {
		is_alert = false;
		no_alert = false;
		resolveinfo = null;
		if (!FindPackage.findByPackageName(context, packagename)) {
			is_alert = true;
			return;
		}
		Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
		resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		resolveIntent.setPackage(packagename);
		List<ResolveInfo> apps = context.getPackageManager().queryIntentActivities(resolveIntent, 0);
		if (!apps.isEmpty()) {
			resolveinfo = apps.get(0);
			no_alert = true;
		}
	}

	/** Says the app is missing and offers its download link in the browser. */
	public static void is_alertshow(Context context, String msg, String apkUrl) {
		FindPackage.showDownloadAppAlert(context, context.getString(R.string.alert), msg, apkUrl);
	}
}
