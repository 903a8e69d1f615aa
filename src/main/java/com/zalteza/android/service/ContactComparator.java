/*
 * Orders call log items newest first by timestamp: it returns -1 when the first item is later, so
 * larger timestamps sort earlier and equal ones compare as 0.
 */
package com.zalteza.android.service;

import com.zalteza.android.base.CallLogItem;

import java.util.Comparator;

final class ContactComparator implements Comparator {
	public int compare(Object o1, Object o2) {
		return compareDescending((CallLogItem) o1,
				(CallLogItem) o2);
	}

	public int compareDescending(CallLogItem k1,
			CallLogItem k2) {
		if (k1.timestamp > k2.timestamp) {
			return -1;
		} else if (k1.timestamp < k2.timestamp) {
			return 1;
		} else {
			return 0;
		}
	}
}
