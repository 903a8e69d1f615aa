/*
 * Reads and writes the app's private shared preferences file, and each put commits at once.
 * Getters supply fixed defaults: "" for strings and 0 for ints. The class also holds static
 * strings and flags that the app shares in memory only. hasAccount and isValidTime are small
 * checks built on top.
 */
package com.zalteza.android.base;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Stored settings of the app, plus the recharge-order texts built from the last system message.
 */
public class PrefsUtil {
	static final String PREFS_NAME = "kc_prefs";

	/**
	 * These static fields live in memory only; nothing in this class saves or restores them.
	 */
	public static String updateAddr = "";
	public static String updateInfo = "";
	public static String rechargeSuccessMsg = "";
	public static String rechargeFailMsg = "";
	public static String failedCard = "";
	public static String failedPwd = "";
	public static String successCards = "";
	public static String successPwds = "";
	public static String pendingOrderIds = "";
	public static String pendingCards = "";
	public static String pendingPwds = "";
	public static boolean registerSuccess = false;
	public static boolean dialogConfirmed = false;

	static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/** Returns "" for a key never stored. */
	public static String getString(Context context, String key) {
		return prefs(context).getString(key, "");
	}

	public static void putString(Context context, String key, String value) {
		// commit writes synchronously, so the value is on disk when the call returns.
		prefs(context).edit().putString(key, value).commit();
	}

	public static boolean getBoolean(Context context, String key, boolean defValue) {
		return prefs(context).getBoolean(key, defValue);
	}

	public static void putBoolean(Context context, String key, boolean value) {
		prefs(context).edit().putBoolean(key, value).commit();
	}

	/** Returns 0 for a key never stored. */
	public static int getInt(Context context, String key) {
		return prefs(context).getInt(key, 0);
	}

	public static void putInt(Context context, String key, int value) {
		prefs(context).edit().putInt(key, value).commit();
	}

	public static Long getLong(Context context, String key, Long defValue) {
		return prefs(context).getLong(key, defValue);
	}

	public static void putLong(Context context, String key, long value) {
		prefs(context).edit().putLong(key, value).commit();
	}

	/** An account is stored once both its id and its password are. */
	public static boolean hasAccount(Context context) {
		// An empty stored id or password counts as absent; e.g. an id stored without a password
		// gives false.
		return getString(context, "PREFS_ID_OF_KC").length() > 0
				&& getString(context, "PREFS_PASSWORD_OF_KC").length() > 0;
	}

	/** True for a yyyy-MM-dd date, with or without a time after it. */
	public static boolean isValidTime(String time) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		// Non-lenient parsing rejects out-of-range fields such as month 13 instead of rolling them
		// over.
		format.setLenient(false);
		try {
			// parse reads only from the start, so trailing text such as a time of day is ignored;
			// time must not be null.
			format.parse(time.trim());
			return true;
		} catch (ParseException e) {
			return false;
		}
	}
}
