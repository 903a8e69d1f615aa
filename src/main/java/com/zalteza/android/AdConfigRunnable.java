/*
 * Builds the ad-config request from stored preference values, sends it through
 * CoreService.requestWithFallback, and reads the image URL, MD5 and display window from the
 * answer. A null answer or a result other than "0" ends the run without touching the stored
 * window. The window keys imageStart and imageEnd are written only after
 * SplashActivity.downloadSplashImage reports success. A failed download therefore leaves the
 * previous window in place.
 */
package com.zalteza.android;

import com.zalteza.android.base.AppLog;
import com.zalteza.android.base.PrefsUtil;
import com.zalteza.android.lib.json.JsonException;
import com.zalteza.android.lib.json.JsonObject;
import com.zalteza.android.service.CoreService;

/**
 * Fetches the splash image config and, once the image is downloaded and its MD5 matches, stores
 * the time window in which the splash shows it.
 */
class AdConfigRunnable implements Runnable {
    final SplashActivity activity;

    AdConfigRunnable(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        String url = PrefsUtil.getString(activity.appContext, "DfineUri_prefix") + "/mobile/adconfig?brandid="
                + PrefsUtil.getString(activity.appContext, "DfineBrandid") + "&pv="
                + PrefsUtil.getString(activity.appContext, "DfinePv") + "&v="
                + PrefsUtil.getString(activity.appContext, "DfineV");
        JsonObject json = CoreService.requestWithFallback(url, activity.appContext);
        if (null == json) {
            return;
        }
        try {
            if (!"0".equals(json.getString("result"))) {
                return;
            }
            String imageUrl = json.getString("image_url");
            // start_time and end_time are read before the download starts, so a missing or bad
            // field skips the download entirely. The resulting JsonException is logged below.
            long start = json.getLong("start_time");
            long end = json.getLong("end_time");
            // downloadSplashImage wants the name with its leading separator, e.g. "/a.png".
            String fileName = imageUrl.substring(imageUrl.lastIndexOf('/'));
            if (activity.downloadSplashImage(imageUrl, json.getString("md5"), fileName)) {
                PrefsUtil.putLong(activity.appContext, "imageStart", start);
                PrefsUtil.putLong(activity.appContext, "imageEnd", end);
            }
        } catch (JsonException e) {
            AppLog.error(SplashActivity.logTag, e.getMessage(), e);
        }
    }
}
