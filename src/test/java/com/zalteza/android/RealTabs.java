/*
 * Holds empty Robolectric shadow classes that tests list in @Config, and prepare(), which must run
 * before a tab activity is built. Because each shadow is empty, the framework's own tab code runs
 * in its place.
 */
package com.zalteza.android;

import android.app.ActivityGroup;
import android.app.ActivityThread;
import android.app.ApplicationPackageManager;
import android.app.TabActivity;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplicationPackageManager;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric's own shadows fake tab hosts; these empty ones let the real tab classes run, so the
 * main tab builds its tab bar and starts each tab's screen as on a phone.
 */
public class RealTabs {
	/** The tabs' screens start through the activity thread, which needs a system context here. */
	public static void prepare() {
		// Set by reflection because the activity thread has no setter for this field. The
		// application's base context fills that role.
		ReflectionHelpers.setField(ActivityThread.currentActivityThread(), "mSystemContext",
				TestApp.app().getBaseContext());
	}

	@Implements(value = ApplicationPackageManager.class, isInAndroidSdk = false)
	public static class PackageManager extends ShadowApplicationPackageManager {
		/**
		 * Returns a fixed package name instead of doing the framework's own lookup.
		 */
		@Implementation
		protected String getSdkSandboxPackageName() {
			return "com.android.sdksandbox";
		}
	}

	@Implements(TabHost.class)
	public static class Host extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class Spec {
	}

	@Implements(TabActivity.class)
	public static class Activity extends ShadowActivity {
	}

	@Implements(ActivityGroup.class)
	public static class Group extends ShadowActivity {
	}
}
