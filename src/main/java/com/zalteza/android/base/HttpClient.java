/*
 * Sends GET or POST requests through HttpRequest and parses each answer body as a JsonObject. Both
 * public request methods funnel into request, which differs only by method and proxy host. Any
 * send or parse failure is logged and turned into a null result. It also counts the phone's
 * contacts through the contacts provider.
 */
package com.zalteza.android.base;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.zalteza.android.lib.json.JsonObject;

/**
 * JSON requests to the server: the answer parsed, or null when the request or the parse fails.
 */
public class HttpClient {

	/** GETs the url, through the proxy host (on the system's proxy port) when one is given. */
	public JsonObject requestJson(String url, String proxyHost) {
		return request(url, "GET", proxyHost);
	}

	/** POSTs the url, through the system's proxy when useProxy is set. */
	public JsonObject post(String url, boolean useProxy) {
		// When the system has no proxy host, getDefaultHost gives null and the POST goes direct.
		return request(url, "POST", useProxy ? android.net.Proxy.getDefaultHost() : null);
	}

	private JsonObject request(String url, String method, String proxyHost) {
		HttpRequest request = new HttpRequest(url);
		request.method = method;
		if (proxyHost != null) {
			int port = android.net.Proxy.getDefaultPort();
			request.setProxyHost(proxyHost);
			// getDefaultPort gives a non-positive value when no port is set, so the request falls
			// back to port 80; e.g. -1 becomes 80.
			request.setProxyPort(port > 0 ? port : 80);
		}
		try {
			return new JsonObject(request.send());
		} catch (Exception e) {
			// Any exception ends here, including a body that is not a JSON object.
			AppLog.error("HttpClient", method + " " + url, e);
			return null;
		}
	}

	/** How many contacts the phone holds, 0 when they can't be read. */
	public static int getLocalNumber(Context context) {
		// Only the _ID column is asked for, since just the row count is used.
		Cursor cursor = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
				new String[] { ContactsContract.Contacts._ID }, null, null, null);
		if (cursor == null) {
			return 0;
		}
		int count = cursor.getCount();
		cursor.close();
		return count;
	}
}
