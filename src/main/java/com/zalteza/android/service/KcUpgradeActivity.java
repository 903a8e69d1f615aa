/*
 * Shows the current version and lets UpgradeCheckClickListener start a check. The result arrives
 * as UI message 0 on the handler that is published in the static field. The handler then reads
 * PrefsUtil.updateAddr. An address longer than five characters counts as an available update,
 * which is offered in a dialog together with PrefsUtil.updateInfo.
 */
package com.zalteza.android.service;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;
import android.widget.Toast;

import com.pp.sqdh.hc.R;
import com.zalteza.android.DialogBuilder;
import com.zalteza.android.KcBaseActivity;
import com.zalteza.android.base.AppConfig;
import com.zalteza.android.base.PrefsUtil;
import com.zalteza.android.base.Updater;

/**
 * 版本升级
 */
public class KcUpgradeActivity extends KcBaseActivity {

	static Handler handler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kc_upgrade);
		setTitleText(getString(R.string.check_upgrade_title));
		initTitleBar();
		// Publishes this screen's UI handler so code outside the activity can post message 0.
		handler = uiHandler;
		((TextView) findViewById(R.id.upgrade_version_text)).setText("当前版本：" + AppConfig.versionName);
		findViewById(R.id.upgrade_check_button).setOnClickListener(new UpgradeCheckClickListener(this));
	}

	@Override
	protected void handleUiMessage(Message msg) {
		super.handleUiMessage(msg);
		if (msg.what == 0) {
			dismissProgress();
			// Any address of five characters or fewer, including an empty one, means the app is
			// already up to date.
			if (PrefsUtil.updateAddr.length() > 5) {
				new DialogBuilder.Builder(context).setTitle(R.string.check_upgrade_title)
						.setMessage(getString(R.string.check_upgrade_info) + PrefsUtil.updateInfo)
						.setPositiveButton("升级", new UpgradeDialogListener())
						.setNegativeButton("取消", new UpgradeDialogClickListener(this)).create().show();
			} else {
				messageHelper.showMessage("当前已是最新版本", Toast.LENGTH_SHORT);
			}
		}
	}

	/**
	 * Dismisses the dialog, then starts the download through Updater using the stored address.
	 */
	public class UpgradeDialogListener implements DialogInterface.OnClickListener {
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			new Updater(context).startDownload(PrefsUtil.updateAddr);
		}
	}
}
