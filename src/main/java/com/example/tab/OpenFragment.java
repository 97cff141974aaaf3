/*
 * A Fragment that shows a web page in a WebView, with a title bar whose text follows the page
 * title and whose background comes from a colour setting. The page address is built from login
 * data (read from the application object or, failing that, the "config" preferences), an MD5 token
 * of the password, a six-digit random number and the app version. onCreateView must run first,
 * because it finds the views and opens the preferences that every later method uses. onResume,
 * onHiddenChanged when shown, and onDestroyView each rebuild the address with a new random number
 * and reload it. They also point the bridge class's static context, WebView and title fields at
 * this fragment.
 */
package com.example.tab;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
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

import com.example.applicable.GetBrowserapp;
import com.example.applicable.KtVip;
import com.example.applicable.Putdata;
import com.example.applicable.WebAppInterfaceApplicable;
import com.example.ultities.MDCodingUlti;
import com.example.xinfengis.ISApplication;
import com.example.xinfengis.R;

import java.util.Random;

/**打开栏*/
@SuppressLint("NewApi")
public class OpenFragment extends Fragment{
	private static final int DEFINE_SECRETOR_XZ__BIRTHATE = 1216;
	private TextView titles;//标题
	private View openview;
	private WebView openweb;
	private WebSettings settings;
	private String url;
	//加载错误时加载的页面
	private String err_url = "file:///android_asset/error.html";
	private String userType;//用户类型
	private String schoolID;//学校id
	private String userID;//用户id
	private String userPsd;//用户密码
	private String navicolor;//导航栏
	private String schoolIP;//学校ip
	private String viewName;//远程资源
	private String token;
	private ISApplication app;
	/**
	 * Random number sent as the "random" parameter, from 100000 to 999998, drawn again on each
	 * rebuild of the address.
	 */
	private int value;
	private String version;
	/**
	 * Full page address; refresh_display reloads it as it stands, without a new random number.
	 */
	private String webviewUrl;
	private SharedPreferences  preferences;
	private SharedPreferences.Editor editor;
	private LinearLayout layout;
	
	@SuppressLint({ "SetJavaScriptEnabled", "NewApi", "JavascriptInterface" })
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with no parent, and initdata must follow at once because it looks up its views
		// inside openview.
		openview = inflater.inflate(R.layout.openlayout, null);
		initdata();
		titles.setGravity(Gravity.CENTER);
		app = (ISApplication)getActivity().getApplication();
		preferences = getActivity().getSharedPreferences("config",Context.MODE_PRIVATE);
		editor = preferences.edit();
		// A null Bundle means a first creation, so the values are built fresh; otherwise they are
		// read back under the keys onSaveInstanceState wrote.
		if(savedInstanceState == null){
			if(app!=null){//从app中读取用户登录信息
				Putdata.putdata(app, preferences, editor);
			    userType = app.getUserType();// 用户类型
				schoolID = app.getSchoolID();//学校id
				userID = app.getUserID();//用户名
				userPsd = app.getPassword();//密码
				navicolor = app.getNavicolor();
			}else{ //如果app被杀掉数据丢失时，
				// Each value read from preferences defaults to an empty string when its key is
				// absent.
				userType = preferences.getString("userType",  "");// 用户类型
				schoolID = preferences.getString("schoolID",  "");//学校id
				userID = preferences.getString("userID",  "");//用户名
				userPsd = preferences.getString("userPassword",  "");//密码
				navicolor =preferences.getString("navicolor",  "");
			}
			//服务器IP
			//=============================
			 schoolIP = TabActivity.schoolIPs;
			 viewName = getString(R.string.myis_viewname_openfire);//打开课程远程资源
			//=====
			/**根据密码生成token为验证做准备**/
	        token = MDCodingUlti.md5Coding(userPsd);
		  //生成6位随机数字为验证做准备
			Random te = new Random();
        	// nextInt(899999) yields 0 to 899998, so adding 100000 always gives six digits, e.g. 0
        	// becomes 100000 and 899998 becomes 999998.
        	value = te.nextInt(899999)+100000;
        	//应用版本信息
        	version = getPackageInfo(getActivity()).versionName;
        	  //拼接url
			webviewUrl = schoolIP+"/phone/"+viewName+"?sl_id="+schoolID+"&userid="+userID+
					"&t="+token+"&sys=android"+"&version="+ version+"&random="+value;
		}else{
			// The restored address keeps its old random number until onResume builds a new one.
			userType = savedInstanceState.getString("userType");// 用户类型
			schoolID = savedInstanceState.getString("schoolID");//学校id
			userID = savedInstanceState.getString("userID");//用户名
			userPsd = savedInstanceState.getString("userPsd");//密码
			navicolor = savedInstanceState.getString("navicolor");
			
			userType = savedInstanceState.getString("userType");
			schoolIP = savedInstanceState.getString("schoolIP");
			viewName = savedInstanceState.getString("viewName");
			token = savedInstanceState.getString("token");
			value = savedInstanceState.getInt("value");
			version = savedInstanceState.getString("version");
			webviewUrl = savedInstanceState.getString("webviewUrl");
		}
		
		//导航条着色
		if (null != navicolor && navicolor.contains("0x")) {
			// For example, "0xFF3366" becomes "#FF3366"; Color.parseColor accepts only #RRGGBB or
			// #AARRGGBB and throws IllegalArgumentException on other text.
			navicolor = navicolor.replace("0x", "#");
			layout.setBackgroundColor(Color.parseColor(navicolor));
		}else{
			// Used when navicolor is null or holds no "0x".
			layout.setBackgroundColor(getResources().getColor(R.color.zhuangtailan));
		}
		
		msg_kt_vip();
		settings = openweb.getSettings();
		// JavaScript must be on for the page to call the object registered below under the name
		// "isphone".
		settings.setJavaScriptEnabled(true);		
		openweb.setVerticalScrollBarEnabled(false);
		//WebAppInterface 为打开，关闭，提示功能的对象
		openweb.addJavascriptInterface(new WebAppInterface(getActivity(),
				openweb), "isphone");
		openweb.setVerticalScrollBarEnabled(false); // 取消右边的滚动条
		openweb.setHorizontalScrollBarEnabled(false); // 取消水平滚动条
		openweb.setFocusableInTouchMode(true);//设置是否可以获得触摸焦点设置为true
		openweb.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);//网页不会分散
		//加载页面
		Log.i("!!!!!!!openfragment",schoolIP+"/phone/"+viewName);
		openweb.loadUrl(webviewUrl);
		
		openweb.setWebViewClient(new WebViewClient() {
			// Uses the older errorCode overload; on any reported load error the WebView switches
			// to the bundled error page.
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				//加载出错时显示错误页面
				view.loadUrl(err_url);
			}
		});
		openweb.setWebChromeClient(new WebChromeClient() {
			// The header shows each page title as the WebView reports it.
			public void onReceivedTitle(WebView view, String title) {
				titles.setText(title);
				super.onReceivedTitle(view, title);
			}
		});
		openweb.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(final String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {
				// Empty or null download addresses are ignored; others go to GetBrowserapp with
				// the current activity.
				if (null != url && !url.equals("")) {
					GetBrowserapp.getBrowserApp(getActivity(),url);
				}
			}
		});
		return openview;
	}
	/**
	 * Only forwards its arguments to WebAppInterfaceApplicable; an instance is registered with the
	 * WebView as "isphone".
	 */
	public class WebAppInterface extends WebAppInterfaceApplicable {
		public WebAppInterface(Activity context, WebView openweb) {
			super(context,openweb);
		}
	}
	/**
	 * 保存当前Fragment的状态
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Keys must match those read in onCreateView's restore branch, or restored fields come
		// back null.
		outState.putString("userType",  userType);// 用户类型
		outState.putString("schoolID",  schoolID);//学校id
		outState.putString("userID",  userID);//用户名
		outState.putString("userPsd",  userPsd);//密码
		outState.putString("navicolor",  navicolor);
		
		outState.putString("userType",  userType);
		outState.putString("schoolIP",  schoolIP);
		outState.putString("viewName",  viewName);
		outState.putString("token",  token);
		outState.putInt("value",  value);
		outState.putString("version",  version);
		outState.putString("webviewUrl",  webviewUrl);
		
		super.onSaveInstanceState(outState);
	}
	
	/**
	 * 获取应用包信息，失败时返回null
	 */
	private static PackageInfo getPackageInfo(Context context) {
		// Returns null if the package lookup throws, with the stack trace printed.
		PackageInfo pi = null;
		try {
			PackageManager pm = context.getPackageManager();
			pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return pi;
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		//hidden 表示隐藏，记得别写反了
		if(!hidden){
			// When the fragment is shown again, the bridge is pointed back at this fragment's
			// activity, WebView and title, and the page is reloaded with a new random number.
			WebAppInterface.contexts=getActivity();
			WebAppInterface.webView=openweb;
			WebAppInterface.titleView=titles;
			/*****重新翻页*********/
			Random te = new Random();
        	value = te.nextInt(899999)+100000;
				
				webviewUrl = schoolIP+"/phone/"+viewName+"?sl_id="+schoolID+"&userid="+userID+
						"&t="+token+"&sys=android"+"&version="+ version+"&random="+value;
				Log.i("openFragment url is ", schoolIP+"/phone/"+viewName);
				openweb.loadUrl(webviewUrl);
				Log.e("openFragment随机数",  "***onHiddenChanged"+value);
			msg_kt_vip();
		}
		super.onHiddenChanged(hidden);
	}

	
	/**
	 * 初始化页面数据
	 */
	private void initdata() {
		// Fills the three view fields that every other method uses.
		titles = (TextView) openview.findViewById(R.id.titleNoBack);
		openweb = (WebView) openview.findViewById(R.id.openweb);
		layout = (LinearLayout)openview.findViewById(R.id.lin_open);
	}
	
	/**
	 * 显示开通VIP
	 */
	public void msg_kt_vip(){
		// Passes this fragment's "config" preferences and editor to KtVip.
		KtVip.kt_vip(preferences,editor);
	}
	
	@Override
	public void onResume() {
		// onResume runs after onCreateView, so schoolIP, viewName and the other values used to
		// build the address are already set.
		Random te = new Random();
    	value = te.nextInt(899999)+100000;
			
			webviewUrl = schoolIP+"/phone/"+viewName+"?sl_id="+schoolID+"&userid="+userID+
					"&t="+token+"&sys=android"+"&version="+ version+"&random="+value;
			Log.i("urlopenFragment url is ", schoolIP+"/phone/"+viewName);
			openweb.loadUrl(webviewUrl);
		WebAppInterface.contexts=getActivity();
		WebAppInterface.webView=openweb;
		WebAppInterface.titleView=titles;
		super.onResume();
	}
	
	/*****Fragment生命周期中的销毁指定的View，这里重新发起一次请求*********/
	@Override
	public void onDestroyView() {
		// The page is reloaded and the bridge fields set before super.onDestroyView runs, while
		// openweb still refers to this view's WebView.
		Random te = new Random();
    	value = te.nextInt(899999)+100000;
			
			webviewUrl = schoolIP+"/phone/"+viewName+"?sl_id="+schoolID+"&userid="+userID+
					"&t="+token+"&sys=android"+"&version="+ version+"&random="+value;
			Log.i("urlopenFragment url is ", schoolIP+"/phone/"+viewName);
			openweb.loadUrl(webviewUrl);
		/*****重新翻页*********/
		WebAppInterface.contexts=getActivity();
		WebAppInterface.webView=openweb;
		WebAppInterface.titleView=titles;
		super.onDestroyView();
	}
	
	/**
	 * 重新请求url显示
	 */
	public void refresh_display(){
			// Reuses the last built address, so the random parameter is the one from the most
			// recent rebuild.
			Log.e("openFragmentrefresh_display ", webviewUrl);
			openweb.loadUrl(webviewUrl);
	}
	//对应的加载页面
	private String otherurl;
}
