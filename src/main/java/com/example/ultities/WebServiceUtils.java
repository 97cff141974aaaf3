package com.example.ultities;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * 调用学校服务器的WebService(SOAP 1.1, 参数in0..inN, 返回属性out)
 */
public class WebServiceUtils {
	private static final String NAMESPACE = "http://webservice.isschool";

	/**
	 * 在子线程中调用WebService, 在主线程中回调结果, 失败时结果为null
	 */
	public static void callWebService(String url, String methodName, HashMap<String, String> properties,
			final WebServiceCallBack webServiceCallBack) {
		final HttpTransportSE httpTransportSE = new HttpTransportSE(url);
		SoapObject soapObject = new SoapObject(NAMESPACE, methodName);
		if (properties != null) {
			for (Map.Entry<String, String> entry : properties.entrySet()) {
				soapObject.addProperty(entry.getKey(), entry.getValue());
			}
		}
		final SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		soapEnvelope.setOutputSoapObject(soapObject);
		final Handler mHandler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				SoapObject resultSoapObject = null;
				try {
					httpTransportSE.call(null, soapEnvelope);
					resultSoapObject = (SoapObject) soapEnvelope.bodyIn;
				} catch (Exception e) {
					Log.e("WebServiceUtils", "调用WebService失败", e);
				}
				final SoapObject result = resultSoapObject;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						webServiceCallBack.callBack(result);
					}
				});
			}
		}).start();
	}

	public interface WebServiceCallBack {
		void callBack(SoapObject result);
	}
}
