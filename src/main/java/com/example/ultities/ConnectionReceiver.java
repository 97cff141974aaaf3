package com.example.ultities;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import java.util.ArrayList;
import java.util.List;

/** Tells its listeners when the network connection changes. */
public class ConnectionReceiver extends BroadcastReceiver {
	public static ArrayList<netEventHandler> mListeners = new ArrayList<netEventHandler>();

	public interface netEventHandler {
		void onNetChange();
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
			for (netEventHandler handler : new ArrayList<netEventHandler>(mListeners)) {
				handler.onNetChange();
			}
		}
	}

	public static boolean isNetworkAvailable(Context context) {
		return NetUtil.getNetworkState(context) != 0;
	}

	/** Whether an activity of this class is the base or top of one of the app's tasks. */
	public static boolean isActivityRunning(Context context, String className) {
		ActivityManager manager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = manager.getRunningTasks(100);
		for (ActivityManager.RunningTaskInfo task : tasks) {
			if (className.equals(task.topActivity.getClassName())
					|| className.equals(task.baseActivity.getClassName())) {
				return true;
			}
		}
		return false;
	}
}
