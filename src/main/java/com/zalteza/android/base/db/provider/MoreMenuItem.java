/*
 * Immutable value object for one more_menu row: every field is set once in the constructor and
 * read through getters.
 */
package com.zalteza.android.base.db.provider;

/**
 * An entry of the "more" screen's menu (a row of the more_menu table).
 */
public class MoreMenuItem {
	/**
	 * Mirrors the table's _id key.
	 */
	private final int id;
	private final String title;
	private final String tips;
	private final String url;
	private final String iconPath;
	private final String iconUrl;
	/**
	 * Held as long to match the INTEGER start_time and end_time columns; no unit is fixed here.
	 */
	private final long startTime;
	private final long endTime;

	public MoreMenuItem(int id, String title, String tips, String url, String iconPath,
			String iconUrl, long startTime, long endTime) {
		this.id = id;
		this.title = title;
		this.tips = tips;
		this.url = url;
		this.iconPath = iconPath;
		this.iconUrl = iconUrl;
		this.startTime = startTime;
		this.endTime = endTime;
	}

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getTips() {
		return tips;
	}

	public String getUrl() {
		return url;
	}

	public String getIconPath() {
		return iconPath;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public long getStartTime() {
		return startTime;
	}

	public long getEndTime() {
		return endTime;
	}
}
