/*
 * Lazily starts one ServiceAppServer for the class and lets tests post form requests to it
 * directly, as the app would, to set up server state before a test.
 */
package com.lanvavik.one;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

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
			try {
				server.start();
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
		// Set on every call, not just the first, so a property another test pointed elsewhere is
		// restored.
		System.setProperty("serviceApp.url", server.baseUrl());
		return server;
	}

	/** Sends the stand-in a form request, as an earlier session of the app did (key, value, ...); returns its reply. */
	public static String post(String endpoint, String... keysAndValues) {
		StringBuilder body = new StringBuilder("type=" + endpoint);
		// Pairs are read two at a time, so an odd count makes the last key throw
		// ArrayIndexOutOfBoundsException. Keys go in unencoded and values encoded: post("x",
		// "accountNumber", "a@b") sends type=x&accountNumber=a%40b.
		for (int i = 0; i < keysAndValues.length; i += 2) {
			body.append('&').append(keysAndValues[i]).append('=').append(URLEncoder.encode(keysAndValues[i + 1], StandardCharsets.UTF_8));
		}
		try {
			// get() starts the server if no test has done so yet.
			HttpURLConnection c = (HttpURLConnection) new URL(get().baseUrl() + endpoint).openConnection();
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			c.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
			return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
