/*
 * Sets up the status bar for an activity. On KitKat and later the status bar is made translucent
 * first. The color comes from the "navicolor" string in the "config" preferences: a value
 * containing "0x" has it changed to "#" and is parsed as a color, and any other value, including
 * the empty default, uses the zhuangtailan color resource.
 */
package com.example.ultities;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

import com.example.xinfengis.R;

public class ZhuangTaiLan {

    /**
     * These statics are reassigned on each initSystemBar call, so they reflect the last activity
     * passed in.
     */
    private static SharedPreferences.Editor editor;
    private static SharedPreferences preferences;
    private static String navicolor;



    public static void initSystemBar(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(activity, true);
        }
        preferences = activity.getSharedPreferences("config", Context.MODE_PRIVATE);
        editor = preferences.edit();
        navicolor = preferences.getString("navicolor", "");

        SystemBarTintManager tintManager = new SystemBarTintManager(activity);
        tintManager.setStatusBarTintEnabled(true);

        // For example "0xFF3366" becomes "#FF3366"; Color.parseColor accepts #RRGGBB or #AARRGGBB
        // and throws IllegalArgumentException for other text.
        if (navicolor != null && navicolor.contains("0x")) {
            navicolor = navicolor.replace("0x", "#");
            tintManager.setTintColor(Color.parseColor(navicolor));
        } else {
            tintManager.setStatusBarTintResource(R.color.zhuangtailan);//通知栏所需颜色
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static void setTranslucentStatus(Activity activity, boolean on) {
        Window win = activity.getWindow();
        android.view.WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        // Changes to the attributes copy take effect only when written back here.
        win.setAttributes(winParams);
    }

}
