/*
 * Hosts three web tabs (teacher, student and "my") in one container, R.id.fl_content, with three
 * header buttons to switch between them. loadFragment adds each fragment under a fixed tag the
 * first time and only shows or hides it afterwards, so a tab's page is not rebuilt on every
 * switch. The current tab number is saved with the instance state. After a restart, onCreate finds
 * the existing fragments again by the same tags and reselects that tab. The header colour comes
 * from the "navicolor" preference or falls back to a resource colour.
 */
package com.example.chaxun;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.ultities.ZhuangTaiLan;
import com.example.xinfengis.R;

public class SwitchActivity extends FragmentActivity {
	private ImageButton titleBack;
	/**
	 * Static, so these views are stored at class level, not per activity; the click listener reads
	 * them directly.
	 */
	public static TextView btn_student,btn_teacher,btn_myswitch;
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	private String navicolor,userType;
	private RelativeLayout relativeLayout;
	
	/**
	 * These three numbers pick a tab in switchFragment and loadFragment and are also what gets
	 * saved as lastFragmentTag.
	 */
	public static final int TEACHER_TYPE = 1;// 导师信息
	public static final int STUDENT_TYPE = 2;// 学生信息
	public static final int MY_TYPE = 3;//我的信息
	/**
	 * Stays -1 until loadFragment runs; onCreate only reloads a saved value above 0.
	 */
	public int currentFragmentType = -1;
	
	private FragmentTransaction transaction;
	private StudentFragment studentFragment;
	private TeacherFragments teacherFragment;
	private MySwitchFragment mySwitchFragment;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_switch);
		ZhuangTaiLan.initSystemBar(this);
		// Must run after setContentView, or the view lookups find nothing, and before the header
		// colour is set, since it assigns relativeLayout.
		initdata();
		
		preferences = getSharedPreferences("config", MODE_PRIVATE);
		editor = preferences.edit();
		userType = preferences.getString("userType", "");
		
		navicolor = preferences.getString("navicolor", "");
		// A stored value such as "0xFF3366" becomes "#FF3366" for Color.parseColor. A missing key
		// gives "", which fails the contains test and uses the default colour.
		if (navicolor != null && navicolor.contains("0x")) {// 学校设置了
			navicolor = navicolor.replace("0x", "#");
			relativeLayout.setBackgroundColor(Color.parseColor(navicolor));
		} else {
			relativeLayout.setBackgroundColor(getResources().getColor(R.color.zhuangtailan));
		}
		
		FragmentManager fm = getSupportFragmentManager();
		// 当内存不足的，该activit被回收重启时，调用onCreate(savedInstanceState)
		if (savedInstanceState != null) {
			// getInt gives 0 when the key is missing, which the check below treats as nothing to
			// restore.
			int lastFragmentTag = savedInstanceState.getInt("lastFragmentTag");
			// The framework re-creates attached fragments itself; fetching them by the tags used
			// in loadFragment keeps the fields pointing at those instances, so loadFragment shows
			// them instead of adding duplicates.
			teacherFragment = (TeacherFragments) fm
					.findFragmentByTag("teacher");
			studentFragment = (StudentFragment) fm
					.findFragmentByTag("student");
			mySwitchFragment = (MySwitchFragment) fm
					.findFragmentByTag("mydata");
			if (lastFragmentTag >0) {
				loadFragment(lastFragmentTag);
			}
		} else {
			// Fresh start: if a "mydata" fragment is already registered it is placed with replace;
			// otherwise loadFragment creates the "my" tab as the default.
			FragmentTransaction beginTransaction = fm.beginTransaction();
			Fragment mFragment = fm .findFragmentByTag("mydata");
			if (mFragment != null) {
				beginTransaction.replace(R.id.fl_content, mFragment);
				beginTransaction.commit();
			} else {
				// 默认加载我的页面
				loadFragment(MY_TYPE);
			}
		}
		
		
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saves the tab number that onCreate reads back after the activity is re-created.
		super.onSaveInstanceState(outState);
		// 保存当前toggle的Tab
		outState.putInt("lastFragmentTag", currentFragmentType);
	}
	
	/**
	 * fragment切换
	 * 
	 * @param type
	 */
	private void switchFragment(int type) {
		// Only the three tab constants lead to a load; any other value does nothing.
		switch (type) {
		case TEACHER_TYPE:
			loadFragment(TEACHER_TYPE);
			break;
		case STUDENT_TYPE:
			loadFragment(STUDENT_TYPE);
			break;
		case MY_TYPE:
			loadFragment(MY_TYPE);
			break;
		default:
			break;
		}
	}
	/**
	 * fragment切换
	 * 
	 * @param type
	 */
	private void loadFragment(int type) {
		// One transaction shows or adds the chosen fragment and hides every other one that exists,
		// so exactly one tab is visible in fl_content. For example, TEACHER_TYPE on a fresh
		// activity adds "teacher" and hides nothing.
		FragmentManager fm = getSupportFragmentManager();
		transaction = fm.beginTransaction();
		if (type == STUDENT_TYPE) {// 加载学生页面
			if (studentFragment == null) {
				studentFragment = new StudentFragment();
				transaction.add(R.id.fl_content, studentFragment, "student");
			} else {
				transaction.show(studentFragment);
			}

			if (teacherFragment != null) {
				transaction.hide(teacherFragment);
			}
			if (mySwitchFragment != null) {
				transaction.hide(mySwitchFragment);
			}
			currentFragmentType = STUDENT_TYPE;
		} else if (type == TEACHER_TYPE) {// 加载导师页面
			if (teacherFragment == null) {
				teacherFragment = new TeacherFragments();
				transaction.add(R.id.fl_content, teacherFragment, "teacher");
			} else {
				transaction.show(teacherFragment);
			}
			if (studentFragment != null) {
				transaction.hide(studentFragment);
			}
			if (mySwitchFragment != null) {
				transaction.hide(mySwitchFragment);
			}
			currentFragmentType = TEACHER_TYPE;
		}else {//我的页面
			if (mySwitchFragment == null) {
				mySwitchFragment = new MySwitchFragment();
				transaction.add(R.id.fl_content, mySwitchFragment, "mydata");
			} else {
				transaction.show(mySwitchFragment);
			}
			if (studentFragment != null) {
				transaction.hide(studentFragment);
			}
			if (teacherFragment != null) {
				transaction.hide(teacherFragment);
			}
			currentFragmentType = MY_TYPE;
		}
		// Unlike commit, this does not throw if it runs after the state has been saved; the change
		// can then be lost when the activity is restored.
		transaction.commitAllowingStateLoss();
	}
	/**
	 * 实例化控件
	 */
	private void initdata() {
		// The header buttons and the back button all share the single onClicker listener.
		titleBack = (ImageButton) findViewById(R.id.titleBack);
		btn_teacher = (TextView) findViewById(R.id.btn_teacher);
		btn_student = (TextView) findViewById(R.id.btn_student);
		btn_myswitch = (TextView) findViewById(R.id.btn_myswitch);
		relativeLayout = (RelativeLayout) findViewById(R.id.rl_header);
	
		btn_teacher.setOnClickListener(onClicker);
		btn_student.setOnClickListener(onClicker);
		titleBack.setOnClickListener(onClicker);

		btn_myswitch.setOnClickListener(onClicker);
	}
	//按钮点击事件
	private View.OnClickListener onClicker = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Each tab button gives itself the highlight text colour and the my_pink_switch
			// background. It sets the other two to white on my_trans_switch and then switches the
			// fragment; the back button only finishes the activity.
			switch (v.getId()) {
			case R.id.titleBack:
				finish();
				break;
			case  R.id.btn_student:
				btn_student.setTextColor(Color.parseColor("#1077C4"));
				btn_teacher.setTextColor(Color.WHITE);
				btn_myswitch.setTextColor(Color.WHITE);
				btn_student.setBackgroundResource(R.drawable.my_pink_switch);
				btn_teacher.setBackgroundResource(R.drawable.my_trans_switch);
				btn_myswitch.setBackgroundResource(R.drawable.my_trans_switch);
				switchFragment(STUDENT_TYPE);
				
				break;
			case R.id.btn_teacher:
				btn_teacher.setTextColor(Color.parseColor("#1077C4"));
				btn_student.setTextColor(Color.WHITE);
				btn_myswitch.setTextColor(Color.WHITE);
				btn_teacher.setBackgroundResource(R.drawable.my_pink_switch);
				btn_student.setBackgroundResource(R.drawable.my_trans_switch);
				btn_myswitch.setBackgroundResource(R.drawable.my_trans_switch);
				switchFragment(TEACHER_TYPE);
				
				break;
			case R.id.btn_myswitch:
				btn_myswitch.setTextColor(Color.parseColor("#1077C4"));
				btn_student.setTextColor(Color.WHITE);
				btn_teacher.setTextColor(Color.WHITE);
				btn_myswitch.setBackgroundResource(R.drawable.my_pink_switch);
				btn_student.setBackgroundResource(R.drawable.my_trans_switch);
				btn_teacher.setBackgroundResource(R.drawable.my_trans_switch);
				switchFragment(MY_TYPE);
				break;
				
			default:
				break;
			}
		}
	};
}
