package com.example.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.applicable.WebAppInterfaceApplicable;
import com.example.ultities.WebServiceUtils;
import com.example.xinfengis.LoadActivity;
import com.example.xinfengis.R;
import com.example.xinfengis.TestServer;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.example.xinfengis.Host;
import org.junit.runner.RunWith;
import org.ksoap2.serialization.SoapObject;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** VIP plans, paying through the WeChat stand-in, handing the payment to the server, and the bridge's becomeVIP. */
@RunWith(RobolectricTestRunner.class)
public class VipPurchaseTest {
	private SharedPreferences config;

	@Before
	public void setUp() {
		TestServer.start();
		config = RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE);
	}

	@After
	public void tearDown() {
		// testPaid is static, so it is put back after every test; a later test would otherwise
		// start out already paid.
		WXAPIFactory.testPaid = false;
	}

	private void login(String school, String user) {
		// clear() first drops the previous user's keys, including any yesvip_ record, so each
		// login starts with only the school and the user.
		config.edit().clear().putString("schoolID", school).putString("userID", user).commit();
	}

	private static String alertText() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// This returns null when no dialog was shown or the latest one is dismissed, so until()
		// keeps waiting instead of matching an old message.
		return d == null || !d.isShowing() ? null : shadowOf(d).getMessage().toString();
	}

	private static void ok() {
		// After the click it runs the main looper, so whatever the button triggers, such as
		// finishing the screen, has happened before the next assertion.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String str(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	private Price price(String school, String user) {
		login(school, user);
		return Robolectric.buildActivity(Price.class).setup().get();
	}

	@Test
	public void priceListsPlansAndOpensPayOnlyForNonVip() throws Exception {
		// School 36072202 with user 1002 gets the pay_ctt alert instead of a plan list, and OK
		// closes the screen.
		Price none = price("36072202", "1002");
		Host.until(() -> str(R.string.pay_ctt).equals(alertText()));
		ok();
		assertTrue(none.isFinishing());

		Price p = price("36072201", "20150021");
		ListView list = (ListView) p.findViewById(R.id.list_pay);
		Host.until(() -> list.getAdapter() != null);
		assertEquals(2, list.getAdapter().getCount());
		// Row 1 is the second of the two plans. The click below passes the same position and id.
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("学期会员", ((TextView) row.findViewById(R.id.pay_ctt)).getText().toString());
		assertEquals("50元", ((TextView) row.findViewById(R.id.pay_price)).getText().toString());
		list.performItemClick(row, 1, 1);
		Host.until(() -> shadowOf(p).peekNextStartedActivity() != null);
		Intent pay = shadowOf(p).getNextStartedActivity();
		assertEquals(Pay_VIP.class.getName(), pay.getComponent().getClassName());
		assertEquals("学期会员", pay.getStringExtra("content_str"));
		assertEquals("2024-09-01", pay.getStringExtra("start_tm"));
		assertEquals("2025-01-31", pay.getStringExtra("end_tm"));
		// price_substr carries only the amount, 50, while the row shows 50元.
		assertEquals("50", pay.getStringExtra("price_substr"));

		Price vip = price("36072201", "20150031");
		ListView vipList = (ListView) vip.findViewById(R.id.list_pay);
		Host.until(() -> vipList.getAdapter() != null);
		// The view is null because only the position is used. An existing VIP gets the yes_vipuser
		// alert and no pay screen.
		vipList.performItemClick(null, 0, 0);
		Host.until(() -> str(R.string.yes_vipuser).equals(alertText()));
		assertNull(shadowOf(vip).getNextStartedActivity());
		ok();
		assertTrue(vip.isFinishing());
	}

	@Test
	public void payRecordsAndSendsOnlyAfterPaidAnswer() throws Exception {
		Price list = price("36072201", "20150041");
		Map<String, String> recorded = new HashMap<String, String>();
		// The listener keeps the first value written to each yesvip_ key. The record is emptied
		// again later, so reading the preferences at the end would find nothing.
		SharedPreferences.OnSharedPreferenceChangeListener l = (sp, key) -> {
			if (key != null && key.startsWith("yesvip_") && !recorded.containsKey(key))
				recorded.put(key, sp.getString(key, ""));
		};
		config.registerOnSharedPreferenceChangeListener(l);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Pay_VIP.class).putExtra("content_str", "包月会员")
				.putExtra("start_tm", "2024-09-01").putExtra("end_tm", "2024-09-30").putExtra("price_substr", "10");
		Pay_VIP pay = Robolectric.buildActivity(Pay_VIP.class, intent).setup().get();
		assertEquals("包月会员", ((TextView) pay.findViewById(R.id.product_subject)).getText().toString());
		assertEquals("10元", ((TextView) pay.findViewById(R.id.product_price)).getText().toString());

		// With testPaid false, the press only shows the not-paid toast. Nothing is recorded and
		// the screen stays open.
		pay.findViewById(R.id.pay).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(str(R.string.toast_zhifu_not), ShadowToast.getTextOfLatestToast());
		assertTrue(recorded.isEmpty());
		assertFalse(pay.isFinishing());

		WXAPIFactory.testPaid = true;
		pay.findViewById(R.id.pay).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(str(R.string.toast_zhifu_yes), ShadowToast.getTextOfLatestToast());
		// A paid answer closes both the pay screen and the plan list under it.
		assertTrue(pay.isFinishing() && list.isFinishing());
		assertEquals("20150041", recorded.get("yesvip_userid"));
		assertEquals("36072201", recorded.get("yesvip_schoolid"));
		assertEquals("包月会员", recorded.get("yesvip_payname"));
		assertEquals("微信", recorded.get("yesvip_paytype"));
		// This waits until the record is emptied again, so handing it on has finished before the
		// server is asked below.
		Host.until(() -> config.getString("yesvip_userid", "").isEmpty());
		config.unregisterOnSharedPreferenceChangeListener(l);

		HashMap<String, String> in = new LinkedHashMap<String, String>();
		in.put("in0", "36072201");
		in.put("in1", "20150041");
		String[] out = new String[1];
		// The map keeps in0 before in1, and the answer's out is compared as text.
		WebServiceUtils.callWebService(LoadActivity.WEB_SERVER_URL, "isVipParent", in, (SoapObject r) -> out[0] = r.getProperty("out").toString());
		Host.until(() -> out[0] != null);
		assertEquals("0", out[0]);
	}

	@Test
	public void becomeVipFromBridge() throws Exception {
		Activity page = Robolectric.buildActivity(Activity.class).setup().get();
		login("36072201", "20150031");
		// User 20150031 is already VIP and gets the yes_vipuser alert.
		new WebAppInterfaceApplicable(page, new WebView(page)).becomeVIP();
		Host.until(() -> str(R.string.yes_vipuser).equals(alertText()));
		ok();

		login("36072201", "20150021");
		// A leftover yesvip_ record for this same user gives the pay_money alert instead of
		// opening the plans.
		config.edit().putString("yesvip_userid", "20150021").putString("yesvip_schoolid", "36072201")
				.putString("yesvip_payname", "旧套餐").putString("yesvip_paytype", "微信").commit();
		new WebAppInterfaceApplicable(page, new WebView(page)).becomeVIP();
		Host.until(() -> str(R.string.pay_money).equals(alertText()));
		ok();

		// login() clears that record, so this third call opens Price.
		login("36072201", "20150021");
		new WebAppInterfaceApplicable(page, new WebView(page)).becomeVIP();
		Host.until(() -> shadowOf(page).peekNextStartedActivity() != null);
		assertEquals(Price.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
	}
}
