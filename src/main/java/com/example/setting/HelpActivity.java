/*
 * Shows a full-screen help page: the title bar shows the help string, the back button closes the
 * activity, and a WebView with JavaScript enabled loads a fixed remote help page.
 */
package com.example.setting;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.example.xinfengis.BaseActivity;
import com.example.xinfengis.R;

public class HelpActivity extends BaseActivity {

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before setContentView, because requesting a window feature after content has
        // been added makes the framework throw.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.webview);

        // 用于标识页面
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(R.string.setting_help);

        ImageButton backBtn = (ImageButton) findViewById(R.id.titleBack);
        // 返回上一页面
        backBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view)
            {
                finish();
            }
        });

        WebView newsWeb = (WebView) findViewById(R.id.is_webview);
        // Enabled so that scripts on the loaded help page can run.
        newsWeb.getSettings().setJavaScriptEnabled(true);// 设置支持JS
        newsWeb.loadUrl("http://app-help.example/APP/help.html");// 载入连接
    }
}
