package com.example.xinfengis;

import android.app.Activity;
import android.os.Bundle;

/**
 * 监控界面的父类：创建时登记到 MonitorController，销毁时移除
 */
public class MonitorFinishAll extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MonitorController.addActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MonitorController.removeActivity(this);
	}
}
