/*
 * Builds the main tab offline with the RealTabs shadows. It checks the four tabs, and that
 * selecting the last tab changes the dial tab's icon background. It also checks that typing on the
 * dial pad switches the bar into call mode, until the add-contact button switches it back and
 * selects the contacts tab.
 */
package com.zalteza.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabWidget;
import android.widget.TextView;

import com.pp.sqdh.hc.R;
import com.zalteza.android.base.AppConfig;
import com.zalteza.android.base.PrefsUtil;
import com.zalteza.android.view.KcDialActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabs.PackageManager.class, RealTabs.Host.class, RealTabs.Spec.class, RealTabs.Activity.class, RealTabs.Group.class})
public class MainTabTest {


	@Test
	public void fourTabsWithCallModeAndAddContactButton() {
		TestApp.pointAt("http://127.0.0.1:9", 9);
		TestApp.offline();
		RealTabs.prepare();
		// Stores the provider authority by hand, since this test skips the splash that stores it
		// on launch.
		PrefsUtil.putString(TestApp.app(), "DfineProjectAUTHORITY", AppConfig.projectAuthority);
		NetPhoneMainTab tab = Robolectric.buildActivity(NetPhoneMainTab.class).setup().get();
		TabWidget tabs = tab.getTabWidget();
		assertEquals(4, tabs.getTabCount());
		assertEquals("更多", ((TextView) tabs.getChildTabViewAt(3).findViewById(R.id.title)).getText().toString());
		View dialIcon = tabs.getChildTabViewAt(0).findViewById(R.id.icon);
		// Compares drawable identity, so any new background object counts as a change.
		Object before = dialIcon.getBackground();
		tab.getTabHost().setCurrentTab(3);
		assertNotSame(before, dialIcon.getBackground());

		tab.getTabHost().setCurrentTab(0);
		// The dial screen is the activity that the tab host's local manager holds under the id
		// dial.
		KcDialActivity dial = (KcDialActivity) tab.getLocalActivityManager().getActivity("dial");
		// Keys are chosen by row and column position inside number_pad, so reordering the pad
		// layout changes the digits; row 0 keys 0 and 2, then row 2 key 1, type 1, 3 and 8.
		ViewGroup pad = (ViewGroup) dial.findViewById(R.id.number_pad);
		((ViewGroup) pad.getChildAt(0)).getChildAt(0).performClick();
		((ViewGroup) pad.getChildAt(0)).getChildAt(2).performClick();
		((ViewGroup) pad.getChildAt(2)).getChildAt(1).performClick();
		// Idling lets the work posted by the clicks run before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		TextView number = (TextView) dial.findViewById(R.id.pad_number);
		assertEquals("138", number.getText().toString());
		assertTrue(number.isShown() && number.getHeight() > 0 && pad.getHeight() > 0);
		// In call mode the call panel is shorter than the tab content area, and tabs 1 and 3
		// become INVISIBLE rather than GONE, so they keep their place in the bar.
		assertTrue(tab.findViewById(R.id.tab_call_layout).getHeight() < tab.getTabHost().getTabContentView().getHeight());
		assertEquals(View.INVISIBLE, tabs.getChildTabViewAt(1).getVisibility());
		assertEquals(View.INVISIBLE, tabs.getChildTabViewAt(3).getVisibility());
		assertEquals(View.VISIBLE, tab.findViewById(R.id.tab_call_layout).getVisibility());

		// The add-contact button leaves call mode and makes tab 1 current.
		tab.findViewById(R.id.tab_add_contact_laout).performClick();
		assertEquals(View.VISIBLE, tabs.getChildTabViewAt(2).getVisibility());
		assertEquals(View.GONE, tab.findViewById(R.id.tab_call_layout).getVisibility());
		assertEquals(1, tab.getTabHost().getCurrentTab());
	}
}
