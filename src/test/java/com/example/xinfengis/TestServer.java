package com.example.xinfengis;

import schoolserver.SchoolServer;

/** Starts the school server stand-in once per JVM (class loader) and routes every http:// request to it. */
public class TestServer {
	private static SchoolServer server;
	private static int port;

	public static synchronized SchoolServer start() {
		if (server == null) {
			server = new SchoolServer();
			try {
				port = server.start(0);
			} catch (java.io.IOException e) {
				throw new RuntimeException(e);
			}
		}
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
		return server;
	}
}
