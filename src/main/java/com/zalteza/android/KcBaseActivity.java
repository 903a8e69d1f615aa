package com.zalteza.android;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pp.sqdh.hc.R;

/**
 * A screen with the title bar of layout kc_title_bar: its title, a back button and, on screens
 * that override openSettings, a settings button.
 */
public class KcBaseActivity extends KcBaseLibActivity {
	protected Button titleButton;
	private String titleText = "";

	public void setTitleText(String title) {
		titleText = title;
		TextView titleView = (TextView) findViewById(R.id.title_text);
		if (titleView != null) {
			titleView.setText(title);
		}
	}

	public void initTitleBar() {
		setTitleText(titleText);
		titleButton = (Button) findViewById(R.id.title_button);
		if (titleButton != null) {
			titleButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
		View settingsButton = findViewById(R.id.title_settings_button);
		if (settingsButton != null && opensSettings()) {
			settingsButton.setVisibility(View.VISIBLE);
			settingsButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openSettings();
				}
			});
		}
	}

	protected void openSettings() {
	}

	/** The settings button shows only on screens that override openSettings. */
	private boolean opensSettings() {
		for (Class<?> c = getClass(); c != KcBaseActivity.class; c = c.getSuperclass()) {
			try {
				c.getDeclaredMethod("openSettings");
				return true;
			} catch (NoSuchMethodException e) {
			}
		}
		return false;
	}
}
