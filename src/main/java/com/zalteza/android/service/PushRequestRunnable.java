/*
 * Requests push information from CoreService when a network is available, checking at most twice.
 * It stores the active network in the service's shared connectivityManager and networkInfo fields.
 * If no network is available, it sleeps 30 seconds, checks again, and then either calls
 * requestPushInfo or logs that the network is invalid. The sleep blocks whichever thread runs this
 * runnable.
 */
package com.zalteza.android.service;

import android.content.Context;
import android.net.ConnectivityManager;

import com.zalteza.android.base.AppLog;

class PushRequestRunnable implements Runnable {

    PushRequestRunnable(CoreService service) {
        this.service = service;
    }

    public void run() {
        AppLog.debug("CoreService", "requestPush run---begin");
        service.connectivityManager = (ConnectivityManager) service
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        service.networkInfo = service.connectivityManager
                .getActiveNetworkInfo();

        // A null active network means there is no connection at all; isAvailable also rules out a
        // network that exists but cannot be used.
        if (service.networkInfo != null && service.networkInfo.isAvailable()) {
            AppLog.debug("CoreService", "requestPush isAvailable true--begin");
            service.requestPushInfo();
            AppLog.debug("CoreService", "requestPush isAvailable true--end");
        } else {
            //延迟30秒发送请求
            AppLog.debug("CoreService", "requestPush Thread.sleep--begin");
            try {
                Thread.sleep(30000);
            } catch (InterruptedException e) {
                AppLog.log("CoreService", e.getMessage(), e);
                e.printStackTrace();
            }

            AppLog.debug("CoreService", "requestPush Thread.sleep--end");
            AppLog.debug("CoreService", "requestPush requestPushInfo--begin");
            service.connectivityManager = (ConnectivityManager) service
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            service.networkInfo = service.connectivityManager
                    .getActiveNetworkInfo();

            if (service.networkInfo != null && service.networkInfo.isAvailable()) {
                service.requestPushInfo();
                AppLog.debug("CoreService", "requestPush requestPushInfo--end");
            } else {
                AppLog.debug("CoreService", "The network is invalid!");
            }

        }
        AppLog.debug("CoreService", "requestPush run---end");

    }

    final CoreService service;
}
