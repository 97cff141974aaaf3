package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Stand-in for xUtils 2 (com.lidroid.xutils) HttpUtils: GET, POST and multipart file upload over
 * HttpURLConnection on a background thread; the callback runs on the main thread.
 */
public class HttpUtils {
	private final Handler handler = new Handler(Looper.getMainLooper());

	public void send(HttpRequest.HttpMethod method, String url, RequestCallBack<String> callBack) {
		send(method, url, null, callBack);
	}

	public void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
			final RequestCallBack<String> callBack) {
		new Thread() {
			@Override
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setRequestMethod(method.name());
					if (params != null) {
						upload(conn, params, callBack);
					}
					int code = conn.getResponseCode();
					if (code >= 300) {
						final String msg = code + " " + conn.getResponseMessage();
						handler.post(new Runnable() {
							public void run() {
								callBack.onFailure(new HttpException(code, msg), msg);
							}
						});
						return;
					}
					final long total = conn.getContentLength();
					InputStream in = conn.getInputStream();
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					byte[] buf = new byte[4096];
					int n;
					while ((n = in.read(buf)) != -1) {
						out.write(buf, 0, n);
						final long current = out.size();
						handler.post(new Runnable() {
							public void run() {
								callBack.onLoading(total, current, false);
							}
						});
					}
					in.close();
					conn.disconnect();
					final String result = out.toString("UTF-8");
					handler.post(new Runnable() {
						public void run() {
							callBack.onSuccess(new ResponseInfo<String>(result));
						}
					});
				} catch (final Exception e) {
					handler.post(new Runnable() {
						public void run() {
							callBack.onFailure(new HttpException(e), e.toString());
						}
					});
				}
			}
		}.start();
	}

	/** Writes the files as a multipart/form-data body. */
	private void upload(HttpURLConnection conn, RequestParams params, final RequestCallBack<String> callBack)
			throws Exception {
		String boundary = "----xutils" + System.currentTimeMillis();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		for (Map.Entry<String, File> e : params.files.entrySet()) {
			body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
					+ "\"; filename=\"" + e.getValue().getName()
					+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
			FileInputStream in = new FileInputStream(e.getValue());
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				body.write(buf, 0, n);
			}
			in.close();
			body.write("\r\n".getBytes("UTF-8"));
		}
		body.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
		final long total = body.size();
		conn.setDoOutput(true);
		conn.setFixedLengthStreamingMode(body.size());
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		OutputStream out = conn.getOutputStream();
		body.writeTo(out);
		out.close();
		handler.post(new Runnable() {
			public void run() {
				callBack.onLoading(total, total, true);
			}
		});
	}
}
