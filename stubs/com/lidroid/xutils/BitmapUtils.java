package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

/**
 * Stand-in for xUtils 2 (com.lidroid.xutils) BitmapUtils: display() loads an image (http URL or file path)
 * on a background thread and sets it on the ImageView on the main thread.
 */
public class BitmapUtils {
	private final Handler handler = new Handler(Looper.getMainLooper());

	public BitmapUtils(Context context) {
	}

	public void display(final ImageView container, final String uri) {
		new Thread() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				try {
					if (uri.startsWith("http")) {
						InputStream in = new URL(uri).openStream();
						bitmap = BitmapFactory.decodeStream(in);
						in.close();
					} else {
						bitmap = BitmapFactory.decodeFile(uri);
					}
				} catch (Exception e) {
				}
				final Bitmap result = bitmap;
				if (result != null) {
					handler.post(new Runnable() {
						public void run() {
							container.setImageBitmap(result);
						}
					});
				}
			}
		}.start();
	}
}
