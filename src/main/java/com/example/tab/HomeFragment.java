/*
 * Shows the home tab: a WebView loads a school home page whose URL carries the stored school id,
 * user id, an MD5 of the stored password, the app version and a random six-digit number. It also
 * routes that page's links and downloads out of the view. Settings come from the "config"
 * SharedPreferences and TabActivity.schoolIPs; they are read in onCreateView and again in
 * onResume, which also fills a TextView with weather text. Each time the tab becomes visible,
 * onHiddenChanged points the static fields of WebAppInterfaceApplicable at this fragment and
 * reloads the page with a new random number. For users whose type is 家长, a web service reply
 * decides whether a VIP offer dialog appears, and a separate JSON request decides whether a bound
 * avatar shows in the header.
 */
package com.example.tab;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.applicable.CheckVersion;
import com.example.applicable.GetBrowserapp;
import com.example.applicable.KtVip;
import com.example.applicable.WebAppInterfaceApplicable;
import com.example.myis.ISNormalWebviewActivity;
import com.example.ultities.MDCodingUlti;
import com.example.ultities.WebServiceUtils;
import com.example.xinfengis.ISApplication;
import com.example.xinfengis.LoadActivity;
import com.example.xinfengis.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;
import org.xutils.x;

@SuppressLint("NewApi")
public class HomeFragment extends Fragment {
	/**首页*/
	private WebView newsWeb;
	/**
	 * url is rebuilt from preurl on every reload; token is the MD5 of userPsd and goes into the
	 * URL as the t parameter.
	 */
	private String url,preurl,token,schoolIP,version,navicolor,userType,schoolID,userID,userPsd,homeStyle;
	/**
	 * Random suffix for the home URL, regenerated on each reload so the page request differs every
	 * time.
	 */
	private int value;
	//标题视图titleView与视图titleview
	TextView titleview;
	private ISApplication app;
	private WebView web_content;
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	private static final String isVipParent="isVipParent";//服务器接口
	/**
	 * True while the dialog from home_alert is open; onPause uses it to decide whether to dismiss
	 * that dialog.
	 */
	private boolean is_show_pop;
	private Dialog dialog;
	private View mMenuView;
	/**
	 * Reply codes that are compared with the "out" property returned by the isVipParent web
	 * service.
	 */
	private String isvip_nogg,novip_nogg,novip_isgg;
	private TextView tv_yes_vip;
	private ImageView tv_gb_pop,titleshow;
	private TextView weatherView;
	private String viewName;
	private final String XFHome = "/xfonline/indexphone.view";
	private RelativeLayout layout;
	private ImageView text_iv;
	private ImageView logoImageView;

	/**
	 * Fixes the three reply codes: "0" already VIP, "1" not VIP with no prompt, "2" not VIP with a
	 * prompt.
	 */
	public HomeFragment() {
		isvip_nogg = "0";
		novip_nogg = "1";
		novip_isgg = "2";
	}

	@Override
	@SuppressLint("SetJavaScriptEnabled")
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.home_select, container, false);
		// Every user value below comes from the "config" preferences, so it is empty until
		// something else in the app has stored it.
		preferences = getActivity().getSharedPreferences("config",getActivity().MODE_PRIVATE);
		editor=preferences.edit();
		userType=preferences.getString("userType", "");
		schoolID=preferences.getString("schoolID", "");
		userID=preferences.getString("userID", "");
		userPsd=preferences.getString("userPassword", "");
		navicolor=preferences.getString("navicolor", "");
		homeStyle=preferences.getString("homeStyle", "");
		// Copied from a static field of TabActivity, so it reflects whatever that field holds at
		// this moment.
		schoolIP=TabActivity.schoolIPs;
		token = MDCodingUlti.md5Coding(userPsd);
		viewName =getString(R.string.myis_viewname_home);
		// nextInt(899999) yields 0..899998, so value falls in 100000..999998 and always has six
		// digits.
		value = new Random().nextInt(899999) + 100000;
		version=getPackageInfo(getActivity()).versionName;

		layout=(RelativeLayout) view.findViewById(R.id.home_layout_info);
		titleshow= (ImageView) view.findViewById(R.id.home_userwechat_image);
		text_iv = (ImageView) view.findViewById(R.id.test_iv);
		newsWeb = (WebView) view.findViewById(R.id.home_webview);
		weatherView = (TextView) view.findViewById(R.id.weather);
		logoImageView = (ImageView) view.findViewById(R.id.xflogo);

		newsWeb.getSettings().setJavaScriptEnabled(true);
		newsWeb.setVerticalScrollBarEnabled(false);
		newsWeb.getSettings().setPluginState(WebSettings.PluginState.ON);
		// Page JavaScript reaches the native methods through the name "isphone".
		newsWeb.addJavascriptInterface(
				new WebAppInterface(getActivity(), newsWeb), "isphone");

		// A stored colour such as "0xFF3366" becomes "#FF3366", the form Color.parseColor accepts;
		// any value without "0x" falls back to the resource colour.
		if(navicolor!=null&&navicolor.contains("0x")){
			navicolor=navicolor.replace("0x","#");
			//下面这句是修改状态栏颜色
			layout.setBackgroundColor(Color.parseColor(navicolor));
		}else{
			layout.setBackgroundColor(getResources().getColor(R.color.zhuangtailan));
		}
		preurl = getString(R.string.html5IP) + XFHome;
		// For example, school 12, user 34 and version 1.0 give preurl +
		// "?sl_id=12&userid=34&t=<md5>&sys=android&version=1.0&random=123456".
		url = preurl + "?sl_id=" + schoolID + "&userid=" + userID + "&t="
				+ token + "&sys=android" + "&version="+version+"&random=" + value;
		/** 判断是不是VIP会员，是则显示会员界面，不是则不显示 */
		home_ktvip();
		newsWeb.loadUrl(url);
		// Binding info is fetched only when TabActivity.loginFlag is set and a user id is stored.
		if(TabActivity.loginFlag&&userID!=null&&!userID.equals("")){
			getData(schoolIP, schoolID, userID);
		}
		System.out.println("随机数***" + value);
		newsWeb.setWebChromeClient(new WebChromeClient() {
		});

		newsWeb.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// Any load error replaces the page with the error page bundled in assets.
				view.loadUrl("file:///android_asset/error.html");
			}

			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}

			// Always returns true, so newsWeb never follows a link itself. A mailto link with a
			// valid address opens an email chooser, a mailto link that fails the pattern does
			// nothing, and any other link opens in ISNormalWebviewActivity.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url != null && !url.equals("")) {
					if (url.contains("mailto:")) {
						String s = url.replace("mailto:", "");
						String check = "^\\s*\\w+(?:\\.{0,1}[\\w-]+)*@[a-zA-Z0-9]+(?:[-.][a-zA-Z0-9]+)*\\.[a-zA-Z]+\\s*$";
						Pattern regex = Pattern.compile(check);
						Matcher matcher = regex.matcher(s);
						boolean isMatched = matcher.matches();
						if (isMatched) {
							Intent emailIntent = new Intent(
									Intent.ACTION_SEND);
							emailIntent.setType("text/plain");
							String[] emailReciver = { s };
							emailIntent.putExtra(
									android.content.Intent.EXTRA_EMAIL,
									emailReciver);
							emailIntent.putExtra(
									android.content.Intent.EXTRA_SUBJECT,
									"");
							emailIntent.putExtra(
									android.content.Intent.EXTRA_TEXT,
									"");
							startActivity(Intent.createChooser(
									emailIntent, "请选择邮件发送软件")); // 请选择邮件类应用
						}
					} else {
						Intent intent = new Intent(getActivity(),
								ISNormalWebviewActivity.class);
						intent.putExtra("url", url);
						startActivity(intent);
					}
				}
				return true;
			}
		});

		// Downloads are handed to GetBrowserapp with the download URL; empty URLs are ignored.
		newsWeb.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {

				if (url != null && !url.equals(""))
					GetBrowserapp.getBrowserApp(getActivity(), url);
			}

		});
		//版本更新
		CheckVersion.checkVersion(getActivity(), schoolIP);
		return view;
	}
	/**
	 * Returns null when the package lookup throws; the exception is only printed.
	 */
	private static PackageInfo getPackageInfo(Context context) {
		PackageInfo pi = null;
		try {
			PackageManager pm=context.getPackageManager();
			pi=pm.getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return pi;
	}
	/**
	 * 把wap接口放在JAVA里面
	 */
	public class WebAppInterface extends WebAppInterfaceApplicable{
		/**
		 * Passes its arguments straight to WebAppInterfaceApplicable; each WebView that exposes
		 * "isphone" gets its own instance.
		 */
		@SuppressWarnings("deprecation")
		public WebAppInterface(Activity context, WebView view) {
			super(context,view);
		}
	}

	/**
	 * Rereads the stored values so a login or settings change made elsewhere is picked up. The
	 * page is not reloaded here; the new values reach the URL only when refresh_display runs.
	 */
	@Override
	public void onResume() {
		userType=preferences.getString("userType", "");
		schoolID=preferences.getString("schoolID", "");
		userID=preferences.getString("userID", "");
		userPsd=preferences.getString("userPassword", "");
		token = MDCodingUlti.md5Coding(userPsd);
		navicolor=preferences.getString("navicolor", "");
		homeStyle=preferences.getString("homeStyle", "");
		if(
				navicolor!=null&&navicolor.contains("0x")){
			navicolor=navicolor.replace("0x","#");
			//下面这句是修改状态栏颜色
			layout.setBackgroundColor(Color.parseColor(navicolor));
		}else{
			layout.setBackgroundColor(getResources().getColor(R.color.zhuangtailan));
		}
		schoolIP=TabActivity.schoolIPs;
		getWeather();
		// These fields are static and shared, so they are reset here to make JavaScript calls act
		// on this fragment's WebView.
		WebAppInterfaceApplicable.contexts = getActivity();
		WebAppInterfaceApplicable.webView = newsWeb;
		WebAppInterfaceApplicable.titleView = titleview;
		super.onResume();
	}

	/**
	 * 刷新里面的值
	 */
	private void refresh_display() {
		// Uses the values last read in onResume together with a new random suffix.
		value = new Random().nextInt(899999) + 100000;
		url = preurl + "?sl_id=" + schoolID + "&userid=" + userID + "&t="
				+ token +"&sys=android" +"&version="+version+ "&random=" + value;
		newsWeb.loadUrl(url);
		Log.e("随机数", "***onHiddenChanged " + url);
		/** 修改VIP会员 */
		is_show_pop = false;
		home_ktvip();
	}

	/** VIP更新，如果是VIP更新VIP会员，如果不是VIP，删除VIP会员 */
	public void home_ktvip(){
		// Runs KtVip with the shared preferences and editor; after that, only a user type of 家长
		// leads to the web service query.
		KtVip.kt_vip(preferences,editor);
		if(userType==null||userType.equals("")){
			userType=preferences.getString("userType", "");
		}
		if(userType.equals("家长")){
			//说明是家长
			get_isvip();//接口链接
		}
		Log.e("myis_vip","没有需要重新上交数据的VIP会员");
	}

	/** 服务器连接，并且是否VIP */
	public void get_isvip(){
		// A LinkedHashMap keeps in0 before in1 when the parameters are sent.
		HashMap<String, String> locationMap=new LinkedHashMap<String, String>();
		locationMap.put("in0", schoolID);
		locationMap.put("in1", userID);
		// A null or empty reply shows the pay_false toast. Only code "2" can open the dialog, and
		// only when schoolIP is non-empty and no dialog from this fragment is already showing, so
		// repeated refreshes do not stack dialogs.
		WebServiceUtils.callWebService(LoadActivity.WEB_SERVER_URL, isVipParent, locationMap, new WebServiceUtils.WebServiceCallBack() {
			@SuppressLint("ShowToast")
			@Override
			public void callBack(SoapObject result) {
				if(result!=null&&!result.toString().equals("")){
					//返回来的值！
					if(result.getProperty("out").toString().equals(isvip_nogg)){
						//说明已经开通了VIP,无需显示
						Log.e("home_VIP", "您已经开通了IS会员,无需再次开通!");
					}else if(result.getProperty("out").toString().equals(novip_nogg)){
						//不是VIP,无需提示
						Log.e("home_VIP", "不是VIP,无提示!");
					}else if(result.getProperty("out").toString().equals(novip_isgg)){
						//不是VIP,需要弹出开通提示
						if(schoolIP!=null&&!schoolIP.equals("")&&!(dialog!=null&&dialog.isShowing())){
							home_alert(schoolIP);
						}
						Log.e("home_VIP", "不是VIP,有提示!");
					}else{
						//其他返回值
						Log.e("home_VIP", "都没有");
					}
				}else{
					//网络连接异常或其他异常
					Toast.makeText(getActivity(), R.string.pay_false, Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	/** 提示小窗口 */
	@SuppressLint({"SetJavaScriptEnabled", "InflateParams"})
	public void home_alert(String schoolip){
		// builder.show() creates and shows the dialog at once, so the views inside mMenuView are
		// looked up after it is on screen.
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// 实例化布局对象
		mMenuView = LayoutInflater.from(getActivity()).inflate(R.layout.get_vip_ctt, null);
		// 设置Dialog菜单视图
		builder.setView(mMenuView);
		dialog = builder.show();
		web_content=(WebView) mMenuView.findViewById(R.id.getweb_content);
		tv_gb_pop=(ImageView) mMenuView.findViewById(R.id.tv_gb_pop);
		tv_yes_vip=(TextView) mMenuView.findViewById(R.id.tv_yes_vip);

		// 与JS交互方法
		WebSettings settings = web_content.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		web_content.addJavascriptInterface(new WebAppInterface(getActivity(), web_content), "isphone");//直接嵌入js的通讯方式
		web_content.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY); //滚动条覆盖在内容内侧


		// The offer page lives on the school server passed in, not on the html5IP host.
		String url = schoolip+"/phone/vipinfo.view";
		web_content.loadUrl(url);
		web_content.setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.startsWith(schoolip + "/")) {
					return false;
				}
				//学校服务器以外的页面交给浏览器，不给它本地接口
				GetBrowserapp.getBrowserApp(getActivity(), url);
				return true;
			}

			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				view.loadUrl("file:///android_asset/error.html");
			}
		});
		web_content.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {
				if(url!=null&&!url.equals(""))
					GetBrowserapp.getBrowserApp(getActivity(), url);
			}
		});
		web_content.setWebChromeClient(new WebChromeClient());
		// Marks the dialog as open, so onPause will dismiss it.
		is_show_pop=true;
		tv_gb_pop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				is_show_pop=false;
			}
		});
		tv_yes_vip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				//大操作，跳转到充值界面
				Intent intent=new Intent(getActivity(),Price.class);
				startActivity(intent);
			}
		});
		// Touching outside the dialog does not close it; it closes through tv_gb_pop or through
		// onPause.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	@Override
	public void onPause() {
		// Dismisses only a dialog opened by home_alert that has not been closed through tv_gb_pop.
		if(is_show_pop&&dialog!=null){
			dialog.dismiss();//Dialog消失
		}
		super.onPause();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		// Runs only when the tab is shown again, not when it is hidden.
		if (!hidden) {
			WebAppInterfaceApplicable.contexts = getActivity();
			WebAppInterfaceApplicable.webView = newsWeb;
			WebAppInterfaceApplicable.titleView = titleview;
			refresh_display();
		}
		super.onHiddenChanged(hidden);
	}

	/**
	 * 获取本机ip（第一个非回环地址）
	 */
	public static String GetHostIp() {
		// Walks every network interface and returns the first non-loopback address of any family,
		// which may be IPv6. It returns null when none is found or an exception occurs.
		try {
			Enumeration<NetworkInterface> nis = NetworkInterface.getNetworkInterfaces();
			while (nis.hasMoreElements()) {
				NetworkInterface ni = nis.nextElement();
				Enumeration<InetAddress> ias = ni.getInetAddresses();
				while (ias.hasMoreElements()) {
					InetAddress ia = ias.nextElement();
					// 过滤掉回环地址
					if (!ia.isLoopbackAddress()) {
						return ia.getHostAddress();
					}
				}
			}
		} catch (SocketException e) {
		} catch (Exception e) {
		}
		return null;
	}
	/**
	 * 获取天气预报
	 */
	private void getWeather() {
		// Fixed request; the reply is used only when data.city equals the literal in the check
		// below.
		String url = "http://wthrcdn.etouch.cn/weather_mini?citykey=101240706";
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if (null != responseInfo.result
								&& !responseInfo.result.equals("")) {
							Log.e("guggle", responseInfo.result);
							try {
								JSONObject xfWeatherJson = new JSONObject(
										responseInfo.result).getJSONObject("data");
								String city = xfWeatherJson.getString("city");
								if (null != city && city.equals("信丰")) {
									// The first entry of the forecast array is taken as today's
									// forecast.
									JSONObject todayForcast = xfWeatherJson.getJSONArray("forecast").getJSONObject(0);
									String tianqi = todayForcast.getString("type");
									String fengli = todayForcast.getString("fengli");
									String tempHigh = todayForcast.getString("high");
									String tempLow = todayForcast.getString("low");
									// Reduces each temperature string to its digits, so "high 28℃"
									// becomes "28".
									String high = getNumberFromString(tempHigh);
									String low = getNumberFromString(tempLow);
									// Produces text like "<type> <fengli>" on one line and
									// "28~19℃" on the next.
									String weather = tianqi + " " + fengli + "\n" + high + "~" + low + "℃";
									weatherView.setText(weather);

								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}

					// On failure the weather text is left as it was.
					@Override
					public void onFailure(HttpException e, String s) {

					}

					public void onLoading(long total, long current,
										  boolean isUploading) {
						super.onLoading(total, current, isUploading);
					}
				});
	}

	/**
	 * 获取字符串中的数字
	 * @param string 输入字符串
     * @return 只含数字的字符串
     */
	private String getNumberFromString(String string) {
		// Removes every character that is not a digit: "a1b2" gives "12", and a string with no
		// digits gives "".
		String regEx="[^0-9]";
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(string);
		String result = m.replaceAll("").trim();
		return result;
	}

	/**
	 * The URL is built before the check, which cannot throw because Java renders null as "null".
	 * The request is skipped if any of the three values is null or empty.
	 */
	private void getData(String schoolIPs,String schoolID,String userID) {
		String url_weixin_content = schoolIPs+ "/data/phone/bindinginfo.json?sl_id="+schoolID+"&userID="+userID;
		if((schoolIPs==null||schoolIPs.equals(""))||(schoolID==null||schoolID.equals(""))||(userID==null||userID.equals("")))
			return;
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.GET,url_weixin_content,
				new RequestCallBack<String>(){
					@Override
					public void onSuccess(
							ResponseInfo<String> responseInfo) {
						dealData(responseInfo.result);
					}
					@Override
					public void onFailure(HttpException e, String s) {
						Log.e("guggle_weixin", String.valueOf(e.getMessage()));
					}
					public void onLoading(long total, long current, boolean isUploading) { super.onLoading(total, current, isUploading); }
				});
	}

	/**
	 * optString returns "" for a missing key, so a reply without "result" hides the avatar. When
	 * the state is 已绑定, the avatar is loaded from userimg and text_iv is shown. Otherwise only the
	 * avatar is hidden and text_iv keeps its current visibility.
	 */
	private  void dealData( String result) {
		if (result != null) {
			try {
				JSONObject jsonObjectwc = new JSONObject(result);
				String bindState = jsonObjectwc.optString("result");
				String userImg  = jsonObjectwc.optString("userimg");
				if (bindState.equals("已绑定")) {
					titleshow.setVisibility(View.VISIBLE);
					x.image().bind(titleshow, userImg);
					text_iv.setVisibility(View.VISIBLE);
				} else {
					titleshow.setVisibility(View.INVISIBLE);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}




}
