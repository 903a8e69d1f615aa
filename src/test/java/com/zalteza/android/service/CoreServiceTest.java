/*
 * Tests CoreService directly, with a fresh StandInServer and one account created for each test in
 * setUp and stopped in tearDown. HTTP actions are sent as request bundles and their broadcast
 * answers are parsed as JSON. Static request methods are called on the test thread, including
 * fallback to an answering address. Auto registration, timed push fetching and register-success
 * follow-ups are checked through preferences and notifications.
 */
package com.zalteza.android.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.pp.sqdh.hc.R;
import com.zalteza.android.Encryptor;
import com.zalteza.android.MessageCenterActivity;
import com.zalteza.android.TestApp;
import com.zalteza.android.base.NoticeItem;
import com.zalteza.android.base.PrefsUtil;
import com.zalteza.android.lib.json.JsonObject;
import com.zalteza.android.util.SignUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Arrays;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class CoreServiceTest {
	StandInServer server;
	StandInServer.Account a;
	/**
	 * The MD5 of the account's plain password, which is the form most actions send; a login with
	 * the MD5 of another string is expected to fail with 1001.
	 */
	String pwd = SignUtil.md5("123456");

	@Before
	public void setUp() throws Exception {
		server = TestApp.startServer();
		a = server.addAccount("13800000001", "123456");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * kv is read as key/value pairs; an odd length would index past the end of the array.
	 */
	static Bundle bundle(String action, String... kv) {
		Bundle b = new Bundle();
		b.putString("action", action);
		for (int i = 0; i < kv.length; i += 2) {
			b.putString(kv[i], kv[i + 1]);
		}
		return b;
	}

	static JsonObject ask(String action, String... kv) throws Exception {
		TestApp.request(bundle(action, kv));
		// Waits for the broadcast of the same action and parses its text as JSON.
		return new JsonObject(TestApp.awaitMsg(action));
	}

	@Test
	public void httpActionsBroadcastTheServersAnswer() throws Exception {
		assertEquals(1001, ask("com.kc.logic.login", "account", a.id, "pwd", SignUtil.md5("x")).getInt("result"));
		// A recharge is made first, so traceorder below has a real order id.
		String order = ask("com.kc.logic.recharge", "kcid", a.id, "pwd", pwd, "cardno", "c1", "cardpwd", "p1", "money", "30")
				.getString("orderid");
		// Each row is the action suffix followed by key/value pairs, and every one must answer
		// result 0. change_phone runs before bind_new_phone, so the final phone is the bound one.
		// updatepwd comes last, so the earlier rows still use the old password.
		String[][] asks = { { "register", "phone", "13900000002" }, { "login", "account", a.id, "pwd", pwd },
				{ "search_balance", "kcid", a.id, "pwd", pwd }, { "findpassword", "account", a.id },
				{ "change_phone", "kcid", a.id, "pwd", pwd, "phone", "13800000003" },
				{ "bind_new_phone", "kcid", a.id, "pwd", pwd, "phone", "13800000004" },
				{ "openservice", "kcid", a.id, "pwd", pwd, "operate", "open" }, { "sysmsg", "kcid", a.id },
				{ "call", "kcid", a.id, "pwd", pwd, "callee", "02012345678" },
				{ "UnionPay", "kcid", a.id, "pwd", pwd, "cardno", "c2", "cardpwd", "p", "money", "50" },
				{ "rechargealipay", "kcid", a.id, "pwd", pwd, "cardno", "c3", "cardpwd", "p", "money", "50" },
				{ "rechargeonline", "kcid", a.id, "pwd", pwd, "cardno", "c4", "cardpwd", "p", "money", "50" },
				{ "traceorder", "kcid", a.id, "pwd", pwd, "orderid", order }, { "sign_in_front", "uid", a.id, "pwd", pwd },
				{ "sign_in", "uid", a.id, "pwd", pwd },
				{ "updatepwd", "uid", a.id, "oldpwd", Encryptor.encrypt("123456"), "newpwd", Encryptor.encrypt("654321") } };
		for (String[] q : asks) {
			JsonObject answer = ask("com.kc.logic." + q[0], Arrays.copyOfRange(q, 1, q.length));
			assertEquals(q[0] + answer, 0, answer.getInt("result"));
		}
		assertEquals("654321", a.pwd);
		assertEquals("13800000004", a.phone);
		// Exactly one of these requests is recorded by the server as a call.
		assertEquals(1, server.calls().size());
	}

	@Test
	public void staticRequestsAnswerAndFallBackToTheAddressThatAnswers() throws Exception {
		Context c = TestApp.app();
		assertEquals(a.id, CoreService.loginKc(a.id, "123456", true, c).getString("kcid"));
		String reg = CoreService.requestRegisterCode(c, "13900000009", true).getString("kcid");
		assertEquals(server.account("13900000009").id, reg);
		a.gift = 250;
		// A gift of 250 is reported as a balance of 2.50.
		assertEquals("2.50", CoreService.searchBalance(a.id, pwd, false, c).getString("balance"));
		String good = PrefsUtil.getString(c, "DfineUri_prefix");
		// Both address preferences point at port 9, where nothing answers, with detection switched
		// on.
		PrefsUtil.putString(c, "DfineUri_prefix", "http://127.0.0.1:9");
		PrefsUtil.putString(c, "UriPrefix", "http://127.0.0.1:9");
		PrefsUtil.putBoolean(c, "DfineIsOpenDetectionServer", true);
		// The first three logins against the dead address return null and leave UriPrefix as set;
		// the fourth reaches the working address, and both preferences are restored to it.
		for (int i = 0; i < 3; i++) {
			assertNull(CoreService.loginKc(a.id, "123456", true, c));
		}
		assertEquals("http://127.0.0.1:9", PrefsUtil.getString(c, "UriPrefix"));
		assertEquals(a.id, CoreService.loginKc(a.id, "123456", true, c).getString("kcid"));
		assertEquals(good, PrefsUtil.getString(c, "UriPrefix"));
		assertEquals(good, PrefsUtil.getString(c, "DfineUri_prefix"));
	}

	@Test
	public void autoRegisterGoesThroughTheWapProxyButNotOnWifi() throws Exception {
		Context c = TestApp.app();
		// With the proxy register URL set, auto registration on the starting network succeeds and
		// stores the server account's id, password and phone.
		PrefsUtil.putString(c, "ProxyRegisterUrl", "http://wap.standin.invalid/aoc/mf/syl.jsp");
		assertEquals(0, ask("com.hcsql.logic.auto.register").getInt("result"));
		StandInServer.Account reg = server.account(PrefsUtil.getString(c, "PREFS_ID_OF_KC"));
		assertEquals(reg.pwd, PrefsUtil.getString(c, "PREFS_PASSWORD_OF_KC"));
		assertEquals(reg.phone, PrefsUtil.getString(c, "PREFS_PHONE_NUMBER"));
		TestApp.online(ConnectivityManager.TYPE_WIFI, "WIFI");
		JsonObject wifi = ask("com.hcsql.logic.auto.register");
		assertEquals(-1, wifi.getInt("result"));
		assertEquals("注册失败，非手机网络联网", wifi.getString("reason"));
		TestApp.offline();
		// Offline gives a failure reason of its own, separate from the WIFI one.
		assertEquals("注册失败，未知网络状态", ask("com.hcsql.logic.auto.register").getString("reason"));
	}

	@Test
	public void pushIsFetchedOnItsIntervalsStoredAsNoticesAndShown() throws Exception {
		Context c = TestApp.app();
		// A request with a null action returns the running service, so the push fetches can be
		// called on it directly.
		CoreService s = TestApp.request(bundle("com.kc.logic.null")).get();
		ShadowNotificationManager nm = shadowOf((NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE));
		server.addPushMessage("t1", "first", "out", "http://127.0.0.1/a", "go");
		s.requestPushInfo();
		assertEquals(1, nm.size());
		// Times are in seconds; a last fetch six hours ago minus 60 s is still inside the interval
		// and fetches nothing, while six hours plus one second lets the second message through.
		long now = System.currentTimeMillis() / 1000;
		server.addPushMessage("t2", "second", "in", "", "");
		PrefsUtil.putString(c, "last_get_push_time", "" + (now - 6 * 3600 + 60));
		s.requestPushInfo();
		assertEquals(1, nm.size());
		PrefsUtil.putString(c, "last_get_push_time", "" + (now - 6 * 3600 - 1));
		s.requestPushInfo();
		assertEquals(2, nm.size());
		CoreService.notices.clear();
		// After the list is cleared, loadnotice fills it again with one notice, holding the second
		// message's content.
		TestApp.request(bundle("com.kc.logic.loadnotice"));
		assertEquals("second", ((NoticeItem) CoreService.notices.get(0)).content);
		assertEquals(1, CoreService.notices.size());

		// With the last result stored as 0, a failure 1780 s ago (under 1800) leaves the stored
		// failure time untouched; 1801 s ago lets a fetch run and store result 1.
		PrefsUtil.putInt(c, "last_get_push_result", 0);
		PrefsUtil.putString(c, "last_failed_get_push_time", "" + (now - 1780));
		s.requestPushInfo();
		assertEquals("" + (now - 1780), PrefsUtil.getString(c, "last_failed_get_push_time"));
		PrefsUtil.putString(c, "last_failed_get_push_time", "" + (now - 1801));
		s.requestPushInfo();
		assertEquals(1, PrefsUtil.getInt(c, "last_get_push_result"));

		((NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
		TestApp.request(bundle("com.hc.logic,showpushmessage", "title", "T", "content", "hello", "redirect_type", "in",
				"redirect_target", "http://127.0.0.1/b", "button_text", "Open"));
		// The notification's content intent opens the message center, which shows the pushed
		// content.
		Intent open = shadowOf(nm.getAllNotifications().get(0).contentIntent).getSavedIntent();
		MessageCenterActivity m = Robolectric.buildActivity(MessageCenterActivity.class, open).setup().get();
		assertEquals("hello", ((TextView) m.findViewById(R.id.message_text)).getText().toString());
	}

	@Test
	public void registerSuccessFetchesBalanceAndConfigAndRecordsInstallOnce() throws Exception {
		Context c = TestApp.app();
		// A fixed device id is set before the register-success requests run.
		shadowOf((TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
		PrefsUtil.putString(c, "PREFS_ID_OF_KC", a.id);
		PrefsUtil.putString(c, "PREFS_PASSWORD_OF_KC", "123456");
		a.basic = 1230;
		TestApp.request(bundle("com.kc.logic.null"));
		assertTrue(registerSuccess("com.zalteza.android.succeed_register").contains("com.kc.logic.recordinstall"));
		// The follow-up requests finish on other threads, so this polls for up to about ten
		// seconds until the tip, the cleared install flag and the total are all present.
		for (int i = 0; i < 200 && (PrefsUtil.getString(c, "RegAwardTip").isEmpty()
				|| PrefsUtil.getBoolean(c, "recordinstall", true) || PrefsUtil.getString(c, "total_balance").isEmpty()); i++) {
			Thread.sleep(50);
		}
		// basic 1230 becomes a total of 12.30 and a basic balance of 12.3.
		assertEquals("12.30", PrefsUtil.getString(c, "total_balance"));
		assertEquals("12.3", PrefsUtil.getString(c, "BASICBALANCE"));
		assertEquals("新用户每日签到可领取0.10元话费", PrefsUtil.getString(c, "RegAwardTip"));
		PrefsUtil.putString(c, "RegAwardTip", "");
		PrefsUtil.putString(c, "RechargeTypeInfo", "");
		a.basic = 2000;
		// A network change fetches the balance and config again but does not record the install a
		// second time, and RegAwardTip stays empty.
		assertFalse(registerSuccess(ConnectivityManager.CONNECTIVITY_ACTION).contains("recordinstall"));
		for (int i = 0; i < 200 && (PrefsUtil.getString(c, "RechargeTypeInfo").isEmpty()
				|| !"20.00".equals(PrefsUtil.getString(c, "total_balance"))); i++) {
			Thread.sleep(50);
		}
		assertEquals("20.00", PrefsUtil.getString(c, "total_balance"));
		assertEquals("", PrefsUtil.getString(c, "RegAwardTip"));
	}

	/** Broadcasts the register success (as the main tab does) or a network change and runs the requests it starts; returns their actions. */
	static String registerSuccess(String action) {
		TestApp.app().sendBroadcast(new Intent(action));
		// Idling lets the broadcast receivers run before the loop drains every started service and
		// runs it; the actions are joined with a trailing space.
		ShadowLooper.idleMainLooper();
		String actions = "";
		for (Intent i; (i = shadowOf(TestApp.app()).getNextStartedService()) != null;) {
			actions += i.getStringExtra("action") + " ";
			TestApp.request(i.getExtras());
		}
		return actions;
	}
}
