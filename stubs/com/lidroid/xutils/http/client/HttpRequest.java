package com.lidroid.xutils.http.client;

/** Stand-in for xUtils 2 (com.lidroid.xutils) HttpRequest: holds the HTTP methods HttpUtils.send takes. */
public class HttpRequest {

	public enum HttpMethod {
		GET, POST
	}
}
