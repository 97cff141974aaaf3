package com.example.xinfengis;

import android.app.Activity;
import android.os.Bundle;

/** Screens register with ActivityController while they live. */
public class BaseActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityController.addActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityController.removeActivity(this);
	}
}
