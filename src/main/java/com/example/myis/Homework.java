/*
 * Homework menu: two entries open ISFirstWebviewActivity on either "homeworkbefore.view" or
 * "homeworknow.view". Each time, the "function" extra this screen was started with is passed along
 * as "home_function". init binds the views before onCreate sets the title and listeners, and the
 * header is tinted from the "navicolor" preference.
 */
package com.example.myis;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.ultities.ZhuangTaiLan;
import com.example.xinfengis.BaseActivity;
import com.example.xinfengis.R;

/**
 * 作业页面
 *
 */

public class Homework extends BaseActivity {

	private LinearLayout before, now;
	private ImageButton titleBack;
	private TextView title;
	private String functions;
	private SharedPreferences sharedPre;
	private SharedPreferences.Editor editor;
	private String navicolor;
	private LinearLayout linearLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 消除标题栏
		setContentView(R.layout.homework_layout);
		/**
		 * 设置系统状态栏颜色
		 */
		ZhuangTaiLan.initSystemBar(this);
		// init must run first, because the setText and setOnClickListener calls below use the
		// fields it fills.
		init();
		title.setText(R.string.toast_dianzi);
		before.setOnClickListener(clickListener);
		now.setOnClickListener(clickListener);
		titleBack.setOnClickListener(clickListener);

		// Kept in a field so both entries forward the same value. It is null when the caller sent
		// no "function" extra.
		functions = getIntent().getStringExtra("function");

		sharedPre = getSharedPreferences("config",MODE_PRIVATE);
		editor = sharedPre.edit();
		navicolor=sharedPre.getString("navicolor","");
		// "0x" becomes "#" so Color.parseColor can read it, for example "0xFF3366CC" becomes
		// "#FF3366CC". Otherwise the zhuangtailan resource colour is used.
		if (navicolor!=null&&navicolor.contains("0x")){
			navicolor=navicolor.replace("0x","#");
			linearLayout.setBackgroundColor(Color.parseColor(navicolor));
		}else{
			linearLayout.setBackgroundColor(getResources().getColor(R.color.zhuangtailan));
		}
	}

	private void init() {
		titleBack = (ImageButton) findViewById(R.id.titleBack);
		linearLayout = (LinearLayout) findViewById(R.id.lin_pop);
		title = (TextView) findViewById(R.id.title);
		before = (LinearLayout) findViewById(R.id.before);
		now = (LinearLayout) findViewById(R.id.now);
	}

	// 点击监听事件
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.titleBack:
				finish();
				break;
			// The two branches differ only in the viewname extra, which selects the page
			// ISFirstWebviewActivity loads.
			case R.id.before:// 历史记录查找
				Intent intent = new Intent();
				intent.setClass(Homework.this, ISFirstWebviewActivity.class);
				intent.putExtra("viewname", "homeworkbefore.view");
				intent.putExtra("home_function", functions);
				startActivity(intent);
				break;
			case R.id.now:// 本周记录查找
				Intent intent2 = new Intent();
				intent2.setClass(Homework.this, ISFirstWebviewActivity.class);
				intent2.putExtra("viewname", "homeworknow.view");
				intent2.putExtra("home_function", functions);
				startActivity(intent2);
				break;

			default:
				break;
			}

		}
	};

}
