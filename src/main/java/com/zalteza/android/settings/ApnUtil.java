/*
 * Works with the telephony carriers provider. getApnInfo reads the preferred row, and isSameApn
 * compares a row's name with the SIM operator's WAP name. apply looks up the carrier row with that
 * name and makes it preferred by writing its id to preferapn. restoreApn performs that same write,
 * so a saved id can be put back later. apply does nothing unless setStatus(1) was called first and
 * the SIM's operator is recognised.
 */
package com.zalteza.android.settings;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.zalteza.android.service.CoreService;

/**
 * Reads and sets the phone's preferred access point, to register over the operator's WAP APN.
 */
public class ApnUtil {
	static final Uri PREFER_APN = Uri.parse("content://telephony/carriers/preferapn");
	static final Uri CARRIERS = Uri.parse("content://telephony/carriers");

	/** 1: switch to the SIM's WAP APN on apply; 0: leave the APN as it is. */
	private int status;

	/** The preferred access point, null when the APN table can't be read. */
	public static ApnInfo getApnInfo(Context context) {
		Cursor cursor;
		try {
			// A SecurityException from the provider is treated the same as a null cursor: no APN
			// info.
			cursor = context.getContentResolver().query(PREFER_APN, new String[] { "_id", "apn" }, null, null,
					null);
		} catch (SecurityException e) {
			return null;
		}
		if (cursor == null) {
			return null;
		}
		// Only the first row is read. Columns 0 and 1 follow the projection order, _id then apn.
		ApnInfo info = cursor.moveToFirst() ? new ApnInfo(cursor.getString(0), cursor.getString(1)) : null;
		cursor.close();
		return info;
	}

	/** True when the access point is the WAP one of the SIM's operator. */
	public static boolean isSameApn(ApnInfo apn, SimCard simCard) {
		// The match ignores case, so CMWAP matches cmwap.
		return simCard.wapApn.equalsIgnoreCase(apn.getApn());
	}

	/** Makes the APN row with this id the preferred one again. */
	public static void restoreApn(ContentResolver resolver, String id) {
		ContentValues values = new ContentValues();
		// The preferapn update is keyed by apn_id, the _id of the chosen row.
		values.put("apn_id", id);
		resolver.update(PREFER_APN, values, null, null);
	}

	public void setStatus(int status) {
		this.status = status;
	}

	/** In status 1, prefers the SIM's WAP access point and marks that the APN was changed. */
	public void apply(Context context) {
		SimCard simCard = SimCardUtil.getSimCard(context);
		if (status != 1 || simCard == null) {
			return;
		}
		ContentResolver resolver = context.getContentResolver();
		Cursor cursor = resolver.query(CARRIERS, new String[] { "_id" }, "apn = ?", new String[] { simCard.wapApn },
				null);
		if (cursor == null) {
			return;
		}
		// If several rows share the name, the first one wins. Nothing changes when none match.
		if (cursor.moveToFirst()) {
			restoreApn(resolver, cursor.getString(0));
			// The flag is raised only after an actual switch, not when no row matched.
			CoreService.ISCHANGEWAP = 1;
		}
		cursor.close();
	}
}
