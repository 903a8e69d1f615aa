/*
 * Restores the first four tab buttons, hides the call panel, and switches NetPhoneMainTab to tab
 * index 1 when the attached view is clicked.
 */
package com.zalteza.android;

import android.view.View;

class TabVisibilityClickListener implements View.OnClickListener {
	final NetPhoneMainTab tab;
	TabVisibilityClickListener(NetPhoneMainTab tab) {
		this.tab = tab;
	}
	@Override
	public void onClick(View v) {
		tab.tabWidget.getChildTabViewAt(0).setVisibility(View.VISIBLE);
		tab.tabWidget.getChildTabViewAt(1).setVisibility(View.VISIBLE);
		tab.tabWidget.getChildTabViewAt(2).setVisibility(View.VISIBLE);
		tab.tabWidget.getChildTabViewAt(3).setVisibility(View.VISIBLE);
		tab.callLayout.setVisibility(View.GONE);
		NetPhoneMainTab.selectTab(1);
	}
}
