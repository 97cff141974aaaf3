/*
 * Shows the student tab of SwitchActivity as a web page loaded with type 1. onCreateView inflates
 * the fragment_student layout, binds the WebView through initdata and turns on JavaScript, caching
 * and DOM storage. It also registers an "isphone" bridge for page scripts. It then reads the
 * school ID, user ID and password from the "config" preferences and combines them with
 * TabActivity.schoolIPs, a token and the app version into one query URL. Load errors are answered
 * with a bundled error page.
 */
package com.example.chaxun;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.example.applicable.WebAppInterfaceApplicable;
import com.example.tab.TabActivity;
import com.example.ultities.MDCodingUlti;
import com.example.xinfengis.R;

public class StudentFragment extends Fragment {
	private View view;
	/**
	 * The type query value for this tab. It is 1 here, unlike SwitchActivity.STUDENT_TYPE, which
	 * is 2.
	 */
	private int selectedType;
	private WebView web;
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	private String viewName;//界面的名字
	//学校信息
	private String schoolIP,userPsd;
	//webview加载的详情信息
	private String webviewUrl,schoolID,userID,versions;
	
	@SuppressLint({ "SetJavaScriptEnabled", "CommitPrefEdits", "JavascriptInterface" })
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_student, container, false);
		// Has to follow inflation, because initdata looks the WebView up inside view and
		// everything below uses web.
		initdata();
		selectedType=1;//选择的是第二个页面的信息数据
		
		WebSettings settings = web.getSettings();  
        settings.setJavaScriptEnabled(true);  
        settings.setAppCacheEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT); 
        settings.setDomStorageEnabled(true);
        web.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);   
        // Scripts in the loaded page call the bridge methods through the JavaScript global
        // isphone.
        web.addJavascriptInterface(new WebAppInterfaces(getActivity(), web), "isphone");
        
        preferences = getActivity().getSharedPreferences("config", Context.MODE_PRIVATE);
        editor = preferences.edit();
        schoolID = preferences.getString("schoolID", "");//返回一个学校ID
        userID = preferences.getString("userID", "");//返回一个用户ID
        userPsd =preferences.getString("userPassword","");
        // The server address comes from a static field on TabActivity rather than from
        // preferences, so that value must already be set before this tab opens.
        schoolIP=TabActivity.schoolIPs;//学校ip返回给用户一个主页ip
        // The stored password goes through MDCodingUlti.md5Coding and is sent as t; an absent
        // password becomes the empty string before that call.
        String token =MDCodingUlti.md5Coding(userPsd);
        viewName = getString(R.string.myis_viewname_select);//返回一个界面的名字
        versions=getPackageInfo(getActivity()).versionName;
		//webview加载的详情信息
		webviewUrl = schoolIP+"/phone/"+viewName+"?sl_id="+schoolID+"&userid="
				+userID+"&t="+token+"&sys=android"+"&version="+versions+"&type="+selectedType;
		// The query is built in the same order as in the other two tabs: sl_id, userid, t,
		// sys=android, version, then type=1. Only the type value tells the server which tab is
		// asking.
		web.loadUrl(webviewUrl);//通过转换的地址加载网页
        //重新加载网页
		web.setWebViewClient(new WebViewClient() {  
			@Override  
		    public void onReceivedError(WebView view, int errorCode, String description,  
		            String failingUrl) {  
				super.onReceivedError(view,errorCode, description,failingUrl);  
		        // On a load failure the WebView is sent to the asset error.html instead of showing
		        // its own error page.
		        view.loadUrl("file:///android_asset/error.html");  
	    	}
			public void onPageStarted(WebView view, String url, Bitmap favicon) {  
				super.onPageStarted(view, url, favicon);  
	    	} 
			public void onPageFinished(WebView view, String url) {  
				super.onPageFinished(view, url);  
	    	}                             
		});
		// A plain WebChromeClient is attached; none of its methods are overridden.
		web.setWebChromeClient(new WebChromeClient());
		return view;
    }
     /**
     * 供网页调用的js接口
     */
    public class WebAppInterfaces extends WebAppInterfaceApplicable{
		Context mContext;    
        /**
         * Only forwards the activity and WebView to WebAppInterfaceApplicable; all page-callable
         * methods come from that parent.
         */
        public WebAppInterfaces( Activity context,WebView view) {  
        	super(context,view);
        }
    }
    /**
     * Returns this app's PackageInfo. When the PackageManager call throws, it prints the trace and
     * returns null, and onCreateView reads versionName without a check.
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
	   
	public void initdata(){
		// Looks up R.id.webview in the inflated layout; calling it before onCreateView sets view
		// would fail.
		web = (WebView) view.findViewById(R.id.webview);
	}
	
}
