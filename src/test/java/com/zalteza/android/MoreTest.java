/*
 * Tests the more screen and the pages it opens, using a launched SplashActivity as the context
 * that has stored the defaults. Each test starts from an offline launch pointed at port 9 and then
 * goes online over Wi-Fi. The helpers open an activity fully, click a row and return the activity
 * it started, or press the latest dialog's positive button. Tests that need server answers start
 * one with TestApp.startServer and stop it before asserting what was stored.
 */
package com.zalteza.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.pp.sqdh.hc.R;
import com.zalteza.android.base.PrefsUtil;
import com.zalteza.android.lib.json.JsonObject;
import com.zalteza.android.recommend.KcMakeMoneyActivity;
import com.zalteza.android.service.*;
import com.zalteza.android.ui.KcMoreActivity;
import com.zalteza.android.util.SignUtil;
import com.zalteza.android.view.TicketBookingActivity;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** The more screen, its pages, the splash image and the menu sync. */
@RunWith(RobolectricTestRunner.class)
public class MoreTest {
	/**
	 * Content URI of the more-menu table, which the menu tests write and read directly.
	 */
	final Uri menu = Uri.parse("content://com.pp.sqdh.hc.provider/more_menu");
	SplashActivity splash;
	Activity more;

	@Before
	public void setUp() {
		TestApp.pointAt("http://127.0.0.1:9", 9);
		TestApp.offline();
		// Launching the splash first stores the defaults that the other screens read.
		splash = open(SplashActivity.class, null);
		TestApp.online(ConnectivityManager.TYPE_WIFI, "WIFI");
	}

	private static <T extends Activity> T open(Class<T> c, Intent i) {
		return Robolectric.buildActivity(c, i).setup().get();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Returns null when the click started no activity, which is how the tests detect a refused
	 * row.
	 */
	private Intent click(int id) {
		more.findViewById(id).performClick();
		return shadowOf(more).getNextStartedActivity();
	}

	private String opened(int id) {
		return click(id).getComponent().getClassName();
	}

	/**
	 * Accepts the latest alert dialog, then idles the looper so whatever the button posted has
	 * run.
	 */
	private void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void moreRowsOpenTheirPagesAndBackExits() {
		// With an account stored, each row opens its page. The VIP url carries the id, the Base64
		// password and an encoded target path, and it ends in a key whose value is not compared.
		PrefsUtil.putString(splash, "PREFS_ID_OF_KC", "80000001");
		PrefsUtil.putString(splash, "PREFS_PASSWORD_OF_KC", "123456");
		more = open(KcMoreActivity.class, null);
		Intent vip = click(R.id.more_vip_layout);
		assertEquals("VIP中心", vip.getStringExtra("title"));
		assertTrue(vip.getStringExtra("url").startsWith("https://wap.call-service.example/autoLogin.php?kcId=80000001&pass="
				+ SignUtil.encode("123456") + "&targetUrl=%2Fvip&key="));
		assertTrue(click(R.id.more_backup_contact_id).getStringExtra("url").contains("?id=1&uid=80000001&"));
		assertEquals(KcFavourableActivity.class.getName(), opened(R.id.more_favourate_id));
		assertEquals(KcSigninFirstActivity.class.getName(), opened(R.id.more_signin_id));
		assertEquals(KcMakeMoneyActivity.class.getName(), opened(R.id.more_makemoeny_id));
		assertEquals(TicketBookingActivity.class.getName(), opened(R.id.ticketBooking_layout));
		assertEquals(KcSettingActivity.class.getName(), opened(R.id.title_settings_button));

		// Offline, the HTML page still loads the url it was given; back on the more screen, the
		// back key asks first, and confirming finishes the screen.
		TestApp.offline();
		WebView page = (WebView) open(KcHtmlActivity.class, vip).findViewById(R.id.html_webview);
		assertEquals(vip.getStringExtra("url"), shadowOf(page).getLastLoadedUrl());
		more.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		confirm();
		assertTrue(more.isFinishing());
	}

	@Test
	public void moreRowsNeedAnAccountAndANetwork() {
		more = open(KcMoreActivity.class, null);
		// Without an account, these three rows open nothing and show a dialog, and confirming that
		// dialog opens the login page.
		for (int row : new int[] {R.id.more_signin_id, R.id.more_makemoeny_id, R.id.ticketBooking_layout}) {
			assertNull(click(row));
			confirm();
			assertEquals(KcLoginActivity.class.getName(), shadowOf(more).getNextStartedActivity().getComponent().getClassName());
		}
		TestApp.offline();
		// Offline, these rows show the no-network toast instead of opening a page; resetting the
		// toast record makes each check see only its own click's toast.
		for (int row : new int[] {R.id.more_vip_layout, R.id.more_signin_id, R.id.more_backup_contact_id}) {
			ShadowToast.reset();
			assertNull(click(row));
			assertEquals(more.getString(R.string.not_network_connon_msg), ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void menuItemsShowInsideTheirTimeAndOpenTheirPage() {
		// Times are in seconds: row 1 spans now-60 to now+30 and row 2 spans now-120 to now-30, so
		// only row 1 is current and exactly one item is shown.
		long now = System.currentTimeMillis() / 1000;
		for (int id = 1; id <= 2; id++) {
			ContentValues v = new ContentValues();
			v.put("title", "t" + id);
			v.put("url", "/wap/" + id);
			v.put("start_time", now - 60 * id);
			v.put("end_time", now + 90 - 60 * id);
			splash.getContentResolver().insert(menu, v);
		}
		more = open(KcMoreActivity.class, null);
		ViewGroup items = (ViewGroup) more.findViewById(R.id.changeLayout);
		assertEquals(1, items.getChildCount());
		items.getChildAt(0).performClick();
		Intent page = shadowOf(more).getNextStartedActivity();
		assertEquals("t1 /wap/1", page.getStringExtra("title") + " " + page.getStringExtra("url"));
	}

	@Test
	public void splashImageIsSavedCheckedAndShownInsideItsWindow() throws Exception {
		StandInServer server = TestApp.startServer();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Runs AdConfigRunnable on this thread, so the saved file and the stored path, start and
		// end are ready to check.
		new AdConfigRunnable(splash).run();
		File image = new File(Environment.getExternalStorageDirectory(), "pp/image/splash.png");
		assertEquals(image.getPath(), PrefsUtil.getString(splash, "imagePath"));
		// The stored window must contain now: a start at or before it and an end after it.
		long start = PrefsUtil.getLong(splash, "imageStart", 0L), now = System.currentTimeMillis() / 1000;
		assertTrue(start <= now && now < PrefsUtil.getLong(splash, "imageEnd", 0L));
		splash.showSplashScreen();
		BitmapDrawable shown = (BitmapDrawable) splash.findViewById(R.id.splashScreen).getBackground();
		// A 240-pixel-wide bitmap shows that the saved image is used; once the end is moved before
		// the start, the default first_screen_fir drawable is used instead.
		assertEquals(240, shown.getBitmap().getWidth());
		PrefsUtil.putLong(splash, "imageEnd", start - 1);
		splash.showSplashScreen();
		assertEquals(R.drawable.first_screen_fir,
				shadowOf(splash.findViewById(R.id.splashScreen).getBackground()).getCreatedFromResId());

		String url = "http://127.0.0.1:" + server.port() + "/download/splash.png";
		// A wrong digest fails, and so does a correct digest with a path that climbs out of the
		// folder; no file appears one level above the image folder.
		assertFalse(splash.downloadSplashImage(url, "0", "/a.png"));
		assertFalse(splash.downloadSplashImage(url, SignUtil.getFileMd5(image), "/../a.png"));
		assertFalse(new File(image.getParentFile().getParentFile(), "a.png").exists());
		server.stop();
	}

	private String menuUrls() {
		// Reads the urls in insert order and strips the local address and port, so the result does
		// not depend on which port the server took.
		Cursor c = splash.getContentResolver().query(menu, new String[] {"url"}, null, null, "_id");
		String urls = "";
		while (c.moveToNext()) {
			urls += c.getString(0).replaceAll("http://127.0.0.1:\\d+", "") + " ";
		}
		c.close();
		return urls;
	}

	@Test
	public void menuSyncReplacesTheRowsUnlessAnEntryIsBad() throws Exception {
		PrefsUtil.putString(splash, "PREFS_ID_OF_KC", "80000001");
		String entry = "{\"id\":9,\"title\":\"t\",\"tips\":\"\",\"url\":\"/a\",\"icon_url\":\"\",\"start_time\":1,\"end_time\":2}";
		// One entry is saved first, so the sync has to replace it: afterwards only the two server
		// rows remain, each with the uid appended.
		splash.saveMoreMenu(new JsonObject("{\"m\":[" + entry + "]}").getJsonArray("m"));
		StandInServer server = TestApp.startServer();
		new BackgroundSyncRunnable(splash).run();
		server.stop();
		assertEquals("/wap/1?uid=80000001 /wap/2?uid=80000001 ", menuUrls());
		// A list with one entry that holds only an id is refused as a whole, and the synced rows
		// stay as they were.
		splash.saveMoreMenu(new JsonObject("{\"m\":[" + entry + ",{\"id\":6}]}").getJsonArray("m"));
		assertEquals("/wap/1?uid=80000001 /wap/2?uid=80000001 ", menuUrls());
	}

	@Test
	public void offersAndCostInfoShowWhatTheSystemMessageStored() throws Exception {
		StandInServer server = TestApp.startServer();
		// The main tab is only built, not created, before requestSysMsg; the started service is
		// then run, and the test waits for the sysmsg answer before reading what the pages show.
		Robolectric.buildActivity(NetPhoneMainTab.class).get().requestSysMsg();
		TestApp.runStartedServices();
		TestApp.awaitMsg("com.kc.logic.sysmsg");
		ShadowLooper.idleMainLooper();
		server.stop();
		KcCostInfoActivity cost = open(KcCostInfoActivity.class, null);
		// The cost text comes from the stored system message; the offers page is opened with the
		// intent that the cost page's button started.
		assertEquals("国内通话0.10元/分钟，不限通话时段", text(cost, R.id.cost_info_text));
		cost.findViewById(R.id.cost_info_favourable_button).performClick();
		KcFavourableActivity offers = open(KcFavourableActivity.class, shadowOf(cost).getNextStartedActivity());
		assertEquals("每日签到可领取话费，详见“更多-每日签到”", text(offers, R.id.favourable_text));
	}

	@Test
	public void htmlMakeMoneyAndTicketPagesUseWhatTheAppHolds() {
		PrefsUtil.putString(splash, "PREFS_ID_OF_KC", "80000001");
		// The html page shows the title extra and loads the url extra unchanged.
		KcHtmlActivity html = open(KcHtmlActivity.class,
				new Intent().putExtra("title", "帮助").putExtra("url", "file:///android_asset/help.html"));
		assertEquals("帮助", text(html, R.id.title_text));
		assertEquals("file:///android_asset/help.html",
				shadowOf((WebView) html.findViewById(R.id.html_webview)).getLastLoadedUrl());

		KcMakeMoneyActivity money = open(KcMakeMoneyActivity.class, null);
		String recommend = text(money, R.id.recommend_text);
		// The recommend text contains the stored id and is sent as an smsto: intent with no
		// recipient, carrying the same text as its body.
		assertTrue(recommend.contains("80000001"));
		money.findViewById(R.id.recommend_send_button).performClick();
		Intent sms = shadowOf(money).getNextStartedActivity();
		assertEquals("smsto:", sms.getDataString());
		assertEquals(recommend, sms.getStringExtra("sms_body"));
		assertEquals("订票账号：80000001", text(open(TicketBookingActivity.class, null), R.id.ticket_account_text));
	}
}
