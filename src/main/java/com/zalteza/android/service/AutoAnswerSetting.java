/*
 * Binds one checkbox to the ifOpenAutoAnswer preference. It reads the stored flag, false when
 * unset, to set the starting state, and writes every later change straight back.
 */
package com.zalteza.android.service;

import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.pp.sqdh.hc.R;
import com.zalteza.android.KcBaseActivity;
import com.zalteza.android.base.PrefsUtil;

public class AutoAnswerSetting extends KcBaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kc_auto_answer);
		initTitleBar();
		setTitleText(getString(R.string.setting_auto_answer));
		CheckBox autoAnswerBox = (CheckBox) findViewById(R.id.auto_answer_checkbox);
		// The state is restored before the listener is attached, so setting it here does not write
		// the preference again.
		autoAnswerBox.setChecked(PrefsUtil.getBoolean(context, "ifOpenAutoAnswer", false));
		autoAnswerBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				PrefsUtil.putBoolean(context, "ifOpenAutoAnswer", isChecked);
			}
		});
	}
}
