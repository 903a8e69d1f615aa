/*
 * Shared helpers that set app prefs, network state and the StandInServer. They drive CoreService
 * directly, because Robolectric starts no services on its own. Service starts made by screens are
 * replayed through request, and awaitMsg reads answers from the broadcasts they leave. startServer
 * chains the steps: point the prefs, go online, run one service request so the first launch stores
 * its defaults, then overwrite those defaults with local addresses.
 */
package com.zalteza.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.content.Intent;

import com.zalteza.android.base.PrefsUtil;
import com.zalteza.android.service.CoreService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import standin.StandInServer;

/** Points the app at this machine, as every test and the start must before the app starts anything. */
public class TestApp {
	public static Application app() {
		// Robolectric creates a new application for each test, so prefs and shadows set here last
		// for that test only.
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

	/**
	 * Starts the stand-in server on a free port and points the app at it on a mobile network, as
	 * after its first launch: the defaults are stored, then the addresses are pointed again.
	 */
	public static StandInServer startServer() throws Exception {
		// Port 0 lets the server pick a free port, which is read back through server.port().
		StandInServer server = StandInServer.start(0);
		String prefix = "http://127.0.0.1:" + server.port();
		pointAt(prefix, server.port());
		online(ConnectivityManager.TYPE_MOBILE, "MOBILE");
		Bundle init = new Bundle();
		init.putString("action", "com.kc.logic.null");
		// A request with this action runs the service once and is destroyed straight away.
		// pointStoredAt must come after it, or the stored defaults would overwrite the local
		// addresses.
		request(init).destroy();
		pointStoredAt(prefix);
		return server;
	}

	/** Starts CoreService with the extras a screen sends; its answer comes through awaitMsg. */
	public static ServiceController<CoreService> request(Bundle extras) {
		// Clears earlier broadcasts so that awaitMsg sees only answers to this request.
		shadowOf(app()).clearBroadcastIntents();
		Intent intent = new Intent(app(), CoreService.class).putExtras(extras);
		// Start flags 0 and start id 1. The controller is returned so a caller can destroy the
		// service, as startServer does.
		return Robolectric.buildService(CoreService.class, intent).create().startCommand(0, 1);
	}

	/** Runs the CoreService requests that screens started (Robolectric runs no service by itself). */
	public static void runStartedServices() {
		for (Intent i; (i = shadowOf(app()).getNextStartedService()) != null;) {
			// The loop drains the whole started-service queue, and intents for any other component
			// are dropped.
			if (i.getComponent() != null && CoreService.class.getName().equals(i.getComponent().getClassName())) {
				request(i.getExtras());
			}
		}
	}

	/** The "msg" of the next broadcast under the action, waiting up to ten seconds for it. */
	public static String awaitMsg(String action) throws InterruptedException {
		// 200 rounds of 50 ms bound the wait at about ten seconds before the AssertionError.
		for (int i = 0; i < 200; i++) {
			ShadowLooper.idleMainLooper();
			for (Intent intent : shadowOf(app()).getBroadcastIntents()) {
				if (action.equals(intent.getAction()) && intent.hasExtra("msg")) {
					// After a match, it sleeps once more and idles the looper so that work posted
					// along with the broadcast runs before the caller checks.
					Thread.sleep(50);
					ShadowLooper.idleMainLooper();
					return intent.getStringExtra("msg");
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no answer for " + action);
	}

	/** No network: nothing leaves the machine at all. */
	public static void offline() {
		setNetwork(null);
	}

	/** A connected network of the given type, named as a phone names it ("MOBILE", "WIFI"). */
	public static void online(int type, String typeName) {
		NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
				NetworkInfo.State.CONNECTED);
		// NetworkInfo has no setter for its type name, so the field is written by reflection.
		ReflectionHelpers.setField(info, "mTypeName", typeName);
		setNetwork(info);
	}

	private static void setNetwork(NetworkInfo info) {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null info makes the connectivity manager report no active network.
		shadowOf(cm).setActiveNetworkInfo(info);
	}
}
