package com.example.xinfengis;

import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The start: does the host's part of launching the app (`mvn -B -q test -Dtest=Start`). Starts the school server
 * stand-in, opens the manifest's launcher activity, follows the screens it opens, and prints the screen that shows
 * and its visible texts.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() throws Exception {
		TestServer.start();
		Activity screen = launch();
		System.out.println("Screen: " + screen.getClass().getName());
		for (String text : visibleTexts(screen.getWindow().getDecorView())) {
			System.out.println("  " + text);
		}
	}

	/** Opens the launcher activity and each activity it starts, as Android would; returns the one left showing. */
	static Activity launch() throws Exception {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// Takes the first launcher activity; get(0) throws if the manifest has none.
		ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
		main.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
		Activity activity = Robolectric.buildActivity(Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), main).setup().get();
		Intent next;
		// getNextStartedActivity consumes each intent, so the loop ends once a screen starts
		// nothing more.
		while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
			Activity started = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
			// A screen that finished itself during setup, such as one that only forwards, is not
			// kept while the current one still shows.
			if (!started.isFinishing() || activity.isFinishing()) {
				activity = started;
			}
			// Idling runs posted work, which may start the next screen.
			shadowOf(Looper.getMainLooper()).idle();
		}
		return activity;
	}

	static List<String> visibleTexts(View view) {
		List<String> texts = new ArrayList<String>();
		// Hidden views and all their children are skipped, and so are empty texts. The order is
		// depth first.
		if (view.getVisibility() != View.VISIBLE) {
			return texts;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts.addAll(visibleTexts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return texts;
	}
}
