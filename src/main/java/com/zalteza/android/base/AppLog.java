/*
 * Forwards to android.util.Log at debug, info, warn and error levels; info with only a message
 * uses the fixed tag "pp".
 */
package com.zalteza.android.base;

import android.util.Log;

/**
 * Thin wrapper over android.util.Log; "log" is the plain debug level.
 */
public class AppLog {
	static final String DEFAULT_TAG = "pp";

	public static void debug(String tag, String msg) {
		// String.valueOf turns a null message into the text "null", so a null from e.getMessage()
		// still gets logged.
		Log.d(tag, String.valueOf(msg));
	}

	public static void info(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void info(String msg) {
		info(DEFAULT_TAG, msg);
	}

	public static void warn(String tag, String msg) {
		Log.w(tag, String.valueOf(msg));
	}

	public static void error(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void error(String tag, String msg, Throwable t) {
		Log.e(tag, String.valueOf(msg), t);
	}

	public static void log(String tag, String msg) {
		debug(tag, msg);
	}

	public static void log(String tag, String msg, Throwable t) {
		Log.d(tag, String.valueOf(msg), t);
	}
}
