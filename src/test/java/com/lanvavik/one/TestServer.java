package com.lanvavik.one;

import server.ServiceAppServer;

/**
 * The web service stand-in for tests: one per Robolectric sandbox, on a free loopback port, with
 * serviceApp.url pointing at it. Call get() before the app first makes a request.
 */
public final class TestServer {
	private static ServiceAppServer server;

	public static synchronized ServiceAppServer get() {
		if (server == null) {
			server = new ServiceAppServer(0);
			server.start();
		}
		System.setProperty("serviceApp.url", server.baseUrl());
		return server;
	}
}
