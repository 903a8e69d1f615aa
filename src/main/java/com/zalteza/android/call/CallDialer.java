/*
 * Starts an outgoing call request. dial asks CoreService, through a request bundle, to make the
 * call, and registers a one-shot CallResultReceiver for the answer. It then writes an outgoing
 * entry to the call log straight away. The receiver shows the server's reason text as a toast and
 * removes itself.
 */
package com.zalteza.android.call;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.provider.CallLog;
import android.widget.Toast;

import com.zalteza.android.KcBaseLibActivity;
import com.zalteza.android.base.AppLog;
import com.zalteza.android.base.CallLogItem;
import com.zalteza.android.base.MessageHelper;
import com.zalteza.android.lib.json.JsonObject;
import com.zalteza.android.service.CoreService;

/**
 * Places a call through the server ("com.kc.logic.call") and records it in the call log.
 */
public class CallDialer {

    public static void dial(String name, String number, String location, Context ctx) {
        Bundle bundle = KcBaseLibActivity.accountRequest(ctx, "com.kc.logic.call");
        bundle.putString("callee", number);
        Context app = ctx.getApplicationContext();
        // Registered on the application context before the service starts, so the answer cannot
        // arrive unheard and can still be received after the calling screen closes. Each dial adds
        // a new receiver.
        app.registerReceiver(new CallResultReceiver(), new IntentFilter("com.kc.logic.call"));
        Intent intent = new Intent(app, CoreService.class);
        intent.putExtras(bundle);
        app.startService(intent);

        // The log entry is written at once, not after the answer, with a time length of "0".
        CallLogItem item = new CallLogItem();
        item.timestamp = System.currentTimeMillis();
        item.name = name;
        item.number = number;
        item.localName = location;
        item.timeLength = "0";
        item.callType = String.valueOf(CallLog.Calls.OUTGOING_TYPE);
        CoreService.saveCallLog(ctx, item);
    }

    /** Shows the server's answer to one call request, then unregisters itself. */
    static class CallResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Unregistering first means no later broadcast reaches this instance, even when
            // parsing below fails.
            context.unregisterReceiver(this);
            try {
                String reason = new JsonObject(intent.getStringExtra("msg")).getString("reason");
                new MessageHelper(context).showMessage(reason, Toast.LENGTH_LONG);
            } catch (Exception e) {
                AppLog.error("CallDialer", e.getMessage(), e);
            }
        }
    }
}
