/*
 * Performs one HTTP exchange with HttpURLConnection. The caller sets the method and proxy before
 * calling send. send opens the connection directly or through an HTTP proxy, applies the shared
 * timeout, reads the whole body into memory and decodes it as UTF-8. The connection is always
 * disconnected, even when sending or reading throws.
 */
package com.zalteza.android.base;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;

/**
 * One HTTP request (GET unless told otherwise), through an HTTP proxy when a proxy host is set.
 */
public class HttpRequest {
	/** Connect and read timeout of every request, in milliseconds. */
	public static int timeout = 10000;

	private final String url;
	private String proxyHost;
	private int proxyPort = 80;
	/**
	 * Package-private so HttpClient can set it. Only "POST" gets special handling in send; any
	 * other value goes to setRequestMethod as it is.
	 */
	String method = "GET";

	public HttpRequest(String url) {
		this.url = url;
	}

	public void setProxyHost(String proxyHost) {
		this.proxyHost = proxyHost;
	}

	public void setProxyPort(int proxyPort) {
		this.proxyPort = proxyPort;
	}

	/** Sends the request and returns the answer's body as UTF-8 text. */
	public String send() throws IOException {
		URL target = new URL(url);
		HttpURLConnection conn = (HttpURLConnection) (proxyHost == null ? target.openConnection()
				: target.openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyHost, proxyPort))));
		try {
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
			conn.setRequestMethod(method);
			if ("POST".equals(method)) {
				conn.setDoOutput(true);
				// POST carries no body here: the output stream is opened and closed empty, so the
				// request goes out with doOutput set.
				conn.getOutputStream().close();
			}
			// For an error status HttpURLConnection throws an IOException here, so error answers
			// reach the caller as exceptions, not text.
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			in.close();
			return out.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}
