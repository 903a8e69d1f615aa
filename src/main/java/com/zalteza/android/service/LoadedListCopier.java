/*
 * Copies each loaded contact's name and number into the core service's shared loadingList and
 * queue, index by index, so both keep the same order.
 */
package com.zalteza.android.service;

import com.zalteza.android.base.ContactEntry;

import java.util.List;

final class LoadedListCopier implements Runnable {

	private final List list;

	LoadedListCopier(List list) {
		this.list = list;
	}

	public void run() {
		for (int i = 0; i < list.size(); i++) {

			// Every element must be a ContactEntry, or the cast throws ClassCastException.
			CoreService.loadingList.add(((ContactEntry) list.get(i)).name);
			CoreService.queue.add(((ContactEntry) list.get(i)).number);
		}

	}
}
