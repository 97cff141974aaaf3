package cn.sharesdk.framework;

import android.content.Context;

/** Stand-in for ShareSDK's ShareSDK: there is no share platform to set up; sharing goes through Android's chooser. */
public class ShareSDK {

	public static void initSDK(Context context) {
	}
}
