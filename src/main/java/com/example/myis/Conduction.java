/*
 * Guide screen: it shows a title passed in by the caller and two rows. One row launches another
 * installed app by the package name in R.string.package_te, and the other opens
 * ISFirstWebviewActivity on the booth view. onCreate binds the views to one shared click listener
 * and tints the header from the "navicolor" preference. The launch row calls
 * DoStartApplicationWithPackageName.doPackageName first and then reads that class's static
 * is_alert, no_alert and resolveinfo fields, so those reads depend on that call having just run.
 */
package com.example.myis;

import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.example.applicable.DoStartApplicationWithPackageName;
import com.example.ultities.ZhuangTaiLan;
import com.example.xinfengis.BaseActivity;
import com.example.xinfengis.R;

/**
 * 导览界面
 */
public class Conduction extends BaseActivity {
	private TextView title;// 标题
	private ImageButton titleBack;// 返回键
	private TableRow setting_booth,setting_teamviewer; //导览信息行
	private SharedPreferences sharedPre;
	private SharedPreferences.Editor editor;
	private String navicolor;
	private LinearLayout linearLayout;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);// 消除标题栏
		setContentView(R.layout.conduction);
		/**
		 * 设置系统状态栏颜色
		 */
		ZhuangTaiLan.initSystemBar(this);

		// lin_pop is the header bar whose background is tinted at the end of onCreate.
		linearLayout = (LinearLayout) findViewById(R.id.lin_pop);
		title = (TextView) findViewById(R.id.title);
		// The header text comes from the "title" extra of the Intent that started this screen.
		String titles = getIntent().getStringExtra("title");
		title.setText(titles);
		titleBack = (ImageButton) findViewById(R.id.titleBack);
		titleBack.setOnClickListener(clickListener);
		setting_teamviewer = (TableRow) findViewById(R.id.setting_teamviewer);
		setting_teamviewer.setOnClickListener(clickListener);
		setting_booth = (TableRow) findViewById(R.id.setting_booth);
		setting_booth.setOnClickListener(clickListener);

		sharedPre = getSharedPreferences("config",MODE_PRIVATE);
		editor = sharedPre.edit();
		// Stored colours use a 0x prefix, so "0xFF3366CC" becomes "#FF3366CC", the form
		// Color.parseColor reads. An empty value fails the contains test and falls back to the
		// zhuangtailan colour resource.
		navicolor=sharedPre.getString("navicolor","");
		if (navicolor!=null&&navicolor.contains("0x")){
			navicolor=navicolor.replace("0x","#");
			linearLayout.setBackgroundColor(Color.parseColor(navicolor));
		}else{
			linearLayout.setBackgroundColor(getResources().getColor(R.color.zhuangtailan));
		}

	}

	/**
	 * One listener serves all three clickable views and branches on the view id.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.titleBack:
				finish();
				break;
				
			case R.id.setting_teamviewer:
				// doPackageName runs first so that the static flags and resolveinfo checked below
				// describe this package.
				DoStartApplicationWithPackageName.doPackageName(Conduction.this,
						getString(R.string.package_te));
				// 程序未安装时弹出提示窗口
				if (DoStartApplicationWithPackageName.is_alert) {
					DoStartApplicationWithPackageName.is_alertshow(
							Conduction.this,
							getString(R.string.msg_te),
							getString(R.string.load_te_apk));
				} else {
					// 判断程序是否存在，设置跳转
					if (DoStartApplicationWithPackageName.no_alert) {
						// resolveinfo supplies the package and activity class, and the Intent
						// targets that component explicitly as a launcher entry point.
						String packageName = DoStartApplicationWithPackageName.resolveinfo.activityInfo.packageName;
						String className = DoStartApplicationWithPackageName.resolveinfo.activityInfo.name;
						Intent intent = new Intent(Intent.ACTION_MAIN);
						intent.addCategory(Intent.CATEGORY_LAUNCHER);
						ComponentName cn = new ComponentName(packageName, className);
						// If starting the activity throws, a long toast is shown and the exception
						// goes no further.
						try {
							intent.setComponent(cn);
							startActivity(intent);
						} catch (Exception e) {
							Toast.makeText(Conduction.this,
									R.string.toast_not_te,
									Toast.LENGTH_LONG).show();
						}
					}
				}
				break;
				
				
			case R.id.setting_booth:
				  // The booth page is chosen by the "viewname" extra that ISFirstWebviewActivity
				  // receives.
				  Intent note = new Intent(Conduction.this,ISFirstWebviewActivity.class);
				  note.putExtra("viewname", getString(R.string.myis_viewname_booth));
				  startActivity(note);
					break;
			default:
				break;
			}
		}
	};
	
}
