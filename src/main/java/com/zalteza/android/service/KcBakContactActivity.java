/*
 * Contact backup screen: one row toggles automatic backup, and its icon mirrors the
 * SelectAutoBackupIcon preference, which counts as shown when unset. Two more rows start a backup
 * or a restore. Those tasks actually start when the UI handler receives message 3 or 4. Each sends
 * an account request to the service and shows a cancel dialog. The activity's UI handler is kept
 * in the static field so other classes can post to it.
 */
package com.zalteza.android.service;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.pp.sqdh.hc.R;
import com.zalteza.android.DialogBuilder;
import com.zalteza.android.KcBaseActivity;
import com.zalteza.android.base.PrefsUtil;

/**
 * 通讯录备份: 自动备份开关, 备份, 恢复
 */
public class KcBakContactActivity extends KcBaseActivity {

	static Handler handler;
	ImageView autoBackupIcon;
	/**
	 * This is set to true whenever a backup or restore request is sent.
	 */
	boolean backingUp = false;
	Dialog cancelDialog;
	/**
	 * When set, the next onResume rereads the preference. It is cleared first, so the refresh
	 * happens only once.
	 */
	boolean refreshNeeded = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kc_bak_contact);
		setTitleText("通讯录备份");
		initTitleBar();
		handler = uiHandler;
		autoBackupIcon = (ImageView) findViewById(R.id.bak_auto_icon);
		findViewById(R.id.bak_auto_layout).setOnClickListener(new AutoBackupClickListener(this));
		findViewById(R.id.bak_backup_layout).setOnClickListener(new BackupLoginClickListener(this));
		findViewById(R.id.bak_renew_layout).setOnClickListener(new RenewLoginClickListener(this));
		refreshViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (refreshNeeded) {
			refreshNeeded = false;
			refreshViews();
		}
	}

	private void refreshViews() {
		autoBackupIcon.setVisibility(PrefsUtil.getBoolean(context, "SelectAutoBackupIcon", true)
				? View.VISIBLE : View.GONE);
	}

	@Override
	protected void handleUiMessage(Message msg) {
		super.handleUiMessage(msg);
		// Message 3 starts a backup and message 4 starts a restore. Any other message is left to
		// the base class alone.
		if (msg.what == 3) {
			startContactsTask("com.kc.logic.backup_conacts", "正在备份通讯录，请稍候...");
		} else if (msg.what == 4) {
			startContactsTask("com.kc.logic.renew_contacts", "正在恢复通讯录，请稍候...");
		}
	}

	private void startContactsTask(String action, String prompt) {
		backingUp = true;
		// The request is sent before the dialog is built, so the task is already under way when
		// the prompt appears.
		requestService(accountRequest(context, action));
		// The dialog's only button is Cancel, handled by BakContactDialogListener with this
		// activity. The dialog is kept in a field so it can be reached later.
		cancelDialog = new DialogBuilder.Builder(context).setTitle("通讯录备份").setMessage(prompt)
				.setNegativeButton("取消", new BakContactDialogListener(this)).create();
		cancelDialog.show();
	}
}
