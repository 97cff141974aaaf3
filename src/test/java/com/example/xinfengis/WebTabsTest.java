package com.example.xinfengis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import com.example.myis.MyisWebviewActivity;
import com.example.tab.MessageFragment;
import com.example.tab.OpenFragment;
import com.example.tab.SettingFragmentWebview;
import com.example.tab.TabActivity;

/** The web tabs load their page with the query, show its title; Message's file chooser. */
@RunWith(RobolectricTestRunner.class)
public class WebTabsTest {
	/**
	 * Every loaded page must start with this base; TestServer's proxy setting sends plain-http
	 * requests for it to the local server.
	 */
	static final String S = "http://school-server.example:8084/isschool";

	@After
	public void tearDown() {
		// The flag is static and outlives a test in this JVM, so each test starts logged out.
		TabActivity.loginFlag = false;
	}

	/**
	 * Depth-first: returns the view itself if it matches, else the first match in child order;
	 * null if none or if view is null.
	 */
	static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	public void webTabsLoadTheirPageAndShowItsTitle() throws Exception {
		TestServer.start();
		TabActivityTest.session("1001", "教师", "1");
		TabActivity.loginFlag = true;
		TabActivity tab = Robolectric.buildActivity(TabActivity.class).setup().get();
		// The four arrays run in parallel: index i pairs a tab button with its fragment, page name
		// and title view (only Message uses R.id.title).
		int[] tabs = { R.id.open_layout, R.id.message_layout, R.id.myis_Layout, R.id.setting_layout };
		Class<?>[] fragments = { OpenFragment.class, MessageFragment.class, MyisWebviewActivity.class, SettingFragmentWebview.class };
		String[] views = { "openfire.view", "message.view", "myis.view", "mycenter.view" };
		int[] titles = { R.id.titleNoBack, R.id.title, R.id.titleNoBack, R.id.titleNoBack };
		for (int i = 0; i < tabs.length; i++) {
			tab.findViewById(tabs[i]).performClick();
			// Runs the work the click posted, so the fragment switch is done before it is looked
			// up.
			shadowOf(Looper.getMainLooper()).idle();
			Fragment f = TabActivityTest.shown(tab, fragments[i]);
			WebView web = find(f.getView(), WebView.class);
			String url = shadowOf(web).getLastLoadedUrl();
			// sl_id and userid must come first and in this order; the trailing & requires more
			// parameters to follow.
			assertTrue(url, url.startsWith(S + "/phone/" + views[i] + "?sl_id=36072201&userid=1001&"));
			// random changes with every load, so only its key is matched.
			assertTrue(url, url.contains("&sys=android&version=1.0&random="));
			// Nothing is really loaded, so the title callback is fired by hand; the tab's title
			// view must show it.
			shadowOf(web).getWebChromeClient().onReceivedTitle(web, "页" + i);
			assertEquals("页" + i, ((TextView) f.getView().findViewById(titles[i])).getText().toString());
		}
	}

	@Test
	public void messageFileChooserHandsCompressedPhotoOrNull() throws Exception {
		TestServer.start();
		TabActivityTest.session("1001", "教师", "0");
		TabActivity.loginFlag = true;
		TabActivity tab = Robolectric.buildActivity(TabActivity.class).setup().get();
		tab.findViewById(R.id.message_layout).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		WebView web = find(TabActivityTest.shown(tab, MessageFragment.class).getView(), WebView.class);
		WebChromeClient chrome = shadowOf(web).getWebChromeClient();
		assertTrue(tab.getApplicationInfo().targetSdkVersion < 21); // the WebView asks openFileChooser only of an app below 21
		// openFileChooser is not part of the public WebChromeClient API, so it is found by
		// reflection. setAccessible lets it be invoked even when the client's class is not public.
		Method chooser = chrome.getClass().getMethod("openFileChooser", ValueCallback.class, String.class, String.class);
		chooser.setAccessible(true);
		List<Uri> given = new ArrayList<Uri>();
		// Keeps every value handed to the page, including null, in order.
		ValueCallback<Uri> page = given::add;
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(Host.MediaScanner.class, MediaStore.AUTHORITY);

		chooser.invoke(chrome, page, "image/*", "");
		popup(tab).getContentView().findViewById(R.id.btn_take_photo).performClick();
		Intent camera = shadowOf(tab).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// Writes the photo where the app told the camera to save it, as a camera app would.
		photo(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		// A camera result carries no data, so the app must read the file from the path it chose.
		shadowOf(tab).receiveResult(camera, Activity.RESULT_OK, null);

		chooser.invoke(chrome, page, "image/*", "");
		popup(tab).getContentView().findViewById(R.id.btn_pick_photo).performClick();
		Intent gallery = shadowOf(tab).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		File picked = new File(tab.getFilesDir(), "picked.jpg");
		photo(picked);
		shadowOf(tab).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

		chooser.invoke(chrome, page, "image/*", "");
		// Cancel must still answer the page, with null (checked below).
		popup(tab).getContentView().findViewById(R.id.btn_cancel).performClick();

		// Each of the three chooser calls must answer the page exactly once.
		assertEquals(3, given.size());
		for (int i = 0; i < 2; i++) {
			File sent = new File(given.get(i).getPath());
			// The page gets a compressed copy in the cache directory, not the camera or gallery
			// file.
			assertEquals(tab.getCacheDir(), sent.getParentFile());
			BitmapFactory.Options size = new BitmapFactory.Options();
			// Reads only the size, not the pixels.
			size.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(sent.getPath(), size);
			// The 2000 x 1500 source must arrive halved: 2000 / 2 = 1000.
			assertEquals(1000, size.outWidth);
		}
		assertNull(given.get(2));
	}

	static android.widget.PopupWindow popup(Activity tab) {
		return shadowOf(tab.getApplication()).getLatestPopupWindow();
	}

	/** What the camera or gallery app leaves: a 2000 x 1500 photo. */
	static void photo(File file) throws Exception {
		// The camera's target folder may not exist yet; mkdirs returns false if it does, which is
		// ignored.
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		Bitmap.createBitmap(2000, 1500, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
	}
}
