/*
 * Shows a settings page from the school server in a WebView, building the address from saved
 * preferences and the app's version name. Link taps open in a separate activity, load errors
 * switch to a local error page, page titles fill the header, and downloads go to GetBrowserapp.
 * The static fields of WebAppInterfaceApplicable are pointed at this fragment's views whenever it
 * is created, resumed or shown again. The JavaScript bridge "isphone" therefore acts on the
 * fragment that was most recently made visible. Showing the fragment again reloads the page with a
 * new random value and runs the service check.
 */
package com.example.tab;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import com.example.applicable.GetBrowserapp;
import com.example.applicable.KtVip;
import com.example.applicable.WebAppInterfaceApplicable;
import com.example.myis.ISNormalWebviewActivity;
import com.example.xinfengis.R;

import java.util.Random;

@SuppressLint("NewApi") public class SettingFragmentWebview extends Fragment {
	private View view;
	private WebView settingWeb;
	private WebSettings settings;
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	private String schoolIP;
	private String schoolID;
	private String userID;

	private String webviewUrl;
	private String err_url = "file:///android_asset/error.html";
	private int value;
	private String viewName;
	private String version;
	public static String outSchoolID;
	public static String outUserID;
	private LinearLayout layout;
	private TextView titles;
	private String navicolor;
	@SuppressLint({ "SetJavaScriptEnabled", "CommitPrefEdits" }) @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		view = inflater.inflate(R.layout.settings_layout_main, container, false);
		ShareSDK.initSDK(getActivity());
		titles=(TextView)view.findViewById(R.id.titleNoBack);
		WebAppInterfaceApplicable.titleView=titles;
		settingWeb = (WebView) view.findViewById(R.id.home_webview);
		layout=(LinearLayout)view.findViewById(R.id.pop_lin);
		preferences=getActivity().getSharedPreferences("config", Context.MODE_PRIVATE);
		editor=preferences.edit();
		schoolID = preferences.getString("schoolID", "");
		userID = preferences.getString("userID", "");
		navicolor=preferences.getString("navicolor", "");
		// A saved color such as "0x3366CC" becomes "#3366CC" for Color.parseColor. An empty value,
		// or one without "0x", uses the resource color instead.
		if(navicolor!=null && navicolor.contains("0x")){
			navicolor=navicolor.replace("0x", "#");
			layout.setBackgroundColor(Color.parseColor(navicolor));
		}else{
			layout.setBackgroundColor(getResources().getColor(R.color.zhuangtailan));
		}
		// The address is read once here, so onHiddenChanged keeps reusing this copy even if
		// TabActivity.schoolIPs changes later.
		schoolIP=TabActivity.schoolIPs;
		settings = settingWeb.getSettings();
		settings.setJavaScriptEnabled(true);
		settingWeb.setVerticalScrollBarEnabled(false);// 垂直不显示
		settingWeb.addJavascriptInterface(new WebAppInterface(getActivity(), settingWeb), "isphone");// 添加js交互接口类
		settingWeb.setVerticalScrollBarEnabled(false);// 垂直不显示
		settingWeb.setHorizontalScrollBarEnabled(false);
		settingWeb.setFocusable(true); // 触摸聚焦
		settingWeb.setFocusableInTouchMode(true);
		settingWeb.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		viewName = getString(R.string.myis_viewname_mycenter);// 获取视图名字
		// nextInt(899999) returns 0 to 899998, so the result is a six-digit number from 100000 to
		// 999998 that varies the URL between loads.
		value = new Random().nextInt(899999) + 100000;// 获取随机数
		version = getPackageInfo(getActivity()).versionName;// 获取版本号
		// With schoolID "7" and userID "42", the query becomes
		// "?sl_id=7&userid=42&sys=android&version=" plus the version name and "&random=" plus the
		// six digits. The values are joined without URL encoding.
		webviewUrl = schoolIP + "/phone/" + viewName + "?sl_id=" + schoolID+ "&userid=" + userID + "&sys=android" + "&version="+ version + "&random=" + value;
		settingWeb.loadUrl(webviewUrl);
		 settingWeb.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					Intent it=new Intent(getActivity(),ISNormalWebviewActivity.class);
					it.putExtra("url", url);
					startActivity(it);
					return true;
				}
				@Override
				public void onReceivedError(WebView view, int errorCode,String description, String failingUrl) {
					super.onReceivedError(view, errorCode, description, failingUrl);
					// Replaces the failed page with the bundled asset page.
					view.loadUrl(err_url);
				}
				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon) {
					super.onPageStarted(view, url, favicon);
				}
				@Override
				public void onPageFinished(WebView view, String url) {
				}
		 });
		 settingWeb.setWebChromeClient(new WebChromeClient(){
			 @Override
			 public void onReceivedTitle(WebView view, String title) {
			     // Mirrors each page's title into the header TextView that the bridge also holds.
			     titles.setText(title);  
			     super.onReceivedTitle(view, title);
			 }
		 });
		//页面的下载功能
		settingWeb.setDownloadListener( new DownloadListener() {
			   public void onDownloadStart(String url, String userAgent,String contentDisposition, String mimetype,
			        long contentLength) {
				   // Null or empty download URLs are ignored.
				   if(url!=null && !url.equals("")){
					   GetBrowserapp.getBrowserApp(getActivity(), url);
				   }
			   }
		});
		return view;
	}

	/**
	 * Looks up this app's own package. On any exception it prints the stack trace and returns
	 * null.
	 */
	private static PackageInfo getPackageInfo(Context context) {
		PackageInfo pi = null;
		try {
			PackageManager pm = context.getPackageManager();
			pi = pm.getPackageInfo(context.getPackageName(),
					PackageManager.GET_CONFIGURATIONS);
			return pi;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return pi;
	}
	@Override
	public void onResume() {
		// Re-points the shared bridge fields after a resume, because another fragment may have
		// claimed them while this one was in the background.
		WebAppInterfaceApplicable.contexts=getActivity();
		WebAppInterfaceApplicable.webView=settingWeb;
		WebAppInterfaceApplicable.titleView=titles;
		super.onResume();
	}
	@Override
	public void onHiddenChanged(boolean hidden) {
		// A false value means the fragment was just shown in a show/hide switch. It reclaims the
		// bridge and reloads with a fresh random value, then runs the service check.
		if (!hidden) {
			WebAppInterfaceApplicable.contexts=getActivity();
			WebAppInterfaceApplicable.webView=settingWeb;
			WebAppInterfaceApplicable.titleView=titles;
			value = new Random().nextInt(899999) + 100000;// 获取随机数
			webviewUrl = schoolIP + "/phone/" + viewName + "?sl_id="+ schoolID + "&userid=" + userID + "&sys=android" + "&version="	+ version + "&random=" + value;
			settingWeb.loadUrl(webviewUrl);
			Log.e("随机数", "***onHiddenChanged" + webviewUrl);
			msg_kt_vip();
		}
		super.onHiddenChanged(hidden);
	}
	/**
	 * Adds no members. Every method that page scripts can call comes from
	 * WebAppInterfaceApplicable.
	 */
	public class WebAppInterface extends WebAppInterfaceApplicable {
		public WebAppInterface(Activity activitys, WebView view) {
			super(activitys, view);
		}
	}
	// 判断开通服务项
	public void msg_kt_vip(){
		// Hands over this fragment's "config" preferences and the editor created in onCreateView.
		KtVip.kt_vip(preferences, editor);
	}
}
