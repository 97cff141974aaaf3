package com.example.ultities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.example.xinfengis.TestServer;

import java.net.ServerSocket;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.ksoap2.serialization.SoapObject;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebServiceUtilsTest {
	// LoadActivity.WEB_SERVER_URL, which LoginFristFragment calls
	private static final String URL = "http://school-server.example:8084/isschool/webservice/monitor.view";
	private SoapObject result;
	private boolean called;

	private void call(String url, String user, String password) throws Exception {
		// LinkedHashMap keeps in0 ahead of in1 for the request.
		HashMap<String, String> map = new LinkedHashMap<String, String>();
		map.put("in0", user);
		map.put("in1", password);
		called = false;
		WebServiceUtils.callWebService(url, "xflogin", map, new WebServiceUtils.WebServiceCallBack() {
			public void callBack(SoapObject r) {
				// The callback must arrive on the main thread, which is why the loop below has to
				// idle the main looper.
				assertEquals(Looper.getMainLooper().getThread(), Thread.currentThread());
				result = r;
				called = true;
			}
		});
		// This allows at most 200 × 50 ms, about 10 s, for the background call and the callback it
		// posts.
		for (int i = 0; i < 200 && !called; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(called);
	}

	@Test
	public void xfloginAsLoginFristFragmentCallsIt() throws Exception {
		TestServer.start();
		call(URL, "1001", "123456");
		String out = result.getProperty("out").toString();
		assertTrue(out, out.startsWith("<LoginInfos><LoginInfo>") && out.contains("<userID>1001</userID>")
				&& out.contains("<schoolid>36072201</schoolid>") && out.contains("<userType>教师</userType>")
				&& out.contains("<schoolip>http://127.0.0.1:"));
		// The result's toString starts with the method name followed by "Response".
		assertTrue(result.toString().startsWith("xfloginResponse{out=<LoginInfos>"));

		call(URL, "1001", "wrong");
		// A wrong password still gets a normal answer; the error is text inside out.
		assertTrue(result.getProperty("out").toString().contains("错误"));

		// Binding port 0 and closing the socket leaves a port with nothing listening, so the
		// connection fails.
		ServerSocket free = new ServerSocket(0);
		int port = free.getLocalPort();
		free.close();
		call("http://127.0.0.1:" + port + "/isschool/webservice/monitor.view", "1001", "123456");
		// A failed call still runs the callback, with null.
		assertNull(result);
	}
}
