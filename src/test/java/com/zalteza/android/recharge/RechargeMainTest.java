/*
 * Drives the recharge screen end to end against a StandInServer, and separately checks its input
 * rules with the network off. The first test stores an account and opens the main tab on its
 * recharge page. It submits a card, then asks for system messages twice: the first reports the
 * order as pending, the second reports it as done once the server marks it paid. Every server
 * round trip goes through answer, which runs the started services, waits for the broadcast for
 * that action and idles the main looper.
 */
package com.zalteza.android.recharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Color;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pp.sqdh.hc.R;
import com.zalteza.android.NetPhoneMainTab;
import com.zalteza.android.RealTabs;
import com.zalteza.android.TestApp;
import com.zalteza.android.base.PrefsUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabs.PackageManager.class, RealTabs.Host.class, RealTabs.Spec.class, RealTabs.Activity.class, RealTabs.Group.class})
public class RechargeMainTest {
	final Application app = TestApp.app();

	// The order matters: the started services must run before awaitMsg can receive their
	// broadcast, and the looper is idled afterwards so UI work posted by the answer lands before
	// any assertion.
	private String answer(String action) throws InterruptedException {
		TestApp.runStartedServices();
		String msg = TestApp.awaitMsg(action);
		ShadowLooper.idleMainLooper();
		return msg;
	}

	// Reads only the newest alert dialog, so each call sees the dialog produced by the latest
	// answer.
	private String dialogText() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void cardRechargeStaysPendingUntilPaidAndTheSystemMessageReportsIt() throws Exception {
		StandInServer server = TestApp.startServer();
		StandInServer.Account account = server.addAccount("13800000001", "123456");
		PrefsUtil.putString(app, "PREFS_ID_OF_KC", account.id);
		PrefsUtil.putString(app, "PREFS_PASSWORD_OF_KC", account.pwd);
		RealTabs.prepare();
		NetPhoneMainTab tab = Robolectric.buildActivity(NetPhoneMainTab.class).setup().get();
		// Setting up the tab starts a system-message request; serving it here keeps it from being
		// taken for a later one.
		answer("com.kc.logic.sysmsg");
		tab.getTabHost().setCurrentTab(2);
		RechargeMain recharge = (RechargeMain) tab.getCurrentActivity();
		ListView menu = (ListView) recharge.findViewById(R.id.recharge_menu_list);
		assertEquals(3, menu.getCount());
		// Row 1 is the recommended 50 option, and it is expected to be drawn in red.
		TextView fifty = (TextView) menu.getAdapter().getView(1, null, menu);
		assertEquals("充50元（推荐）", fifty.getText().toString());
		assertEquals(Color.RED, fifty.getCurrentTextColor());

		shadowOf(menu).performItemClick(1);
		((EditText) recharge.findViewById(R.id.recharge_card_no)).setText("C100");
		((EditText) recharge.findViewById(R.id.recharge_card_pwd)).setText("P100");
		recharge.findViewById(R.id.recharge_submit).performClick();
		answer("com.kc.logic.recharge");
		// The order id stored on submission is kept, so the test can check that it survives the
		// pending report and can then pay it on the server.
		String order = PrefsUtil.getString(app, "ORDERID");
		assertEquals("C100", PrefsUtil.getString(app, "ORDERCARD"));
		assertEquals("P100", PrefsUtil.getString(app, "ORDERPWD"));
		assertEquals(recharge.getString(R.string.recharge_submitted), dialogText());

		tab.requestSysMsg();
		answer("com.kc.logic.sysmsg");
		assertTrue(dialogText(), dialogText().contains("卡号为:C100充值密码:P100\n正在充值中"));
		assertEquals(order, PrefsUtil.getString(app, "ORDERID"));

		assertTrue(server.payOrder(order));
		tab.requestSysMsg();
		answer("com.kc.logic.sysmsg");
		assertEquals("卡号为:C100充值密码:P100\n已经充值成功！", dialogText());
		// Once the order is paid, the stored card number is cleared to an empty string.
		assertEquals("", PrefsUtil.getString(app, "ORDERCARD"));
		server.stop();
	}

	@Test
	public void emptyCardFieldsAreRefusedWithoutARequest() {
		// Offline, so any request the screen started would be queued as a service; the last
		// assertion checks that none was.
		TestApp.offline();
		PrefsUtil.putString(app, "DfineProjectAUTHORITY", "com.pp.sqdh.hc.provider");
		RechargeMain recharge = Robolectric.buildActivity(RechargeMain.class).setup().get();
		// The empty card number is refused first; the password check is reached only after a
		// number is filled in.
		recharge.findViewById(R.id.recharge_submit).performClick();
		assertEquals(recharge.getString(R.string.recharge_cardno_empty), ShadowToast.getTextOfLatestToast());
		((EditText) recharge.findViewById(R.id.recharge_card_no)).setText("C100");
		recharge.findViewById(R.id.recharge_submit).performClick();
		assertEquals(recharge.getString(R.string.recharge_cardpwd_empty), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getNextStartedService());
	}
}
