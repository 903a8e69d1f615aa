/*
 * Reads the phone's device and subscriber ids through TelephonyManager, returning "" instead of
 * null so callers can concatenate them directly. Two texts are also kept under fixed preference
 * keys. The favourable-info and pay-info pairs work alike: save writes the text, clear writes ""
 * rather than removing the key, and get reads it back through PrefsUtil.
 */
package com.zalteza.android;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.zalteza.android.base.PrefsUtil;

/**
 * The phone's identity for requests, and the offer and pay texts from the last system message.
 */
public class DeviceInfo {
	/**
	 * Captured once, when the class loads.
	 */
	public static int sdkVersion = Build.VERSION.SDK_INT;

	/** The device id (IMEI/MEID), "" when the phone reports none. */
	public static String getDeviceId(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// A missing telephony service and a null id both end up as "", so the caller cannot tell
		// the two cases apart.
		String id = tm == null ? null : tm.getDeviceId();
		return id == null ? "" : id;
	}

	/** The SIM's subscriber id, "" without a SIM. */
	public static String getImsi(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String imsi = tm == null ? null : tm.getSubscriberId();
		return imsi == null ? "" : imsi;
	}

	/** True when the device reaches the net through a WAP proxy; requests then go through it. */
	public static void saveFavourableInfo(Context context, String info) {
		PrefsUtil.putString(context, "FavourableInfo", info);
	}

	public static void clearFavourableInfo(Context context) {
		// Clearing stores an empty string, so a later getFavourableInfo reads "" rather than an
		// absent value.
		PrefsUtil.putString(context, "FavourableInfo", "");
	}

	public static String getFavourableInfo(Context context) {
		return PrefsUtil.getString(context, "FavourableInfo");
	}

	public static void savePayInfo(Context context, String info) {
		PrefsUtil.putString(context, "PayInfo", info);
	}

	public static void clearPayInfo(Context context) {
		PrefsUtil.putString(context, "PayInfo", "");
	}

	public static String getPayInfo(Context context) {
		return PrefsUtil.getString(context, "PayInfo");
	}
}
