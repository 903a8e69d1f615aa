/*
 * Fetches the account balance through CoreService.searchBalance. On a result code of 0, it caches
 * the balances, call time and VIP expiry in preferences, then broadcasts the recharge-info action.
 * Any other result, including a null response, is only logged.
 */
package com.zalteza.android.service;

import android.content.Context;
import android.content.Intent;

import com.zalteza.android.base.AppLog;
import com.zalteza.android.tools.NetworkChecker;
import com.zalteza.android.base.PrefsUtil;
import com.zalteza.android.lib.json.JsonObject;
import com.zalteza.android.util.SignUtil;

final class RechargeInfoRunnable implements Runnable {

	private final Context context;

	RechargeInfoRunnable(Context context) {
		this.context = context;
	}

	public void run() {
		String uid = PrefsUtil.getString(context, "PREFS_ID_OF_KC");
		String pwd = SignUtil.md5(PrefsUtil.getString(
				context, "PREFS_PASSWORD_OF_KC"));

		JsonObject result = CoreService.searchBalance(uid, pwd,
				NetworkChecker.isWapNetwork(context), context);

		// A null response keeps -999, which never equals 0, so the success path is skipped.
		String errorCode = "-999";
		if (result != null) {
			errorCode = result.getField(
					"result");
		}
		AppLog.log("CoreService", errorCode);
		if (errorCode.equals("0")) {
			String basicBalance = result.getField(
					"basicbalance");
			String totalBalance = result.getField(
					"balance");
			String vipValidTime = result.getField(
					"vip_validtime");
			result.getField(
					"giftbalance");
			String total_cal_time = result.getField(
					"calltime");
			String balance_info = result.getField(
					"balance_info");
			PrefsUtil.putString(context,
					"balance_calltime", balance_info);
			PrefsUtil.putString(context,
					"total_balance", totalBalance);
			// The basic balance arrives in hundredths: 1234 is parsed and divided by 100 to give
			// 12.34, which is stored as the double's string form.
			try {
				PrefsUtil.putString(
						context,
						"BASICBALANCE",
						String.valueOf(Double.parseDouble(basicBalance) / 100));
			} catch (Exception e) {
				// If parsing fails, a decimal point is inserted before the last two characters
				// instead, so abc12 becomes abc.12, stored as a plain string.
				AppLog.log("CoreService", e.getMessage(), e);
				basicBalance = basicBalance.substring(0, basicBalance.length() - 2) + "."
						+ basicBalance.substring(basicBalance.length() - 2);
				PrefsUtil.putString(
						context,
						"BASICBALANCE", basicBalance);
			}
			PrefsUtil.putString(context, "call_time",
					total_cal_time);
			// An absent or empty expiry leaves the stored VipValidtime untouched. A present one is
			// kept only if PrefsUtil.isValidTime accepts it; otherwise the stored value is
			// cleared.
			if (vipValidTime != null && !"".equals(vipValidTime)) {
				boolean flag = PrefsUtil.isValidTime(vipValidTime);
				if (flag) {
					PrefsUtil.putString(context,
							"VipValidtime", vipValidTime);
				} else {
					PrefsUtil.putString(context,
							"VipValidtime", "");
				}
			}

			// The broadcast action name is itself read from preferences.
			Intent intent = new Intent(PrefsUtil.getString(
					context,
					"DfineACTION_RECHARGE_INFO"));
			context.sendBroadcast(intent);
		}

	}

}
