/*
 * Requests the more-menu list for the stored brand, versions and user id, and passes the answer's
 * "menu" array to SplashActivity.saveMoreMenu. A null answer, a result other than "0" or a missing
 * array leaves whatever was saved before untouched. JSON errors are logged under SplashActivity's
 * tag and go no further.
 */
package com.zalteza.android;

import com.zalteza.android.base.AppLog;
import com.zalteza.android.base.PrefsUtil;
import com.zalteza.android.lib.json.JsonArray;
import com.zalteza.android.lib.json.JsonException;
import com.zalteza.android.lib.json.JsonObject;
import com.zalteza.android.service.CoreService;

/**
 * Fetches the "more" screen's menu list and hands it to SplashActivity.saveMoreMenu.
 */
class BackgroundSyncRunnable implements Runnable {
    final SplashActivity activity;

    BackgroundSyncRunnable(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        String url = PrefsUtil.getString(activity.appContext, "DfineUri_prefix") + "/mobile/moremenu?brandid="
                + PrefsUtil.getString(activity.appContext, "DfineBrandid") + "&pv="
                + PrefsUtil.getString(activity.appContext, "DfinePv") + "&v="
                + PrefsUtil.getString(activity.appContext, "DfineV") + "&uid="
                + PrefsUtil.getString(activity.appContext, "PREFS_ID_OF_KC");
        JsonObject json = CoreService.requestWithFallback(url, activity.appContext);
        if (null == json) {
            return;
        }
        try {
            if ("0".equals(json.getString("result"))) {
                JsonArray menu = json.getJsonArray("menu");
                if (null != menu) {
                    activity.saveMoreMenu(menu);
                }
            }
        } catch (JsonException e) {
            AppLog.error(SplashActivity.logTag, e.getMessage(), e);
        }
    }
}
