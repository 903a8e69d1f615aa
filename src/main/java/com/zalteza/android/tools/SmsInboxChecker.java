package com.zalteza.android.tools;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.pp.sqdh.hc.R;
import com.zalteza.android.base.AppConfig;
import com.zalteza.android.base.AppLog;
import com.zalteza.android.DeviceInfo;
import com.zalteza.android.base.PrefsUtil;
import com.zalteza.android.lib.json.JsonObject;
import com.zalteza.android.service.CoreService;

class SmsInboxChecker implements Runnable {
    final SmsObserver owner;

    SmsInboxChecker(SmsObserver owner) {
        this.owner = owner;
    }

    public void run() {
        if (!PrefsUtil.hasAccount(owner.context)) {
            Cursor c = null;
            AppLog.debug("SMSObserver",
                    "Entering SmsRecevier.onReceive(Context context,Intent intent)...");

            try {
                c = owner.context.getContentResolver().query(Uri.parse("content://sms/inbox"),
                        new String[]{"_id", "address", "read", "body", "thread_id"},
                        "body like ? and read=? ",
                        new String[]{"%"
                                + owner.context.getResources().getString(R.string.msm_check_name) + "%",
                                "0"}, "thread_id desc");
                if (c != null) {

                    String smsBody = "";
                    String smsContact = "";
                    String threadId = "";
                    while (c.moveToNext()) {// 遍历记录集
                        for (int i = 0; i < c.getColumnCount(); i++) {// 遍历列名
                            String columnName = c.getColumnName(i);
                            String columnvalue = c.getString(i);
                            AppLog.debug("SMSObserver", "strColumnName=" + columnName);
                            AppLog.debug("SMSObserver", "strColumnValue=" + columnvalue);
                            if ("thread_id".equals(columnName)) {// 对于不同的列做不同的处理
                                threadId = columnvalue;
                            }
                            if ("address".equals(columnName)) {
                                smsContact = columnvalue;
                            }
                            if ("body".equals(columnName)) {
                                smsBody = columnvalue;
                            }

                        }

                        if (smsBody != null && smsBody.length() > 2) {
                            String originalBody = smsBody; // 密码区分大小写，从原文截取
                            smsBody = smsBody.toLowerCase();
                            AppLog.debug("SMSObserver", "smsbody=" + smsBody);
                            int accountIndex = smsBody.indexOf(owner.context.getString(R.string.acount1));
                            if (accountIndex < 0) {
                                accountIndex = smsBody.indexOf(owner.context.getString(R.string.acount2));
                                if (accountIndex < 0) {
                                    accountIndex = smsBody.indexOf(owner.context
                                            .getString(R.string.acount3));
                                    if (accountIndex < 0) {
                                        accountIndex = smsBody.indexOf(owner.context
                                                .getString(R.string.acount4));
                                    }
                                }
                            }
                            AppLog.debug("SMSObserver", "进来这里了 2");
                            int pwdIndex = smsBody.indexOf(owner.context.getString(R.string.pwd1));
                            AppLog.debug("SMSObserver", "pwdIndex=" + pwdIndex + " ,accIndex="
                                    + accountIndex);

                            if (pwdIndex >= 0 && accountIndex >= 0) {
                                String end = owner.context.getString(R.string.acount_pwd_end);
                                int account_end = smsBody.indexOf(end, accountIndex);
                                int pwd_end = smsBody.indexOf(end, pwdIndex);
                                if (pwd_end >= 0 && account_end >= 0) {

                                    // the values start 3 characters after their labels
                                    String account = smsBody.substring(
                                            accountIndex + 3, account_end);
                                    String pwd = originalBody.substring(pwdIndex + 3,
                                            pwd_end);
                                    if (account != null && pwd != null) {
                                        account = account.replaceAll("[^0-9]", "");
                                        JsonObject loginResult = CoreService.loginKc(account, pwd,
                                                NetworkChecker.isWapNetwork(owner.context), owner.context);
                                        if (loginResult.getString("result").equals("0")) {

                                            PrefsUtil.putString(owner.context, "PREFS_ID_OF_KC",
                                                    loginResult.getString("kcid"));
                                            PrefsUtil.putString(owner.context,
                                                    "PREFS_PHONE_IMSI",
                                                    com.zalteza.android.DeviceInfo
                                                            .getImsi(owner.context));
                                            PrefsUtil
                                                    .putString(owner.context,
                                                            "PREFS_PHONE_NUMBER",
                                                            loginResult.getString("mobile"));
                                            PrefsUtil.putString(owner.context,
                                                    "PREFS_PASSWORD_OF_KC", pwd);
                                            owner.registered = true;
                                            try {
                                                AppConfig.loginMessage = loginResult.getString("msg");
                                            } catch (Exception e) {
                                            }

                                        }
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
                AppLog.debug("SMSObserver", "c有没有记录?" + c);
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                if (c != null) {
                    c.close();

                }
            }

            if (owner.registered) {
                Intent successIntent = new Intent("com.zalteza.android.succeed_register");
                owner.context.sendBroadcast(successIntent);
                owner.handler.sendEmptyMessage(11);
            }
        }
    }
}
