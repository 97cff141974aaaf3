/*
 * Manual login screen with two login fragments, tagged "0" and "1", that share one container. A
 * segment control switches between them by hiding both and then adding or showing the chosen one.
 * A version check runs each time the screen is created.
 */
package com.example.xinfengis;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.example.applicable.CheckVersion;
import com.example.ui.SegmentView;

public class LoginActivityWithoutArea extends Activity {
    private int loginStyle = 0;
	private ImageButton backBtn;
	private TextView titleView;
	private LoginFristFragment firstFragment;
	private LoginSecondFragment secondFragment;
	
	private SegmentView mSegmentView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Log.e("guggle", "进入了登录activity");
		setContentView(R.layout.xflogin);
		// 重建时由系统恢复的登录页
		firstFragment = (LoginFristFragment) getFragmentManager().findFragmentByTag("0");
		secondFragment = (LoginSecondFragment) getFragmentManager().findFragmentByTag("1");
		setSelectedFragment(0);
		mSegmentView = (SegmentView) findViewById(R.id.segmentview);
		mSegmentView.setOnSegmentViewClickListener(new SegmentView.onSegmentViewClickListener() {

			@Override
			public void onSegmentViewClick(View v, int position) {
				setSelectedFragment(position);

			}
		});
	
		backBtn = (ImageButton)findViewById(R.id.titleBack);
		backBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
			 finish();
				
			}
			
		});
		titleView = (TextView)findViewById(R.id.title);
		titleView.setText("登录");	
			
		checkVersion();
	}

	private void hideFragments(FragmentTransaction transaction){

		if(firstFragment!=null){
			transaction.hide(firstFragment);
		}
		if(secondFragment!=null){
			transaction.hide(secondFragment);
		}

	}

	public void setSelectedSeg(int position) {
		mSegmentView.setSelect(position);
	}
	
	/**
	 * Position 0 or 1 adds the fragment the first time and shows it after that. Any other position
	 * only hides both fragments before the commit.
	 */
	public void setSelectedFragment(int position) {
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		 hideFragments(transaction);
		switch (position) {
		case 0:
		loginStyle=0;
			if (firstFragment == null) {
				firstFragment = new LoginFristFragment();
				   transaction.add(R.id.loginview, firstFragment, "0");
			} else {
				   transaction.show(firstFragment);
			}
			break;
		case 1:
			loginStyle=1;
		  if (secondFragment == null) {
				secondFragment = new LoginSecondFragment();
				   transaction.add(R.id.loginview, secondFragment, "1");
			} else {
				   transaction.show(secondFragment);
			}
			break;		
		}
		 transaction.commit();
	}
    
	@Override
	protected void onResume() {
	        super.onResume();  
	}
	@Override
	protected void onPause() {
	        super.onPause();  
	}
   @Override
   protected void onDestroy() {      
       super.onDestroy();
   }
	
	/** 检查版本更新
	 */
	public void checkVersion(){
		// A fixed server address, so the URLs that LoadActivity's IP dialog changes have no effect
		// on this check.
		String schoolIP = "http://school-server.example:8084/isschool";
		CheckVersion.checkVersion(LoginActivityWithoutArea.this, schoolIP);

	}
	
}
