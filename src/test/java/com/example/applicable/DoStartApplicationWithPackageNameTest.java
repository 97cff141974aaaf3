package com.example.applicable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * doPackageName leaves its result in the statics is_alert, no_alert and resolveinfo.
 */
@RunWith(RobolectricTestRunner.class)
public class DoStartApplicationWithPackageNameTest {
	@Test
	public void findsLauncherOfInstalledAppOnly() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		PackageManager pm = context.getPackageManager();
		PackageInfo info = new PackageInfo();
		info.packageName = "com.teamviewer.quicksupport.market";
		// The lookup resolves only for an installed package with a MAIN/LAUNCHER activity.
		shadowOf(pm).installPackage(info);
		ComponentName main = new ComponentName(info.packageName, info.packageName + ".MainActivity");
		shadowOf(pm).addActivityIfNotPresent(main);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(pm).addIntentFilterForActivity(main, filter);

		DoStartApplicationWithPackageName.doPackageName(context, info.packageName);
		assertFalse(DoStartApplicationWithPackageName.is_alert);
		assertTrue(DoStartApplicationWithPackageName.no_alert);
		assertEquals(main.getClassName(), DoStartApplicationWithPackageName.resolveinfo.activityInfo.name);

		// A missing package sets is_alert and clears resolveinfo, so the statics describe only the
		// last call.
		DoStartApplicationWithPackageName.doPackageName(context, "com.example.missing");
		assertTrue(DoStartApplicationWithPackageName.is_alert);
		assertFalse(DoStartApplicationWithPackageName.no_alert);
		assertNull(DoStartApplicationWithPackageName.resolveinfo);
	}
}
