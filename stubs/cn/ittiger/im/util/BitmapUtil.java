package cn.ittiger.im.util;

import java.io.FileOutputStream;
import java.io.IOException;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/** Stand-in for the ittiger IM library's BitmapUtil: shrinks a photo file before it is sent. */
public class BitmapUtil {

	/** Decodes the file scaled down (by powers of two) so that neither side exceeds maxSize; null if unreadable. */
	public static Bitmap createBitmapWithFile(String path, int maxSize) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		if (opts.outWidth <= 0 || opts.outHeight <= 0) {
			return null;
		}
		int sample = 1;
		while (Math.max(opts.outWidth, opts.outHeight) / sample > maxSize) {
			sample *= 2;
		}
		opts = new BitmapFactory.Options();
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, opts);
	}

	/** Writes the bitmap to path as JPEG of the given quality. */
	public static void createPictureWithBitmap(String path, Bitmap bitmap, int quality) {
		try {
			FileOutputStream out = new FileOutputStream(path);
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
