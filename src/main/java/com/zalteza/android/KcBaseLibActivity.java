/*
 * Base activity holding the plumbing screens share: a Handler that forwards to handleUiMessage,
 * one progress dialog at a time, message and confirm dialogs, and a login gate. requestService
 * registers a receiver for the request's action and then starts CoreService. The answer broadcast
 * lands in onSysMsgReceived, which dismisses progress and passes the parsed "msg" extra to
 * onAnswer. Only one receiver is held at a time, and onDestroy releases it along with the dialog.
 */
package com.zalteza.android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.pp.sqdh.hc.R;
import com.zalteza.android.base.AppLog;
import com.zalteza.android.base.MessageHelper;
import com.zalteza.android.base.PrefsUtil;
import com.zalteza.android.lib.json.JsonException;
import com.zalteza.android.lib.json.JsonObject;
import com.zalteza.android.service.CoreService;
import com.zalteza.android.service.KcLoginActivity;
import com.zalteza.android.util.SignUtil;

/**
 * Base of the app's screens: messages, progress, dialogs, the login check and the requests that
 * CoreService answers with a broadcast under the request's action.
 */
public class KcBaseLibActivity extends Activity {
	/**
	 * The activity itself, kept as a field so anonymous listeners can use it as a Context.
	 */
	public Context context = this;
	public MessageHelper messageHelper = new MessageHelper(this);
	protected BroadcastReceiver kcBroadcastReceiver;
	private ProgressDialog progressDialog;

	/**
	 * Created while the activity is built on the main thread, so messages sent from worker threads
	 * are handled on the main thread.
	 */
	public Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			handleUiMessage(msg);
		}
	};

	public class KcBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			onSysMsgReceived(context, intent);
		}
	}

	protected void handleUiMessage(Message msg) {
	}

	/** CoreService's answer: its "msg" extra goes to onAnswer; a failure there is logged. */
	protected void onSysMsgReceived(Context context, Intent intent) {
		// Progress is dismissed before parsing, so even an unreadable answer clears the spinner.
		dismissProgress();
		try {
			onAnswer(new JsonObject(intent.getStringExtra("msg")));
		} catch (Exception e) {
			AppLog.error(getClass().getSimpleName(), e.getMessage(), e);
		}
	}

	/** The answer's JSON, with "result" and "reason". */
	protected void onAnswer(JsonObject answer) throws JsonException {
	}

	protected void releaseReceiver() {
		if (kcBroadcastReceiver != null) {
			// Nulling after unregistering makes a second call, such as onDestroy after an earlier
			// release, do nothing. Without it, unregisterReceiver would throw
			// IllegalArgumentException on the already-removed receiver.
			unregisterReceiver(kcBroadcastReceiver);
			kcBroadcastReceiver = null;
		}
	}

	/** Sends the request named by the extras' "action" to CoreService and listens for its answer. */
	protected void requestService(Bundle extras) {
		// A screen listens for one action at a time. The previous receiver is dropped first, so
		// answers to an earlier request with a different action are no longer delivered.
		releaseReceiver();
		kcBroadcastReceiver = new KcBroadcastReceiver();
		// Registered before startService, so the answer cannot arrive before a receiver is
		// listening.
		registerReceiver(kcBroadcastReceiver, new IntentFilter(extras.getString("action")));
		Intent intent = new Intent(this, CoreService.class);
		intent.putExtras(extras);
		startService(intent);
	}

	/** A request that carries the stored account: its kcid, the md5 of its password and the sign. */
	public static Bundle accountRequest(Context ctx, String action) {
		String kcid = PrefsUtil.getString(ctx, "PREFS_ID_OF_KC");
		Bundle extras = new Bundle();
		extras.putString("action", action);
		extras.putString("kcid", kcid);
		// The password is sent only as its md5. The sign is md5 of kcid followed by the stored
		// DfineKey; for example, kcid "123" and key "k" give md5("123k").
		extras.putString("pwd", SignUtil.md5(PrefsUtil.getString(ctx, "PREFS_PASSWORD_OF_KC")));
		extras.putString("sign", SignUtil.md5(kcid + PrefsUtil.getString(ctx, "DfineKey")));
		return extras;
	}

	public void showProgress(String msg) {
		dismissProgress();
		// Indeterminate and cancelable, per the last two arguments. Any earlier dialog was
		// dismissed just above, so only one is ever tracked.
		progressDialog = ProgressDialog.show(this, null, msg, true, true);
	}

	public void dismissProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/** True with an account; otherwise asks, with the given prompt, to log in first. */
	public boolean checkLogin(int promptId) {
		if (PrefsUtil.hasAccount(context)) {
			return true;
		}
		// OK opens the login screen, and cancel has no listener, so it only closes the dialog. The
		// method returns false right away, before the user answers.
		showConfirmDialog(R.string.app_name, promptId, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				startActivity(new Intent(context, KcLoginActivity.class));
			}
		}, null);
		return false;
	}

	public void showMessageDialog(String title, String msg, DialogInterface.OnClickListener listener) {
		new DialogBuilder.Builder(context).setTitle(title).setMessage(msg)
				.setPositiveButton("确定", listener).create().show();
	}

	public void showConfirmDialog(int titleId, int msgId, DialogInterface.OnClickListener okListener,
			DialogInterface.OnClickListener cancelListener) {
		new DialogBuilder.Builder(context).setTitle(titleId).setMessage(msgId)
				.setPositiveButton("确定", okListener).setNegativeButton("取消", cancelListener).create().show();
	}

	@Override
	protected void onDestroy() {
		releaseReceiver();
		dismissProgress();
		super.onDestroy();
	}
}
