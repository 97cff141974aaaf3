/*
 * Bridges a WebView page to the native app: the page's scripts call the @JavascriptInterface
 * methods to open native screens, set the title, show dialogs, share, send SMS, join chat, log out
 * and check VIP membership. The constructor loads the login identity from the "config"
 * SharedPreferences into static fields, and the bridge methods use those fields for intent extras,
 * chat account names and web service parameters. Because the fields are static, the most recently
 * constructed instance decides which activity, WebView and preferences every instance uses. View
 * changes are moved to the UI thread through webView.post, runOnUiThread or handler. For handler,
 * messageWhat is set first and then runnable is started on a new thread. Logout reads the VIP and
 * server-address keys before clearData wipes the preferences, so those keys survive the wipe.
 */
package com.example.applicable;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.ittiger.im.smack.SmackManager;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.baidu.android.pushservice.PushManager;
import com.example.chaxun.SwitchActivity;
import com.example.myis.BTActivity;
import com.example.myis.Conduction;
import com.example.myis.Homework;
import com.example.myis.ISFirstWebviewActivity;
import com.example.myis.ISSecondWebviewActivity;
import com.example.myis.Stuquerys;
import com.example.openfire.MultiChatActivity;
import com.example.tab.Contact_ESQ;
import com.example.tab.Price;
import com.example.tab.TabActivity;
import com.example.ultities.FastDoubleClick;
import com.example.ultities.FindPackage;
import com.example.ultities.OpenFirewith;
import com.example.ultities.WebServiceUtils;
import com.example.xinfengis.ActivityController;
import com.example.xinfengis.ISApplication;
import com.example.xinfengis.LoadActivity;
import com.example.xinfengis.MonitorDir;
import com.example.xinfengis.MonitorSchoolList;
import com.example.xinfengis.R;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zbar.lib.CaptureActivity;
import com.zbar.lib.ZbarWebview;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.jivesoftware.smack.AbstractXMPPConnection;
import org.ksoap2.serialization.SoapObject;

public class WebAppInterfaceApplicable
{
    /**
     * Static, so this is the activity passed to the last constructor call; every dialog, toast and
     * startActivity in the class goes through it.
     */
    public static Activity contexts;
    public static WebView webView;
    /**
     * Assigned from outside this class; changTitle writes the page title into it only when it is
     * non-null.
     */
    public static TextView titleView;
    /**
     * Opened on the "config" file by the constructor; clearData is static but still needs an
     * instance to have been constructed, or preferences is null.
     */
    private static SharedPreferences preferences;
    private static final String isVipParent = "isVipParent";
    /**
     * Compared with the "out" property of the isVipParent reply; a reply equal to "0" leads to the
     * already-a-member alert.
     */
    private String isvip_nogg = "0";
    private static String schoolID;
    private static String userID;
    private static String userPassword;
    private static String userName;
    private static String userPohot;
    /**
     * 注销前保留的用户及VIP信息
     */
    private static String outUserID;
    /**
     * Copied from schoolID and userID in the constructor, so that clearData can restore them after
     * the wipe and get_isvip can send them as in0 and in1.
     */
    private static String outSchoolID;
    /**
     * The put_* fields hold the stored VIP payment keys. Logout and get_isvip read them from
     * preferences just before they are needed.
     */
    private static String put_userid;
    private static String put_schoolid;
    private static String put_paynames;
    private static String put_paytypes;
    private int province_ps;
    private static String edit_ip_strs;

    private static String title;
    private static String schoolIP;
    private static String change;

    /**
     * Filled by getTitle with one name/code pair per row: column 0 is the name and column 1 is the
     * code.
     */
    private String[][] optBtnArray;
    /**
     * Names parsed by getTitle. Handler case 5 shows one, two or three switch buttons to match its
     * length.
     */
    public static String[] titlesz;

    private TextView btn_myswitch;
    private TextView btn_teacher;
    private TextView btn_student;

    private IWXAPI api;

    /**
     * Read from TabActivity once, when the instance is created, so a later reassignment of that
     * static does not reach this field.
     */
    public ImageView tipsMsg = TabActivity.tipsMessage;
    private String openfireLogin;
    private String smstonum;

    /**
     * Chooses the handler case that runnable triggers. It must be assigned before the thread
     * running runnable is started, because the thread reads it when it runs.
     */
    private int messageWhat;
    /**
     * Runs on a throwaway thread only to hand messageWhat to handler, which then does the work on
     * the looper handler was created on.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            handler.sendEmptyMessage(messageWhat);
        }
    };
    /**
     * The no-argument Handler binds to the looper of the thread that builds this object, so that
     * thread must have a looper, as the main thread does.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Case 5 fills the switch buttons and case 4 runs the version check. A titlesz length
            // of 0 or more than 3 leaves the buttons unchanged.
            switch (msg.what) {

                case 5:
                    if (titlesz.length == 1){
                        btn_myswitch.setVisibility(View.VISIBLE);
                        btn_myswitch.setText(titlesz[0]);
                    }else if(titlesz.length == 2){
                        btn_myswitch.setVisibility(View.VISIBLE);
                        btn_teacher.setVisibility(View.VISIBLE);
                        btn_myswitch.setText(titlesz[0]);

                        btn_teacher.setText(titlesz[1]);
                    }else if(titlesz.length == 3){
                        btn_teacher.setVisibility(View.VISIBLE);
                        btn_student.setVisibility(View.VISIBLE);
                        btn_myswitch.setVisibility(View.VISIBLE);
                        btn_myswitch.setText(titlesz[0]);
                        btn_teacher.setText(titlesz[1]);
                        btn_student.setText(titlesz[2]);
                    }
                    break;
                case 4://检查版本
                    // Passes the school server address captured at construction. The toast appears
                    // only if CheckVersion.yes_show is true after the call returns.
                    CheckVersion.checkVersion(contexts,schoolIP);
                    if(CheckVersion.yes_show)
                    {
                        Toast.makeText(contexts, R.string.toast_zuixin, 500).show();
                    }
                    break;
                default:
                    break;
            }
        }
    };
    AbstractXMPPConnection connection;
    String openfireUser = "";


    /**
     * Reads versionName for this app's own package. It returns "" when the name is null or empty,
     * or when the package lookup throws.
     */
    public static String getVersionName(Context context) {
        String versionName = "";
        try {
            PackageManager pm;
            PackageInfo pi;
            try {
                pm = context.getPackageManager();
                pi = pm.getPackageInfo(context.getPackageName(), 0);
                versionName = pi.versionName;
                if (versionName == null || versionName.length() <= 0) {
                    return "";
                }
            } catch (Exception e) {
                versionName = "";
            }
        } catch (Exception e) {
            versionName = "";
        }
        return versionName;
    }


    /**
     * The activity must be non-null, because preferences are opened from it immediately. Values
     * missing from "config" become empty strings.
     */
    public WebAppInterfaceApplicable(Activity context, WebView view)
    {
        contexts = context;
        webView = view;
        preferences = contexts.getSharedPreferences("config", Context.MODE_PRIVATE);
        schoolID = preferences.getString("schoolID", "");
        userID = preferences.getString("userID", "");
        userPassword = preferences.getString("userPassword", "");
        userName = preferences.getString("userName","");
        userPohot = preferences.getString("userPohot","");
        outSchoolID = schoolID;
        outUserID = userID;
        // Captured once here; changePage and the version check both use this copy, not the current
        // TabActivity value.
        schoolIP = TabActivity.schoolIPs;
    }

    /**
     * 绑定方式
     *
     * @param flag
     */
    @JavascriptInterface
    public void setoract(String flag) {
        // The flag "0" locks the screen to landscape and any other value to portrait. flag must be
        // non-null, because equals is called on it.
        contexts.setRequestedOrientation(flag.equals("0") ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * 联系我们
     */
    @JavascriptInterface
    public void contactus() {
        Intent intent = new Intent(contexts, Contact_ESQ.class);
        contexts.startActivity(intent);
    }

    /**
     * 关于
     */
    @JavascriptInterface
    public void aboutis() {
        AlertDialog.Builder alert = new AlertDialog.Builder(contexts);
        // The dialog icon comes from a different R class than the title and button strings.
        alert.setIcon(com.zenvozo.verify.R.drawable.ic_launcher);
        alert.setTitle(R.string.setting_about);
        // A versionName of "1.0" gives the message "版本V1.0"; an unreadable version gives just
        // "版本V".
        alert.setMessage("版本V" + getVersionName(ISApplication.getContextObject()));
        alert.setPositiveButton(R.string.confirm,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        return;
                    }
                });
        alert.setNegativeButton(R.string.setting_update,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        // The update button sets case 4 and then starts the thread, so the version
                        // check and its toast run through handler.
                        messageWhat = 4;
                        new Thread(runnable).start();
                    }
                });
        alert.setCancelable(false);
        alert.create().show();
    }

    /**
     * 分享
     */
    @JavascriptInterface
    public void share() {
        showShareUI();
    }

    /**
     * 注销
     */
    @JavascriptInterface
    public void logout()
    {
        AlertDialog.Builder logoutAlert = new AlertDialog.Builder(contexts);
        logoutAlert.setTitle(R.string.alert);
        logoutAlert.setMessage(R.string.alert_message_logout);
        logoutAlert.setPositiveButton(R.string.alert_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                return;
            }
        });
        logoutAlert.setNegativeButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // These keys are read before clearData because editor.clear() erases everything;
                // clearData writes outUserID, outSchoolID, the four VIP keys and edit_ip_str back.
                put_userid = preferences.getString("yesvip_userid", "");
                put_schoolid = preferences.getString("yesvip_schoolid", "");
                put_paynames = preferences.getString("yesvip_payname", "");
                put_paytypes = preferences.getString("yesvip_paytype", "");
                edit_ip_strs = preferences.getString("edit_ip_str", "");
                province_ps = preferences.getInt("province_ps", 0);
                // Order: save the keys, wipe the preferences, stop push, log out of XMPP, reset
                // the login flag, finish every tracked activity and then reopen TabActivity fresh.
                clearData();
                PushManager.stopWork(contexts.getApplicationContext());
                // 断开openfire连接
                SmackManager.getInstance().logout();
                TabActivity.loginFlag = false;
                ActivityController.finishAll();
                Intent intent = new Intent(contexts,TabActivity.class);
                contexts.startActivity(intent);
            }
        });
        logoutAlert.setCancelable(false);
        logoutAlert.create().show();
    }

    /**
     * Initialises ShareSDK on every call, then sets the fixed title, text, image and links before
     * opening the share panel on the current activity.
     */
    private void showShareUI() {
        ShareSDK.initSDK(contexts);
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();
        // title标题，印象笔记、邮箱、信息、微信、人人网和QQ空间使用
        oks.setTitle(contexts.getString(R.string.share_app_name));
        oks.setTitleUrl("http://app-share.example/app");
        // text是分享文本，所有平台都需要这个字段
        oks.setText("我在使用示例教育云手机APP,家校互通全靠它了!http://app-share.example/app");
        // imageUrl是图片的网络路径，新浪微博、人人网、QQ空间和Linked-in支持此字段
        oks.setImageUrl("http://app-share.example/APP/app.png");
        // url在微信、微博，Facebook等平台中使用
        oks.setUrl("http://app-share.example/app");
        // comment是我对这条分享的评论，仅在人人网和QQ空间使用
        oks.setComment("我在使用示例教育云手机APP,家校互通全靠它了!http://app-share.example/app");
        // site是分享此内容的网站名称，仅在QQ空间使用
        oks.setSite(contexts.getString(R.string.share_app_name));
        // siteUrl是分享此内容的网站地址，仅在QQ空间使用
        oks.setSiteUrl("http://app-share.example/app");

        // 启动分享GUI
        oks.show(contexts);
    }

    /**
     * 班级聊天
     */
    @JavascriptInterface
    public void chat(String roomID, String classname) {
        // When the stored "openfireLogin" is "true", this opens the chat room. Otherwise it only
        // starts an XMPP login and opens no room, so the page has to call chat again after the
        // login succeeds.
        openfireLogin = preferences.getString("openfireLogin", "");
        if (openfireLogin != null && openfireLogin.equals("true")) {
            // An empty or null class name falls back to "聊天室". An empty or null roomID gets a
            // toast instead of a room.
            if (classname == null || classname.equals("")) {
                classname = "聊天室";
            }
            if (roomID != null && !roomID.equals("")){
                Intent intent = new Intent(contexts, MultiChatActivity.class);
                intent.putExtra("roomID", roomID);
                intent.putExtra("title", classname);
                contexts.startActivity(intent);
            }else{
                Toast.makeText(contexts, "获取数据异常无法进入聊天界面", Toast.LENGTH_LONG).show();
            }
        } else {
            Log.e("jxnuswebinterchat", "需要登录的账号---" + userName + "(" + schoolID + "_" + userID + ")");
            Log.e("guggle", "需要登录的账号---" + userName + "(" + schoolID + "_" + userID + ")");

            if (userID != null) {
                // The account name comes from the length of userID. With schoolID "s01", userID
                // "1234" (length 4) and userName "张三", the name is "张三教师(s01_1234)new". userID
                // "12345678" (length over 7) with userName "李四" gives "李四家长(s01_12345678)new". A
                // role word already in the name is not added twice, and lengths 5 to 7 get no role
                // word.
                if (userID.length() == 4) {//教师
                    if (userName != null && userName.indexOf("教师") == -1) {
                        openfireUser = userName + "教师(" + schoolID + "_" + userID + ")new";
                    } else {
                        openfireUser = userName + "(" + schoolID + "_" + userID + ")new";
                    }
                } else if (userID.length() > 7) {//家长
                    if (userName != null && userName.indexOf("家长") == -1) {
                        openfireUser = userName + "家长(" + schoolID + "_" + userID + ")new";
                    } else {
                        openfireUser = userName + "(" + schoolID + "_" + userID + ")new";
                    }
                } else {
                    openfireUser = userName + "(" + schoolID + "_" + userID + ")new";
                }
            } else {
                openfireUser = userName + "(" + schoolID + "_" + userID + ")new";
            }

            SharedPreferences.Editor editor = preferences.edit();
            // Logs in with the fixed password "111111", the same password register uses.
            OpenFirewith.login(editor, openfireUser, "111111");
        }
    }

    /**
     * 发短信
     */
    @JavascriptInterface
    public void sendmsg(String num) {
        // Kept in a field because the confirm listener reads it later, when the dialog is clicked.
        smstonum = num;
        if (smstonum != null && !smstonum.equals("")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(contexts);
            builder.setTitle(R.string.alert);
            builder.setMessage(contexts.getString(R.string.smsmsg) + num);
            // The positive button is the cancel choice and the negative button confirms. Cancel
            // does nothing beyond closing the dialog.
            builder.setPositiveButton(R.string.cancel, new android.content.DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                }
            });
            builder.setNegativeButton(R.string.my_booth_yes, new DialogInterface.OnClickListener() {
                @Override
                // 设置Dialog点击确定按钮后监听事件
                public void onClick(DialogInterface dialog, int which) {
                    // An smsto: URI with ACTION_SENDTO opens a messaging app with only the
                    // recipient filled in; no body is set.
                    Uri smsToUri = Uri.parse("smsto:" + smstonum);
                    Intent mIntent = new Intent(
                            android.content.Intent.ACTION_SENDTO, smsToUri);
                    contexts.startActivity(mIntent);
                }
            });
            builder.setCancelable(false);
            builder.create().show();
        } else {
            // A null or empty number shows a toast instead of the dialog.
            Toast.makeText(contexts, contexts.getString(R.string.smsmsg3), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Not exposed to JavaScript. It registers the username with the fixed password and puts
     * nickname in the "name" attribute. It then logs in with a name built from userName, schoolID
     * and userID, not from the username parameter, and it logs in whether or not the registration
     * succeeded.
     */
    public void register(String username, String nickname, String password) {
        Map<String, String> attributes = new HashMap();
        attributes.put("name", nickname);
        boolean flag = SmackManager.getInstance().registerUser(username, "111111", attributes);
        if (flag) {
            Log.e("openfireRegister", "注册成功");
        } else {
            Log.e("openfireregister", "注册失败");
        }
        Log.e("guggle", "登录的账号是" + userName + "(" + schoolID + "_" + userID + ")");
        Log.e("openfirechangepword", "登录的账号是" + userName + "(" + schoolID + "_" + userID + ")");
        Log.e("sina openfirewith login tabacitivyt login webinface", "into");
        Log.e("sinaopenfire afeter interface", "into");
        SharedPreferences.Editor editor = preferences.edit();
        OpenFirewith.login(editor, userName + "(" + schoolID + "_" + userID + ")new", "111111");
    }

    @JavascriptInterface
    public void gotoHomeworkViewController(String str) {
        // A null or empty function string is ignored, and no screen opens.
        if (str != null && !str.equals("")) {
            Intent intents = new Intent();
            intents.setClass(contexts, Homework.class);
            intents.putExtra("function", str);
            contexts.startActivity(intents);
        }
    }

    @JavascriptInterface
    public void openteamviewer() {
        // doPackageName sets the static is_alert, no_alert and resolveinfo fields that are read
        // right after it. When is_alert is set, a dialog with the download message is shown
        // instead of a launch.
        DoStartApplicationWithPackageName.doPackageName(contexts, contexts.getString(R.string.package_te));
        if (DoStartApplicationWithPackageName.is_alert) {
            DoStartApplicationWithPackageName.is_alertshow(contexts, contexts.getString(R.string.msg_te),contexts.getString(R.string.load_te_apk));
        } else if (DoStartApplicationWithPackageName.no_alert) {
            // When no_alert is set, this uses the launcher activity found by doPackageName. A
            // failed start becomes a toast instead of an exception.
            String packageName = DoStartApplicationWithPackageName.resolveinfo.activityInfo.packageName;
            String className = DoStartApplicationWithPackageName.resolveinfo.activityInfo.name;
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            ComponentName cn = new ComponentName(packageName, className);
            try {
                intent.setComponent(cn);
                contexts.startActivity(intent);
            } catch (Exception e) {
                Toast.makeText(contexts, R.string.toast_not_te, Toast.LENGTH_LONG).show();
            }
        }
    }

    @JavascriptInterface
    public void changTitle(String str) {
        // Stored in a static field that the posted Runnable reads, so if a second call comes
        // before the post runs, both runs show the second title.
        title = str;
        if (webView != null && !webView.equals("")) {
            // Bridge methods are not called on the UI thread, so the TextView update is posted to
            // the WebView's thread.
            webView.post(new Runnable() {
                public void run() {
                    if (titleView != null && !titleView.equals("")) {
                        titleView.setText(title);
                    }
                }
            });
        }
    }

    /**
     * 参数形如 “教学参数设置,00010108,教学事件软件,PRECX”，名称与编码交替出现
     *
     * @param str
     */
    @JavascriptInterface
    public void getTitle(String str) {
        // The names and codes alternate. "教学参数设置,00010108,教学事件软件,PRECX" splits into 4 parts, so
        // titlesz becomes {"教学参数设置","教学事件软件"} and optBtnArray rows 0 and 1 hold the pairs. With an
        // odd count such as "a,1,b", 3/2 gives 1 and the trailing "b" is dropped.
        if (str != null && !str.equals("")) {
            if (str.contains(",")) {
                String[] title = str.split(",");
                // Rebuilt on every call, with room for 100 pairs.
                optBtnArray = new String[100][2];
                titlesz = new String[(title.length)/2];
                for (int i = 0; i + 1 < title.length; i += 2) {
                    if (i % 2 == 0) {
                        optBtnArray[i / 2][0] = title[i];
                        optBtnArray[i / 2][1] = title[i + 1];
                        titlesz[i / 2] =title[i];
                    }
                }
            } else {
                // Input without a comma becomes a single title. A null or empty string leaves
                // titlesz as it was.
                titlesz = new String[] { str };
            }
        }
        // Runs even for empty input, so titles kept from an earlier call are shown again.
        textVisibility();
    }

    /**
     * Takes the three button views from SwitchActivity's statics at call time, then sends case 5
     * through handler only when there is at least one title.
     */
    public void textVisibility() {
        btn_myswitch = SwitchActivity.btn_myswitch;
        btn_teacher = SwitchActivity.btn_teacher;
        btn_student = SwitchActivity.btn_student;
        if (titlesz != null && titlesz.length > 0) {
            messageWhat = 5;
            new Thread(runnable).start();
        }
    }

    @JavascriptInterface
    public void openBrowser(String str) {
        if (str != null && !str.equals("")) {
            // A null or empty address is ignored. Anything else is passed on unchanged to choose a
            // browser.
            GetBrowserapp.getBrowserApp(contexts, str);
        }
    }

    @JavascriptInterface
    public void closeView() {
        // Posted to the UI thread because webviewback calls WebView methods and may finish the
        // activity.
        webView.post(new Runnable() {
            public void run() {
                webviewback();
            }
        });
    }

    @JavascriptInterface
    public void reload() {
        webView.post(new Runnable() {
            public void run() {
                webView.reload();
            }
        });
    }

    @JavascriptInterface
    public void showbadge() {
        // Only an INVISIBLE badge becomes VISIBLE; a GONE badge stays GONE. hidebadge does the
        // reverse and likewise leaves GONE alone.
        contexts.runOnUiThread(new Runnable() {
            public void run() {
                if (tipsMsg != null) {
                    if (tipsMsg.getVisibility() == View.INVISIBLE) {
                        tipsMsg.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    @JavascriptInterface
    public void hidebadge() {
        contexts.runOnUiThread(new Runnable() {
            public void run() {
                if (tipsMsg != null) {
                    if (tipsMsg.getVisibility() == View.VISIBLE) {
                        tipsMsg.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });
    }


    @JavascriptInterface
    public void changePage(String changepages) {
        // Joined with no separator, so the page must send a path that fits schoolIP as it is, for
        // example a relative path when schoolIP ends with "/".
        change = schoolIP + changepages;
        boolean isDoubleClick = FastDoubleClick.fastDoubleClick();
        // A call that FastDoubleClick reports as too quick after the last one opens no screen.
        if (!isDoubleClick) {
            Intent intent = new Intent(contexts, ISSecondWebviewActivity.class);
            intent.putExtra("url_schoolIP", change);
            Log.e("ISWebview*******", "启动secondewebview");
            contexts.startActivity(intent);
        }
    }

    /**
     * 会员
     */
    @JavascriptInterface
    public void becomeVIP() {
        // Reports the stored membership data to the service first, then asks whether this user is
        // already a member.
        set_kt_vip();
        get_isvip();
    }

    /**
     * gotoMyIS的双参数版本
     * @param viewname 跳转标识符
     * @param param 参数
     */
    @JavascriptInterface
    public void gotoMyISWithTwoParams(String viewname, String param) {
        // The same routing as gotoMyIS, plus param: it goes to MonitorSchoolList as "monitortype"
        // and, on the fallback branch, as "param" when non-empty.
        if (viewname != null && !viewname.equals("")) {
            if (viewname.equals("MonitorViewController")) {
                // A schoolID containing "edu" opens the school list; any other schoolID opens the
                // monitor directory of that single school.
                if (schoolID != null && schoolID.indexOf("edu") > -1) {
                    Intent intent = new Intent(contexts, MonitorSchoolList.class);
                    // monitortype holds param exactly as it was passed, even when it is null or
                    // empty.
                    if (param == null || param.equals("")) {
                        intent.putExtra("monitortype", param);
                    } else {
                        intent.putExtra("monitortype", param);
                    }
                    intent.putExtra("schoolID", schoolID);
                    intent.putExtra("userID", userID);
                    contexts.startActivity(intent);
                } else {
                    Intent intent = new Intent(contexts, MonitorDir.class);
                    intent.putExtra("schoolID", schoolID);
                    intent.putExtra("userID", userID);
                    contexts.startActivity(intent);
                }
            } else if (viewname.equals("ClassManagerController")) {
                // 以下代码为直接跳转原生页面
                Intent intent = new Intent(contexts, Stuquerys.class);
                intent.putExtra("title", contexts.getString(R.string.myis_stuquery));
                contexts.startActivity(intent);
            } else if (viewname.equals("ClassOperationViewController")) {// 移动课堂
                Intent intent = new Intent(contexts, Conduction.class);
                intent.putExtra("title", contexts.getString(R.string.myis_conduction));
                contexts.startActivity(intent);
            } else if (viewname.equals("ISFirstWebViewController")) {
                Intent webviewIntent = new Intent(contexts, ISFirstWebviewActivity.class);
                webviewIntent.putExtra("viewname", contexts.getString(R.string.myis_viewname_rayfiletest));
                contexts.startActivity(webviewIntent);
            }
            else if (viewname.equals("infoquery.view"))// 排课信息查询
            {// 推荐查询、设置查询
                Intent intent = new Intent(contexts, SwitchActivity.class);
                intent.putExtra("viewname", contexts.getString(R.string.myis_viewname_select));
                contexts.startActivity(intent);
            } else if (viewname.equals("yxpQrCode"))// 签到，扫一扫
            {
                Intent swipIntent = new Intent(contexts, CaptureActivity.class);
                contexts.startActivity(swipIntent);
            } else if (viewname.equals("CollectFingerController"))// 考勤，指纹签到
            {
                Intent btintent = new Intent(contexts, BTActivity.class);
                contexts.startActivity(btintent);
            } else if (viewname.equals("dxOA")) {
                // If the package is installed, it is launched and the open-error text is passed
                // along. Otherwise a dialog offers the download address from resources.
                Boolean hasAppFlag = FindPackage.findByPackageName(contexts, contexts.getString(R.string.dxoa_package));
                if (hasAppFlag) {
                    FindPackage.startApp(contexts, contexts.getString(R.string.dxoa_package), contexts.getString(R.string.dxoa_openerror));
                } else {
                    FindPackage.showDownloadAppAlert(contexts, contexts.getString(R.string.dxoa_title), contexts.getString(R.string.dxoa_message),
                            contexts.getString(R.string.dxoa_url));
                }
            } else {
                // Any identifier not matched above opens the generic web screen under that view
                // name.
                if (param != null && !param.equals("")) {
                    Intent intent = new Intent(contexts, ISFirstWebviewActivity.class);
                    intent.putExtra("viewname", viewname);
                    intent.putExtra("param", param);
                    contexts.startActivity(intent);
                } else {
                    Intent webviewIntent = new Intent(contexts, ISFirstWebviewActivity.class);
                    webviewIntent.putExtra("viewname", viewname);
                    contexts.startActivity(webviewIntent);
                }
            }
        }
    }

    /**
     * 按标识符跳转到原生页面或网页界面
     *
     * @param viewname 跳转标识符
     */
    @JavascriptInterface
    public void gotoMyIS(String viewname) {
        // Ignores null or empty identifiers. Each known identifier opens its own native screen,
        // and any other identifier falls through to ISFirstWebviewActivity with the identifier as
        // "viewname".
        if (viewname != null && !viewname.equals("")) {
            if (viewname.equals("MonitorViewController")) {
                if (schoolID != null && schoolID.indexOf("edu") > -1) {
                    Intent intent = new Intent(contexts, MonitorSchoolList.class);
                    intent.putExtra("schoolID", schoolID);
                    intent.putExtra("userID", userID);
                    contexts.startActivity(intent);
                } else {
                    Intent intent = new Intent(contexts, MonitorDir.class);
                    intent.putExtra("schoolID", schoolID);
                    intent.putExtra("userID", userID);
                    contexts.startActivity(intent);
                }
            } else if (viewname.equals("ClassManagerController")) {
                // 以下代码为直接跳转原生页面
                Intent intent = new Intent(contexts, Stuquerys.class);
                intent.putExtra("title", contexts.getString(R.string.myis_stuquery));
                contexts.startActivity(intent);
            } else if (viewname.equals("ClassOperationViewController")) {// 移动课堂
                Intent intent = new Intent(contexts, Conduction.class);
                intent.putExtra("title", contexts.getString(R.string.myis_conduction));
                contexts.startActivity(intent);
            } else if (viewname.equals("ISFirstWebViewController")) {
                Intent webviewIntent = new Intent(contexts, ISFirstWebviewActivity.class);
                webviewIntent.putExtra("viewname", contexts.getString(R.string.myis_viewname_rayfiletest));
                contexts.startActivity(webviewIntent);
            }
            else if (viewname.equals("infoquery.view"))// 排课信息查询
            {// 推荐查询、设置查询
                Intent intent = new Intent(contexts, SwitchActivity.class);
                intent.putExtra("viewname", contexts.getString(R.string.myis_viewname_select));
                contexts.startActivity(intent);
            } else if (viewname.equals("yxpQrCode"))// 签到，扫一扫
            {
                Intent swipIntent = new Intent(contexts, CaptureActivity.class);
                contexts.startActivity(swipIntent);
            } else if (viewname.equals("CollectFingerController"))// 考勤，指纹签到
            {
                Intent btintent = new Intent(contexts, BTActivity.class);
                contexts.startActivity(btintent);
            } else if (viewname.equals("dxOA")) {
                Boolean hasAppFlag = FindPackage.findByPackageName(contexts, contexts.getString(R.string.dxoa_package));
                if (hasAppFlag) {
                    FindPackage.startApp(contexts, contexts.getString(R.string.dxoa_package), contexts.getString(R.string.dxoa_openerror));
                } else {
                    FindPackage.showDownloadAppAlert(contexts, contexts.getString(R.string.dxoa_title), contexts.getString(R.string.dxoa_message),
                            contexts.getString(R.string.dxoa_url));
                }
            } else {
                Intent webviewIntent = new Intent(contexts, ISFirstWebviewActivity.class);
                webviewIntent.putExtra("viewname", viewname);
                contexts.startActivity(webviewIntent);
            }
        }
    }

    /**
     * 打开网页界面，附带参数和标志
     *
     * @param viewname 跳转标识符
     * @param param
     */
    @JavascriptInterface
    public void gotoMyISLandscape(String viewname, String param, String flag) {
        // No checks: all three values go into the intent exactly as given, null included.
        Intent intent = new Intent(contexts, ISFirstWebviewActivity.class);
        intent.putExtra("viewname", viewname);
        intent.putExtra("param", param);
        intent.putExtra("flag", flag);
        contexts.startActivity(intent);
    }

    /**
     * 用二维码网页界面打开指定地址
     *
     */
    @JavascriptInterface
    public void skip(String zbar_url) {
        // Only a non-empty address opens the scan web view.
        if (zbar_url != null && !zbar_url.equals("")) {
            Intent intent = new Intent(contexts, ZbarWebview.class);
            intent.putExtra("zbar_url", zbar_url);
            contexts.startActivity(intent);
        }
    }

    /**
     * Steps back through the WebView history while there is history, and finishes the hosting
     * activity once there is none.
     */
    public void webviewback() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            contexts.finish();
        }
    }

    /**
     * Wipes every key, then writes back the saved identity, the VIP payment keys and the server
     * address. commit writes synchronously before the next step of logout runs. province_ps is not
     * among the restored keys.
     */
    public static void clearData() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.clear();
        editor.putString("outUserID", outUserID);
        editor.putString("outSchoolID", outSchoolID);
        editor.putString("yesvip_userid", put_userid);
        editor.putString("yesvip_schoolid", put_schoolid);
        editor.putString("yesvip_payname", put_paynames);
        editor.putString("yesvip_paytype", put_paytypes);
        editor.putString("edit_ip_str", edit_ip_strs);
        editor.commit();
    }

    /**
     * 开通会员信息给服务
     *
     */
    public void set_kt_vip() {
        // Hands both the preferences and a fresh editor to KtVip, which reports the stored
        // membership data.
        SharedPreferences.Editor editor = preferences.edit();
        KtVip.kt_vip(preferences, editor);
    }

    /**
     * 是否已经开通VIP
     */
    public void get_isvip() {
        // LinkedHashMap keeps the insertion order, so the parameters come out in0 then in1 when
        // iterated. The identity comes from the values captured at construction.
        HashMap<String, String> locationMap = new LinkedHashMap<String, String>();
        locationMap.put("in0", outSchoolID);
        locationMap.put("in1", outUserID);
        WebServiceUtils.callWebService(LoadActivity.WEB_SERVER_URL, isVipParent, locationMap,
                new WebServiceUtils.WebServiceCallBack() {
                    @Override
                    @SuppressLint("ShowToast")
                    public void callBack(SoapObject result) {
                        // A null or empty reply gets the pay_false toast. The alerts and the Price
                        // screen open only after a usable reply.
                        if (result != null && !result.toString().equals("")) {
                            if (result.getProperty("out").toString().equals(isvip_nogg)) {
                                alert_vip(contexts.getString(R.string.yes_vipuser));
                                Log.e("ali_VIP", "您已经开通了IS会员,无需再次开通!");
                            } else {
                                // The VIP keys are read again here. If the saved record matches
                                // the current user and school and has both a pay name and a pay
                                // type, the pay_money alert is shown. Otherwise the Price screen
                                // opens.
                                put_userid = preferences.getString("yesvip_userid", "");
                                put_schoolid = preferences.getString("yesvip_schoolid", "");
                                put_paynames = preferences.getString("yesvip_payname", "");
                                put_paytypes = preferences.getString("yesvip_paytype", "");
                                if (put_userid != null && put_userid.equals(userID) && put_schoolid != null
                                        && put_schoolid.equals(schoolID) && put_paynames != null
                                        && !put_paynames.equals("") && put_paytypes != null
                                        && !put_paytypes.equals("")) {
                                    alert_vip(contexts.getString(R.string.pay_money));
                                } else {
                                    Intent intent = new Intent(contexts, Price.class);
                                    contexts.startActivity(intent);
                                }
                            }
                        } else {
                            Toast.makeText(contexts, R.string.pay_false, 1).show();
                        }
                    }
                });
    }

    /**
     * 提示对话框
     *
     * @param msg1
     */
    private void alert_vip(String msg1) {
        // Shows a non-cancelable message whose single button only closes it.
        AlertDialog.Builder builder = new AlertDialog.Builder(contexts);
        builder.setTitle(R.string.alert);
        builder.setMessage(msg1);
        builder.setNegativeButton(R.string.my_booth_yes,
                new DialogInterface.OnClickListener() {
                    @Override
                    // 设置Dialog点击确定按钮后监听事件
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        builder.setCancelable(false);
        builder.create().show();
    }

    // 判断用户是否在线
    // 返回值：0：不在线；1：在线；2：未知；
    // 参数：查询在线状态的地址
    public static short isUserOnLine(String strUrl) {
        // Only the first line of the response is checked. "type=\"error\"" gives 0. Otherwise
        // "priority" or "id=\"" gives 1, even when "type=\"unavailable\"" set 2 first; for
        // example, a line with both type="unavailable" and id="x" ends as 1. Any exception, such
        // as a bad URL, an I/O failure or a null line, gives 0.
        short shOnLineState = 0; // 不在线
        try {
            URL oUrl = new URL(strUrl);
            URLConnection oConn = oUrl.openConnection();
            if (oConn != null) {
                BufferedReader oIn = new BufferedReader(new InputStreamReader(oConn.getInputStream()));
                if (null != oIn) {
                    String strFlag = oIn.readLine();
                    oIn.close();
                    if (strFlag.indexOf("type=\"unavailable\"") >= 0) {
                        shOnLineState = 2;
                    }
                    if (strFlag.indexOf("type=\"error\"") >= 0) {
                        shOnLineState = 0;
                    } else if (strFlag.indexOf("priority") >= 0 || strFlag.indexOf("id=\"") >= 0) {
                        shOnLineState = 1;
                    }
                }
            }
        } catch (Exception e) {
        }

        return shOnLineState;
    }


    public void sendwx() {

        // Only creates the WeChat API handle and keeps it in api; nothing is registered or sent
        // here.
        api = WXAPIFactory.createWXAPI(contexts, "YOUR_WX_APP_ID");//APP_ID是微信开放平台上注册的APP ID
    }

    private String buildTransaction(final String type) {
        // Builds a transaction tag: a null type gives just the current time in milliseconds, and
        // "img" gives "img" followed by those digits.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
}
