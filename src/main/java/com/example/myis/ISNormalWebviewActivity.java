/*
 * Generic web page screen: it loads the "url" extra of its Intent into a WebView with JavaScript,
 * file and content access, DOM storage and multiple windows enabled, and exposes the shared
 * WebAppInterfaceApplicable to scripts as "isphone". Every link loads in the same WebView, and the
 * header shows the title of each finished page. Load errors show the bundled error.html, and
 * downloads are handed to GetBrowserapp. The page is reloaded whenever the activity resumes, and
 * Back, from the header button or the Back key, walks WebView history before closing.
 */
package com.example.myis;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.applicable.GetBrowserapp;
import com.example.applicable.WebAppInterfaceApplicable;
import com.example.xinfengis.BaseActivity;
import com.example.xinfengis.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 加载普通网页专用
 */
public class ISNormalWebviewActivity extends BaseActivity {
	private WebView newsWeb;
	private TextView titleView;
	private ImageButton backBtn;
	private LinearLayout layout;

	@SuppressLint({ "SetJavaScriptEnabled", "NewApi", "JavascriptInterface" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 消除标题栏
		setContentView(R.layout.webview);
		Intent intent = getIntent();
		titleView = (TextView) findViewById(R.id.title);
		// Points the shared static title view at this header, so the interface writes here as long
		// as this screen was the last to set it.
		WebAppInterfaceApplicable.titleView = titleView;
		backBtn = (ImageButton) findViewById(R.id.titleBack);
		layout = (LinearLayout) findViewById(R.id.title_layout);
		newsWeb = (WebView) findViewById(R.id.is_webview);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				webviewback();
			}
		});

		WebSettings settings = newsWeb.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setAllowFileAccess(true);
		settings.setAllowContentAccess(true);

		settings.setDomStorageEnabled(true);
		settings.setLoadWithOverviewMode(true);
		settings.setUseWideViewPort(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setAppCacheEnabled(true);
		settings.setCacheMode(WebSettings.LOAD_DEFAULT);
		settings.setSupportZoom(false); // 不支持缩放
		// This later call overrides the LOAD_DEFAULT set above, so pages are fetched without the
		// cache.
		settings.setCacheMode(settings.LOAD_NO_CACHE);// 缓存模式设置为不缓存，仅从网络获取数据
		settings.setSupportMultipleWindows(true);
		settings.setPluginState(WebSettings.PluginState.ON_DEMAND);

		newsWeb.setVerticalScrollBarEnabled(false);
		newsWeb.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		newsWeb.addJavascriptInterface(new WebAppInterface(this, newsWeb),
				"isphone");
		if (intent != null) {
			String url = intent.getStringExtra("url");
			newsWeb.loadUrl(url);
		}
		newsWeb.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				// Loading the URL here and returning true keeps every navigation inside this
				// WebView.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				view.loadUrl("file:///android_asset/error.html");
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// The header text follows the title of whichever page last finished loading.
				titleView.setText(view.getTitle());
				super.onPageFinished(view, url);
			}
		});
		newsWeb.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {
				// 如果网址不为空并且不等于空，交给浏览器下载
				if (url != null && !url.equals("")) {
					// Download requests with a null or empty URL are ignored; all others go to
					// GetBrowserapp with this activity as context.
					GetBrowserapp.getBrowserApp(ISNormalWebviewActivity.this,
							url);
				}
			}
		});
	}

	/**
	 * Adds nothing to the base interface and only binds it to this activity and WebView.
	 */
	public class WebAppInterface extends WebAppInterfaceApplicable {

		public WebAppInterface(Activity context, WebView view) {
			super(context, view);
		}

	}

	@SuppressLint("NewApi")
	public void webviewback() {
		// The header back button and the Back key share this rule: go back in history if possible,
		// otherwise finish.
		if (newsWeb.canGoBack()) {
			newsWeb.goBack();
		} else {
			finish();
		}
	}

	@Override
	protected void onResume() {
		// Reloads on every resume, including the first one right after onCreate, so a page the
		// user returns to is fetched fresh.
		newsWeb.reload();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		Log.e("onDestroy", "执行销毁");
		super.onDestroy();
	}

	/**
	 * 判断字符串是否是手机号
	 */
	private boolean isPhoneNumber(String input) {
		// Matches exactly 11 digits: a 1, then a digit from 3 to 8, then nine more digits. For
		// example, "13812345678" matches and "12812345678" does not. The ^ and $ anchors make find
		// act as a whole-string match.
		String regExp = "^[1]([3-8]{1}[0-9]{1})[0-9]{8}$";
		Pattern p = Pattern.compile(regExp);
		Matcher m = p.matcher(input);
		return m.find();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 按返回键且网页可以后退时，网页后退
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (newsWeb.canGoBack()) {
				webviewback();
				return true;
			}
		}
		// When history is empty, the key falls through to the default handling, which closes the
		// activity.
		return super.onKeyDown(keyCode, event);
	}
}
