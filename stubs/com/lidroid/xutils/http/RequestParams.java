package com.lidroid.xutils.http;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/** Stand-in for xUtils 2 (com.lidroid.xutils) RequestParams: the files HttpUtils posts as multipart/form-data. */
public class RequestParams {
	public final Map<String, File> files = new LinkedHashMap<String, File>();

	public void addBodyParameter(String key, File file) {
		files.put(key, file);
	}
}
