package com.example.applicable;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/** Opens a link (a download, a page) in the phone's browser. */
public class GetBrowserapp {
	public static void getBrowserApp(Context context, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		context.startActivity(intent);
	}
}
