/*
 * Activity that shows a menu of student query rows, each opening ISFirstWebviewActivity with a
 * different page name. onCreate sets the layout and status bar and takes the title from the
 * launching intent. It then wires every row and the back button to one click listener and colours
 * the header from the saved navicolor preference.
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
import android.widget.TableRow;
import android.widget.TextView;

import com.example.ultities.ZhuangTaiLan;
import com.example.xinfengis.BaseActivity;
import com.example.xinfengis.R;

public class Stuquerys extends BaseActivity {

	private TextView title;//标题
	private ImageButton titleBack;
	private TableRow setting_classestimate; // 教学点评
	private TableRow setting_classnote; // 教学笔记
	private TableRow setting_growthrecord; // 成长记录
	private TableRow setting_scorequery; // 成绩查询
	private TableRow setting_attendance; // 考勤查询
	private TableRow setting_notebook; // 记事本
	private TableRow homeworkquery;   //作业查询
	
	private SharedPreferences sharedPre;
	private SharedPreferences.Editor editor;
	
	/**
	 * Header bar whose background follows the navicolor setting.
	 */
	private LinearLayout linearLayout;
	private String navicolor;
	
	
	//定义监听器
	private View.OnClickListener clickListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Every case other than titleBack builds the same kind of intent. A new row needs a
			// layout id, a click listener in onCreate and a case here with its viewname string.
			switch (v.getId()) {
			case R.id.titleBack:
				finish();
				break;
			case R.id.setting_classestimate:
				Intent mate = new Intent(Stuquerys.this,ISFirstWebviewActivity.class);
				mate.putExtra("viewname", Stuquerys.this.getString(R.string.myis_viewname_classEstimate));
				startActivity(mate);
				break;
			case R.id.setting_classnote:
				Intent note = new Intent(Stuquerys.this,ISFirstWebviewActivity.class);
				note.putExtra("viewname", Stuquerys.this.getString(R.string.myis_viewname_classNote));
				startActivity(note);

				break;
			case R.id.setting_growthrecord:
				Intent growthrecord = new Intent(Stuquerys.this,ISFirstWebviewActivity.class);
				growthrecord.putExtra("viewname", Stuquerys.this.getString(R.string.myis_viewname_growthRecord));
				startActivity(growthrecord);

				break;
			case R.id.setting_scorequery:
				Intent scorequery = new Intent(Stuquerys.this,ISFirstWebviewActivity.class);
				scorequery.putExtra("viewname", Stuquerys.this.getString(R.string.myis_viewname_score));
				startActivity(scorequery);
				
				break;
			case R.id.setting_attendance:
				Intent attendance = new Intent(Stuquerys.this,ISFirstWebviewActivity.class);
				attendance.putExtra("viewname", Stuquerys.this.getString(R.string.myis_viewname_attendance));
				startActivity(attendance);
				break;
			case R.id.setting_notebook:
				Intent notebook = new Intent(Stuquerys.this,ISFirstWebviewActivity.class);
				notebook.putExtra("viewname", Stuquerys.this.getString(R.string.myis_viewname_notebook));
				startActivity(notebook);
				break;
			case R.id.homeworkquery:
				Intent homework = new Intent(Stuquerys.this,ISFirstWebviewActivity.class);
				homework.putExtra("viewname", Stuquerys.this.getString(R.string.myis_viewname_homeworkquery));
				startActivity(homework);
				break;

			default:
				break;
			}
			
		}
	};
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature has to be requested before setContentView, because requesting it
		// after the content is set throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.stuquery_layout);
        ZhuangTaiLan.initSystemBar(this);
		
        title=(TextView) findViewById(R.id.title);
        // The title text comes from the title extra supplied by whoever started this activity.
        String titles = getIntent().getStringExtra("title");
        title.setText(titles);
        
        titleBack = (ImageButton) findViewById(R.id.titleBack);
        linearLayout=(LinearLayout) findViewById(R.id.lin_pop);
        // The back button shares the row listener and is handled by its titleBack case.
        titleBack.setOnClickListener(clickListener);
		
        //教学点评
        setting_classestimate = (TableRow) findViewById(R.id.setting_classestimate);
        setting_classestimate.setOnClickListener(clickListener);
        //教学笔记 
        setting_classnote = (TableRow) findViewById(R.id.setting_classnote);
        setting_classnote.setOnClickListener(clickListener);
        //成长记录
        setting_growthrecord = (TableRow) findViewById(R.id.setting_growthrecord);
        setting_growthrecord.setOnClickListener(clickListener);
        //成绩查询
        setting_scorequery = (TableRow) findViewById(R.id.setting_scorequery);
        setting_scorequery.setOnClickListener(clickListener);
        //考勤查询
        setting_attendance = (TableRow) findViewById(R.id.setting_attendance);
        setting_attendance.setOnClickListener(clickListener);
        //记事本
        setting_notebook = (TableRow) findViewById(R.id.setting_notebook);
        setting_notebook.setOnClickListener(clickListener);
        //作业查询
        homeworkquery = (TableRow) findViewById(R.id.homeworkquery);
        homeworkquery.setOnClickListener(clickListener);
        
        
		// Uses the same private config preferences file that the portal fragment reads.
		sharedPre=getSharedPreferences("config", MODE_PRIVATE);
		editor=sharedPre.edit();
		
		//从配置文件中获取navicolor
		navicolor=sharedPre.getString("navicolor", "");
		
		// Same colour rule as the portal fragment: 0x336699 becomes #336699 for Color.parseColor,
		// and any value without 0x, including an empty one, uses the zhuangtailan colour resource.
		if(navicolor!=null && navicolor.contains("0x")){
		  navicolor=navicolor.replace("0x", "#");
		  linearLayout.setBackgroundColor(Color.parseColor(navicolor));
		  }else{
			  linearLayout.setBackgroundColor(Stuquerys.this.getResources().getColor(R.color.zhuangtailan));
		  }
	}

	
}
