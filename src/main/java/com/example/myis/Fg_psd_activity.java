/*
 * Forgot-password screen: a WebView loads a fixed password-recovery page with JavaScript and DOM
 * storage on and no cache, and exposes a WebAppInterface to page scripts as "isphone". The page
 * title, delivered through WebChromeClient, replaces the header text, and a load error swaps in
 * the bundled error.html. The header back button and the hardware Back key both step back through
 * WebView history and close the activity only when there is none. The header is tinted from the
 * "navicolor" preference, as in the other screens.
 */
package com.example.myis;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.applicable.WebAppInterfaceApplicable;
import com.example.ultities.GetMac;
import com.example.ultities.ZhuangTaiLan;
import com.example.xinfengis.BaseActivity;
import com.example.xinfengis.R;

/**
 * 忘记密码页面
 **/
public class Fg_psd_activity extends BaseActivity {
	private WebView fg_psd_web;
	private WebSettings settings;
	private ImageButton titleback;
	private TextView titles;
	private String viewName, schoolIP, versions;
	private String fg_url;
	private SharedPreferences sharedPre;
	private SharedPreferences.Editor editor;
	private String navicolor;
	private LinearLayout linearLayout;

	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/**
		 * 销毁标题
		 */
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fg_psd_layout);
		/**
		 * 设置系统状态栏颜色
		 */
		ZhuangTaiLan.initSystemBar(this);
		linearLayout = (LinearLayout) findViewById(R.id.lin_pop);
		fg_psd_web = (WebView) findViewById(R.id.fg_psd_web);
		titles = (TextView) findViewById(R.id.title);
		// The static titleView in WebAppInterfaceApplicable is pointed at this screen's header, so
		// the base interface writes to this title. Because the field is static, the last activity
		// to set it wins.
		WebAppInterfaceApplicable.titleView = titles;
		titleback = (ImageButton) findViewById(R.id.titleBack);

		sharedPre = getSharedPreferences("config",MODE_PRIVATE);
		editor = sharedPre.edit();
		navicolor=sharedPre.getString("navicolor","");
		// Same colour rule: "0x" is rewritten to "#" for Color.parseColor, and empty or
		// prefix-free values use the zhuangtailan resource.
		if (navicolor!=null&&navicolor.contains("0x")){
			navicolor=navicolor.replace("0x","#");
			linearLayout.setBackgroundColor(Color.parseColor(navicolor));
		}else{
			linearLayout.setBackgroundColor(getResources().getColor(R.color.zhuangtailan));
		}

		settings = fg_psd_web.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);

		// Page scripts reach this object as window.isphone. JavaScript is enabled just above so
		// those calls can run.
		fg_psd_web.addJavascriptInterface(new WebAppInterface(this, fg_psd_web),
				"isphone");
		// LOAD_NO_CACHE makes every load come from the network.
		settings.setCacheMode(settings.LOAD_NO_CACHE);// 缓存模式设置为不缓存，仅从网络获取数据
		fg_psd_web.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		viewName = getString(R.string.myis_viewname_getPassword);
		schoolIP = "http://www.portal.example:8084/isschool";
		versions = GetMac.getPhone(this);
		fg_url = "http://portal.example/findPassOnPhone.view";
		fg_psd_web.loadUrl(fg_url);
		fg_psd_web.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				titles.setText(title);
			}
		});
		fg_psd_web.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				view.loadUrl("file:///android_asset/error.html");
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}
		});
		titleback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Steps back in page history first, and closes the activity only when there is
				// nothing to go back to.
				if (fg_psd_web.canGoBack()) {
					fg_psd_web.goBack();
				} else {
					finish();
				}
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed here, the same way as the header button, while other keys get
		// the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (fg_psd_web.canGoBack()) {
				fg_psd_web.goBack();
			} else {
				finish();
			}
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Subclass of the shared interface whose only change is closeView.
	 */
	public class WebAppInterface extends WebAppInterfaceApplicable {

		public WebAppInterface(Activity context, WebView view) {
			super(context, view);
		}

		/**
		 * 关闭窗口，前端H5调用代码：window.isphone.closeView()
		 */
		@Override
		@JavascriptInterface
		public void closeView() {
			// Finishes this activity instead of navigating the WebView.
			finish();
		}

	}

}
