/*
 * Posts the install record to a server URL built from a preference prefix and the given
 * parameters, clears the recordinstall flag when the result is 0, and always broadcasts the
 * response text as the msg extra.
 */
package com.zalteza.android.service;

import android.content.Intent;

import com.zalteza.android.base.AppLog;
import com.zalteza.android.tools.NetworkChecker;
import com.zalteza.android.base.HttpClient;
import com.zalteza.android.base.PrefsUtil;
import com.zalteza.android.lib.json.JsonObject;

import java.util.Hashtable;

class RecordInstallRunnable implements Runnable {

	final CoreService service;
	final Hashtable params;
	RecordInstallRunnable(CoreService service, Hashtable paramsTable) {
		this.service = service;
		this.params = paramsTable;
	}

	public void run() {
		// This default text is what gets broadcast if the request throws or returns null.
		String content = PrefsUtil
				.getString(service.appContext, "DfineDefaultResult");
		try {
			String url = PrefsUtil
					.getString(service.appContext, "DfineUri_prefix")
					+ "/mobile/recordinstall?"
					+ CoreService.buildQueryString(params);

			HttpClient httpclient = new HttpClient();

			JsonObject result = httpclient.post(url,
					NetworkChecker.isWapNetwork(service));
			if (result != null) {
				content = result.toString();
				// Clearing recordinstall here stops NetworkChangeReceiver from reporting the
				// install again.
				if (result.getField("result")
						.equals("0")) {
					PrefsUtil.putBoolean(
							service.appContext,
							"recordinstall", false);
				}
			}
		} catch (Exception e) {
			AppLog.log("CoreService", e.getMessage(), e);
			e.printStackTrace();
		} finally {
			// Sent from finally, so listeners always receive a message, even after an exception.
			Intent i = new Intent();
			i.setAction("com.kc.logic.getrewardsmoney");
			i.putExtra("msg", content);
			service.sendBroadcast(i);
		}
	}

}
