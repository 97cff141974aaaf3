package com.example.xinfengis;

import static com.example.xinfengis.Host.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.ProgressBar;

import com.example.applicable.AccessNetwork;
import com.example.tab.TabActivity;

import schoolserver.SchoolServer;

/** The update check against the stand-in's version (2.0). */
@RunWith(RobolectricTestRunner.class)
public class CheckVersionTest {
	@Before
	public void setUp() {
		TestServer.start();
		// loginFlag is static and outlives a test.
		TabActivity.loginFlag = false;
	}

	/** Opens the main screen (Home checks the version) and lets the check's second pass. */
	private TabActivity check() throws Exception {
		TabActivity tab = Robolectric.buildActivity(TabActivity.class).setup().get();
		// versionNo is static, so the third test sets it to "0" first. There, a value left from an
		// earlier test cannot stand in for this run's answer.
		until(() -> "2.0".equals(AccessNetwork.versionNo));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		return tab;
	}

	@Test
	public void newerVersionIsOfferedDownloadedAndInstalled() throws Exception {
		TabActivity tab = check();
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(offer).getMessage().toString().contains("2.0"));
		offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog download = ShadowAlertDialog.getLatestAlertDialog();
		ProgressBar progress = (ProgressBar) download.findViewById(R.id.progressBar1);
		until(() -> shadowOf(tab).peekNextStartedActivity() != null);
		// The install intent starts only once the download is done. By then the bar is near full
		// and the dialog closed.
		assertTrue(progress.getProgress() >= 99);
		assertFalse(download.isShowing());
		File apk = new File(Environment.getExternalStorageDirectory(), "updatedemo/ISandroid_xf.apk");
		// The whole file, 40000 bytes, must be on disk before install is asked for.
		assertEquals(40000, apk.length());
		Intent install = shadowOf(tab).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("file://" + apk, install.getDataString());
		assertEquals("application/vnd.android.package-archive", install.getType());
	}

	@Test
	public void sameVersionOffersNothing() throws Exception {
		String app = RuntimeEnvironment.getApplication().getPackageName();
		// Giving the installed app the server's versionName, 2.0, must lead to no dialog at all.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(app).versionName = "2.0";
		check();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void aVersionThatComesAfterTheFirstSecondIsStillOffered() throws Exception {
		AccessNetwork.versionNo = "0";
		SchoolServer server = TestServer.start();
		// The lock is released only after the looper has moved 2 s. The offer must still appear
		// for an answer that comes later than the first second.
		synchronized (server) { // the server answers nothing while the check's first second passes
			Robolectric.buildActivity(TabActivity.class).setup();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		}
		until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("2.0"));
	}
}
