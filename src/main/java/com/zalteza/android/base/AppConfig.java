/*
 * Holds built-in defaults and run-time values in public static fields that screens read and
 * overwrite. saveLastTime records one event's time in the shared map.
 */
package com.zalteza.android.base;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The app's built-in configuration and the values shared between screens at run time.
 */
public class AppConfig {
	public static String uriPrefix = "http://api.call-service.example";
	public static String phoneNumberUrl = "http://api.call-service.example/download/PhoneNumberQuery.dat";
	public static String projectAuthority = "com.pp.sqdh.hc.provider";
	public static String versionName = "";
	public static String invite = "5";
	public static String partner = "kc";
	public static boolean isSubmitMac = true;
	public static boolean isOpenDetectionServer = false;
	public static boolean isUseProxy = false;
	public static boolean autoAnswer = false;
	public static int nextUpdateHours = 6;
	public static String needShowNotice = "yes";
	public static String dialogText = "";
	/** The auto-register answer's message, shown once after a successful register. */
	public static String registerSuccessMsg = "";
	public static String loginMessage = "";
	/** The contacts that the current T9 search matched, in SearchFilter's order. */
	public static ArrayList searchResults = new ArrayList();
	/** When each numbered user event last happened, in Unix seconds. */
	public static Map<Integer, Long> lastTimes = new HashMap<Integer, Long>();

	/**
	 * A repeated id replaces its earlier time; for example, saveLastTime(3, 100) followed by
	 * saveLastTime(3, 250) leaves 250.
	 */
	public static void saveLastTime(int eventId, long time) {
		lastTimes.put(eventId, time);
	}
}
