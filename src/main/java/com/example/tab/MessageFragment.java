/*
 * Shows a school message page inside a WebView tab and mirrors the page's title and back
 * navigation in a native title bar. onCreateView reads the school, user and colour settings from
 * the "config" preferences, builds a URL that carries those values, a token derived from the
 * password, the app version and a random number, and loads it. onResume and onHiddenChanged
 * rebuild that URL with a fresh random number, reload it, and point the static
 * WebAppInterfaceApplicable fields at this fragment's activity, WebView and title. Page file
 * choosers open a popup for the camera or the gallery, and onActivityResult hands the chosen image
 * back through the static mUploadMessage callback.
 */
package com.example.tab;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.applicable.GetBrowserapp;
import com.example.applicable.KtVip;
import com.example.applicable.WebAppInterfaceApplicable;
import com.example.ultities.CompressImage;
import com.example.ultities.MDCodingUlti;
import com.example.ultities.Popuwindows;
import com.example.xinfengis.R;

import java.io.File;
import java.util.Random;

/**
 * NewApi lint warnings are suppressed for the whole class, so API levels are not checked on any
 * call here.
 */
@SuppressLint("NewApi")
public class MessageFragment extends Fragment {
	
	private View view;
	private TextView titles;
	private ImageButton titleback;
	private LinearLayout linearLayout;
	private WebView message_news;
	private WebSettings settings;
	private String geturl;
	/**
	 * Set in onPageFinished: true while the start page or error page is showing, and read by the
	 * back-key listener to send the user home instead of going back.
	 */
	private boolean need_pause;
	private String schoolIP;
	private String schoolID;
	private String userID;
	private String navicolor;
	/**
	 * Local asset loaded in place of any page that fails to load; onPageFinished also treats it as
	 * a start page.
	 */
	private String err_url = "file:///android_asset/error.html";
	public static Bitmap bitmap;
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
    private String userPsd;
    
	/** view page name **/
	private String viewName;
	private String token;
	private int value;
	private String version;

	/**
	 * The start URL without its "&random=" part, compared with the current URL in onPageFinished.
	 */
	private String url_new;

	/** webview open url **/
	private String webviewUrl;

	private Popuwindows menuWindow;

	private static final int TAKE_PICTURE = 0;
	private static final int PHOTO = 1;
	/**
	 * Static, so only one pending file-chooser callback exists across all instances; it is cleared
	 * after each result is delivered.
	 */
	public static ValueCallback<Uri> mUploadMessage;
	private String localTempImgDir = "/DCIM/Camera/";
	/**
	 * Computed once when the fragment is created, so every capture in this instance writes to the
	 * same file, and onActivityResult rebuilds that same path.
	 */
	private String localTempImgFileName = (Long.valueOf(System
			.currentTimeMillis())).toString() + ".jpg";
	
	@SuppressLint("SetJavaScriptEnabled") 
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.message_select, container, false);
		
		// Must run before the title and layout fields are used below, because it binds them from
		// the inflated view.
		initdate();
		WebAppInterfaceApplicable.titleView = titles;
		titleback.setVisibility(View.INVISIBLE);
		titleback.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (message_news.canGoBack()) {
					message_news.goBack();
				} 
			}
		});
		preferences = getActivity().getSharedPreferences("config", Context.MODE_PRIVATE);
        editor = preferences.edit();
        schoolID      =   preferences.getString("schoolID", "");
        userID        =   preferences.getString("userID", "");
        navicolor     =   preferences.getString("navicolor", "");
        userPsd       =   preferences.getString("userPassword", "");
        // A stored colour such as "0xFF3366" becomes "#FF3366", the form Color.parseColor accepts;
        // any value without "0x" falls back to the app's default colour.
        if(navicolor!=null&&navicolor.contains("0x")){
        	navicolor    =  navicolor.replace("0x", "#");
        	 linearLayout.setBackgroundColor(Color.parseColor(navicolor));
        }else{
        	 linearLayout.setBackgroundColor(getResources().getColor(R.color.zhuangtailan));
        }
        schoolIP = TabActivity.schoolIPs;
      // Runs after preferences and editor are assigned, since KtVip.kt_vip receives both.
      msg_kt_vip();
      message_news = (WebView) view.findViewById(R.id.message_news);
      settings = message_news.getSettings();
      settings.setJavaScriptEnabled(true);
      message_news.setVerticalScrollBarEnabled(false);
   // 添加js调用支持
      message_news.addJavascriptInterface(new WebAppInterface(getActivity(),message_news), "isphone");
      //滚动条
      message_news.setVerticalScrollBarEnabled(false);  
      message_news.setHorizontalScrollBarEnabled(false);
      message_news.setFocusable(true); 
      message_news.setFocusableInTouchMode(true);
      message_news.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
      viewName = getString(R.string.myis_viewname_message);
		
		// The token sent as the "t" parameter comes from the stored password, not the password
		// itself.
		token = MDCodingUlti.md5Coding(userPsd);
		
		Random rand = new Random(); // 生成随机数
		value = rand.nextInt(899999) + 100000; // value为100000到999998之间的随机数
		/**
		 * get the current edition
		 */
		version = getPackageInfo(getActivity()).versionName;

        // For example, a random value of 123456 ends the URL with "&random=123456"; the number
        // changes on every reload.
        webviewUrl = schoolIP+"/phone/"+viewName+"?sl_id="+schoolID+"&userid="+userID+"&t="+token+"&sys=android"+"&version="+version+"&random="+value;
		Log.i("!!!!!!!messagefragment", schoolIP+"/phone/"+viewName);
        message_news.loadUrl(webviewUrl);
        message_news.setWebViewClient(new WebViewClient(){
            @Override
            public void onReceivedError(WebView view, int errorCode,
                    String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                view.loadUrl(err_url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
               
            }
            @Override
            public void onPageFinished(WebView view, String url) {
                // A title that contains "view?" is not shown and the title bar is cleared; this
                // runs after onReceivedTitle, so it can replace the text set there.
                if(view.getTitle()!=null&&!view.getTitle().contains("view?")){
                	titles.setText(view.getTitle());
                }else{
                	titles.setText("");
                }
                
                if(view.getUrl()!=null){
                    if(view.getUrl().contains("&random=")){
                        // Cutting at the last "&random=" lets the current page match the start URL
                        // even though each load uses a different random number:
                        // ".../phone/x?sl_id=1...&random=123456" becomes ".../phone/x?sl_id=1...".
                        geturl =view.getUrl().substring(0,view.getUrl().lastIndexOf("&random="));
                        url_new = webviewUrl.substring(0,webviewUrl.lastIndexOf("&random="));
                        if(geturl.equals(url_new)||view.getUrl().equals(err_url)||view.getUrl().equals("")){
                            titleback.setVisibility(View.INVISIBLE);
                            need_pause = true;
                        }else{
                            titleback.setVisibility(View.VISIBLE);
                            need_pause = false;
                        }
                    }else{
                        // URLs without a random part are compared whole with the start URL.
                        if(view.getUrl().equals(webviewUrl)||view.getUrl().equals(err_url)||view.getUrl().equals("")){
                            titleback.setVisibility(View.INVISIBLE);
                            need_pause = true;
                        }else{
                            titleback.setVisibility(View.VISIBLE);
                            need_pause = false;
                        }
                    }
                }
             }
        });
        
        message_news.setWebChromeClient(new WebChromeClient(){
             // 获取h5中的title
                @Override
                public void onReceivedTitle(WebView view, String title) {
                    titles.setText(title);

                    super.onReceivedTitle(view, title);
                }
                // Stores the page's callback and shows the photo popup at the bottom centre,
                // anchored to the title view; the two overloads below do the same work and ignore
                // the accept type and capture hints.
                public void openFileChooser(ValueCallback<Uri> uploadMsg) {
					Popuwindows.is_popu_show = false;
					mUploadMessage = uploadMsg;
					// 实例化Popuwindows
					menuWindow = new Popuwindows(getActivity(), itemsOnClicks);
					menuWindow.showAtLocation((View) getActivity().findViewById(R.id.title), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				}

				public void openFileChooser(ValueCallback<Uri> uploadMsg,
						String acceptType) {
					Popuwindows.is_popu_show = false;
					mUploadMessage = uploadMsg;
					// 实例化Popuwindows
					menuWindow = new Popuwindows(getActivity(), itemsOnClicks);
					menuWindow.showAtLocation((View) getActivity().findViewById(R.id.title), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				}

				public void openFileChooser(ValueCallback<Uri> uploadMsg,
						String acceptType, String capture) {
					Popuwindows.is_popu_show = false;
					mUploadMessage = uploadMsg;
					// 实例化Popuwindows
					menuWindow = new Popuwindows(getActivity(), itemsOnClicks);
					menuWindow.showAtLocation((View) getActivity().findViewById(R.id.title), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				}
            
        });
        //download
        message_news.setDownloadListener(new DownloadListener() {
            // Non-empty download URLs go to GetBrowserapp.getBrowserApp instead of being fetched
            // by the WebView; empty or null URLs are ignored.
            public void onDownloadStart(String url, String userAgent,
                    String contentDisposition, String mimetype,
                    long contentLength) {
                // 交给浏览器下载
                if (url != null && !url.equals("")) {
                    GetBrowserapp.getBrowserApp(getActivity(), url);
                }
            }
        });
        //Back
        message_news.setOnKeyListener(backlistener);
		return view;
	}
	
	/*
	 * get PackageInfo from context
	 */
	private static PackageInfo getPackageInfo(Context context) {
		// Returns null if the lookup throws, after printing the stack trace.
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
	
	private void initdate() {
		titles = (TextView) view.findViewById(R.id.title);
		titleback = (ImageButton) view.findViewById(R.id.titleBack);
		linearLayout = (LinearLayout) view.findViewById(R.id.lin_pop);
	}
	/**
	 * Adds nothing to WebAppInterfaceApplicable; onCreateView gives it to the page under the name
	 * "isphone".
	 */
	public class WebAppInterface extends WebAppInterfaceApplicable{
		public WebAppInterface(Activity context,WebView view) {
			super(context,view);
		}
		
	}
	@Override
    public void onResume() {
        // Each resume reloads the page with a new random number, so webviewUrl and the start-page
        // check in onPageFinished follow the latest load.
        value = new Random().nextInt(899999) + 100000;
        webviewUrl = schoolIP+"/phone/"+viewName+"?sl_id="+schoolID+"&userid="+userID+"&t="+token+"&sys=android"+"&version="+version+"&random="+value;
        Log.i("!!!!!!!messagefragment infomation ", schoolIP+"/phone/"+viewName);
        Log.i("urlopenFragment url is ", schoolIP+"/phone/"+viewName);
        message_news.loadUrl(webviewUrl);
        // These static fields are shared, so whichever fragment resumed or was shown last is the
        // one the bridge acts on.
        WebAppInterfaceApplicable.contexts = this.getActivity();
        WebAppInterfaceApplicable.webView = message_news;
        WebAppInterfaceApplicable.titleView = titles;
        super.onResume();
    }

	/**
	 * Handles the three popup buttons; is_popu_show is set true only when a photo source is
	 * chosen, while cancel dismisses without changing it.
	 */
	private View.OnClickListener itemsOnClicks = new View.OnClickListener() {

		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_take_photo:
				Popuwindows.is_popu_show = true;
				// 拍照
				menuWindow.dismiss();
				photo();
				break;
			case R.id.btn_pick_photo:
				Popuwindows.is_popu_show = true;
				// 选择图片
				menuWindow.dismiss();
				Intent i = new Intent(Intent.ACTION_PICK,
						android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				// The gallery pick uses request code TAKE_PICTURE, and photo() uses PHOTO;
				// onActivityResult branches on these two codes.
				startActivityForResult(i, TAKE_PICTURE);
				break;
			case R.id.btn_cancel:
				// 取消
				menuWindow.dismiss();
				break;
			default:
				break;
			}

		}

	};

	public void photo() {
		String status = Environment.getExternalStorageState();
		// The camera is started only when external storage is mounted; otherwise a toast is shown
		// and no activity result follows.
		if (status.equals(Environment.MEDIA_MOUNTED)) {

			try {
				File dir = new File(Environment.getExternalStorageDirectory()
						+ "/" + localTempImgDir);
				// Creates the camera directory if it is missing, so the camera app has somewhere
				// to write the file.
				if (!dir.exists())
					dir.mkdirs();

				Intent intent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				File f = new File(dir, localTempImgFileName);
				Uri u = Uri.fromFile(f);
				intent.putExtra("orientation", 0);
				// EXTRA_OUTPUT makes the camera write the full image to the fixed file, so the
				// PHOTO result reads it from that path and not from the returned intent.
				intent.putExtra(MediaStore.EXTRA_OUTPUT, u);
				startActivityForResult(intent, PHOTO);
			} catch (ActivityNotFoundException e) {
				Toast.makeText(getActivity(),
						R.string.toast_not_mulv, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(getActivity(),
					R.string.toast_not_neicun, Toast.LENGTH_LONG).show();
		}
	}

	/*
	 * 显示Fragment
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		// Showing the tab again behaves like onResume: it rebinds the bridge statics, reloads with
		// a new random number, and also runs msg_kt_vip.
		if (!hidden) {
			WebAppInterfaceApplicable.contexts = this.getActivity();
			WebAppInterfaceApplicable.webView = message_news;
			WebAppInterfaceApplicable.titleView = titles;
			value = new Random().nextInt(899999) + 100000;
			 webviewUrl = schoolIP+"/phone/"+viewName+"?sl_id="+schoolID+"&userid="+userID+"&t="+token+"&sys=android"+"&version="+version+"&random="+value;
			message_news.loadUrl(webviewUrl);
			Log.e("随机数", "***onHiddenChanged"+schoolIP+"/phone/"+viewName);
			msg_kt_vip();
		}
		super.onHiddenChanged(hidden);

	}
	/**
	 * back key handling
	 */
	private View.OnKeyListener backlistener = new View.OnKeyListener() {
        public boolean onKey(View view, int key, KeyEvent event) {
            boolean result = false;
            // Acts only on ACTION_DOWN, so each back press is handled once and not again on key
            // release.
            if ((event.getAction() == KeyEvent.ACTION_DOWN) && (key == KeyEvent.KEYCODE_BACK)) {
                // With no WebView history the listener returns false and the back press passes on
                // to the default handling.
                if (message_news.canGoBack()) {
                    // On the start or error page, the app is sent to the home screen instead of
                    // going back to an earlier page.
                    if(need_pause){
                        Intent inten = new Intent(Intent.ACTION_MAIN);  
                        inten.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
                        inten.addCategory(Intent.CATEGORY_HOME);  
                        startActivity(inten);
                    }else{
                        message_news.goBack();
                    }
                    // Returning true stops any other back handling once the WebView has handled
                    // the key.
                    result =true;
                }
            }
            return result;
        }
    };
    
	public void msg_kt_vip() {
		KtVip.kt_vip(preferences, editor);
	}
	 @SuppressLint("ShowToast")
	    @Override
		public void onActivityResult(final int requestCode, final int resultCode,
				final Intent intent) {
			switch(requestCode){
			case TAKE_PICTURE: {
				// A result with no pending callback is dropped; this happens when no file chooser
				// started the request.
				if (null == mUploadMessage)
					return;
				// A cancelled pick or a missing intent becomes null, and the page is still
				// answered with null.
				Uri result = intent == null || resultCode != getActivity().RESULT_OK ? null
						: intent.getData();
				if (result == null) {
					mUploadMessage.onReceiveValue(null);
				} else {
					// A "file" URI already holds a path; any other scheme is first turned into a
					// path by CompressImage.changeUriToPath, and both paths go through
					// CompressImage.getUri.
					if(result.getScheme().equals("file")){
						String pathStr = result.getPath();
						Uri high_version_result = CompressImage.getUri(getActivity(), pathStr); 
						mUploadMessage.onReceiveValue(high_version_result);
					}else{
						String pathStr = CompressImage.changeUriToPath(getActivity(),
								result);
						Uri high_version_result = CompressImage.getUri(getActivity(), pathStr); 
						mUploadMessage.onReceiveValue(high_version_result);
					}
				}
				// Cleared so the next chooser starts with no leftover callback.
				mUploadMessage = null;
			}
				break;
			case PHOTO:
			{
				if (null == mUploadMessage)
					return;
				if (resultCode == getActivity().RESULT_OK) { 	
					// sd card
					String sdcardPathDir = Environment
							.getExternalStorageDirectory() + "/" + localTempImgDir;
					// Rebuilds the path photo() gave the camera; both use localTempImgDir and
					// localTempImgFileName, which must stay the same between the two calls.
					String fileNamePath = sdcardPathDir + "/"
							+ localTempImgFileName;
					File file = new File(fileNamePath);

					// 通知相册更新
					Intent intents = new Intent(
							Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
					Uri uri = Uri.fromFile(file);
					intents.setData(uri);
					getActivity().sendBroadcast(intents);
					
					Uri high_version= CompressImage.getUri(getActivity(), fileNamePath); 
					mUploadMessage.onReceiveValue(high_version);
	               
				} else {
					// A cancelled capture sends null so the page's chooser request is still
					// answered.
					mUploadMessage.onReceiveValue(null);
				}	
				mUploadMessage = null;
			}
			break;
			default:
				break;
			}
	 }

}
