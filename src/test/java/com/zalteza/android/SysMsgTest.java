/*
 * Runs NetPhoneMainTab against a local StandInServer and checks what its start-up requests store
 * and show. The test places three recharge orders and pays one. It adds two notices, an upgrade
 * offer and a push message, then launches the main tab and replays the service requests the tab
 * starts. It polls the looper until both the service phone and a notification arrive. It then
 * checks the stored prefs, the recharge menu table, every shown dialog in order and the
 * read-notice bookkeeping. Last, it asks again with only the last notice marked read.
 */
package com.zalteza.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.zalteza.android.base.AppConfig;
import com.zalteza.android.base.PrefsUtil;
import com.zalteza.android.lib.json.JsonObject;
import com.zalteza.android.util.SignUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

import java.time.LocalDate;
import java.util.concurrent.TimeUnit;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabs.PackageManager.class, RealTabs.Host.class, RealTabs.Spec.class, RealTabs.Activity.class, RealTabs.Group.class})
public class SysMsgTest {
	@Test
	public void mainTabAsksSysMsgOnStartAndStoresAndShowsTheAnswer() throws Exception {
		StandInServer server = TestApp.startServer();
		Application c = TestApp.app();
		StandInServer.Account a = server.addAccount("13800000001", "123456");
		PrefsUtil.putString(c, "PREFS_ID_OF_KC", a.id);
		PrefsUtil.putString(c, "PREFS_PASSWORD_OF_KC", "123456");
		String orders = "";
		// Card A is used twice. Each answer's order id is appended after a "|", which builds a
		// string like "|o1|o2|o3" whose first split element is empty.
		for (String card : "A B A".split(" ")) {
			Bundle b = new Bundle();
			b.putString("action", "com.kc.logic.recharge");
			b.putString("kcid", a.id);
			b.putString("pwd", SignUtil.md5("123456"));
			b.putString("cardno", card);
			b.putString("cardpwd", "p");
			b.putString("money", "30");
			TestApp.request(b);
			orders += "|" + new JsonObject(TestApp.awaitMsg("com.kc.logic.recharge")).getString("orderid");
		}
		// After splitting, index 1 is the first order, so only card A's first order is paid. The
		// dialog later reports that one succeeded, the second pending and the third failed.
		server.payOrder(orders.split("\\|")[1]);
		// Orders, cards and passwords are pipe-joined in the same order, so the three lists line
		// up by position.
		PrefsUtil.putString(c, "ORDERID", orders.substring(1));
		PrefsUtil.putString(c, "ORDERCARD", "A|B|A");
		PrefsUtil.putString(c, "ORDERPWD", "p0|p1|p2");
		String first = server.addNotice("系统维护通知", "");
		String url = "http://127.0.0.1:" + server.port() + "/wap/1";
		String last = server.addNotice("新功能上线", url);
		server.offerUpgrade("9.9", "修复问题");
		server.addPushMessage("活动", "充值送话费", "in", "", "");
		ShadowNotificationManager nm = shadowOf((NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE));
		AppConfig.registerSuccessMsg = "注册成功";
		RealTabs.prepare();
		NetPhoneMainTab main = Robolectric.buildActivity(NetPhoneMainTab.class,
				new Intent(c, NetPhoneMainTab.class).putExtra("isNormalFlow", false)).setup().get();
		TestApp.runStartedServices();
		// Answers arrive from other threads, so this polls up to 200 rounds of 50 ms, about ten
		// seconds. It stops once the service phone pref is set and a notification exists.
		for (int i = 0; i < 200 && (PrefsUtil.getString(c, "service_phone").isEmpty() || nm.size() == 0); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(50);
		}
		// Advances the looper clock 600 ms so that work posted with a delay up to that time runs
		// before the checks.
		ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);

		assertEquals("075512345678", PrefsUtil.getString(c, "service_phone"));
		assertEquals("充值送话费", nm.getAllNotifications().get(0).tickerText.toString());
		assertTrue(PrefsUtil.getString(c, "FavourableInfo").contains("签到"));
		assertTrue(PrefsUtil.getString(c, "PayInfo").contains("元/分钟"));
		assertEquals(LocalDate.now().plusMonths(1).toString(), PrefsUtil.getString(c, "VipValidtime"));
		assertEquals("充值100元送20元话费", PrefsUtil.getString(c, "Broadcast"));
		Cursor menu = c.getContentResolver().query(Uri.parse("content://" + AppConfig.projectAuthority + "/rechargemenu"), null, null, null, null);
		assertEquals(3, menu.getCount());
		menu.close();
		String shown = "";
		for (android.app.Dialog d : ShadowAlertDialog.getShownDialogs()) {
			shown += shadowOf((AlertDialog) d).getMessage() + "#";
		}
		// Dialog messages are joined with "#" in the order shown: registration, upgrade, the three
		// recharge results in one message, then both notices together.
		assertEquals("注册成功#发现新版本：修复问题#卡号为:A充值密码:p0\n已经充值成功！\n卡号为:B充值密码:p1\n正在充值中，请稍后查询！"
				+ "\n卡号为:A\n充值密码:p2\n充值失败！#系统维护通知\n新功能上线#", shown);
		// Once the results are shown, only the pending second order is left in the stored order
		// list.
		assertEquals(orders.split("\\|")[2], PrefsUtil.getString(c, "ORDERID"));
		// Confirming the notice dialog stores both notice ids as read and opens the last notice's
		// URL with the user id appended.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(first + "," + last, PrefsUtil.getString(c, "ReadSysMsgID"));
		assertEquals(url + "?uid=" + a.id, shadowOf(c).getNextStartedActivity().getStringExtra("url"));

		PrefsUtil.putString(c, "ReadSysMsgID", last); // only the last notice read: the earlier one still shows
		main.requestSysMsg();
		TestApp.runStartedServices();
		// Waits up to 100 rounds for the repeated request to show the earlier notice alone.
		for (int i = 0; i < 100 && !"系统维护通知".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()); i++) {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			Thread.sleep(50);
		}
		assertEquals("系统维护通知", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		server.stop();
	}
}
