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
			try {
				server = new ServiceAppServer(0);
				server.start();
			} catch (java.io.IOException e) {
				throw new java.io.UncheckedIOException(e);
			}
		}
		System.setProperty("serviceApp.url", server.baseUrl());
		return server;
	}
}
