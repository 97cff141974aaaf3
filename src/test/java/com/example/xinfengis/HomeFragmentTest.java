package com.example.xinfengis;

import static com.example.xinfengis.Host.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.myis.ISNormalWebviewActivity;
import com.example.tab.Price;
import com.example.tab.TabActivity;

/** The home page of a logged-in parent. */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {
	@After
	public void tearDown() {
		// loginFlag is static and is put back so later tests start logged out.
		TabActivity.loginFlag = false;
	}

	@Test
	public void parentHomeShowsPageVipPopupAvatarWeatherAndLinks() throws Exception {
		TestServer.start();
		TabActivityTest.session("20150011", "家长", "0");
		TabActivity.loginFlag = true;
		TabActivity tab = Robolectric.buildActivity(TabActivity.class).setup().get();
		WebView home = (WebView) tab.findViewById(R.id.home_webview);
		String url = shadowOf(home).getLastLoadedUrl();
		// The URL carries school, user, the t token and platform. The token is the same digest
		// UltitiesTest asserts for "123456". random changes on each load, so only the prefix is
		// compared.
		assertTrue(url, url.startsWith(tab.getString(R.string.html5IP) + "/xfonline/indexphone.view"
				+ "?sl_id=36072201&userid=20150011&t=e10adc3949ba59abbe56e057f20f883e&sys=android&version=1.0&random="));

		until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog vip = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("http://school-server.example:8084/isschool/phone/vipinfo.view",
				shadowOf((WebView) vip.findViewById(R.id.getweb_content)).getLastLoadedUrl());
		WebView vipPage = (WebView) vip.findViewById(R.id.getweb_content);
		// A link on the school server stays in the popup (false). Another host goes out as
		// ACTION_VIEW, checked just below.
		assertFalse(shadowOf(vipPage).getWebViewClient().shouldOverrideUrlLoading(vipPage, "http://school-server.example:8084/isschool/phone/vipplans.view"));
		assertTrue(shadowOf(vipPage).getWebViewClient().shouldOverrideUrlLoading(vipPage, "http://www.example.com/help.html"));
		assertEquals(Intent.ACTION_VIEW, shadowOf(tab).getNextStartedActivity().getAction());
		vip.findViewById(R.id.tv_yes_vip).performClick();
		assertEquals(Price.class.getName(), shadowOf(tab).getNextStartedActivity().getComponent().getClassName());

		ImageView avatar = (ImageView) tab.findViewById(R.id.home_userwechat_image);
		until(() -> avatar.getVisibility() == View.VISIBLE && avatar.getDrawable() instanceof BitmapDrawable);
		// Colour is compared with a margin of 8 per channel, so small shifts from image decoding
		// still pass.
		int pixel = ((BitmapDrawable) avatar.getDrawable()).getBitmap().getPixel(5, 5); // the stand-in's photo: 66cc33
		assertEquals(0xcc, Color.green(pixel), 8);
		assertEquals(0x66, Color.red(pixel), 8);
		TextView weather = (TextView) tab.findViewById(R.id.weather);
		until(() -> weather.getText().length() > 0);
		// Condition and wind go on the first line, and the temperature range on the second.
		assertEquals("多云 3-4级\n28~20℃", weather.getText().toString());

		WebViewClient client = shadowOf(home).getWebViewClient();
		// A mailto link goes through a chooser. A school page opens in ISNormalWebviewActivity
		// with the url as an extra.
		client.shouldOverrideUrlLoading(home, "mailto:head@xfzx.example.cn");
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(tab).getNextStartedActivity().getAction());
		client.shouldOverrideUrlLoading(home, "http://school-server.example:8084/isschool/news/1.html");
		Intent next = shadowOf(tab).getNextStartedActivity();
		assertEquals(ISNormalWebviewActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("http://school-server.example:8084/isschool/news/1.html", next.getStringExtra("url"));
	}
}
