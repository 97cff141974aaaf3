package com.example.ultities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.Toast;

import com.example.applicable.GetBrowserapp;
import com.example.xinfengis.R;

/** Finds, starts or offers to download another app. */
public class FindPackage {
	public static boolean findByPackageName(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static void startApp(Context context, String packageName, String errorMessage) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		if (intent == null) {
			Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
			return;
		}
		context.startActivity(intent);
	}

	public static void showDownloadAppAlert(final Context context, String title, String message,
			final String url) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				GetBrowserapp.getBrowserApp(context, url);
			}
		});
		builder.setNegativeButton(R.string.alert_cancel, null);
		builder.create().show();
	}
}
