package com.example.myis;

import android.os.Bundle;

/**
 * 网页中 changePage 打开的第二个网页：与 ISNormalWebviewActivity 相同，地址为 url_schoolIP
 */
public class ISSecondWebviewActivity extends ISNormalWebviewActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getIntent().putExtra("url", getIntent().getStringExtra("url_schoolIP"));
		super.onCreate(savedInstanceState);
	}
}
