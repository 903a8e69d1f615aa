/*
 * Holds the call log items for one number in a list the caller fills. getFirst returns the head
 * item, or null when the list is empty, and the location name is set separately.
 */
package com.zalteza.android.base;

import java.util.ArrayList;

/**
 * The calls of one number, newest first, with the number's location.
 */
public class CallLogGroup {
	private final ArrayList<CallLogItem> items = new ArrayList<CallLogItem>();
	private String localName;

	/**
	 * Returns the live list, not a copy, so callers add items to it directly.
	 */
	public ArrayList<CallLogItem> getItems() {
		return items;
	}

	public CallLogItem getFirst() {
		return items.isEmpty() ? null : items.get(0);
	}

	public String getLocalName() {
		return localName;
	}

	public void setLocalName(String localName) {
		this.localName = localName;
	}
}
