/*
 * Exercises the account screens against a StandInServer or with the network off: auto and manual
 * registration, login, password change and recovery, balance, settings navigation and the
 * auto-answer switch. Shared static helpers open activities, type into fields, click views, read
 * preferences and toasts, and check which activity a screen started. Screens send requests as
 * started services; answer checks the action of the next one, runs it, waits for the matching
 * broadcast and idles the main looper. Tests that start a server keep it in a field, so tearDown
 * stops it even when an assertion fails.
 */
package com.zalteza.android.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.pp.sqdh.hc.R;
import com.zalteza.android.KcHtmlActivity;
import com.zalteza.android.NetPhoneMainTab;
import com.zalteza.android.RealTabs;
import com.zalteza.android.SplashActivity;
import com.zalteza.android.TestApp;
import com.zalteza.android.base.AppConfig;
import com.zalteza.android.base.PrefsUtil;
import com.zalteza.android.sildingscreen.KcWelcomeApnRegisterActivity;
import com.zalteza.android.sildingscreen.KcWelcomeNewRegisterActivity;
import com.zalteza.android.ui.KcMoreActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {
	/**
	 * Stays null in tests that never start a server; tearDown skips those tests.
	 */
	private StandInServer server;

	@After
	public void tearDown() {
		if (server != null) {
			server.stop();
		}
	}

	/** Runs the request the screen sent to CoreService and hands the answer to the screen. */
	static void answer(String action) throws Exception {
		// peek leaves the intent queued, so runStartedServices still finds it; this line only
		// checks that the screen sent the expected action.
		assertEquals(action, shadowOf(TestApp.app()).peekNextStartedService().getStringExtra("action"));
		TestApp.runStartedServices();
		TestApp.awaitMsg(action);
		ShadowLooper.idleMainLooper();
	}

	public static void await(BooleanSupplier done) throws InterruptedException {
		// Polls up to 200 times, 50 ms apart (about ten seconds), idling the main looper each
		// round so work posted from background threads can run; the final assert fails if the
		// condition never held.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(50);
		}
		assertTrue(done.getAsBoolean());
	}

	static <T extends Activity> T open(Class<T> c) {
		return Robolectric.buildActivity(c).setup().get();
	}

	static String next(Activity a) {
		// getNextStartedActivity removes the intent, so repeated calls walk through the starts in
		// order; null means nothing was started.
		Intent i = shadowOf(a).getNextStartedActivity();
		return i == null ? null : i.getComponent().getClassName();
	}

	static void opens(Activity a, Class<?> c) {
		assertEquals(c.getName(), next(a));
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static String pref(String key) {
		return PrefsUtil.getString(TestApp.app(), key);
	}

	/**
	 * Writes the same two preference keys that login and registration are checked to fill, so a
	 * screen opens as if already signed in.
	 */
	static void store(StandInServer.Account a) {
		PrefsUtil.putString(TestApp.app(), "PREFS_ID_OF_KC", a.id);
		PrefsUtil.putString(TestApp.app(), "PREFS_PASSWORD_OF_KC", a.pwd);
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	@Config(shadows = {RealTabs.PackageManager.class, RealTabs.Host.class, RealTabs.Spec.class, RealTabs.Activity.class, RealTabs.Group.class})
	public void welcomeAutoRegistersOnMobileAndFallsBackToNumberOnWifi() throws Exception {
		server = TestApp.startServer();
		KcWelcomeApnRegisterActivity welcome = open(KcWelcomeApnRegisterActivity.class);
		// On the starting network auto registration succeeds; the same request on WIFI further
		// down is refused.
		answer("com.hcsql.logic.auto.register");
		assertEquals("注册成功", toast());
		// The main tab is built from the intent the welcome screen started, after
		// RealTabs.prepare, and it is expected to show a dialog naming the stored account id.
		Intent main = shadowOf(welcome).getNextStartedActivity();
		RealTabs.prepare();
		Robolectric.buildActivity(NetPhoneMainTab.class, main).setup();
		ShadowLooper.idleMainLooper();
		assertEquals("注册成功，您的账号是" + pref("PREFS_ID_OF_KC"), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// Drops the requests the main tab started, so the next answer peeks at the welcome
		// screen's request first.
		shadowOf(TestApp.app()).clearStartedServices();
		assertEquals(server.account(pref("PREFS_ID_OF_KC")).pwd, pref("PREFS_PASSWORD_OF_KC"));

		TestApp.online(ConnectivityManager.TYPE_WIFI, "WIFI");
		welcome = open(KcWelcomeApnRegisterActivity.class);
		answer("com.hcsql.logic.auto.register");
		assertEquals("注册失败，非手机网络联网", toast());
		// On WIFI the welcome screen falls back to the manual number registration screen.
		opens(welcome, KcWelcomeNewRegisterActivity.class);
	}

	@Test
	public void newRegisterStoresAccountAndRefusesBadNumbers() throws Exception {
		server = TestApp.startServer();
		KcWelcomeNewRegisterActivity screen = open(KcWelcomeNewRegisterActivity.class);
		click(screen, R.id.register_button);
		assertEquals(screen.getString(R.string.register_phone_empty), toast());
		// A seven-digit number is refused as wrong after the empty case; neither case sends a
		// request.
		type(screen, R.id.register_phone_input, "1381234");
		click(screen, R.id.register_button);
		assertEquals(screen.getString(R.string.register_phone_wrong), toast());
		assertNull(shadowOf(TestApp.app()).getNextStartedService());

		// An 11-digit number passes, and the server keys the new account by that number.
		type(screen, R.id.register_phone_input, "13812345678");
		click(screen, R.id.register_button);
		answer("com.kc.logic.register");
		StandInServer.Account a = server.account("13812345678");
		assertEquals(a.id, pref("PREFS_ID_OF_KC"));
		assertEquals(a.pwd, pref("PREFS_PASSWORD_OF_KC"));
		assertEquals("13812345678", pref("PREFS_PHONE_NUMBER"));
		opens(screen, NetPhoneMainTab.class);
	}

	@Test
	public void loginStoresAccountOnlyWithTheRightPassword() throws Exception {
		server = TestApp.startServer();
		StandInServer.Account a = server.addAccount("13900000001", "654321");
		KcLoginActivity login = open(KcLoginActivity.class);
		type(login, R.id.login_account_input, a.id);
		type(login, R.id.login_pwd_input, "000000");
		click(login, R.id.login_button);
		answer("com.kc.logic.login");
		// A wrong password stores no account and leaves the screen open; the right one stores id,
		// password and phone and finishes it.
		assertEquals("账号或密码错误", toast());
		assertFalse(PrefsUtil.hasAccount(login));
		assertFalse(login.isFinishing());

		type(login, R.id.login_pwd_input, "654321");
		click(login, R.id.login_button);
		answer("com.kc.logic.login");
		assertEquals(a.id, pref("PREFS_ID_OF_KC"));
		assertEquals("654321", pref("PREFS_PASSWORD_OF_KC"));
		assertEquals("13900000001", pref("PREFS_PHONE_NUMBER"));
		assertTrue(login.isFinishing());
	}

	@Test
	public void updatePasswordChecksFieldsSendsEncryptedAndLinksToFindPassword() throws Exception {
		server = TestApp.startServer();
		StandInServer.Account a = server.addAccount("13900000002", "111111");
		store(a);
		KcUpdatePwdActivity screen = open(KcUpdatePwdActivity.class);
		// Each row holds the old, new and confirm inputs and the expected toast; an empty toast
		// marks the one row that should send a request. The rows follow the order of the checks:
		// empty old, empty new, empty confirm, wrong old password, mismatch.
		String[][] cases = { { "", "", "", "旧密码不能为空! " }, { "111111", "", "", "新密码不能为空! " },
				{ "111111", "222222", "", "请再次输入新密码! " }, { "111112", "222222", "222222", "原有密码输入错误，请重新输入" },
				{ "111111", "222222", "222223", "两次输入的密码不一致，请重新输入! " }, { "111111", "222222", "222222", "" } };
		for (String[] c : cases) {
			type(screen, R.id.update_pwd_old_input, c[0]);
			type(screen, R.id.update_pwd_new_input, c[1]);
			type(screen, R.id.update_pwd_confirm_input, c[2]);
			click(screen, R.id.update_pwd_submit);
			// Only refused rows are checked to start no service; the last row's request stays
			// queued and is inspected after the loop.
			if (c[3].length() > 0) {
				assertEquals(c[3], toast());
				assertNull(shadowOf(TestApp.app()).getNextStartedService());
			}
		}
		Intent sent = shadowOf(TestApp.app()).peekNextStartedService();
		// Neither field of the queued request may contain a plain password, whatever encoding is
		// used.
		assertFalse(sent.getStringExtra("oldpwd").contains("111111") || sent.getStringExtra("newpwd").contains("222222"));
		answer("com.kc.logic.updatepwd");
		assertEquals("密码修改成功", toast());
		// Both the server account and the stored preference now hold the new password.
		assertEquals("222222", a.pwd);
		assertEquals("222222", pref("PREFS_PASSWORD_OF_KC"));

		click(screen, R.id.update_pwd_forget);
		opens(screen, KcFindPwdActivity.class);
		// opens only checks the intent, so the find-password screen is built on its own to run its
		// request.
		KcFindPwdActivity find = open(KcFindPwdActivity.class);
		type(find, R.id.find_pwd_account_input, "13900000002");
		click(find, R.id.find_pwd_button);
		answer("com.kc.logic.findpassword");
		// The reply masks the middle four digits of the phone number.
		assertEquals("密码已通过短信发送至139****0002", toast());
	}

	@Test
	public void balanceShowsAccountAndStoresYuanForSplashNotice() throws Exception {
		server = TestApp.startServer();
		StandInServer.Account a = server.addAccount("13900000004", "333333");
		// Amounts are in cents, as the expected texts show: basic 1234 reads as 12.34, and 1234 +
		// 66 = 1300 gives a total of 13.00.
		a.basic = 1234;
		a.gift = 66;
		store(a);
		KcSearchBalanceActivity screen = open(KcSearchBalanceActivity.class);
		answer("com.kc.logic.search_balance");
		int[] ids = { R.id.balance_basic_text, R.id.balance_total_text, R.id.balance_calltime_text, R.id.balance_vip_text };
		String[] texts = { "基本余额：12.34元", "总余额：13.00", "可通话时长：130", "VIP有效期：" };
		for (int i = 0; i < ids.length; i++) {
			assertEquals(texts[i], ((TextView) screen.findViewById(ids[i])).getText().toString());
		}

		// A basic of 50 cents is stored as 0.5 after a system-message request, which is under one
		// yuan, so the splash screen shows the low-balance text.
		a.basic = 50;
		CoreService.requestSysMsg(TestApp.app());
		// The system-message request runs in the background, so await polls until the preference
		// is filled.
		await(() -> pref("BASICBALANCE").length() > 0);
		assertEquals("0.5", pref("BASICBALANCE"));
		assertEquals("11", pref("call_time"));
		TestApp.offline();
		PrefsUtil.putString(screen, "DfineV", AppConfig.versionName);
		SplashActivity splash = open(SplashActivity.class);
		assertEquals("您的基本账户余额不足1元", ((TextView) splash.findViewById(R.id.splashtext)).getText().toString());

		// a balance that is no number keeps its digits with the point put before the last two
		HttpServer odd = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Port 0 lets the system pick a free port; every path gets the same reply, with a balance
		// string that contains a comma.
		odd.createContext("/", x -> {
			byte[] body = "{\"result\":0,\"basicbalance\":\"1,250\"}".getBytes("UTF-8");
			x.sendResponseHeaders(200, body.length);
			x.getResponseBody().write(body);
			x.close();
		});
		odd.start();
		TestApp.online(ConnectivityManager.TYPE_MOBILE, "MOBILE");
		PrefsUtil.putString(screen, "DfineUri_prefix", "http://127.0.0.1:" + odd.getAddress().getPort());
		// The runnable runs on the test thread against the prefix set just above, so no waiting is
		// needed before reading the result.
		new RechargeInfoRunnable(screen).run();
		odd.stop(0);
		assertEquals("1,2.50", pref("BASICBALANCE"));
	}

	@Test
	public void settingsRowsOpenTheirScreensAndNeedNetworkOrLogin() {
		// Port 9 is used with WIFI reported online, so the rows see a network while nothing there
		// answers.
		TestApp.pointAt("http://127.0.0.1:9", 9);
		TestApp.online(ConnectivityManager.TYPE_WIFI, "WIFI");
		PrefsUtil.putString(TestApp.app(), "DfineProjectAUTHORITY", AppConfig.projectAuthority);
		KcMoreActivity more = open(KcMoreActivity.class);
		click(more, R.id.title_settings_button);
		opens(more, KcSettingActivity.class);

		KcSettingActivity s = open(KcSettingActivity.class);
		// rows and screens are parallel arrays: clicking rows[i] must start screens[i].
		int[] rows = { R.id.setting_login, R.id.setting_register, R.id.setting_auto_answer, R.id.setting_price_info,
				R.id.setting_call_display, R.id.setting_upgrade, R.id.setting_cost_info };
		Class<?>[] screens = { KcLoginActivity.class, KcWelcomeNewRegisterActivity.class, AutoAnswerSetting.class, KcHtmlActivity.class,
				KcCallDisplayActivity.class, KcUpgradeActivity.class, KcCostInfoActivity.class };
		for (int i = 0; i < rows.length; i++) {
			click(s, rows[i]);
			opens(s, screens[i]);
		}
		click(s, R.id.setting_recharge_info);
		assertEquals("file:///android_asset/recharge.html", shadowOf(s).getNextStartedActivity().getStringExtra("url"));

		click(s, R.id.setting_update_pwd);
		// Without a stored account, the update-password row starts nothing and shows a login
		// prompt dialog.
		assertNull(next(s));
		assertEquals(s.getString(R.string.update_pwd_login_prompt),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		PrefsUtil.putString(s, "PREFS_ID_OF_KC", "80000001");
		PrefsUtil.putString(s, "PREFS_PASSWORD_OF_KC", "123456");
		click(s, R.id.setting_update_pwd);
		opens(s, KcUpdatePwdActivity.class);

		TestApp.offline();
		// Offline, each of these rows shows the no-network toast and starts nothing; resetting
		// ShadowToast first ensures the toast read comes from this click.
		for (int row : new int[] { R.id.setting_login, R.id.setting_register, R.id.setting_update_pwd }) {
			ShadowToast.reset();
			click(s, row);
			assertNull(next(s));
			assertEquals(s.getString(R.string.not_network_connon_msg), toast());
		}
	}

	@Test
	public void autoAnswerSwitchIsStoredAndShownOnReopening() {
		// A fresh preference shows the box unchecked; each click writes the flag, and a newly
		// opened screen reads it back.
		CheckBox box = (CheckBox) open(AutoAnswerSetting.class).findViewById(R.id.auto_answer_checkbox);
		assertFalse(box.isChecked());
		box.performClick();
		// The default passed is the opposite of the expected value, so the check passes only if
		// the flag was really written.
		assertTrue(PrefsUtil.getBoolean(TestApp.app(), "ifOpenAutoAnswer", false));
		box = (CheckBox) open(AutoAnswerSetting.class).findViewById(R.id.auto_answer_checkbox);
		assertTrue(box.isChecked());
		box.performClick();
		assertFalse(PrefsUtil.getBoolean(TestApp.app(), "ifOpenAutoAnswer", true));
	}
}
