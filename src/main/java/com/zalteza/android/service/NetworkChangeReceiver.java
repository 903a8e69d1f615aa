/*
 * Reacts to broadcasts received for the core service, mainly connectivity changes. Each step
 * re-reads the active network into the service's shared connectivityManager and networkInfo fields
 * before acting on them. When an account is stored and the network is up, it starts the package
 * list fetch and the system message request. With an account it may also forward a
 * registration-success broadcast, stops the registration service and starts contact backup and
 * checks. Finally, it may report the install when both preference flags allow it and the network
 * is available.
 */
package com.zalteza.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.zalteza.android.base.AppConfig;
import com.zalteza.android.base.AppLog;
import com.zalteza.android.base.PrefsUtil;

class NetworkChangeReceiver extends BroadcastReceiver {

	final CoreService service;

	NetworkChangeReceiver(CoreService service) {
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		// For connectivity changes, this block only refreshes the network fields and logs when
		// there is no usable network.
		if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
			// 网络状态已经改变
			AppLog.debug("CoreService", "网络状态已经改变");
			service.connectivityManager = (ConnectivityManager) service
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			service.networkInfo = service.connectivityManager
					.getActiveNetworkInfo();
			if (service.networkInfo == null || !service.networkInfo.isAvailable()) {
			AppLog.debug("CoreService", "没有可用网络");
		}}
		// This block runs for any received intent once an account exists, not only for
		// connectivity changes.
		if (PrefsUtil.hasAccount(service.appContext)) {

			service.connectivityManager = (ConnectivityManager) service
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			service.networkInfo = service.connectivityManager
					.getActiveNetworkInfo();
			if (service.networkInfo != null && service.networkInfo.isAvailable()) {
				service.startGetRechargeablePackageList(service.appContext);
				AppLog.log("CoreService", "incallload="
						+ intent.getBooleanExtra("incallLoad", false));

				CoreService.requestSysMsg(service.appContext);
			}
			// The extra defaults to true, so the success broadcast is forwarded only when the
			// sender marked a non-normal flow, registration has not yet succeeded and a success
			// message exists.
			if (!PrefsUtil.registerSuccess
					&& !intent.getBooleanExtra("isNormalFlow", true)) {
				if (AppConfig.registerSuccessMsg.length() > 0) {
					Intent regIntent = new Intent();
					regIntent.setAction(PrefsUtil.getString(
							context,
							"DfineACTION_SENDSUCCESSREGITMSG"));
					service.sendBroadcast(regIntent);
				}

			}
			// The registration service intent is limited to this package, since newer Android
			// versions reject implicit service intents; it is stopped on every call while an
			// account exists.
			Intent regIntent = new Intent(PrefsUtil.getString(
					context, "DfineACTION_INIT_REGSERVICE"));
			regIntent.setPackage(context.getPackageName());
			service.stopService(regIntent);
			// 检查周期性的备份通讯录,以及立即备份通讯录

			String autoBakTime = PrefsUtil
					.getString(service.appContext, "ContactAutoBakTime");

			// Automatic backup starts only when no backup time has been saved yet, while the
			// contact check runs every time.
			if (autoBakTime == null || autoBakTime.equals(""))
				CoreService.startAutoBackupContacts(service.appContext);

			CoreService.startCheckContacts(service.appContext);

		}

		service.connectivityManager = (ConnectivityManager) service
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		service.networkInfo = service.connectivityManager
				.getActiveNetworkInfo();

		// Recording the install needs three things: the submit-MAC flag must be on, the
		// recordinstall flag must still be true (its default, which RecordInstallRunnable clears
		// after a successful report), and a network must be available.
		if (PrefsUtil.getBoolean(context, "DfineIsSubmitMAC", false)
				&& PrefsUtil.getBoolean(
						service.appContext, "recordinstall", true) && service.networkInfo!=null && service.networkInfo.isAvailable()) {
			CoreService.recordInstall(service.appContext);
		}
	}

}
