package com.zalteza.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zalteza.android.base.PrefsUtil;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/** Points the app at this machine, as every test and the start must before the app starts anything. */
public class TestApp {
	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** The server prefix and the WAP register address and proxy (set before launch). */
	public static void pointAt(String prefix, int port) {
		Context c = app();
		PrefsUtil.putString(c, "UriPrefix", prefix);
		PrefsUtil.putString(c, "ProxyRegisterUrl", prefix + "/aoc/mf/syl.jsp");
		PrefsUtil.putString(c, "ProxyHostCT", "127.0.0.1");
		PrefsUtil.putString(c, "ProxyHost", "127.0.0.1");
		PrefsUtil.putString(c, "ProxyPort", String.valueOf(port));
	}

	/** The addresses the first launch stores as defaults (set after it). */
	public static void pointStoredAt(String prefix) {
		Context c = app();
		PrefsUtil.putString(c, "DfineUri_prefix", prefix);
		PrefsUtil.putString(c, "DfineAddrurl", prefix + "/addr");
		PrefsUtil.putString(c, "DfinePhoneNumberUrl", prefix + "/download/PhoneNumberQuery.dat");
	}

	/** No network: nothing leaves the machine at all. */
	public static void offline() {
		setNetwork(null);
	}

	/** A connected network of the given type, named as a phone names it ("MOBILE", "WIFI"). */
	public static void online(int type, String typeName) {
		NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
				NetworkInfo.State.CONNECTED);
		ReflectionHelpers.setField(info, "mTypeName", typeName);
		setNetwork(info);
	}

	private static void setNetwork(NetworkInfo info) {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(info);
	}
}
