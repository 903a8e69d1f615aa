/*
 * Drives the dial tab, contact list, collection tabs and contact details, along with CoreService's
 * contact and call-log loading and its number rules, against a local StandInServer. A Phone
 * provider registered for the contacts and call-log authorities serves rows from the static
 * contacts and calls arrays, which a test may replace before loading. setUp clears CoreService's
 * static lists, starts the server, stores an account and clears started services, so each test
 * begins empty; tearDown stops the server. Loads are awaited by counting refresh broadcasts, and
 * service starts from screens are replayed through TestApp.request.
 */
package com.zalteza.android.contacts;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.pp.sqdh.hc.R;
import com.zalteza.android.NetPhoneMainTab;
import com.zalteza.android.RealTabs;
import com.zalteza.android.SplashActivity;
import com.zalteza.android.TestApp;
import com.zalteza.android.base.AppConfig;
import com.zalteza.android.base.CallLogGroup;
import com.zalteza.android.base.CallLogItem;
import com.zalteza.android.base.ContactEntry;
import com.zalteza.android.base.PrefsUtil;
import com.zalteza.android.recommend.KcMakeMoneyActivity;
import com.zalteza.android.service.CoreService;
import com.zalteza.android.view.KcDialActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabs.PackageManager.class, RealTabs.Host.class, RealTabs.Spec.class, RealTabs.Activity.class, RealTabs.Group.class})
public class ContactsTest {
	// One key-down event, reused for every back press.
	static final KeyEvent BACK = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
	// Rows that Phone serves. null makes its query return a null cursor, and an empty array gives
	// an empty cursor.
	static Object[][] contacts, calls;
	StandInServer server;

	/** The phone's contacts and call log, not in Robolectric. */
	public static class Phone extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// The authority picks the table. Every authority other than com.android.contacts,
			// call_log included, is served from calls.
			boolean c = uri.getAuthority().equals("com.android.contacts");
			if ((c ? contacts : calls) == null) {
				return null;
			}
			// Column order must match the row arrays. Contact rows hold id, name, number, sort key
			// and contact id; call rows hold name, number, date, type and duration.
			MatrixCursor m = new MatrixCursor(c ? new String[] {"_id", "display_name", "data1", "sort_key", "contact_id"}
					: new String[] {"name", "number", "date", "type", "duration"});
			for (Object[] row : c ? contacts : calls) {
				m.addRow(row);
			}
			return m;
		}

		public boolean onCreate() { return true; }
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String selection, String[] args) { return 0; }
		public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	@Before
	public void setUp() throws Exception {
		TestApp.pointAt("http://127.0.0.1:9", 9);
		TestApp.offline();
		// One splash launch stores the app's settings, including its provider authority, before
		// the providers and server are set up.
		Robolectric.buildActivity(SplashActivity.class).setup();
		ShadowContentResolver.registerProviderInternal("com.android.contacts", new Phone());
		ShadowContentResolver.registerProviderInternal("call_log", new Phone());
		calls = new Object[0][];
		// Rows 2 and 3 share contact id 2 and the name 李四, so loading merges them into one entry.
		// Numbers come in mixed forms such as "+86-139-1234-5678".
		contacts = new Object[][] { {1, "Tom", "13054000000", "Tom", 1}, {2, "李四", "+86-139-1234-5678", "li si", 2},
				{3, "李四", "02012345678", "李四", 2}, {4, "田李红", "075512345678", "tian li hong", 3},
				{5, "李红军", "13312345678", "li hong jun", 4}, {6, "李海", "01012345678", "li hai", 5} };
		// These CoreService lists are static and outlive a test, so each one is emptied first.
		CoreService.callLogs.clear();
		CoreService.contacts.clear();
		CoreService.pendingList.clear();
		server = TestApp.startServer();
		PrefsUtil.putString(TestApp.app(), "PREFS_ID_OF_KC", server.addAccount("13800000001", "123456").id);
		PrefsUtil.putString(TestApp.app(), "PREFS_PASSWORD_OF_KC", "123456");
		RealTabs.prepare();
		// Drops service starts made during setup, so getNextStartedService returns only a test's
		// own starts.
		shadowOf(TestApp.app()).clearStartedServices();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Waits for the two contact refreshes. */
	static void load(String action) throws Exception {
		// An array so the anonymous receiver can change the count.
		int[] sent = {0};
		TestApp.app().registerReceiver(new BroadcastReceiver() {
			public void onReceive(Context c, Intent i) {
				sent[0]++;
			}
		}, new IntentFilter("com.zalteza.android.refreshlistaction"));
		Bundle b = new Bundle();
		b.putString("action", action);
		TestApp.request(b);
		// Each load sends two refresh broadcasts. The assertion fails after 200 rounds of 50 ms,
		// about ten seconds.
		for (int i = 0; sent[0] < 2; i++, Thread.sleep(50)) {
			assertTrue(i < 200);
			ShadowLooper.idleMainLooper();
		}
	}

	static void type(Activity a, String digits) {
		ViewGroup pad = (ViewGroup) a.findViewById(R.id.number_pad);
		for (char d : digits.toCharArray()) {
			// Keys sit in rows of three in "123456789*0#" order, so index k is row k/3, column
			// k%3. For '0', k=10 gives row 3, column 1.
			int k = "123456789*0#".indexOf(d);
			((ViewGroup) pad.getChildAt(k / 3)).getChildAt(k % 3).performClick();
		}
	}

	// Pops the next started activity, so each call consumes one.
	static Intent started() {
		return shadowOf(TestApp.app()).getNextStartedActivity();
	}

	static void assertShown(boolean shown, View... views) {
		for (View v : views) {
			assertEquals(shown ? View.VISIBLE : View.GONE, v.getVisibility());
		}
	}

	static int rows() {
		// Counts every call-history row in the app's own provider.
		try (Cursor c = TestApp.app().getContentResolver().query(Uri.parse("content://com.pp.sqdh.hc.provider/phonecallhistory"), null, null, null, null)) {
			return c.getCount();
		}
	}

	static String found() {
		String names = "";
		// Joins the search results' names with a space after each, which the T9 test compares
		// against.
		for (Object e : AppConfig.searchResults) {
			names += ((ContactEntry) e).name + " ";
		}
		return names;
	}

	@Test
	public void dialTabDialsTypedNumber() throws Exception {
		NetPhoneMainTab tab = Robolectric.buildActivity(NetPhoneMainTab.class).setup().get();
		// The dial screen is the activity the main tab registered under the id "dial".
		Activity dial = tab.getLocalActivityManager().getActivity("dial");
		View callPanel = tab.findViewById(R.id.tab_call_layout);
		type(dial, "02012345678");
		assertEquals("02012345678", ((TextView) dial.findViewById(R.id.pad_number)).getText() + "");
		assertShown(true, callPanel);

		shadowOf(TestApp.app()).clearStartedServices();
		View call = tab.findViewById(R.id.tab_call_image_button);
		// The click starts CoreService, and the test replays that start itself, then waits for the
		// call answer.
		call.performClick();
		TestApp.request(shadowOf(TestApp.app()).getNextStartedService().getExtras());
		TestApp.awaitMsg("com.kc.logic.call");
		assertEquals("02012345678", server.calls().get(0)[1]);
		assertEquals(1, ((ListView) dial.findViewById(R.id.dial_calllog_list)).getCount());
		assertShown(false, callPanel);
		// The call panel is hidden after the call, so a second click starts no service.
		call.performClick();
		assertNull(shadowOf(TestApp.app()).getNextStartedService());

		// A touch-up on tab 0 hides the dial pad.
		tab.getTabWidget().getChildTabViewAt(0).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		assertShown(false, dial.findViewById(R.id.dial_pad));
	}

	@Test
	public void systemCallLogCopiedOnceThenKept() throws Exception {
		contacts = new Object[0][];
		// Of these four rows, only the one with number "12" is left out, so three rows are copied.
		// The two numbers for 张三 normalize to one number and form one group, listed after the
		// newer 020 call.
		calls = new Object[][] { {"张三", "138-0013-8000", 1000L, 2, 5}, {null, "02012345678", 3000L, 1, 65},
				{"张三", "13800138000", 2000L, 1, 0}, {null, "12", 4000L, 3, 0} };
		KcDialActivity dial = Robolectric.buildActivity(KcDialActivity.class).setup().get();
		ListView list = (ListView) dial.findViewById(R.id.dial_calllog_list);
		load("com.kc.logic.loadcalllog");
		assertEquals(3, rows());
		assertEquals(2, list.getCount());
		CallLogGroup group = (CallLogGroup) list.getItemAtPosition(0);
		// The group shows the 020 number with its location name and its 65-second duration.
		assertEquals("02012345678 广东广州 65", group.getFirst().number + " " + group.getLocalName() + " " + group.getFirst().timeLength);
		group = (CallLogGroup) list.getItemAtPosition(1);
		assertEquals(2000L, group.getFirst().timestamp);

		// Clearing the in-memory log and loading again must not copy the system log a second time,
		// so the row count stays at 3.
		CoreService.callLogs.clear();
		load("com.kc.logic.loadcalllog");
		assertEquals(3, rows());
		assertEquals(2, list.getCount());

		CallLogItem item = new CallLogItem();
		item.number = "13800138000";
		item.timestamp = 5000L;
		// A newer call for 张三's number becomes that group's first item, bringing the group to
		// three items and moving it to the top.
		CoreService.saveCallLog(dial, item);
		ShadowLooper.idleMainLooper();
		group = (CallLogGroup) list.getItemAtPosition(0);
		assertSame(item, group.getFirst());
		assertEquals(3, group.getItems().size());
		assertEquals(4, rows());
		// A long click on group 0 deletes its three rows, which leaves one row and one group.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		ShadowLooper.idleMainLooper();
		assertEquals(1, rows());
		assertEquals(1, list.getCount());
		Menu menu = new RoboMenu(dial);
		dial.onCreateOptionsMenu(menu);
		// The first options item clears everything, so rows and list count both reach zero.
		dial.onOptionsItemSelected(menu.getItem(0));
		ShadowLooper.idleMainLooper();
		assertEquals(0, rows() + list.getCount());
	}

	@Test
	public void contactsLoadSpelledAndMerged() throws Exception {
		// A seventh row with contact id 2 adds a third number to 李四, so seven rows give five
		// entries.
		contacts = new Object[][] { contacts[0], contacts[1], {7, "李四", "13512345678", "li si", 2}, contacts[2], contacts[3],
				contacts[4], contacts[5] };
		load("com.kc.logic.loadrenewcontacts");
		assertEquals(5, CoreService.pendingList.size());
		ContactEntry li = (ContactEntry) CoreService.pendingList.get(1);
		// Numbers are normalized, so "+86-139-1234-5678" becomes 13912345678, and here they are
		// listed in ascending order rather than row order.
		assertEquals("[02012345678, 13512345678, 13912345678]", li.numbers.toString());
		// The sort key "li si" gives full spelling "lisi" with keypad digits 5474 (l=5, i=4, s=7,
		// i=4). The initials "ls" give 57, and the first letter is L.
		assertEquals("lisi 5474 ls 57 L 广东广州", li.fullSpelling + " " + li.fullSpellingCode + " " + li.shortSpelling + " "
				+ li.shortSpellingCode + " " + li.firstLetter + " " + li.localName);

		contacts = null; // no contacts cursor: the load still ends, empties the list and unlocks
		load("com.kc.logic.loadrenewcontacts");
		assertEquals(0, CoreService.pendingList.size());
	}

	@Test
	public void contactListT9SearchAndKeypad() throws Exception {
		load("com.kc.logic.loadrenewcontacts");
		PrefsUtil.putString(TestApp.app(), "service_phone", "075512345678");
		NetPhoneMainTab tab = Robolectric.buildActivity(NetPhoneMainTab.class).setup().get();
		tab.getTabHost().setCurrentTab(1);
		KcContactsCollectionActivity all = (KcContactsCollectionActivity) tab.getLocalActivityManager().getActivity("contact");
		KcContactsListActivity list = (KcContactsListActivity) all.getLocalActivityManager().getActivity("Module1");
		shadowOf(list).setParent(all); // as its tab host sets it on a phone
		assertEquals(6, list.listView.getCount());
		View callPanel = tab.findViewById(R.id.tab_call_layout);
		View keypad = list.findViewById(R.id.input_keyboard);
		list.findViewById(R.id.DigitHideButton).performClick();
		assertShown(false, keypad);
		list.findViewById(R.id.DigitHideButton).performClick();
		assertShown(true, callPanel);

		// T9 search results arrive off the main thread, so the loop polls up to 100 rounds for the
		// expected order.
		type(list, "54");
		String order = "李海 李红军 田李红 李四 Tom ";
		for (int i = 0; i < 100 && !found().equals(order); i++, Thread.sleep(50)) {
			ShadowLooper.idleMainLooper();
		}
		assertEquals(order, found());
		// Clicking position 1 calls 李海, the first search result.
		list.listView.performItemClick(null, 1, 1);
		assertEquals("01012345678", started().getStringExtra("NUM"));

		// The first back press hides the keypad and call panel without a dialog; the second back
		// press shows one.
		list.onKeyDown(KeyEvent.KEYCODE_BACK, BACK);
		assertShown(false, keypad, callPanel);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		list.onKeyDown(KeyEvent.KEYCODE_BACK, BACK);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

		// Keys other than back are not consumed.
		assertFalse(list.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		list.findViewById(R.id.customerbutton).performClick();
		// The customer button dials the stored service phone.
		assertEquals("tel:075512345678", started().getDataString());
	}

	@Test
	public void collectionTabsAndOftenCalled() throws Exception {
		CallLogItem item = new CallLogItem();
		item.number = "13912345678";
		// Two calls are saved, and the often-called tab lists the 139 number in row 0 and the 020
		// number in row 1.
		CoreService.saveCallLog(TestApp.app(), item);
		item = new CallLogItem();
		item.number = "02012345678";
		CoreService.saveCallLog(TestApp.app(), item);
		KcContactsCollectionActivity all = Robolectric.buildActivity(KcContactsCollectionActivity.class).setup().get();
		all.findViewById(R.id.contacts_coll_latesttab).performClick();
		assertShown(true, all.findViewById(R.id.oftenimageView));
		assertShown(false, all.findViewById(R.id.contacts_body_framlayout));
		Activity often = all.getLocalActivityManager().getActivity("Module2");
		shadowOf(often).setParent(all);
		ListView calls = (ListView) often.findViewById(R.id.callslog_lstView);
		// Lays out the list's children so getChildAt returns rows.
		shadowOf(calls).populateItems();
		calls.getChildAt(0).findViewById(R.id.callslog_call).performClick();
		assertEquals("13912345678", shadowOf(TestApp.app()).getNextStartedService().getStringExtra("callee"));
		// Passing row 0's view as convertView checks that a reused row calls the number for its
		// new position.
		View recycled = calls.getAdapter().getView(1, calls.getChildAt(0), calls);
		recycled.findViewById(R.id.callslog_call).performClick();
		assertEquals("02012345678", shadowOf(TestApp.app()).getNextStartedService().getStringExtra("callee"));

		all.findViewById(R.id.contacts_coll_alltab).performClick();
		assertShown(true, all.findViewById(R.id.allimageView), all.findViewById(R.id.contacts_body_framlayout));
		// Menu item 2 opens KcMakeMoneyActivity.
		shadowOf((Activity) all).clickMenuItem(2);
		assertEquals(KcMakeMoneyActivity.class.getName(), started().getComponent().getClassName());
		all.onKeyDown(KeyEvent.KEYCODE_BACK, BACK);
		assertEquals(all.getString(R.string.quitask), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void detailsCallAndRecommend() throws Exception {
		load("com.kc.logic.loadrenewcontacts");
		// Position 2 opens the merged 李四 entry, and the started intent is used to build the
		// details screen.
		Robolectric.buildActivity(KcContactsListActivity.class).setup().get().listView.performItemClick(null, 2, 2);
		Activity details = Robolectric.buildActivity(KcContactDetailsActivity.class, started()).setup().get();
		ListView numbers = (ListView) details.findViewById(R.id.contact_details_lstView);
		shadowOf(numbers).populateItems();
		View row = numbers.getChildAt(1);
		// Row 1 shows 13912345678 with an operator name beside it rather than a region.
		assertEquals("13912345678 中国移动", ((TextView) row.findViewById(R.id.contact_details_number)).getText() + " "
				+ ((TextView) row.findViewById(R.id.prog_list_local)).getText());
		shadowOf(numbers).performItemClick(1);
		assertEquals("13912345678", shadowOf(TestApp.app()).getNextStartedService().getStringExtra("callee"));
		details.findViewById(R.id.contact_details_recommand_imgv).performClick();
		Intent sms = started();
		// The recommendation SMS goes to the entry's first number, 02012345678.
		assertEquals("smsto:02012345678", sms.getDataString());
		assertEquals(details.getString(R.string.contacts_recommend_sms), sms.getStringExtra("sms_body"));
	}

	@Test
	public void partialLocationDownloadKeptOut() throws Exception {
		HttpServer partial = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		partial.createContext("/", x -> {
			// Declares 99 bytes but sends fewer, then closes, so the download ends early. The
			// partial file must not be used, which leaves the location name empty.
			x.sendResponseHeaders(200, 99);
			x.getResponseBody().write("020\t广东广州\n".getBytes("UTF-8"));
			x.close();
		});
		partial.start();
		PrefsUtil.putString(TestApp.app(), "DfinePhoneNumberUrl", "http://127.0.0.1:" + partial.getAddress().getPort() + "/p.dat");
		load("com.kc.logic.loadrenewcontacts");
		partial.stop(0);
		assertEquals("", ((ContactEntry) CoreService.pendingList.get(1)).localName);
	}

	@Test
	public void numberRulesAndFirstLetters() {
		// Spaces, the +86 prefix and dashes are stripped, and a leading 17951 is dropped.
		assertEquals("13800138000", CoreService.normalizePhoneNumber(" +86-138-0013-8000 "));
		assertEquals("13800138000", CoreService.normalizePhoneNumber("1795113800138000"));
		assertNull(CoreService.normalizePhoneNumber(null));
		// An 11-digit number after +86 counts as mobile. Ten digits or the 170 prefix do not.
		assertTrue(CoreService.isMobileNumber("+8614712345678"));
		assertFalse(CoreService.isMobileNumber("1391234567"));
		assertFalse(CoreService.isMobileNumber("17012345678"));
		// Gives "#" for null, blank or a Chinese character, and the uppercased first letter after
		// leading spaces otherwise.
		assertEquals("#T##", CoreService.getFirstLetter(null) + CoreService.getFirstLetter(" tom")
				+ CoreService.getFirstLetter("李") + CoreService.getFirstLetter(" "));
	}
}
