package com.example.myis;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.example.applicable.WebAppInterfaceApplicable;
import com.example.xinfengis.BaseActivity;
import com.example.xinfengis.R;

/**
 * 网页中 changePage 打开的第二个网页，地址为 url_schoolIP
 */
public class ISSecondWebviewActivity extends BaseActivity {
	private WebView newsWeb;
	private TextView titleView;
	private ImageButton backBtn;

	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.webview);
		titleView = (TextView) findViewById(R.id.title);
		WebAppInterfaceApplicable.titleView = titleView;
		backBtn = (ImageButton) findViewById(R.id.titleBack);
		newsWeb = (WebView) findViewById(R.id.is_webview);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				webviewback();
			}
		});

		WebSettings settings = newsWeb.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		newsWeb.addJavascriptInterface(new WebAppInterfaceApplicable(this, newsWeb), "isphone");
		newsWeb.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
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
				titleView.setText(view.getTitle());
				super.onPageFinished(view, url);
			}
		});
		newsWeb.loadUrl(getIntent().getStringExtra("url_schoolIP"));
	}

	public void webviewback() {
		if (newsWeb.canGoBack()) {
			newsWeb.goBack();
		} else {
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && newsWeb.canGoBack()) {
			webviewback();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
