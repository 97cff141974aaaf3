/*
 * Hosts one school portal page in a WebView and wraps it in a native title bar whose buttons
 * change with the page being shown. onCreate builds the request URL from stored login data and the
 * launch intent, then loads it or, for one view, hands it to an external browser. The WebView
 * clients keep the title and buttons in step with each load, answer page file-upload requests with
 * a camera shot or a gallery pick, and swap in full-screen video. Pages call back into the app
 * through the JavaScript bridge "isphone", which fills the option popup menu, dials numbers and
 * shows a closing alert. The fields param_bl, strList, optBtnArray and mUploadMessage carry state
 * between these callbacks.
 */
package com.example.myis;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebChromeClient.CustomViewCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.example.applicable.GetBrowserapp;
import com.example.applicable.WebAppInterfaceApplicable;
import com.example.tab.TabActivity;
import com.example.ultities.CompressImage;
import com.example.ultities.MDCodingUlti;
import com.example.ultities.Popuwindows;
import com.example.ultities.ZhuangTaiLan;
import com.example.xinfengis.BaseActivity;
import com.example.xinfengis.ISApplication;
import com.example.xinfengis.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ISFirstWebviewActivity extends BaseActivity{
	public static ISFirstWebviewActivity activity = null;
	private static final int PHOTO = 1; // 拍照时候的标示（1）
	private static final int TAKE_PICTURE = 2; // 选取图片的返回值(2)
	/**
	 * Pending upload callback from the page's file chooser. It is static, so it is shared by every
	 * instance. onActivityResult always answers it, with null on cancel or failure, and then
	 * clears it so the next chooser request starts fresh.
	 */
	public static ValueCallback<Uri> mUploadMessage;
	public static Bitmap bitmap;
	private WebView newsWeb;
	private ImageButton backBtn;
	private ImageButton optBtn;

	private ImageButton optBtnd;
	private Popuwindows menuWindow;
	private LinearLayout layout;

	private SimpleAdapter adapter;
	private WebSettings settings;
	private String schoolIP, userType, token, viewName, userID, schoolID,
			booth, userPsd, functions, edit_url,
			forumlist_url,flags ,versions,
			classlog_homework;
	/**
	 * Menu labels parsed from the page's option string; they are the rows of the option popup and
	 * are read by clickListener by position.
	 */
	private String[] strList;
	/**
	 * True while a load started by the app itself (edit mode or a menu choice) is running. While
	 * it is set, onPageStarted skips Show_hide, so the buttons chosen for that action stay as they
	 * are. onPageFinished clears it.
	 */
	private boolean param_bl;
	private boolean classlog_bl;
	private int selectedType;
	private WindowManager windowManager;
	private PopupWindow popupWindow;
	private String nowURL;
	private String navicolor ;
	private String webviewUrl;
	private String addUrl,addShareUrl;
	private String home_params_url;
	private String params;
	/**
	 * Label/URL pairs from the page's option string, one row per pair, with room for 100 rows.
	 */
	private String[][] optBtnArray;
	private Drawable drawable_left;
	private ArrayList<Map<String, Object>> oList;
	private int[] drawable = { R.drawable.all, R.drawable.notice_lo,
			R.drawable.notice, R.drawable.news };
	private int[] emailph = { R.drawable.sendmail, R.drawable.receivemail };
	private int[] studentvalue = { R.drawable.all, R.drawable.sextrement,
			R.drawable.scriticst };
	private int[] scorequeryph = { R.drawable.stustart };
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;

	private TextView titleView;
	private String localTempImgDir = "/DCIM/Camera/";
	/**
	 * Fixed once when the instance is created, so every camera shot taken in one activity instance
	 * goes to the same file name. photo() and onActivityResult must build the same path from it.
	 */
	private String localTempImgFileName = System.currentTimeMillis() + ".jpg";
	private boolean onpause = false;
	/**
	 * Starts true and is set false when a file chooser opens. Nothing in this class sets it back
	 * to true, so after the first chooser, later resumes no longer reload the page.
	 */
	private boolean noTakePic = true;
	/**
	 * The full-screen video view while one is shown; null otherwise. Both exit paths use it to
	 * tell whether the WebView has to be put back.
	 */
	private View myView = null;
	private LinearLayout linweb = null;
	private CustomViewCallback myCallBack = null;
	/**
	 * Set while a custom full-screen view is showing, so the title-bar back button leaves full
	 * screen instead of navigating back.
	 */
	private boolean fullScreenPlayFlag = false;

	@SuppressWarnings("deprecation")
	@SuppressLint({ "SetJavaScriptEnabled", "NewApi", "JavascriptInterface" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去除应用的标题栏
		setContentView(R.layout.webview);
		Intent intent = getIntent();
		// 获取方向标记，如果constack页没传过来标记，（0：代表横屏全屏，1：代表竖屏）
		flags = intent.getStringExtra("flag");
		// Any value other than "0" gives portrait, so a missing flag is treated as "1".
		if (flags == null) {
			flags = "1";
		}
		setoranction(flags);
		ZhuangTaiLan.initSystemBar(ISFirstWebviewActivity.this);// DO 沉浸

		selectedType = 0;

		linweb = (LinearLayout) findViewById(R.id.layouts);
		// 初始化TITLEVIEW
		titleView = (TextView) findViewById(R.id.title);
		// The shared bridge base class writes page titles through this static reference, so it
		// must point at this screen's title view.
		WebAppInterfaceApplicable.titleView =  titleView;
		// 初始化返回键
		backBtn = (ImageButton) findViewById(R.id.titleBack);
		layout = (LinearLayout) findViewById(R.id.title_layout);
		backBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Mirrors onHideCustomView: restore portrait, swap the WebView back in, and tell
				// the player the custom view is gone.
				if (fullScreenPlayFlag) {
					fullScreenPlayFlag = false;
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					if (myView != null) {
						linweb.removeView(myView);
						myView = null;
						linweb.addView(newsWeb);
						myCallBack.onCustomViewHidden();
					}
				} else {
					webviewback();
				}
			}
		});// 返回键end

		preferences = this.getSharedPreferences("config", MODE_PRIVATE);
		editor = preferences.edit();

		// 初始化编辑按钮optBtn
		optBtn = (ImageButton) findViewById(R.id.optionBtn);

		optBtnd = (ImageButton) findViewById(R.id.optionBtnd);

		newsWeb = (WebView) findViewById(R.id.is_webview);
		// 获取到webview的setting
		settings = newsWeb.getSettings();
		// 在所有新闻页面JS方法
		settings.setJavaScriptEnabled(true);

		// File, content and DOM-storage access lets pages use local assets such as the error page
		// and keep web storage. The popup windows and multiple-window support serve pages that
		// open new windows from script.
		settings.setAllowFileAccess(true);
		settings.setAllowContentAccess(true);
		settings.setDomStorageEnabled(true);
		settings.setLoadWithOverviewMode(true);
		settings.setUseWideViewPort(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setAppCacheEnabled(true);
		settings.setCacheMode(WebSettings.LOAD_DEFAULT);
		settings.setSupportZoom(false);
		// Overrides the LOAD_DEFAULT set two lines above, so pages are always fetched from the
		// network.
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		settings.setSupportMultipleWindows(true);
		settings.setPluginState(WebSettings.PluginState.ON_DEMAND);

		newsWeb.setVerticalScrollBarEnabled(false);// 取未消webview侧面滚动条
		newsWeb.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);// 取未消webview侧面滚动条

		// 对view绑定相应的JS方法
		newsWeb.addJavascriptInterface(new WebAppInterface(this, newsWeb),
				"isphone");

		// 获取学校网址、用户类型等信息
		userType = preferences.getString("userType", "");
		schoolID = preferences.getString("schoolID", "");
		userID = preferences.getString("userID", "");
		userPsd = preferences.getString("userPassword", "");
		// Stored colours of the form 0xRRGGBB are turned into #RRGGBB for Color.parseColor, so
		// "0x1E90FF" becomes "#1E90FF". Any other value falls back to the bundled bar colour.
		navicolor  =  preferences.getString("navicolor", "");
		if(navicolor != null && navicolor.contains("0x")){
			 navicolor = navicolor.replace("0x", "#");			
			 layout.setBackgroundColor(Color.parseColor(navicolor));
		}else{
			 layout.setBackgroundColor(getResources().getColor(R.color.zhuangtailan));			
		}
		schoolIP = TabActivity.schoolIPs;
		// The request token is derived from the stored password by MDCodingUlti.md5Coding and sent
		// as the t parameter of every URL built below.
		token = MDCodingUlti.md5Coding(userPsd);
		// 判断理由是teacher 还是note一级列表页或二级列表页，设置相应的标题和请求页面
		viewName = intent.getStringExtra("viewname");
		functions = intent.getStringExtra("home_function");
		params = intent.getStringExtra("param");
		if (params == null) {
			params = "";
		}
		// Teacher accounts are sent to the teacher variants of the curriculum and test views.
		if (userType.equals("教师")) {
			if (viewName.equals(getString(R.string.myis_viewname_curriculum))) {
				viewName = getString(R.string.myis_viewname_teachercurriculum);
			}
			if(viewName.equals(getString(R.string.myis_viewname_gaokaotest))){
				viewName = getString(R.string.myis_viewname_gaokaoteachertest);
			}
		} else {			
			if (viewName.equals(getString(R.string.myis_viewname_gaokaotest))) {//这里要判断教师还是学生视图模型！
				// selectedType was set to 0 at the top of onCreate, so at this point the student
				// test view is kept.
				if(selectedType == 1){
					viewName = getString(R.string.myis_viewname_gaokaoteachertest);	
				}else{
					viewName = getString(R.string.myis_viewname_gaokaotest);
				}
						
			}
		}
		// 加载网址
		versions = getPackageInfo(this).versionName;
		// For example, with viewName "news.view" the URL is
		// schoolIP/phone/news.view?sl_id=…&userid=…&t=…&sys=android&version=…<params>&type=. The
		// empty type parameter is left last so that menu choices can append a number to it.
		webviewUrl = schoolIP + "/phone/" + viewName + "?" + "sl_id="
				+ schoolID + "&userid=" + userID + "&t=" + token + "&sys="
				+ "android" + "&version=" + versions + params + "&type=";
		addUrl = schoolIP + "/phone/" + "add.view" 
				+ "?" + "sl_id=" + schoolID + "&userid=" + userID + "&t="
				+ token + "&sys=" + "android" + "&version=" + versions + params
				+ "&type=";

		addShareUrl =  schoolIP + "/phone/" + "add.view" 
				+ "?" + "sl_id=" + schoolID + "&userid=" + userID + "&t="
				+ token + "&sys=" + "android" + "&version=" + versions + params
				+ "&type=" + "&rfgroup=share";

		// The four homework views take extra query text from the intent, added after the empty
		// type, giving "…&type=&" + functions.
		if (viewName.equals("homeworkbefore.view")) {
			webviewUrl = webviewUrl + "&" + functions;
		} else if (viewName.equals("homeworknow.view")) {
			webviewUrl = webviewUrl + "&" + functions;
		} else if (viewName.equals("homeworkafter.view")) {
			webviewUrl = webviewUrl + "&" + functions;
		}else if (viewName.equals("homeworkafterteacher.view")) {
			webviewUrl = webviewUrl + "&" + functions;
		}
		drawable_left = getResources().getDrawable(R.drawable.edit);
		drawable_left.setBounds(0, 0, drawable_left.getMinimumWidth(),
				drawable_left.getMinimumHeight());
		// finish() does not stop onCreate, so the clients below are still installed on the WebView
		// of the closing activity.
		if (viewName.equals("pageonline.view")) {
			finish();
			if (webviewUrl != null && !webviewUrl.equals("")) {
				GetBrowserapp.getBrowserApp(ISFirstWebviewActivity.this,
						webviewUrl);
			}
		} else if (viewName.equals("booth.view")) {
			// The booth view loads the add page with the rffid=phone marker instead of the normal
			// view URL.
			booth = addUrl + "&rffid=phone";
			newsWeb.loadUrl(booth);
		} else if (viewName.equals("classlog2.view")) {
			classlog_homework = schoolIP + "/phone/" + "classlog.view" + "?"
					+ "sl_id=" + schoolID + "&userid=" + userID + "&t=" + token
					+ "&sys=" + "android" + "&version=" + versions + "&type="
					+ 2;
			newsWeb.loadUrl(classlog_homework);
			// Makes the option button's edit action use the class-log URL instead of webviewUrl.
			classlog_bl = true;
		} else if (viewName.contains("essays_Id")) {
			// Here viewName already holds the query text with the essay id, so it is put right
			// after the "?".
			forumlist_url = schoolIP + "/phone/"
					+ "Forum/Essaysdetaillist.view?" + viewName + "&sys="
					+ "android" + "&version=" + versions;
			newsWeb.loadUrl(forumlist_url);
		} else {
			newsWeb.loadUrl(webviewUrl);
			if (params != null) {
				// Sets the buttons from the intent parameters before the page loads; params is
				// never null here, because it was replaced by "" above.
				Show_hide(params);
			}
		}

		newsWeb.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning the super result lets the WebView load the URL itself; only the button
				// appearance changes here.
				if (url.contains("detaillist.json")) {
					optBtn.setVisibility(View.VISIBLE);
					optBtn.setBackgroundResource(R.drawable.maildelete);
					optBtn.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							
						}
					});
				}
				return super.shouldOverrideUrlLoading(view, url);
			}

			@Override
			// 处理webview出现错误需重定向404页面的问题
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// Any load error replaces the page with the bundled asset error page.
				view.loadUrl("file:///android_asset/error.html");
			}

			// 设置开始loading函数
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Buttons follow the flags in each URL being loaded, except during an app-started
				// load (see param_bl).
				if (!param_bl) {
					if (url != null) {
						Show_hide(url);
					}
				}
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {

				// nowURL lets the photo button tell whether the homework-upload page is the one
				// asking for a file.
				nowURL = url;
				// A title containing "view?" is taken to be the raw URL, which the WebView reports
				// when a page has no title, so the bar is left blank.
				if (view.getTitle() != null
						&& !view.getTitle().contains("view?")) {
					titleView.setText(view.getTitle());
				} else {
					titleView.setText("");
				}
				param_bl = false;
				// Edit-mode pages get no edit icon or option button. The change is posted because
				// the call may not be on the UI thread.
				if (url.contains("&edit=yes")) {
					newsWeb.post(new Runnable() {
						
						@Override
						public void run() {
							titleView.setCompoundDrawables(null, null, null, null);
							optBtn.setVisibility(ImageButton.INVISIBLE);					
						}
					});

				}
				super.onPageFinished(view, url);
			}
		});

		newsWeb.setDownloadListener(new DownloadListener() {

			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {

				// Downloads are not handled in the app; any non-empty download URL goes to
				// GetBrowserapp.getBrowserApp.
				if (url != null && !url.equals("")) {

					GetBrowserapp.getBrowserApp(ISFirstWebviewActivity.this,
							url);

				}

			}
		});

		newsWeb.setWebChromeClient(new WebChromeClient() {

			// The three overloads match the file-chooser signatures that older WebView versions
			// call through reflection. Each one stores the callback and opens the take/pick/cancel
			// popup, whose buttons go to itemsOnClicks.
			public void openFileChooser(ValueCallback<Uri> uploadMsg) {
				Popuwindows.is_popu_show = false;
				mUploadMessage = uploadMsg;
				menuWindow = new Popuwindows(ISFirstWebviewActivity.this,
						itemsOnClicks);
				// 显示窗口
				menuWindow.showAtLocation(
						(View) ISFirstWebviewActivity.this.findViewById(R.id.title),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); // 设置layout在PopupWindow中显示的位置

				// Stops onResume from reloading the page when the camera or gallery returns, since
				// that reload would drop the pending upload.
				noTakePic = false;
			}

			public void openFileChooser(ValueCallback<Uri> uploadMsg,
					String acceptType) {
				Popuwindows.is_popu_show = false;
				mUploadMessage = uploadMsg;
				menuWindow = new Popuwindows(ISFirstWebviewActivity.this,
						itemsOnClicks);
				// 显示窗口
				menuWindow.showAtLocation(
						(View) ISFirstWebviewActivity.this.findViewById(R.id.title),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); // 设置layout在PopupWindow中显示的位置

				noTakePic = false;
			}

			public void openFileChooser(ValueCallback<Uri> uploadMsg,
					String acceptType, String capture) {
				Popuwindows.is_popu_show = false;
				mUploadMessage = uploadMsg;
				menuWindow = new Popuwindows(ISFirstWebviewActivity.this,
						itemsOnClicks);
				// 显示窗口
				menuWindow.showAtLocation(
						(View) ISFirstWebviewActivity.this.findViewById(R.id.title),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); // 设置layout在PopupWindow中显示的位置

				noTakePic = false;
			}


			@Override
			public void onShowCustomView(View view, CustomViewCallback callback)  {   
				fullScreenPlayFlag = true;
				// Orientation turns landscape even when the early return below refuses a second
				// custom view.
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				 if(myView != null){
		                callback.onCustomViewHidden();
		                return;
		            }

		            linweb.removeView(newsWeb);
		            linweb.addView(view);
		            myView = view;
		            myCallBack = callback;
			}   

			@Override
			public void onHideCustomView() {
				fullScreenPlayFlag = false;
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				if (myView != null) {    
						linweb.removeView(myView);
			            myView = null;
			            linweb.addView(newsWeb);
			            myCallBack.onCustomViewHidden();
		        }  
			}
             
		});
	}// on create end

	/**
	 * "0" asks for landscape only when it is not already requested; any other flag asks for
	 * portrait.
	 */
	public void setoranction(String flag) {
		if (flag.equals("0")) {
			if (getRequestedOrientation() !=ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {   		 
	            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
		}else{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	/**
	 * Returns null when the package lookup throws; the caller must cope with that.
	 */
	private static PackageInfo getPackageInfo(Context context) {
        PackageInfo pi = null;

        try {
            PackageManager pm = context.getPackageManager();
            pi = pm.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_CONFIGURATIONS);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return pi;
    }
	/**
	 * Chooses the title-bar buttons from flags in the URL. optbtn=1 shows the menu button, and
	 * editbtn=1 also puts the edit icon on the title, which itemsOnClicks handles as R.id.title.
	 * An email detail page shows the delete button, which calls the page's showDel(). Otherwise
	 * editbtn=1 turns the option button into an edit button, and with no flag every extra control
	 * is hidden.
	 */
	public void Show_hide(String url) {
		if (url.contains("optbtn=1")) {
			if (url.contains("editbtn=1")) {
				titleView.setCompoundDrawables(null, null, drawable_left, null);
				titleView.setOnClickListener(itemsOnClicks);

			} else {
				titleView.setCompoundDrawables(null, null, null, null);
			}
			optBtnd.setVisibility(View.GONE);
			optBtn.setVisibility(View.VISIBLE);
			optBtn.setBackgroundResource(R.drawable.android_btn_opt);
		} else if (url.contains("email/detaillist.json")) {
			optBtnd.setVisibility(View.VISIBLE);
			optBtnd.setBackgroundResource(R.drawable.delete_mail_d);
			optBtn.setVisibility(View.GONE);

			optBtnd.setOnClickListener(itemsOnClicks);
		} else {
			if (url.contains("editbtn=1")) {
				optBtnd.setVisibility(View.GONE);
				optBtn.setVisibility(View.VISIBLE);
				optBtn.setBackgroundResource(R.drawable.edit);
				optBtn.setOnClickListener(itemsOnClicks);
			} else {
				optBtnd.setVisibility(View.GONE);
				titleView.setCompoundDrawables(null, null, null, null);
				optBtn.setVisibility(ImageButton.INVISIBLE);
			}

		}
	}

	// 设置回退
	@SuppressLint("NewApi") public void webviewback() {
		if (newsWeb.canGoBack()) { // 表示按返回键时的操作
			newsWeb.goBack();

		} else {
			finish();
		}
	}

	@Override
	protected void onResume() {
		// Reloads to refresh the page after the user leaves and comes back. It is skipped for
		// chooser returns, so the page waiting for a file is not reloaded.
		if (onpause == true && noTakePic == true) {
			onpause = false; // 这里是考虑到 有可能处于 不拍照的试用时控制
			noTakePic = true;
			newsWeb.reload();
		}
		// The bridge base class keeps static references, so whichever instance resumed last owns
		// them.
		WebAppInterfaceApplicable.contexts = this;
		WebAppInterfaceApplicable.webView = newsWeb;
		WebAppInterfaceApplicable.titleView = titleView;
		newsWeb.onResume();
		super.onResume();
	}

	@Override
	protected void onPause() {
		onpause = true;
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		Log.e("onDestroy","执行销毁");
		super.onDestroy();
	}

	@SuppressLint("ShowToast")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {
		case PHOTO:
			if (null != mUploadMessage) {
				if (resultCode == RESULT_OK) {
					// Rebuilds the same path that photo() gave the camera as EXTRA_OUTPUT. The
					// media-scan broadcast adds the shot to the gallery before the path is passed
					// to CompressImage.getUri, whose Uri goes to the page.
					String path = Environment.getExternalStorageDirectory()
							+ "/" + localTempImgDir + "/" + localTempImgFileName;
					File f = new File(path);
					Intent intents = new Intent(
							Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
					Uri uri = Uri.fromFile(f);
					intents.setData(uri);
					this.sendBroadcast(intents);
					Uri uri3 = CompressImage.getUri(this, path);
					mUploadMessage.onReceiveValue(uri3);
					
				} else {
					Toast.makeText(ISApplication.getContextObject(), "请重新拍照",
							Toast.LENGTH_SHORT).show();
					mUploadMessage.onReceiveValue(null);
				}
				mUploadMessage = null;
			}
			break;

		case TAKE_PICTURE:

			if (null != mUploadMessage) {
				Uri result = null;
				// A cancelled pick or a missing data intent leaves result null, which below shows
				// a toast and answers the page with null.
				if (data == null || resultCode != Activity.RESULT_OK) {
				} else {
					result = data.getData();
				}
				if (result == null) {
					Toast.makeText(ISApplication.getContextObject(), "请重新选择照片",
							Toast.LENGTH_SHORT).show();
					mUploadMessage.onReceiveValue(null);
				} else if (result.getScheme().equals("file")) {
					String path = result.getPath();
					Uri uri = CompressImage.getUri(ISFirstWebviewActivity.this,
							path);
					mUploadMessage.onReceiveValue(uri);
				} else {
					String path = CompressImage.changeUriToPath(
							ISFirstWebviewActivity.this, result);
					Uri uri = CompressImage.getUri(ISFirstWebviewActivity.this,
							path);
					mUploadMessage.onReceiveValue(uri);
				}
				mUploadMessage = null;
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Works only with mounted external storage. It creates the camera folder if needed and asks
	 * the camera app to write to the fixed temp file, so no image data comes back in the result
	 * intent. If no camera activity exists, ActivityNotFoundException is caught and a toast is
	 * shown.
	 */
	public void photo() {
		// 如果存在
		if (Environment.getExternalStorageState()
				.equals(Environment.MEDIA_MOUNTED)) {
			try {
				File dir = new File(Environment.getExternalStorageDirectory()
						+ "/" + localTempImgDir);
				if (!dir.exists()) {
					dir.mkdirs(); // create fold
				}
				Intent intent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				File f = new File(dir, localTempImgFileName);
				Uri u = Uri.fromFile(f);
				intent.putExtra(MediaStore.Images.ImageColumns.ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, u);
				startActivityForResult(intent, PHOTO);

			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
				Toast.makeText(this, R.string.toast_not_mulv,
						Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, R.string.toast_not_neicun, Toast.LENGTH_LONG)
					.show();
		}
	}

	/**
	 * One listener serves the chooser popup's three buttons, the editable title and both title-bar
	 * buttons, told apart by view id.
	 */
	private OnClickListener itemsOnClicks = new OnClickListener() {

		// 实现onClick方法
		public void onClick(View v) {
			switch (v.getId()) {
			// 拍照按钮
			case R.id.btn_take_photo:
				Popuwindows.is_popu_show = true;
				menuWindow.dismiss();
				// On the homework-upload page, the photo button opens AllCameraActivity with
				// startActivity instead of the system camera.
				if (nowURL != null && nowURL.contains("uploadhomework.view")) {
					Intent cameraIntent = new Intent(ISFirstWebviewActivity.this,
							AllCameraActivity.class);
					startActivity(cameraIntent);
				} else {
					photo();

				}

				break;
			// 从相册中选择
			case R.id.btn_pick_photo:
				Popuwindows.is_popu_show = true;

				menuWindow.dismiss();
				Intent i = new Intent(Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				ISFirstWebviewActivity.this.startActivityForResult(i,
						TAKE_PICTURE);
				break;

			case R.id.btn_cancel:
				menuWindow.dismiss();
				break;
			case R.id.title:
				// Edit mode is the current view URL plus edit=yes. param_bl stops onPageStarted
				// from showing the buttons again for this load.
				edit_url = webviewUrl + "&edit=yes";

				newsWeb.loadUrl(edit_url);
				optBtn.setVisibility(ImageButton.INVISIBLE);
				titleView.setCompoundDrawables(null, null, null, null);
				param_bl = true;
				break;
			case R.id.optionBtn:
				if (classlog_bl) {
					edit_url = classlog_homework + "&edit=yes";
				} else {
					edit_url = webviewUrl + "&edit=yes";
				}
				newsWeb.loadUrl(edit_url);
				optBtn.setVisibility(ImageButton.INVISIBLE);
				param_bl = true;
				break;

			// No break follows, so control falls into default, which only breaks.
			case R.id.optionBtnd:
				newsWeb.loadUrl("javascript:showDel()");

			default:
				break;
			}

		}
	};

	/**
	 * Turns a popup row into a new page load. location.replace is run from script, so the list
	 * page replaces the current history entry instead of adding one.
	 */
	private OnItemClickListener clickListener = new OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			selectedType = position;

			// On the two file views, the first row opens the add page, and the shared variant also
			// carries rfgroup=share.
			if (selectedType == 0
					&& viewName.equals("rayfile.view")) {
				newsWeb.loadUrl("javascript:;window.location.replace('"
						+ addUrl + "');");
			}else if(selectedType == 0 
					&& viewName.equals("rayfiles.view")){
				newsWeb.loadUrl("javascript:;window.location.replace('"
						+ addShareUrl + "');");
			}  else if (viewName.equals("news.view")) {
				if (selectedType == 0) {
					newsWeb.loadUrl("javascript:;window.location.replace('"
							+ webviewUrl + "');");
				} else {
					// For news, row 0 means all types and row n asks for type n-1; row 3, for
					// example, appends "2" to "&type=".
					String webviewUrl_news = webviewUrl + (selectedType - 1);
					newsWeb.loadUrl("javascript:;window.location.replace('"
							+ webviewUrl_news + "');");
				}

			} else if (viewName.equals("address.view")) {
				String phone_url ;
				// In the address view, a row whose label equals the fixed phone-book label maps to
				// type 0; any other row maps to position+1.
				if (strList[position].equals("电话簿")) {
					selectedType = 0;
				} else {
					selectedType = position + 1;
				}
				phone_url = webviewUrl + selectedType;
				newsWeb.loadUrl("javascript:;window.location.replace('"
						+ phone_url + "');");
			} else {
				String webviewUrls = webviewUrl + selectedType;
				newsWeb.loadUrl("javascript:;window.location.replace('"
						+ webviewUrls + "');");
			}
			param_bl = true;
			popupWindow.dismiss();

		}
	};

	// use reg to judge if has phonenumber
	private boolean isPhoneNumber(String input) {
		// Matches exactly eleven digits: a 1, then a digit from 3 to 8, then nine more digits.
		// "13912345678" passes, while "12912345678" and "1391234567" fail.
		String regExp = "^[1]([3-8]{1}[0-9]{1})[0-9]{8}$";
		Pattern p = Pattern.compile(regExp);
		Matcher m = p.matcher(input);
		return m.find();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only back presses the WebView can use are taken; otherwise the default handling closes
		// the activity.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && newsWeb.canGoBack()) { // 表示按返回键时的操作

			webviewback();
			return true; // 已处理
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Script calls on this bridge arrive on a WebView background thread. The view changes in it
	 * are therefore posted to newsWeb or re-run through runOnUiThread.
	 */
	public class WebAppInterface extends WebAppInterfaceApplicable{

        public WebAppInterface(Activity context, WebView view) {
        	super( context,  view);        	
        }
        // 根据传入的选项设置右上角按钮及其弹出菜单
      	public void getoneoptbtn(String optionString,String viewname) {
      		Log.e("fetonoptin string of viewname vie getopebtvn"," getoneoptbtn method ");
      		final String vn = viewname;
      		if (optionString != null && viewname != null) {
      			newsWeb.post(new Runnable() {

      				@Override
      				@SuppressLint("NewApi")
      				public void run() {
      					optBtn.setVisibility(ImageButton.VISIBLE);
      					optBtn.setBackgroundResource(R.drawable.android_btn_opt);					
      				}
      			});

      		}
      		if (optionString == null) {
      			return;
      		}
      		// The string alternates label and URL: "All,u0,Notice,u1" gives strList {All, Notice}
      		// and rows {All,u0} and {Notice,u1}. With an odd count the last item is dropped, and
      		// more than 100 pairs would run past optBtnArray.
      		String[] options = optionString.split(",");
      		optBtnArray = new String[100][2];
      		strList = new String[options.length / 2];

      		for (int i = 0, length = options.length; i + 1 < length; i += 2) {
      			if (i % 2 == 0) {
      				optBtnArray[i / 2][0] = options[i];
      				optBtnArray[i / 2][1] = options[i + 1];
      				strList[i / 2] = options[i];

      			}
      		}
      		// Compares the button's Drawable with a resource id; the else branch, which attaches
      		// the menu, is the one used.
      		if (optBtn.getBackground().equals(android.R.drawable.ic_menu_edit)) {

      			newsWeb.loadUrl(edit_url);

      		} else {
      			if (strList.length != 0) {
      				optBtn.setOnClickListener(new OnClickListener() {

      					public void onClick(View v) {
      						showPopupWindowvn(10, 10,vn);

      					}

      				});
      			}
      		}
      	}
		@JavascriptInterface
		public void getOptBtn(String optionString) {
			if (optionString != null) {
				newsWeb.post(new Runnable() {
					
					@SuppressLint("NewApi")
					@Override
					public void run() {
						optBtn.setVisibility(ImageButton.VISIBLE);
						optBtn.setBackgroundResource(R.drawable.android_btn_opt);					
					}
				});

			}
			if (optionString == null) {
				return;
			}
			String[] options = optionString.split(",");
			optBtnArray = new String[100][2];
			strList = new String[options.length / 2];

			for (int i = 0, length = options.length; i + 1 < length; i += 2) {
				if (i % 2 == 0) {
					optBtnArray[i / 2][0] = options[i];
					optBtnArray[i / 2][1] = options[i + 1];
					strList[i / 2] = options[i];

				}
			}
			if (optBtn.getBackground().equals(android.R.drawable.ic_menu_edit)) {

				newsWeb.loadUrl(edit_url);

			} else {
				if (strList.length != 0) {
					optBtn.setOnClickListener(new OnClickListener() {

						public void onClick(View v) {
							showPopupWindow(10, 10);

						}

					});
				}
			}
		}

		/**
		 * The listed views show an icon next to each row from their drawable tables; other views
		 * show text only. The popup drops down under the option button at 1/2.5 of the screen
		 * width, so a 1080-pixel-wide screen gives a 432-pixel popup. Outside touches and focus
		 * let it close by tapping away or pressing back.
		 */
		public void showPopupWindow(int xoff, int yoff) {
			initdata();
			if (viewName.equals("news.view")) {
				adapter = new SimpleAdapter(ISFirstWebviewActivity.this, oList,
						R.layout.list_activity, new String[] { "drawable",
								"strList" }, new int[] { R.id.image,
								R.id.content });
			} else if (viewName.equals("email.view")) {
				adapter = new SimpleAdapter(ISFirstWebviewActivity.this, oList,
						R.layout.list_activity, new String[] { "drawable",
								"strList" }, new int[] { R.id.image,
								R.id.content });
			} else if (viewName.equals("classestimate.view")) {
				adapter = new SimpleAdapter(ISFirstWebviewActivity.this, oList,
						R.layout.list_activity, new String[] { "drawable",
								"strList" }, new int[] { R.id.image,
								R.id.content });
			} else if (viewName.equals("scorequery.view")) {
				adapter = new SimpleAdapter(ISFirstWebviewActivity.this, oList,
						R.layout.list_activity, new String[] { "drawable",
								"strList" }, new int[] { R.id.image,
								R.id.content });
			} else {
				adapter = new SimpleAdapter(ISFirstWebviewActivity.this, oList,
						R.layout.list_activity, new String[] { "strList" },
						new int[] { R.id.content });
			}

			ListView listview = new ListView(ISFirstWebviewActivity.this);

			listview.setAdapter(adapter);
			listview.setOnItemClickListener(clickListener);
			listview.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
			// navicolor holds a # only if onCreate converted a 0x value, so the popup matches the
			// title bar colour.
			if(navicolor!=null&&navicolor.contains("#")){
				listview.setBackgroundColor(Color.parseColor(navicolor));
			}else {
				listview.setBackgroundColor(getResources().getColor(
						R.color.zhuangtailan));
			}
			listview.setDivider(new ColorDrawable(Color.WHITE));// 设置分隔条颜色
			listview.setDividerHeight(2);// 设置分隔条高度

			popupWindow = new PopupWindow(ISFirstWebviewActivity.this);

			listview.measure(0, 0);
			windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			int Width = windowManager.getDefaultDisplay().getWidth();

			popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
			popupWindow.setWidth((int) (Width / 2.5));
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.setOutsideTouchable(true);
			popupWindow.setFocusable(true);
			popupWindow.setContentView(listview);
			popupWindow.showAsDropDown(optBtn, xoff, yoff);
		}
		
		/**
		 * Same as showPopupWindow, except it first loads vn, gives icons only for news, and uses
		 * half the screen width.
		 */
		public void showPopupWindowvn(int xoff, int yoff,String vn) {
			initdata();
			Log.e("xzxzxzxz getopebtvn", "showPopupWindo into method ");
			newsWeb.loadUrl(vn);
			if (viewName.equals("news.view")) {
				adapter = new SimpleAdapter(ISFirstWebviewActivity.this, oList,
						R.layout.list_activity, new String[] { "drawable",
								"strList" }, new int[] { R.id.image,
								R.id.content });
			} else {
				adapter = new SimpleAdapter(ISFirstWebviewActivity.this, oList,
						R.layout.list_activity, new String[] { "strList" },
						new int[] { R.id.content });
			}

			ListView listview = new ListView(ISFirstWebviewActivity.this);
			listview.setAdapter(adapter);
			listview.setOnItemClickListener(clickListener);
			listview.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
			if(navicolor!=null&&navicolor.contains("#")){
				listview.setBackgroundColor(Color.parseColor(navicolor));
			}else {
				listview.setBackgroundColor(getResources().getColor(
						R.color.zhuangtailan));
			}
			listview.setDivider(new ColorDrawable(Color.WHITE));// 设置分隔条颜色
			listview.setDividerHeight(2);// 设置分隔条高度
			popupWindow = new PopupWindow(ISFirstWebviewActivity.this);
			listview.measure(0, 0);
			
			windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			int Width = windowManager.getDefaultDisplay().getWidth();
			
			popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
			popupWindow.setWidth(Width / 2);
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.setOutsideTouchable(true);
			popupWindow.setFocusable(true);
			popupWindow.setContentView(listview);
			popupWindow.showAsDropDown(optBtn, xoff, yoff);
		}

		/**
		 * Builds one map per label for SimpleAdapter, keyed "drawable" and "strList". The icon
		 * tables bound the row count: news has four, email two and classestimate three, and more
		 * labels than that throw ArrayIndexOutOfBoundsException. scorequery puts the same single
		 * icon on every row.
		 */
		public void initdata() {
			oList = new ArrayList<Map<String, Object>>();
			int length = strList.length;

			if (viewName.equals("news.view")) {
				for (int i = 0; i < length; i++) {
					Map<String, Object> oMap = new HashMap<String, Object>();
					oMap.put("drawable", drawable[i]);
					oMap.put("strList", strList[i]);
					oList.add(oMap);
				}
			} else if (viewName.equals("email.view")) {
				for (int i = 0; i < length; i++) {
					Map<String, Object> oMap = new HashMap<String, Object>();
					oMap.put("drawable", emailph[i]);
					oMap.put("strList", strList[i]);
					oList.add(oMap);
				}

			} else if (viewName.equals("classestimate.view")) {
				for (int i = 0; i < length; i++) {
					Map<String, Object> oMap = new HashMap<String, Object>();
					oMap.put("drawable", studentvalue[i]);
					oMap.put("strList", strList[i]);
					oList.add(oMap);
				}
			} else if (viewName.equals("scorequery.view")) {
				for (int i = 0; i < length; i++) {
					Map<String, Object> oMap = new HashMap<String, Object>();
					oMap.put("drawable", scorequeryph[0]);
					oMap.put("strList", strList[i]);
					oList.add(oMap);
				}

			} else {
				for (int i = 0; i < length; i++) {
					Map<String, Object> oMap = new HashMap<String, Object>();
					oMap.put("strList", strList[i]);

					oList.add(oMap);
				}

			}

		}

		@JavascriptInterface
		public void showAlert(final String message) {
			// Re-posts itself to the UI thread, since dialogs can only be built there; the call
			// from the bridge thread returns at once.
			if (Looper.myLooper() != Looper.getMainLooper()) {
				runOnUiThread(new Runnable() {
					public void run() {
						showAlert(message);
					}
				});
				return;
			}
			AlertDialog.Builder alert = new AlertDialog.Builder(
					ISFirstWebviewActivity.this);
			// The dialog cannot be dismissed without pressing confirm, and confirm closes the
			// activity.
			alert.setCancelable(false);
			alert.setMessage(R.string.not_dutyTeacher);
			alert.setPositiveButton(R.string.confirm,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

							finish();

						}
					});
			alert.setCancelable(false);
			alert.create().show();
		}

		@JavascriptInterface
		public void dial(final String number) {
			if (Looper.myLooper() != Looper.getMainLooper()) {
				runOnUiThread(new Runnable() {
					public void run() {
						dial(number);
					}
				});
				return;
			}
			// Removes all whitespace first, so "139 1234 5678" is checked as "13912345678".
			final String phonenumber = number.replaceAll("\\s*", "");

			if (isPhoneNumber(phonenumber)) {
				AlertDialog.Builder alert = new AlertDialog.Builder(
						ISFirstWebviewActivity.this);
				alert.setMessage(phonenumber);
				alert.setPositiveButton(R.string.alert_dial,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// ACTION_CALL places the call directly instead of opening the
								// dialer, which needs the CALL_PHONE permission.
								Intent intent = new Intent(Intent.ACTION_CALL,
										Uri.parse("tel:" + phonenumber));
								startActivity(intent);
							}
						});
				alert.setNegativeButton(R.string.alert_cancel,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						});
				alert.setCancelable(false);
				alert.create().show();
			} else {
				AlertDialog.Builder alert = new AlertDialog.Builder(
						ISFirstWebviewActivity.this);
				alert.setTitle(R.string.alert);
				alert.setMessage(R.string.alert_notphonenumber);
				alert.setPositiveButton(R.string.confirm,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
							}
						});
				alert.setCancelable(false);
				alert.create().show();
			}
		}

	}// end class WebAppInterface

}// end class
