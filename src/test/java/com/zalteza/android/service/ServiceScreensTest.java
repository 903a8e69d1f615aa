/*
 * Drives the service screens against a StandInServer, with the main-tab shadows and one logged-in
 * account set up before each test: daily sign-in across three screens, caller display, contact
 * backup and upgrade download. serve takes the request a screen started and hands it to
 * CoreService. It joins every live HttpThread so the reply has arrived, then idles the main looper
 * so the posted result reaches the screen. It returns the request bundle so tests can check the
 * action or mode sent. click presses a button on the newest alert dialog and then idles the
 * looper.
 */
package com.zalteza.android.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.pp.sqdh.hc.R;
import com.zalteza.android.NetPhoneMainTab;
import com.zalteza.android.RealTabs;
import com.zalteza.android.TestApp;
import com.zalteza.android.base.PrefsUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.concurrent.TimeUnit;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabs.PackageManager.class, RealTabs.Host.class, RealTabs.Spec.class, RealTabs.Activity.class, RealTabs.Group.class})
public class ServiceScreensTest {
	StandInServer server;

	@Before
	public void setUp() throws Exception {
		server = TestApp.startServer();
		StandInServer.Account a = server.addAccount("13800000001", "123456");
		PrefsUtil.putString(TestApp.app(), "PREFS_ID_OF_KC", a.id);
		PrefsUtil.putString(TestApp.app(), "PREFS_PASSWORD_OF_KC", a.pwd);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	static Intent nextService() {
		// Removes the intent from the queue; returns null when nothing was started.
		return shadowOf(TestApp.app()).getNextStartedService();
	}

	/** Runs the CoreService request the screen started and delivers its answer (sent, then posted); returns the request. */
	static Bundle serve() throws Exception {
		Bundle b = nextService().getExtras();
		TestApp.request(b);
		// Joining each HttpThread for up to ten seconds waits for requests that run off the test
		// thread; threads of other types are ignored.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t instanceof CoreService.HttpThread) {
				t.join(10000);
			}
		}
		ShadowLooper.idleMainLooper();
		return b;
	}

	static <T extends Activity> ActivityController<T> open(Class<T> c) {
		return Robolectric.buildActivity(c).setup();
	}

	static String next(Activity a) {
		// Throws if no activity was started, so it is only used where one is expected.
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	static void click(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void signInOncePerDayThroughTheThreeScreens() throws Exception {
		ActivityController<KcSigninFirstActivity> firstScreen = open(KcSigninFirstActivity.class);
		KcSigninFirstActivity first = firstScreen.get();
		// Opening the first screen queries the state before any button is pressed.
		assertEquals("com.kc.logic.sign_in_front", serve().getString("action"));
		assertTrue(first.infoText.getText().toString().startsWith("今天还未签到"));
		first.findViewById(R.id.signin_button).performClick();
		assertNull(serve().getString("sign_mode"));
		// A plain sign-in sends no sign_mode and stores today's date as a yyyyMMdd integer in
		// checkInDate.
		assertEquals(Integer.parseInt(LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE)), PrefsUtil.getInt(first, "checkInDate"));
		assertEquals("签到成功，获得0.10元话费", ShadowToast.getTextOfLatestToast());
		assertEquals(KcSigninSecondActivity.class.getName(), next(first));
		// Each screen is destroyed before the next is opened.
		firstScreen.destroy();

		ActivityController<KcSigninFirstActivity> againScreen = open(KcSigninFirstActivity.class);
		KcSigninFirstActivity again = againScreen.get();
		serve();
		again.findViewById(R.id.signin_button).performClick();
		// A second sign-in on the same day sends nothing and shows the screen's dialogMessage
		// instead.
		assertNull(nextService());
		assertEquals(again.dialogMessage, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// Backdating checkInDate to day 31 of last month, a number that need not be a real date,
		// lets the button send sign_in again.
		PrefsUtil.putInt(again, "checkInDate", Integer.parseInt(LocalDate.now().minusMonths(1).format(DateTimeFormatter.ofPattern("yyyyMM")) + "31"));
		again.findViewById(R.id.signin_button).performClick();
		assertEquals("com.kc.logic.sign_in", nextService().getStringExtra("action"));
		againScreen.destroy();

		ActivityController<KcSigninSecondActivity> secondScreen = open(KcSigninSecondActivity.class);
		secondScreen.get().findViewById(R.id.signin_risk_button).performClick();
		// Risk mode succeeds and moves on to the third screen.
		assertEquals("risk", serve().getString("sign_mode"));
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("签到成功"));
		assertEquals(KcSigninThirdActivity.class.getName(), next(secondScreen.get()));
		secondScreen.destroy();
		KcSigninSecondActivity second = open(KcSigninSecondActivity.class).get();
		second.findViewById(R.id.signin_normal_button).performClick();
		// After a sign-in today, the normal button is answered with the already-signed toast and
		// starts no screen.
		assertNull(serve().getString("sign_mode"));
		assertEquals("今天已经签到过了，明天再来吧！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(second).getNextStartedActivity());

		KcSigninThirdActivity third = open(KcSigninThirdActivity.class).get();
		third.findViewById(R.id.signin_promotion_button).performClick();
		assertEquals("promotion", serve().getString("sign_mode"));
		assertEquals("签到成功，获得0.20元话费", third.resultText.getText().toString());

		TestApp.offline();
		RealTabs.prepare();
		// With the main tab open, finishing the third screen closes it and leaves the tab on index
		// 2.
		NetPhoneMainTab tab = open(NetPhoneMainTab.class).get();
		third.findViewById(R.id.signin_finish_button).performClick();
		assertTrue(third.isFinishing());
		assertEquals(2, tab.getTabHost().getCurrentTab());
	}

	@Test
	public void callDisplayOperationsConfirmThenSendAndRequery() throws Exception {
		KcCallDisplayActivity screen = open(KcCallDisplayActivity.class).get();
		assertEquals("query", serve().getString("operate"));
		assertEquals("来电显示未开通", screen.stateText.getText().toString());
		// Each row holds the operate value, the success toast and the state text after the
		// follow-up query.
		String[][] steps = { { "open", "来电显示开通成功", "来电显示已开通" },
				{ "cancel", "已设置到期后不再续费", "来电显示已开通，到期后不再续费" }, { "stop", "来电显示已取消", "来电显示未开通" } };
		int[] buttons = { R.id.calldisplay_open_button, R.id.calldisplay_cancel_button, R.id.calldisplay_stop_button };
		for (int i = 0; i < 3; i++) {
			screen.findViewById(buttons[i]).performClick();
			// The negative button closes the dialog without a request; the positive one sends the
			// operation, then a query refreshes the state.
			click(DialogInterface.BUTTON_NEGATIVE);
			assertNull(nextService());
			screen.findViewById(buttons[i]).performClick();
			click(DialogInterface.BUTTON_POSITIVE);
			assertEquals(steps[i][0], serve().getString("operate"));
			assertEquals(steps[i][1], ShadowToast.getTextOfLatestToast());
			assertEquals("query", serve().getString("operate"));
			assertEquals(steps[i][2], screen.stateText.getText().toString());
		}
		screen.findViewById(R.id.calldisplay_state_layout).performClick();
		// Tapping the state row shows the get_state text until the query is served.
		assertEquals(screen.getString(R.string.get_state), screen.stateText.getText().toString());
		serve();
		assertEquals("来电显示未开通", screen.stateText.getText().toString());

		TestApp.offline();
		for (int b : buttons) {
			// Offline, each button shows the no-network toast, opens no new dialog, keeps
			// operateType at query and sends nothing.
			AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
			screen.findViewById(b).performClick();
			assertEquals(screen.getString(R.string.not_network_connon_msg), ShadowToast.getTextOfLatestToast());
			assertEquals(shown, ShadowAlertDialog.getLatestAlertDialog());
			assertEquals(KcCallDisplayActivity.OperateType.OPERATE_QUERY, screen.operateType);
		}
		assertNull(nextService());
	}

	@Test
	public void backupSwitchPromptsAndCancel() throws Exception {
		// An empty password makes the backup and restore rows prompt for login instead of sending.
		PrefsUtil.putString(TestApp.app(), "PREFS_PASSWORD_OF_KC", "");
		ActivityController<KcBakContactActivity> c = open(KcBakContactActivity.class);
		KcBakContactActivity screen = c.get();
		// The first tap stores false and hides the icon; the second stores true and shows it
		// again.
		screen.findViewById(R.id.bak_auto_layout).performClick();
		assertFalse(PrefsUtil.getBoolean(screen, "SelectAutoBackupIcon", true));
		assertEquals(View.GONE, screen.autoBackupIcon.getVisibility());
		screen.findViewById(R.id.bak_auto_layout).performClick();
		assertTrue(PrefsUtil.getBoolean(screen, "SelectAutoBackupIcon", false));
		assertEquals(View.VISIBLE, screen.autoBackupIcon.getVisibility());

		int[][] rows = { { R.id.bak_backup_layout, R.string.bakup_login_prompt }, { R.id.bak_renew_layout, R.string.renew_login_prompt } };
		for (int[] row : rows) {
			screen.findViewById(row[0]).performClick();
			assertEquals(screen.getString(row[1]), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
			// The positive button on the login prompt opens the login screen.
			click(DialogInterface.BUTTON_POSITIVE);
			assertEquals(KcLoginActivity.class.getName(), next(screen));
		}
		assertNull(nextService());

		PrefsUtil.putString(screen, "PREFS_PASSWORD_OF_KC", "123456");
		String[] actions = { "com.kc.logic.backup_conacts", "com.kc.logic.renew_contacts" };
		// With a password, each row starts its request at once; the negative button then leaves
		// backingUp false and the dialog closed.
		for (int i = 0; i < 2; i++) {
			screen.findViewById(rows[i][0]).performClick();
			ShadowLooper.idleMainLooper();
			assertEquals(actions[i], nextService().getStringExtra("action"));
			click(DialogInterface.BUTTON_NEGATIVE);
			assertFalse(screen.backingUp);
			assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		}
		PrefsUtil.putBoolean(screen, "SelectAutoBackupIcon", false);
		// The preference is read again on resume, so the icon follows a value changed while
		// paused.
		c.pause().resume();
		assertEquals(View.GONE, screen.autoBackupIcon.getVisibility());
	}

	@Test
	public void upgradeCheckThenDownloadWithProgress() throws Exception {
		// Emptying updateAddr makes the first check, after two seconds of looper time, report that
		// the version is current.
		PrefsUtil.updateAddr = "";
		KcUpgradeActivity screen = open(KcUpgradeActivity.class).get();
		screen.findViewById(R.id.upgrade_check_button).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast());

		server.offerUpgrade("9.9.9", "修复问题");
		RealTabs.prepare();
		open(NetPhoneMainTab.class);
		// The main tab starts several requests; the others are skipped until the system-message
		// request, which is served so the offered upgrade reaches the app.
		while (!"com.kc.logic.sysmsg".equals(shadowOf(TestApp.app()).peekNextStartedService().getStringExtra("action"))) {
			nextService();
		}
		serve();
		// Clears the leftover requests, so the check after the negative button sees none.
		shadowOf(TestApp.app()).clearStartedServices();
		screen.findViewById(R.id.upgrade_check_button).performClick();
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现新版本：修复问题", shadowOf(dialog).getMessage());
		click(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(dialog.isShowing());
		assertNull(nextService());

		screen.findViewById(R.id.upgrade_check_button).performClick();
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		click(DialogInterface.BUTTON_POSITIVE);
		Intent download = nextService();
		assertTrue(download.getStringExtra("url").endsWith("/download/pp_9.9.9.apk"));
		// Start id 7 is the id the download notification is later looked up by.
		DownloadService service = Robolectric.buildService(DownloadService.class, download).create().startCommand(0, 7).get();
		// Polls for up to about ten seconds until the service stops itself.
		for (int n = 0; !shadowOf(service).isStoppedBySelf() && n < 200; n++) {
			Thread.sleep(50);
		}
		Intent install = shadowOf(TestApp.app()).getNextStartedActivity();
		ShadowNotificationManager nm = shadowOf((NotificationManager) screen.getSystemService(Context.NOTIFICATION_SERVICE));
		// Main-looper tasks run one at a time until a notification appears, to catch it before
		// later tasks remove it; once idled, none is left.
		for (ShadowLooper main = shadowOf(Looper.getMainLooper()); nm.size() == 0 && !main.isIdle();) {
			main.runOneTask();
		}
		assertEquals(R.drawable.download, nm.getNotification(7).icon);
		ShadowLooper.idleMainLooper();
		assertEquals(0, nm.size());
		// The install intent's data path points at the downloaded file, whose bytes are the
		// server's package text.
		assertEquals("stand-in upgrade package 9.9.9", new String(Files.readAllBytes(Paths.get(install.getData().getPath())), "UTF-8"));
	}
}
