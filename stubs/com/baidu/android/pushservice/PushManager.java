/*
 * Stand-in for Baidu push's PushManager (no push service here): startWork makes a channel id and user id
 * from the app and key and broadcasts the bind result to the app's push receiver; stopWork broadcasts the unbind.
 */
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public class PushManager {
	static CustomPushNotificationBuilder notificationBuilder;

	public static void startWork(Context context, int loginType, String apiKey) {
		Intent intent = PushMessageReceiver.result(context, PushMessageReceiver.METHOD_BIND);
		if (apiKey == null || apiKey.length() == 0) {
			intent.putExtra(PushMessageReceiver.EXTRA_ERROR, 10001);
		} else {
			String id = context.getPackageName() + apiKey;
			intent.putExtra(PushMessageReceiver.EXTRA_APP_ID, String.valueOf(Math.abs(apiKey.hashCode())));
			intent.putExtra(PushMessageReceiver.EXTRA_USER_ID, String.valueOf(Math.abs(UUID.nameUUIDFromBytes(("u" + id).getBytes()).getMostSignificantBits())));
			intent.putExtra(PushMessageReceiver.EXTRA_CHANNEL_ID, String.valueOf(Math.abs(UUID.nameUUIDFromBytes(("c" + id).getBytes()).getMostSignificantBits())));
		}
		context.sendBroadcast(intent);
	}

	public static void stopWork(Context context) {
		context.sendBroadcast(PushMessageReceiver.result(context, PushMessageReceiver.METHOD_UNBIND));
	}

	public static void setNotificationBuilder(Context context, int id, CustomPushNotificationBuilder builder) {
		notificationBuilder = builder;
	}
}
