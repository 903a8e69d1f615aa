/*
 * Gives screens a shared title bar. setTitleText fills the title view, and initTitleBar wires the
 * back button to finish(). The settings button is revealed only for subclasses that declare
 * openSettings. The content view holding the bar's ids must be set before either method is called.
 */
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

	public void setTitleText(String title) {
		((TextView) findViewById(R.id.title_text)).setText(title);
	}

	public void initTitleBar() {
		titleButton = (Button) findViewById(R.id.title_button);
		titleButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		try {
			// getDeclaredMethod looks only at the runtime class itself. A screen whose parent
			// declares openSettings, but which does not declare it itself, keeps the button
			// hidden.
			getClass().getDeclaredMethod("openSettings");
			View settingsButton = findViewById(R.id.title_settings_button);
			settingsButton.setVisibility(View.VISIBLE);
			settingsButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openSettings();
				}
			});
		} catch (NoSuchMethodException e) {
			// this screen keeps the settings button hidden
		}
	}

	/**
	 * Empty default. Its name is also what the reflection check looks for, so renaming it hides
	 * the settings button on every screen.
	 */
	protected void openSettings() {
	}
}
