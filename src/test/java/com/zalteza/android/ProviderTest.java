/*
 * Exercises the app's content provider through a ContentResolver after one SplashActivity launch,
 * with the app pointed at a local address and the network set to none. The save methods of
 * SplashActivity and NetPhoneMainTab are checked by reading their rows back. The call-history and
 * notice tables are checked by insert, update and delete round trips. setUp builds a fresh splash
 * screen for each test, and its launch stores the provider authority that table() reads.
 */
package com.zalteza.android;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.zalteza.android.base.PrefsUtil;
import com.zalteza.android.lib.json.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProviderTest {
	ContentResolver resolver;
	SplashActivity splash;

	@Before
	public void setUp() {
		// Network settings are stored before the splash screen is built, so anything the screen
		// starts already sees no connection.
		TestApp.pointAt("http://127.0.0.1:9", 9);
		TestApp.offline();
		splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		resolver = splash.getContentResolver();
	}

	private Uri table(String name) {
		// The authority comes from prefs that the splash launch wrote, so table() works only after
		// setUp has built the activity.
		return Uri.parse("content://" + PrefsUtil.getString(splash, "DfineProjectAUTHORITY") + "/" + name);
	}

	private String firstValue(String table, String column, String selection, String... args) {
		Cursor c = resolver.query(table(table), null, selection, args, null);
		// Returns null when no row matches. The cursor is closed before returning, so each lookup
		// leaves no cursor open.
		String value = c.moveToFirst() ? c.getString(c.getColumnIndex(column)) : null;
		c.close();
		return value;
	}

	@Test
	public void moreMenuAndRechargeMenuAreSavedThroughTheProvider() throws Exception {
		PrefsUtil.putString(splash, "PREFS_ID_OF_KC", "1001");
		splash.saveMoreMenu(new JsonObject("{\"m\":[{\"id\":7,\"title\":\"VIP\",\"tips\":\"t\",\"url\":\"/a\","
				+ "\"icon_url\":\"i\",\"start_time\":1,\"end_time\":2}]}").getJsonArray("m"));
		// The saved URL gains the stored user id as a uid parameter, so "/a" with id 1001 reads
		// back as "/a?uid=1001".
		assertEquals("/a?uid=1001", firstValue("more_menu", "url", "_id=?", "7"));

		// Never set up, because only saveRechargeMenu is called on it and no lifecycle step is
		// needed.
		NetPhoneMainTab tab = Robolectric.buildActivity(NetPhoneMainTab.class).get();
		tab.saveRechargeMenu(new JsonObject("{\"p\":[{\"money\":\"50\",\"text\":\"50元\",\"highlight\":\"1\"},"
				+ "{\"money\":\"100\",\"text\":\"100元\",\"highlight\":\"0\"}]}").getJsonArray("p"));
		assertEquals("50元", firstValue("rechargemenu", "showtext", "money=?", "50"));
		assertEquals("0", firstValue("rechargemenu", "highlight", "money=?", "100"));
	}

	@Test
	public void callHistoryAndNoticesUpdateAndDelete() {
		ContentValues call = new ContentValues();
		call.put("callnumber", "13800138000");
		call.put("calltimestamp", 5L);
		resolver.insert(table("phonecallhistory"), call);
		call.put("calllocal", "北京");
		// The update adds the local-name column and must match exactly the one row inserted above.
		assertEquals(1, resolver.update(table("phonecallhistory"), call, "callnumber=?", new String[] {"13800138000"}));
		assertEquals("北京", firstValue("phonecallhistory", "calllocal", null));
		assertEquals(1, resolver.delete(table("phonecallhistory"), "callnumber=?", new String[] {"13800138000"}));

		ContentValues notice = new ContentValues();
		notice.put("id", "n1");
		notice.put("title", "old");
		resolver.insert(table("notice"), notice);
		notice.put("title", "new");
		// This selection has spaces around the column name, and it still matches the row inserted
		// above.
		resolver.update(table("notice"), notice, " id = ?", new String[] {"n1"});
		assertEquals("new", firstValue("notice", "title", "id=?", "n1"));
		// A null selection deletes every notice row, so the lookup afterwards finds nothing and
		// returns null.
		resolver.delete(table("notice"), null, null);
		assertEquals(null, firstValue("notice", "title", null));
	}
}
