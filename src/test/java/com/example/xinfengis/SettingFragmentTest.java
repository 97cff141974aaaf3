package com.example.xinfengis;

import static com.example.xinfengis.TabActivityTest.prefs;
import static com.example.xinfengis.Host.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.example.tab.Contact_ESQ;
import com.example.tab.Price;
import com.example.tab.SettingFragment;
import com.example.tab.TabActivity;

/** The native settings tab of a parent. */
@RunWith(RobolectricTestRunner.class)
public class SettingFragmentTest {
	private TabActivity tab;

	@Before
	public void setUp() {
		TestServer.start();
	}

	@After
	public void tearDown() {
		// Both fields are static, so later tests start logged out and with no saved server
		// address.
		TabActivity.loginFlag = false;
		LoadActivity.edit_ip_str = null;
	}

	/**
	 * With settingview "0" the settings tab shows. loginFlag must be true, or the tab opens the
	 * login screen instead.
	 */
	private View settingsOf(String parent) {
		TabActivityTest.session(parent, "家长", "0");
		TabActivity.loginFlag = true;
		tab = Robolectric.buildActivity(TabActivity.class).setup().get();
		tab.findViewById(R.id.setting_layout).performClick();
		// Idling commits the fragment switch before shown() looks for it.
		shadowOf(Looper.getMainLooper()).idle();
		return TabActivityTest.shown(tab, SettingFragment.class).getView();
	}

	private static String next(android.app.Activity activity) {
		// Consumes the started intent. It throws if nothing was started.
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void aboutContactAndVip() throws Exception {
		View settings = settingsOf("20150031");
		settings.findViewById(R.id.setting_about).performClick();
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("V1.0"));
		settings.findViewById(R.id.setting_contact).performClick();
		assertEquals(Contact_ESQ.class.getName(), next(tab));
		settings.findViewById(R.id.pay_vip).performClick();
		// VIP status comes back from the server later, so this polls until the dialog shows the
		// VIP message.
		until(() -> tab.getString(R.string.yes_vipuser).equals(
				String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));

		// 20150021 is a parent without VIP, so the same button starts Price instead.
		settingsOf("20150021").findViewById(R.id.pay_vip).performClick();
		until(() -> shadowOf(tab).peekNextStartedActivity() != null);
		assertEquals(Price.class.getName(), next(tab));
	}

	@Test
	public void logoutKeepsIdsVipAndIpAndStartsAFreshMainScreen() throws Exception {
		LoadActivity.edit_ip_str = "school-server.example:8084";
		View settings = settingsOf("20150011");
		prefs().edit().putString("yesvip_userid", "20150011").putString("yesvip_schoolid", "36072201")
				.putString("yesvip_payname", "包月会员").putString("yesvip_paytype", "1").commit();
		settings.findViewById(R.id.setting_logout).performClick();
		// The negative button is the one that confirms logout.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("20150011 36072201 20150011 36072201 包月会员 1 school-server.example:8084", String.join(" ",
				prefs().getString("outUserID", ""), prefs().getString("outSchoolID", ""), prefs().getString("yesvip_userid", ""),
				prefs().getString("yesvip_schoolid", ""), prefs().getString("yesvip_payname", ""),
				prefs().getString("yesvip_paytype", ""), prefs().getString("edit_ip_str", "")));
		// Logout clears every key except these seven.
		assertEquals(7, prefs().getAll().size());
		boolean unbound = false;
		for (Intent sent : shadowOf(tab.getApplication()).getBroadcastIntents()) {
			// Any single unbind broadcast among those sent is enough.
			unbound |= PushMessageReceiver.METHOD_UNBIND.equals(sent.getStringExtra(PushMessageReceiver.EXTRA_METHOD));
		}
		assertTrue(unbound);
		assertFalse(TabActivity.loginFlag);
		assertTrue(tab.isFinishing());
		assertEquals(TabActivity.class.getName(), next(tab));
	}
}
