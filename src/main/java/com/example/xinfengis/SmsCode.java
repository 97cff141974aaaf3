package com.example.xinfengis;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.example.tab.TabActivity;
import com.example.ultities.WebServiceUtils;

import java.util.HashMap;
import java.util.LinkedHashMap;

import org.ksoap2.serialization.SoapObject;

/**
 * 家长手机号短信验证：获取验证码，验证正确后进入主界面
 */
public class SmsCode extends Activity {
	private static final String sendSmsCode = "sendSmsCode";
	private static final String checkSmsCode = "checkSmsCode";
	private String telnum;
	private EditText codeEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sms_layout);
		telnum = getIntent().getStringExtra("telnum");
		((TextView) findViewById(R.id.phone_num)).setText(telnum);
		codeEdit = (EditText) findViewById(R.id.code);
		((ImageButton) findViewById(R.id.titleBack)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((Button) findViewById(R.id.get_sms_code_btn)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendCode();
			}
		});
		((Button) findViewById(R.id.send_sms)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkCode();
			}
		});
	}

	// 请服务器向手机号发送验证码
	private void sendCode() {
		HashMap<String, String> map = new LinkedHashMap<String, String>();
		map.put("in0", telnum);
		WebServiceUtils.callWebService(LoadActivity.WEB_SMS_URL, sendSmsCode, map,
				new WebServiceUtils.WebServiceCallBack() {
					@Override
					public void callBack(SoapObject result) {
						if (result != null && result.getProperty("out").toString().equals("true")) {
							Toast.makeText(SmsCode.this, "验证码已发送", Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(SmsCode.this, "验证码发送失败", Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	// 验证输入的验证码，正确则进入主界面
	private void checkCode() {
		String code = codeEdit.getText().toString().trim();
		if (code.equals("")) {
			Toast.makeText(this, R.string.toast_code_null, Toast.LENGTH_SHORT).show();
			return;
		}
		HashMap<String, String> map = new LinkedHashMap<String, String>();
		map.put("in0", telnum);
		map.put("in1", code);
		WebServiceUtils.callWebService(LoadActivity.WEB_SMS_URL, checkSmsCode, map,
				new WebServiceUtils.WebServiceCallBack() {
					@Override
					public void callBack(SoapObject result) {
						if (result != null && result.getProperty("out").toString().equals("true")) {
							startActivity(new Intent(SmsCode.this, TabActivity.class));
							finish();
						} else {
							Toast.makeText(SmsCode.this, R.string.toast_code, Toast.LENGTH_SHORT).show();
						}
					}
				});
	}
}
