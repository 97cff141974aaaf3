package com.example.xinfengis;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/** Keeps the open screens so that logout can close them all. */
public class ActivityController {
	private static List<Activity> activities = new ArrayList<Activity>();

	public static void addActivity(Activity activity) {
		activities.add(activity);
	}

	public static void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	public static void finishAll() {
		finishAll(activities);
	}

	/** Finishes each screen of the list that is not finishing yet. */
	static void finishAll(List<Activity> screens) {
		for (Activity activity : new ArrayList<Activity>(screens)) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}
}
