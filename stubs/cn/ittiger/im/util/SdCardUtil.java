package cn.ittiger.im.util;

import android.os.Environment;

/** Stand-in for the ittiger IM library's SdCardUtil: where the chat keeps the photos it takes. */
public class SdCardUtil {

	public static String getSDCardDir() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}
}
