package com.example.applicable;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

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
		try {
			context.getPackageManager().getPackageInfo(packagename, 0);
		} catch (PackageManager.NameNotFoundException e) {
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
	public static void is_alertshow(final Context context, String msg, final String apkUrl) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.alert);
		builder.setMessage(msg);
		builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				GetBrowserapp.getBrowserApp(context, apkUrl);
			}
		});
		builder.setNegativeButton(R.string.alert_cancel, null);
		builder.create().show();
	}
}
