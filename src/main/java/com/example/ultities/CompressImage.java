package com.example.ultities;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;

/** Shrinks a chosen photo before the page uploads it. */
public class CompressImage {
	/** A JPEG copy of the image at path, at most about 1024 pixels a side, in the cache folder (null if unreadable). */
	public static Uri getUri(Context context, String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// A bounds-only decode fills outWidth and outHeight without loading pixels, so the sample
		// size is chosen before any bitmap memory is used.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = 1;
		// Doubles the sample size until both sides fit in 1024. For example, 4000x3000 gives
		// 2000x1500 at 2 and 1000x750 at 4.
		while (options.outWidth / options.inSampleSize > 1024
				|| options.outHeight / options.inSampleSize > 1024) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		// An unreadable file gives no bitmap and the answer is null; no cache file is written.
		if (bitmap == null) {
			return null;
		}
		// The millisecond stamp gives each call its own file name.
		File file = new File(context.getCacheDir(), "upload_" + System.currentTimeMillis() + ".jpg");
		try {
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return Uri.fromFile(file);
	}

	/** The file path of a content:// image Uri. */
	public static String changeUriToPath(Context context, Uri uri) {
		Cursor cursor = context.getContentResolver().query(uri,
				new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		// With no provider cursor, the Uri's own path is taken as the file path.
		if (cursor == null) {
			return uri.getPath();
		}
		// A query with no rows gives null.
		String path = cursor.moveToFirst() ? cursor.getString(0) : null;
		cursor.close();
		return path;
	}
}
