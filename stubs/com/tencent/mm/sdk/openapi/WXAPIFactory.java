/*
 * Stand-in for the WeChat SDK's WXAPIFactory. WeChat is not installed here: isWXAppInstalled() is false and every
 * request is answered (on the main thread, to the handler last given to handleIntent) with ERR_COMM: not paid.
 * Only a test may set testPaid, which makes the answer ERR_OK.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public class WXAPIFactory {
	public static boolean testPaid;

	public static IWXAPI createWXAPI(Context context, String appId) {
		return createWXAPI(context, appId, false);
	}

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			private IWXAPIEventHandler handler;

			public boolean registerApp(String appId) {
				return false;
			}

			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				this.handler = handler;
				return false;
			}

			public boolean isWXAppInstalled() {
				return false;
			}

			public boolean sendReq(BaseReq req) {
				final IWXAPIEventHandler h = handler;
				if (h == null) {
					return false;
				}
				final BaseResp resp = new BaseResp();
				resp.errCode = testPaid ? BaseResp.ErrCode.ERR_OK : BaseResp.ErrCode.ERR_COMM;
				resp.errStr = testPaid ? null : "WeChat is not installed";
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						h.onResp(resp);
					}
				});
				return true;
			}
		};
	}
}
