/*
 * Shows the school portal home page in a WebView inside a fragment, using a URL built from the
 * school address, saved login settings, the app version and a random number. onCreateView sets up
 * the WebView, registers its JavaScript bridge under the name isphone and attaches its clients,
 * then loads the page. onResume and onHiddenChanged load the page again whenever the fragment
 * comes back. Links are never followed inside the WebView: mail links open a mail chooser, and
 * other links and downloads go to GetBrowserapp. On creation and each time the fragment is shown
 * again, myis_ktvip resubmits pending VIP payment data kept in the config preferences and clears
 * it once the server confirms.
 */
package com.example.myis;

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

import com.example.applicable.CheckVersion;
import com.example.applicable.GetBrowserapp;
import com.example.applicable.WebAppInterfaceApplicable;
import com.example.tab.TabActivity;
import com.example.ultities.MDCodingUlti;
import com.example.ultities.WebServiceUtils;
import com.example.xinfengis.ISApplication;
import com.example.xinfengis.LoadActivity;
import com.example.xinfengis.R;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.ksoap2.serialization.SoapObject;

@SuppressLint("NewApi")
public class MyisWebviewActivity extends Fragment {

	private WebView myisWeb;
	
	private ISApplication app;
	
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	private String schoolID;
	private String schoolIP;
	private String userID;
	private String userPsd;
	private String viewName;
	private String token;
	private String version;
	/**
	 * Random number appended to the URL; a new one is drawn in onCreateView and onHiddenChanged
	 * but not in onResume.
	 */
	private int value;
	/**
	 * Full page URL, rebuilt whenever value changes; it carries the token, so every log line masks
	 * that part.
	 */
	private String url;
	
	private View view;
	private LinearLayout linearLayout;
	TextView titleview;
	private String navicolor;
	
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view=inflater.inflate(R.layout.myiswebview_layout, container,false);
		linearLayout=(LinearLayout) view.findViewById(R.id.pop_lin);
		titleview=(TextView) view.findViewById(R.id.titleNoBack);
		titleview.setGravity(Gravity.CENTER);
		
		// Points the static title field of WebAppInterfaceApplicable at this fragment's title bar
		// before the bridge object is created below.
		WebAppInterfaceApplicable.titleView=titleview;
		
		myisWeb=(WebView) view.findViewById(R.id.myis_webview);
		myisWeb.getSettings().setJavaScriptEnabled(true);
		myisWeb.setVerticalScrollBarEnabled(false);
		//设置WebView使用缓存
		myisWeb.getSettings().setAppCacheEnabled(true);
		// 默认缓存模式
		myisWeb.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		//开启DomStorage缓存 
		myisWeb.getSettings().setDomStorageEnabled(true);
		
		//注册JS接口
		myisWeb.addJavascriptInterface(new WebAppInterface(getActivity(),myisWeb), "isphone");
		
		
		// All settings come from the private config preferences; a missing key reads as an empty
		// string and is placed in the URL unchanged.
		preferences=this.getActivity().getSharedPreferences("config", Context.MODE_PRIVATE);
		editor=preferences.edit();
		//从配置文件中获取校园编号
		schoolID=preferences.getString("schoolID", "");
		//从配置文件中获取用户编号
		userID=preferences.getString("userID", "");
		//从配置文件中获取密码
		userPsd=preferences.getString("userPassword", "");
		
		
		navicolor=preferences.getString("navicolor", "");
		// A stored colour such as 0xFF3366 becomes #FF3366 for Color.parseColor; any value without
		// 0x, including an empty one, falls back to the zhuangtailan colour resource.
		if(navicolor!=null && navicolor.contains("0x")){
			  navicolor=navicolor.replace("0x", "#");
			  linearLayout.setBackgroundColor(Color.parseColor(navicolor));
		  }else{
			  linearLayout.setBackgroundColor(MyisWebviewActivity.this.getResources().getColor(R.color.zhuangtailan));
		}
		
		// The school address is read from a static field of TabActivity, so it has to be set
		// before this view is created.
		schoolIP=TabActivity.schoolIPs;
		//md5(用户密码)生成的加密字串
		token=MDCodingUlti.md5Coding(userPsd);
		viewName=this.getString(R.string.myis_viewname_myis);
		//请求URL中的version字段
		version=getPackageInfo(getActivity()).versionName;
		Log.e("guggle_url___base-------",version);
		//设置随机数
		value=new Random().nextInt(899999)+100000;
		//创建请求URL
		url=schoolIP+"/phone/"+viewName+"?sl_id="+schoolID+"&userid="+userID+"&t="+token+"&sys=android"+"&version="+version+"&random="+value;
		//加载请求URL
		myisWeb.loadUrl(url);
		// The token segment is replaced with *** before the URL is logged.
		Log.e("chat onclick url myisfragment", url.replace("&t="+token, "&t=***"));
		Log.i("!!!!!!!myisfragment", url.replace("&t="+token, "&t=***"));
		System.out.println("随机数***"+value);
		
		//返回webview网页标题，并显示出来。
		myisWeb.setWebChromeClient(new WebChromeClient(){
			// Each page title the WebView receives replaces the title bar text.
			@Override  
			public void onReceivedTitle(WebView view, String title) {  
				titleview.setText(title);  
			}  
			});
		
		myisWeb.setWebViewClient(new WebViewClient() {
				
				@Override
				public void onReceivedError(WebView view, int errorCode,
						String description, String failingUrl) {
					// On any load error the WebView switches to the bundled error.html asset.
					super.onReceivedError(view, errorCode, description, failingUrl);
						//加载本地的error网页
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

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					if(url!=null && !url.equals("")){
						if(url.contains("mailto:")){
							url=url.replace("mailto:", "");
							//验证邮箱格式是否正确
							String check="^\\s*\\w+(?:\\.{0,1}[\\w-]+)*@[a-zA-Z0-9]+(?:[-.][a-zA-Z0-9]+)*\\.[a-zA-Z]+\\s*$";
							Pattern regex=Pattern.compile(check);
							Matcher matcher=regex.matcher(url);
							boolean isMatched=matcher.matches();
							if(isMatched){
								// 调用第三方程序发送邮件   
								    Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
								    emailIntent.setType("text/plain");
								    String[] emailReciver = new String[]{url};    // 邮件接收人
								    emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, emailReciver); 
								    emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
								    emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");
								    startActivity(Intent.createChooser(emailIntent, "请选择邮件发送软件"));
							}
						}else{
							GetBrowserapp.getBrowserApp(MyisWebviewActivity.this.getActivity(), url);
						}
					}
					
					return true;
				}
				
				
			});
		
			
		myisWeb.setDownloadListener(new DownloadListener() {
			
			// Downloads are not handled in the WebView; a non-empty download URL is passed to
			// GetBrowserapp instead.
			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {
				if(url!=null && !url.equals("")){
					GetBrowserapp.getBrowserApp(MyisWebviewActivity.this.getActivity(), url);
				}
				
				
			}
		});
		
		//重新上交支付vip会员信息
		myis_ktvip();
		
		//自动版本更新
		CheckVersion.checkVersion(getActivity(), schoolIP);
		return view;
	}
	
	
	/**
	 * Looks up this app's package info, from which the caller takes versionName; if the lookup
	 * throws, the stack trace is printed and null is returned.
	 */
	private static PackageInfo getPackageInfo(Context context){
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
	
	/**
	 * Reloads the current URL, with the same random value, every time the fragment resumes. It
	 * also points the static WebAppInterfaceApplicable fields at this fragment's activity, WebView
	 * and title.
	 */
	@Override
	public void onResume() {
		//每次都需要重新加载该主页内容
		myisWeb.loadUrl(url);
		Log.e("chat onclick url myisfragment2", url.replace("&t="+token, "&t=***"));
		
		WebAppInterfaceApplicable.contexts=getActivity();
		WebAppInterfaceApplicable.webView=myisWeb;
		WebAppInterfaceApplicable.titleView=titleview;
		
		super.onResume();
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		
		// When the fragment becomes visible it repoints the bridge fields, builds a fresh URL with
		// a new random value and reloads. It then repeats the VIP resubmission and version check
		// from onCreateView; hiding the fragment does nothing beyond the superclass call.
		if (!hidden) {
			WebAppInterfaceApplicable.contexts=getActivity();
			WebAppInterfaceApplicable.webView=myisWeb;
			WebAppInterfaceApplicable.titleView=titleview;
			
			//设置随机数
			value=new Random().nextInt(899999)+100000;
			//创建请求URL
			url=schoolIP+"/phone/"+viewName+"?sl_id="+schoolID+"&userid="+userID+"&t="+token+"&sys=android"+"&version="+version+"&random="+value;
			//加载请求URL
			myisWeb.loadUrl(url);
			Log.e("随机数", "***onHiddenChanged"+url.replace("&t="+token, "&t=***"));
			
			//重新上交支付vip会员信息
			myis_ktvip();
			
			//自动版本更新
			CheckVersion.checkVersion(getActivity(), schoolIP);
		}
		
		super.onHiddenChanged(hidden);
	}
	
	
	/**
	 * Only passes the activity and WebView on to WebAppInterfaceApplicable and adds no members of
	 * its own.
	 */
	public class WebAppInterface extends WebAppInterfaceApplicable{

		public WebAppInterface(Activity context, WebView mWebView) {
			super(context, mWebView);
		}
	}
	
    /**
     * Pending VIP submission values, read again from preferences on every myis_ktvip call.
     */
    private String put_userid,put_schoolid,put_paynames,put_paytypes;
    /**
     * Name of the web service method called to submit the payment state.
     */
    private static final String sendZhifuState="sendZhifuState";
    
    //VIP会员更新 上交
	public void myis_ktvip(){
		// If any of the four saved values is null or empty, nothing is sent; otherwise all four go
		// to the sendZhifuState service.
		put_userid=preferences.getString("yesvip_userid", "");
		put_schoolid=preferences.getString("yesvip_schoolid", "");
		put_paynames=preferences.getString("yesvip_payname", "");
		put_paytypes=preferences.getString("yesvip_paytype", "");
		 
		 if(put_userid==null|| put_userid.equals("") || put_schoolid==null|| put_schoolid.equals("") || put_paynames==null|| put_paynames.equals("") || put_paytypes==null|| put_paytypes.equals("")){
			 Log.e("myis_vip", "没有需要重新上交数据的VIP会员");
		 }else{
			 // LinkedHashMap keeps the parameters in the order in0 to in3 in which they are added.
			 HashMap<String, String> locationMap = new LinkedHashMap<String, String>();
			    locationMap.put("in0", put_schoolid);
			    locationMap.put("in1", put_userid);
			    locationMap.put("in2", put_paynames);
			    locationMap.put("in3", put_paytypes);
			   WebServiceUtils.callWebService(LoadActivity.WEB_SERVER_URL, sendZhifuState, locationMap, new WebServiceUtils.WebServiceCallBack() {
			    @Override
			    public void callBack(SoapObject result) {
			    	// Only an out property equal to true clears the four keys, so a null, empty or
			    	// rejected result leaves them for the next resubmission.
			    	if(result!=null && !result.toString().equals("")){
			    		String loginState = result.getProperty("out").toString();
			    		if(loginState.equals("true")){
							editor.putString("yesvip_userid", "");
							editor.putString("yesvip_schoolid", "");
							editor.putString("yesvip_payname", "");
							editor.putString("yesvip_paytype", "");
					    	editor.commit();
					    	Log.e("myis_vip", "上交VIP会员数据成功");
					    }
			    	}
			    
			    }
			    });
			 
		 }
		
	}
}
