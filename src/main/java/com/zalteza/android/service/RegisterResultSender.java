/*
 * Runs automatic registration on its own thread and reports the outcome as a broadcast with the
 * action given at construction. The numeric result from autoCmwapRegister is mapped to a reason
 * text, and both go into a JSON string under the intent extra "msg". An exception anywhere is
 * logged, and no broadcast is sent.
 */
package com.zalteza.android.service;

import android.content.Intent;

import com.zalteza.android.base.AppLog;
import com.zalteza.android.lib.json.JsonObject;

/**
 * 注册导致上报结果
 */
class RegisterResultSender extends Thread {
    RegisterResultSender(CoreService service, String action) {
        super();
        this.service = service;
        this.action = action;
    }

    public void run() {
        try {

            //开始网络注册
            int result = service.autoCmwapRegister();
            String reason = "";
            // Result 1 maps to an empty reason. Codes -2, -3, -4 and any unlisted code put the
            // number in the text; for example, -7 gives 注册失败(-7).
            switch (result) {
                case 0:
                    reason = "注册成功";
                    break;
                case 1:
                    reason = "";
                    break;
                case -1:
                    reason = "注册失败，非手机网络联网";
                    break;
                case -2:
                case -3:
                case -4:
                    reason = "注册失败(" + result + ")";
                    break;
                case -5:
                    reason = "注册失败，该手机不支持自动注册";
                    break;
                case -6:
                    reason = "注册失败，未知网络状态";
                    break;
                case -99:
                    reason = "注册失败，未知错误";
                    break;
                default:
                    reason = "注册失败(" + result + ")";
                    break;
            }

            AppLog.log("CoreService", "result=" + result + ",reason=" + reason);

            JsonObject json = new JsonObject();
            // Receivers read the extra as JSON with the keys result and reason.
            json.put("result", result);
            json.put("reason", reason);
            Intent msgIntent = new Intent();
            msgIntent.setAction(action);
            msgIntent.putExtra("msg", json.toString());
            service.sendBroadcast(msgIntent);

        } catch (Exception e) {
            AppLog.log("CoreService", e.getMessage(), e);
        }
    }


    final CoreService service;
    final String action;
}
