/*
 * Manages the caller-display service. Each button is handled by its own listener class, and every
 * operation goes to the service as a com.kc.logic.openservice account request carrying an operate
 * string. operateType records what was last asked, and onAnswer branches on it. A query answer's
 * reason becomes the state line. Any other answer is toasted and followed by a fresh query, so the
 * state text stays current.
 */
package com.zalteza.android.service;

import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import com.pp.sqdh.hc.R;
import com.zalteza.android.KcBaseActivity;
import com.zalteza.android.lib.json.JsonException;
import com.zalteza.android.lib.json.JsonObject;

/**
 * 来电显示服务: 开通, 取消, 不再续费, 状态查询
 */
public class KcCallDisplayActivity extends KcBaseActivity {

	enum OperateType {
		OPERATE_OPEN, OPERATE_STOP, OPERATE_CANCEL, OPERATE_QUERY
	}

	/**
	 * This defaults to query, which matches the request onCreate sends.
	 */
	OperateType operateType = OperateType.OPERATE_QUERY;
	TextView stateText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kc_call_display);
		setTitleText("来电显示");
		initTitleBar();
		stateText = (TextView) findViewById(R.id.calldisplay_state_text);
		findViewById(R.id.calldisplay_state_layout).setOnClickListener(new RefreshStateClickListener(this));
		findViewById(R.id.calldisplay_open_button).setOnClickListener(new OpenCallDisplayListener(this));
		findViewById(R.id.calldisplay_stop_button).setOnClickListener(new StopCallDisplayListener(this));
		findViewById(R.id.calldisplay_cancel_button).setOnClickListener(new CancelCallDisplayListener(this));
		// A placeholder text is shown until the first query answer replaces it.
		stateText.setText(R.string.get_state);
		queryState();
	}

	void queryState() {
		// The type is reset before sending, so the answer is treated as state text.
		operateType = OperateType.OPERATE_QUERY;
		sendOperation("query");
	}

	private void sendOperation(String operate) {
		Bundle bundle = accountRequest(context, "com.kc.logic.openservice");
		bundle.putString("operate", operate);
		requestService(bundle);
	}

	@Override
	protected void onAnswer(JsonObject json) throws JsonException {
		String reason = json.getString("reason");
		if (operateType == OperateType.OPERATE_QUERY) {
			stateText.setText(reason);
		} else {
			messageHelper.showMessage(reason, Toast.LENGTH_SHORT);
			// The follow-up query resets operateType, so its own answer lands in the state line
			// and the toast is not repeated.
			queryState();
		}
	}

	/**
	 * Handler for a confirm dialog: it dismisses the dialog, shows a progress prompt and submits
	 * the operate string it was built with.
	 */
	class OperateConfirmListener implements DialogInterface.OnClickListener {
		final String operate;

		OperateConfirmListener(String operate) {
			this.operate = operate;
		}

		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			showProgress("正在提交，请稍候...");
			sendOperation(operate);
		}
	}
}
