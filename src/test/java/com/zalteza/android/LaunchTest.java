/*
 * Checks the splash screen while offline and pointed at port 9. It covers what a launch stores and
 * starts, the guide pages and their dots, and where the splash routes by balance, account and push
 * extra. Each test builds SplashActivity fully, then reads preferences, started services,
 * broadcasts or the next started activity.
 */
package com.zalteza.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pp.sqdh.hc.R;
import com.zalteza.android.base.PrefsUtil;
import com.zalteza.android.service.CoreService;
import com.zalteza.android.service.KcSearchBalanceActivity;
import com.zalteza.android.sildingscreen.KcWelcomeApnRegisterActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
	@Before
	public void setUp() {
		// Every test starts offline, so server answers play no part in what is checked.
		TestApp.pointAt("http://127.0.0.1:9", 9);
		TestApp.offline();
	}

	private SplashActivity launch(Intent intent) {
		return Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
	}

	/**
	 * Counts the shortcut-install broadcasts of the whole app rather than of one activity, so a
	 * second launch that installed the shortcut again would give 2.
	 */
	private int shortcutBroadcasts() {
		int n = 0;
		for (Intent i : shadowOf(TestApp.app()).getBroadcastIntents()) {
			if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())) {
				n++;
			}
		}
		return n;
	}

	private Intent nextActivity(SplashActivity splash) {
		// Advances the main looper by 2.5 s, so the splash's delayed move to the next screen has
		// happened before it is read.
		ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
		return shadowOf(splash).getNextStartedActivity();
	}

	@Test
	public void everyLaunchStoresDefaultsOnceAndLoadsCallLog() {
		SplashActivity first = launch(new Intent());
		// The first launch stores defaults such as the provider authority and an install day in
		// yyyy-MM-dd form, and it asks CoreService to load the call log.
		assertEquals("com.pp.sqdh.hc.provider", PrefsUtil.getString(first, "DfineProjectAUTHORITY"));
		String installTime = PrefsUtil.getString(first, "InstallTime");
		assertTrue(installTime.matches("\\d{4}-\\d{2}-\\d{2}"));
		Intent service = shadowOf(TestApp.app()).getNextStartedService();
		assertEquals(CoreService.class.getName(), service.getComponent().getClassName());
		assertEquals("com.kc.logic.loadcalllog", service.getStringExtra("action"));

		// Changing stored values and then launching again shows that defaults are written only
		// when absent: the changed brand id and the old install time survive, and only one
		// shortcut broadcast was sent.
		PrefsUtil.putString(first, "DfineBrandid", "changed");
		PrefsUtil.putString(first, "InstallTime", "2000-01-01");
		launch(new Intent());
		assertEquals("changed", PrefsUtil.getString(first, "DfineBrandid"));
		assertEquals("2000-01-01", PrefsUtil.getString(first, "InstallTime"));
		assertEquals(1, shortcutBroadcasts());
	}

	@Test
	public void newInstallShowsGuideWhoseDotFollowsThePage() {
		SplashActivity splash = launch(new Intent());
		ViewPager pager = (ViewPager) splash.findViewById(R.id.guidePages);
		ViewGroup dots = (ViewGroup) splash.findViewById(R.id.viewGroup);
		// A fresh install has three pages and one dot per page; selecting the last page changes
		// the drawable each dot was created from.
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(3, dots.getChildCount());
		pager.setCurrentItem(2);
		assertEquals(R.drawable.page_indicator, shadowOf(dots.getChildAt(2).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.page_indicator_focused, shadowOf(dots.getChildAt(0).getBackground()).getCreatedFromResId());

		splash.findViewById(R.id.IntoButton).performClick();
		assertEquals(KcWelcomeApnRegisterActivity.class.getName(), nextActivity(splash).getComponent().getClassName());
	}

	@Test
	public void splashShowsLowBalanceAndRoutesByAccount() {
		// With a stored version and a basic balance of 0.5, which is under 1, the low-balance
		// notice is shown; with no account stored, the route still leads to registration.
		PrefsUtil.putString(TestApp.app(), "DfineV", "2.1.0");
		PrefsUtil.putString(TestApp.app(), "BASICBALANCE", "0.5");
		SplashActivity splash = launch(new Intent());
		TextView notice = (TextView) splash.findViewById(R.id.splashtext);
		assertEquals(View.VISIBLE, notice.getVisibility());
		assertEquals("您的基本账户余额不足1元", notice.getText().toString());
		assertEquals(KcWelcomeApnRegisterActivity.class.getName(), nextActivity(splash).getComponent().getClassName());

		// An empty balance hides the notice, and a stored id and password send the launch to the
		// main tab instead.
		PrefsUtil.putString(splash, "BASICBALANCE", "");
		PrefsUtil.putString(splash, "PREFS_ID_OF_KC", "1001");
		PrefsUtil.putString(splash, "PREFS_PASSWORD_OF_KC", "secret");
		splash = launch(new Intent());
		assertEquals(View.INVISIBLE, splash.findViewById(R.id.splashtext).getVisibility());
		assertEquals(NetPhoneMainTab.class.getName(), nextActivity(splash).getComponent().getClassName());

		// The extra pushToActivity set to 5 takes the route to the balance page instead of the
		// main tab.
		splash = launch(new Intent().putExtra("pushToActivity", 5));
		assertEquals(KcSearchBalanceActivity.class.getName(), nextActivity(splash).getComponent().getClassName());
	}
}
