package com.example.xinfengis;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 监控相关界面的管理，finishAll() 关闭所有监控界面
 */
public class MonitorController {
	private static List<Activity> activities = new ArrayList<Activity>();

	public static void addActivity(Activity activity) {
		activities.add(activity);
	}

	public static void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	public static void finishAll() {
		ActivityController.finishAll(activities);
	}
}
