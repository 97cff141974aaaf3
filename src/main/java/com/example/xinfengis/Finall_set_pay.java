package com.example.xinfengis;

import android.app.Activity;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * 开通会员各界面的父类，支付成功后 finishAll() 一并关闭
 */
public class Finall_set_pay extends Activity {
	private static List<Activity> payActivities = new ArrayList<Activity>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		payActivities.add(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		payActivities.remove(this);
	}

	public static void finishAll() {
		ActivityController.finishAll(payActivities);
	}
}
