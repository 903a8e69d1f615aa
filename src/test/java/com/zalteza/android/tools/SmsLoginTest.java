/*
 * Tests that the SMS inbox check ignores an unrelated message but logs in from a message that
 * carries an account id and password. The `Inbox` provider serves rows built from the static
 * `bodies`, and the test swaps that array between its two steps. The first step runs the checker
 * once, directly. The second step opens the welcome screen and then announces an inbox change. The
 * test then waits for the saved account, the register broadcast and the switch to
 * `NetPhoneMainTab`.
 */
package com.zalteza.android.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.zalteza.android.NetPhoneMainTab;
import com.zalteza.android.TestApp;
import com.zalteza.android.base.PrefsUtil;
import com.zalteza.android.service.AccountScreensTest;
import com.zalteza.android.sildingscreen.KcWelcomeNewRegisterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SmsLoginTest {
	/** The SMS inbox: unread messages with these bodies. */
	public static class Inbox extends ContentProvider {
		/**
		 * Static because Robolectric creates the provider instance, so the test can reach its data
		 * only through this field; it persists across tests in the same class loader.
		 */
		static String[] bodies = {};

		public boolean onCreate() { return true; }

		public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(columns);
			for (int i = 0; i < bodies.length; i++) {
				// Each row must match the caller's projection in length and order, since
				// `MatrixCursor` rejects a row of a different length; the body is the fourth
				// value.
				c.addRow(new Object[] { i + 1, "10658", 0, bodies[i], i + 1 });
			}
			return c;
		}

		public String getType(Uri uri) { return null; }

		public Uri insert(Uri uri, ContentValues values) { return null; }

		public int delete(Uri uri, String selection, String[] args) { return 0; }

		public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	/**
	 * Scans every broadcast the app has sent so far; false if none carries the action.
	 */
	private boolean registeredBroadcast() {
		for (Intent i : shadowOf(TestApp.app()).getBroadcastIntents()) {
			if ("com.zalteza.android.succeed_register".equals(i.getAction())) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void accountSmsLogsInAndOtherSmsChangesNothing() throws Exception {
		StandInServer server = TestApp.startServer();
		StandInServer.Account a = server.addAccount("13900000003", "Ab2468");
		Robolectric.setupContentProvider(Inbox.class, "sms");
		Context app = TestApp.app();
		Inbox.bodies = new String[] { "网络电话提醒：您的余额不足，请及时充值，" };
		new SmsInboxChecker(new SmsObserver(app, new Handler(Looper.getMainLooper()))).run();
		assertFalse(PrefsUtil.hasAccount(app));
		assertFalse(registeredBroadcast());

		KcWelcomeNewRegisterActivity screen = Robolectric.buildActivity(KcWelcomeNewRegisterActivity.class).setup().get();
		Inbox.bodies = new String[] { "欢迎使用网络电话，您的账号：" + a.id + "，密码：Ab2468，请妥善保管" };
		// The phone number asserted below is not in the SMS text, so it has to come from the
		// server account.
		app.getContentResolver().notifyChange(Uri.parse("content://sms/inbox"), null);
		AccountScreensTest.await(() -> PrefsUtil.hasAccount(app) && registeredBroadcast());
		assertEquals(a.id, PrefsUtil.getString(app, "PREFS_ID_OF_KC"));
		assertEquals("Ab2468", PrefsUtil.getString(app, "PREFS_PASSWORD_OF_KC"));
		assertEquals("13900000003", PrefsUtil.getString(app, "PREFS_PHONE_NUMBER"));
		AccountScreensTest.await(() -> shadowOf(screen).peekNextStartedActivity() != null);
		assertEquals(NetPhoneMainTab.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		server.stop();
	}
}
