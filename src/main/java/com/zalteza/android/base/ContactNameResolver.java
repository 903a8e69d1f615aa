/*
 * Looks up a number's location in a tab-separated file on external storage. The whole table is
 * reloaded whenever the file's modification time differs from the one last loaded. Lookups
 * normalize the number through CoreService, then try prefixes from the longest stored length down
 * to one character. Both methods work on the same static table, and resolveName is synchronized so
 * a reload and a lookup never overlap.
 */
package com.zalteza.android.base;

import android.content.Context;
import android.os.Environment;

import com.zalteza.android.service.CoreService;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;

/**
 * Names a phone number's location from the downloaded PhoneNumberQuery.dat (UTF-8 lines: prefix,
 * a tab, location; the longest prefix of the number wins).
 */
public class ContactNameResolver {
	private static HashMap<String, String> locations = new HashMap<String, String>();
	private static long loadedTime = 0;
	private static int maxPrefix = 0;

	public static synchronized String resolveName(String number, boolean withContactName,
			Context context) {
		number = CoreService.normalizePhoneNumber(number);
		File file = new File(Environment.getExternalStorageDirectory().getPath()
				+ "/pp/download/PhoneNumberQuery.dat");
		// lastModified is 0 for a missing file, the same as the initial loadedTime, so before the
		// first download no load is attempted and every lookup returns "".
		if (file.lastModified() != loadedTime) {
			load(file);
		}
		// For example, with maxPrefix 7 and number 13812345678, it tries 1381234, then 138123, and
		// so on down to 1. A number shorter than maxPrefix starts at its own length.
		for (int len = Math.min(number.length(), maxPrefix); len > 0; len--) {
			String location = locations.get(number.substring(0, len));
			if (location != null) {
				return location;
			}
		}
		return "";
	}

	private static void load(File file) {
		locations.clear();
		maxPrefix = 0;
		// Recorded before reading, so a file that fails partway is not read again until its
		// modification time changes.
		loadedTime = file.lastModified();
		if (loadedTime == 0) {
			return;
		}
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					new FileInputStream(file), "UTF-8"));
			try {
				String line;
				while ((line = reader.readLine()) != null) {
					int tab = line.indexOf('\t');
					// tab > 0 skips lines with no tab or an empty prefix. maxPrefix tracks the
					// longest prefix seen, so lookups never try a longer one.
					if (tab > 0) {
						locations.put(line.substring(0, tab), line.substring(tab + 1).trim());
						maxPrefix = Math.max(maxPrefix, tab);
					}
				}
			} finally {
				reader.close();
			}
		} catch (IOException e) {
			AppLog.error("ContactNameResolver", e.getMessage(), e);
		}
	}
}
