package com.example.xinfengis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.webkit.WebView;

import com.example.tab.MessageFragment;
import com.example.tab.SettingFragment;
import com.example.tab.TabActivity;
import com.tencent.mm.sdk.modelbase.BaseResp;

/** Tabs (each tab's fragment: WebTabsTest, HomeFragmentTest, SettingFragmentTest), location upload, WeChat result toasts. */
@RunWith(RobolectricTestRunner.class)
public class TabActivityTest {
	@Before
	public void setUp() {
		TestServer.start();
		// loginFlag is static; it is reset before and after each test so no test inherits a login.
		TabActivity.loginFlag = false;
	}

	@After
	public void tearDown() {
		TabActivity.loginFlag = false;
	}

	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE);
	}

	/** A saved session of a user of school 36072201 on the stand-in, as a login leaves it. */
	static void session(String userID, String userType, String settingview) {
		// commit() writes synchronously, so the next activity built reads these values.
		prefs().edit().putString("schoolID", "36072201").putString("userID", userID).putString("userPassword", "123456")
				.putString("userRight", "1").putString("userType", userType).putString("settingview", settingview)
				.putString("schoolIP", "http://school-server.example:8084/isschool").commit();
	}

	/**
	 * isVisible() leaves out fragments the manager keeps but hides. Returns null if none shows.
	 */
	static Fragment shown(Activity activity, Class<?> type) {
		for (Fragment f : activity.getFragmentManager().getFragments()) {
			if (type.isInstance(f) && f.isVisible()) {
				return f;
			}
		}
		return null;
	}

	@Test
	public void loggedOutTabOpensLoginAndComesBackToIt() throws Exception {
		ActivityController<TabActivity> tab = Robolectric.buildActivity(TabActivity.class).setup();
		// Only the home tab opens without a login. Each other tab starts the login screen.
		tab.get().findViewById(R.id.home_layout).performClick();
		assertNull(shadowOf(tab.get()).getNextStartedActivity());
		Intent login = null;
		for (int id : new int[] { R.id.open_layout, R.id.myis_Layout, R.id.setting_layout, R.id.message_layout }) {
			tab.get().findViewById(id).performClick();
			login = shadowOf(tab.get()).getNextStartedActivity();
			assertEquals(LoginActivityWithoutArea.class.getName(), login.getComponent().getClassName());
		}
		// The tab is paused while the login screen is on top, as Android does. The login's result
		// is seen on resume.
		tab.pause();
		Activity screen = Robolectric.buildActivity(LoginActivityWithoutArea.class, login).setup().get();
		LoginTest.login(LoginTest.page(screen, 0), "1001", "123456");
		assertTrue(screen.isFinishing());
		tab.resume();
		shadowOf(Looper.getMainLooper()).idle();
		// The last tab tried was messages, and it is the one shown after login.
		assertNotNull(shown(tab.get(), MessageFragment.class));
		tab.get().findViewById(R.id.home_layout).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		String home = shadowOf((WebView) tab.get().findViewById(R.id.home_webview)).getLastLoadedUrl();
		assertTrue(home, home.contains("&t=e10adc3949ba59abbe56e057f20f883e&"));
		tab.get().onBackPressed();
		// Back from the tab screen goes to the home screen rather than just finishing.
		assertTrue(shadowOf(tab.get()).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
	}

	@Test
	public void settingsTabHidesAfterSettingviewChangesAndTickerEndsAtDestroy() throws Exception {
		// Counted first, so ticker threads left from other tests don't fail the final wait.
		long before = tickers();
		session("1001", "教师", "0");
		TabActivity.loginFlag = true;
		ActivityController<TabActivity> tab = Robolectric.buildActivity(TabActivity.class).setup();
		tab.get().findViewById(R.id.setting_layout).performClick();
		// Changing settingview to "1", then pausing and resuming, hides the settings tab from then
		// on.
		prefs().edit().putString("settingview", "1").commit();
		tab.pause().resume();
		tab.get().findViewById(R.id.home_layout).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shown(tab.get(), SettingFragment.class));
		tab.pause().stop().destroy();
		// After destroy the ticker thread must end, bringing the count back to what it was.
		Host.until(() -> tickers() == before);
	}

	/** Live threads running TabActivity's view ticker. */
	static long tickers() {
		// A ticker thread is recognised by a frame of TabActivity$RedrawThread on its stack.
		return Thread.getAllStackTraces().keySet().stream().filter(t -> java.util.Arrays.stream(t.getStackTrace())
				.anyMatch(e -> e.getClassName().endsWith("TabActivity$RedrawThread"))).count();
	}

	@Test
	public void locationWithAddressIsStoredAndSent() throws Exception {
		session("1001", "教师", "0");
		TabActivity.loginFlag = true;
		Robolectric.buildActivity(TabActivity.class).setup();
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(25.38);
		here.setLongitude(114.92);
		here.setTime(System.currentTimeMillis());
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

		// With no geocoder result, the position is reported but nothing is stored or sent.
		TabActivity.mLocationClient.start();
		Host.until(() -> ShadowLog.getLogsForTag("回调位置值").size() > 0);
		assertTrue(ShadowLog.getLogsForTag("获取的值").isEmpty());

		Address address = new Address(java.util.Locale.CHINA);
		address.setAddressLine(0, "江西省赣州市信丰县");
		address.setLocality("信丰");
		address.setPostalCode("341600");
		// With an address available, the next start stores the locality and postal code, and the
		// send log includes out=true.
		shadowOf(TabActivity.mLocationClient.geocoder).setFromLocation(java.util.Collections.singletonList(address));
		TabActivity.mLocationClient.start();
		Host.until(() -> ShadowLog.getLogsForTag("获取的值").size() > 0);
		assertEquals("信丰 341600", prefs().getString("cityname", "") + " " + prefs().getString("citycode", ""));
		assertTrue(ShadowLog.getLogsForTag("获取的值").get(0).msg.contains("out=true"));
	}

	@Test
	public void wechatResultToastsItsText() throws Exception {
		TabActivity tab = Robolectric.buildActivity(TabActivity.class).setup().get();
		int[] codes = { BaseResp.ErrCode.ERR_OK, BaseResp.ErrCode.ERR_USER_CANCEL, BaseResp.ErrCode.ERR_AUTH_DENIED,
				BaseResp.ErrCode.ERR_SENT_FAILED };
		int[] texts = { R.string.errcode_success, R.string.errcode_cancel, R.string.errcode_deny, R.string.errcode_unknown };
		// codes and texts are parallel arrays: each result code must toast the text at the same
		// index.
		for (int i = 0; i < codes.length; i++) {
			BaseResp resp = new BaseResp();
			resp.errCode = codes[i];
			tab.onResp(resp);
			assertEquals(tab.getString(texts[i]), ShadowToast.getTextOfLatestToast());
		}
	}
}
