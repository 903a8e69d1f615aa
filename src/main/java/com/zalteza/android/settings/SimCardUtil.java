/*
 * Maps the SIM operator code from TelephonyManager to a SimCard constant by exact string match
 * against three fixed groups of codes.
 */
package com.zalteza.android.settings;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * Tells the SIM's operator from its MCC+MNC code.
 */
public class SimCardUtil {

	/** The operator of the SIM, null without a SIM or for another operator. */
	public static SimCard getSimCard(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// A missing telephony service is treated the same as having no SIM.
		String code = tm == null ? null : tm.getSimOperator();
		if (code == null) {
			return null;
		}
		if (code.equals("46000") || code.equals("46002") || code.equals("46007") || code.equals("46008")) {
			return SimCard.CM;
		}
		if (code.equals("46001") || code.equals("46006") || code.equals("46009")) {
			return SimCard.CU;
		}
		if (code.equals("46003") || code.equals("46005") || code.equals("46011")) {
			return SimCard.CT;
		}
		// Any unrecognised code yields null, and ApnUtil.apply then leaves the APN alone.
		return null;
	}
}
