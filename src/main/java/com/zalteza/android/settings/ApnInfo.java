/*
 * Holds the row id and the name of one APN row, as read by ApnUtil from the preferred-APN query.
 */
package com.zalteza.android.settings;

/**
 * One access point from the phone's APN table: its row id and its APN name.
 */
public class ApnInfo {
	private final String id;
	private final String apn;

	public ApnInfo(String id, String apn) {
		this.id = id;
		this.apn = apn;
	}

	public String getId() {
		return id;
	}

	public String getApn() {
		return apn;
	}
}
