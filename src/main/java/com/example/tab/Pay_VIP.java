package com.example.tab;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.example.applicable.KtVip;
import com.example.xinfengis.Finall_set_pay;
import com.example.xinfengis.R;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 开通会员：显示所选套餐，通过微信支付，支付成功后记录并上交开通信息
 */
public class Pay_VIP extends Finall_set_pay implements IWXAPIEventHandler {
	private static final String APP_ID = "YOUR_WECHAT_APP_ID";
	private static final String PARTNER_ID = "YOUR_WECHAT_PARTNER_ID";
	private static final String PAY_TYPE = "微信";
	private IWXAPI api;
	private String content_str;
	private SharedPreferences sharedPre;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pay_vip);
		sharedPre = getSharedPreferences("config", Context.MODE_PRIVATE);
		content_str = getIntent().getStringExtra("content_str");
		((TextView) findViewById(R.id.product_subject)).setText(content_str);
		((TextView) findViewById(R.id.tv_tm)).setText(getIntent().getStringExtra("start_tm")
				+ " 至 " + getIntent().getStringExtra("end_tm"));
		((TextView) findViewById(R.id.product_price)).setText(getIntent().getStringExtra("price_substr") + "元");
		((ImageButton) findViewById(R.id.titleBack)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		api = WXAPIFactory.createWXAPI(this, APP_ID);
		api.handleIntent(getIntent(), this);
		((Button) findViewById(R.id.pay)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PayReq req = new PayReq();
				req.appId = APP_ID;
				req.partnerId = PARTNER_ID;
				req.nonceStr = String.valueOf(System.nanoTime());
				req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
				req.packageValue = "Sign=WXPay";
				api.sendReq(req);
			}
		});
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		if (resp.errCode != BaseResp.ErrCode.ERR_OK) {
			Toast.makeText(this, R.string.toast_zhifu_not, Toast.LENGTH_LONG).show();
			return;
		}
		// 支付成功：记录开通信息，由 KtVip 上交服务器（失败时下次再交）
		SharedPreferences.Editor editor = sharedPre.edit();
		editor.putString("yesvip_userid", sharedPre.getString("userID", ""));
		editor.putString("yesvip_schoolid", sharedPre.getString("schoolID", ""));
		editor.putString("yesvip_payname", content_str);
		editor.putString("yesvip_paytype", PAY_TYPE);
		editor.commit();
		KtVip.kt_vip(sharedPre, editor);
		Toast.makeText(this, R.string.toast_zhifu_yes, Toast.LENGTH_LONG).show();
		finishAll();
	}
}
