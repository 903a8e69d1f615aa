/*
 * Loads the phone's contacts into CoreService's shared contacts list, building one ContactEntry
 * per contact with its spellings, key codes, first letter and numbers. Rows come from
 * CoreService.queryPhoneContacts, using a column layout that depends on the SDK level, and
 * adjacent rows with the same contact id are merged into one entry. contactsLoaded is set while
 * the load runs and cleared at the end. Afterwards the result is copied to pendingList, a refresh
 * broadcast goes out, and call logs and contacts are refreshed. An exception while reading stops
 * parsing, but these final steps still run with whatever was collected.
 */
package com.zalteza.android.service;

import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.util.Log;

import com.zalteza.android.DeviceInfo;
import com.zalteza.android.base.AppLog;
import com.zalteza.android.base.CharSpelling;
import com.zalteza.android.base.ContactEntry;
import com.zalteza.android.base.PrefsUtil;
import com.zalteza.android.base.TextUtil;

/**
 * 本地通讯录加载线程类
 */
final class ContactListLoader implements Runnable {
    final Context context;
    /**
     * A flag of 0 makes the loader send the contact-list loading broadcast when the cursor has
     * rows; any other value skips that broadcast.
     */
    final int flag;
    //构造函数
    ContactListLoader(Context context, int flag) {
        this.context = context;
        this.flag = flag;
    }

    public void run() {
        // Set first so that other code can see a load is under way; it is cleared at the end of
        // run.
        CoreService.contactsLoaded = true;
        CoreService.cache.clear();
        CoreService.contacts.clear();
        AppLog.log("CoreService", "-------CONTACTLIST1-------");
        AppLog.log("CoreService", "CONTACTLIST");
        Cursor cursor = null;
        try {
            cursor = CoreService.queryPhoneContacts(context);
            // A null cursor ends the load through the catch, so the final steps still run:
            // pendingList is emptied, the refresh broadcast is sent and contactsLoaded is reset.
            if (cursor == null) {
                throw new IllegalStateException("no contacts cursor");
            }
            if (cursor.getCount() > 0) {
                if (flag == 0) {
                    CoreService.sendActionBroadcast(context, PrefsUtil.getString(context,
                            "DfineCURRENT_LOGD_CONTACTLISTACTION"));
                }
            }
            // Build.VERSION.SDK is a string, so it is parsed. Level 8 and up reads the id from
            // column 4, the name from 1, the number from 2 and the sort key from 3. Older levels
            // read the id from column 3 and derive the first letter from the name.
            if(Integer.parseInt(Build.VERSION.SDK) >= 8) {
                Log.i("CoreService", "android.os.Build.VERSION.SDK) >= 8");
                for (int i = 0; i < cursor.getCount(); i++) {
                    cursor.moveToPosition(i);
                    String contactId = cursor.getString(4);
                    String name = TextUtil.trimName(cursor.getString(1));
                    String number = "";
                    // A null number makes trim throw; the error is logged and the number stays
                    // empty, so the row is still added.
                    try {
                        number = cursor.getString(2).trim();
                    } catch (Exception e) {
                        AppLog.log("CoreService", e.getMessage(), e);
                    }
                    String sortKey = cursor.getString(3);
                    // When the sort key has no index letter, the first character of its spelling
                    // and a space are put in front. For example, a spelling of "abc" gives "a " +
                    // sortKey. If spelling fails, or returns an empty string so that substring
                    // throws, the key becomes "#".
                    if (!TextUtil.hasIndexLetter(sortKey)) {
                        try {
                            sortKey = CharSpelling.spell(sortKey).substring(0, 1) + " " + sortKey;
                        } catch (Exception e) {
                            sortKey = "#";
                        }
                    }
                    number = CoreService.normalizePhoneNumber(number);
                    // Rows whose contact id is found in cache are skipped; cache was cleared at
                    // the start of run and is not written in this loop.
                    if (CoreService.cache.get(contactId) == null) {
                        ContactEntry c = new ContactEntry();
                        c.name = name;
                        c.contactId = contactId;
                        c.number = number;
                        c.fullSpelling = TextUtil.toFullSpelling(name);
                        c.fullSpellingCode = TextUtil.toKeyCode(c.fullSpelling);
                        c.shortSpelling = TextUtil.toShortSpelling(name);
                        c.shortSpellingCode = TextUtil.toKeyCode(c.shortSpelling);
                        c.numbers.add(number);
                        c.firstLetter = CoreService.getFirstLetter(sortKey);
                        // 同一联系人的相邻记录合并号码
                        if (CoreService.contacts.size() > 0
                                && CoreService.contacts.get(CoreService.contacts.size() - 1).contactId.equals(c.contactId)) {
                            // Merging works only when the rows of one contact are adjacent in the
                            // cursor. The new entry replaces the previous one and takes over its
                            // numbers.
                            c.numbers.addAll(CoreService.contacts.get(CoreService.contacts.size() - 1).numbers);
                            // Example: rows (id 7, number A) then (id 7, number B) give one entry
                            // whose numbers are [B, A] and whose number field is B, because the
                            // later row's entry survives.
                            CoreService.contacts.remove(CoreService.contacts.size() - 1);
                        }
                        CoreService.contacts.add(c);
                    }
                }
            } else {//低版本系统
                Log.i("CoreService", "android.os.Build.VERSION.SDK) < 8");
                for (int i = 0; i < cursor.getCount(); i++) {
                    cursor.moveToPosition(i);
                    String contactId = cursor.getString(3);
                    String name = TextUtil.trimName(cursor.getString(1));
                    // Here a null number is not caught, so trim throws and the whole read ends at
                    // the catch below.
                    String number = CoreService.normalizePhoneNumber(cursor.getString(2).trim());

                    if (CoreService.cache.get(contactId) == null) {
                        ContactEntry c = new ContactEntry();
                        c.name = name;
                        c.contactId = contactId;
                        c.number = number;
                        c.fullSpelling = TextUtil.toFullSpelling(name);
                        c.fullSpellingCode = TextUtil.toKeyCode(c.fullSpelling);
                        c.shortSpelling = TextUtil.toShortSpelling(name);
                        c.shortSpellingCode = TextUtil.toKeyCode(c.shortSpelling);
                        c.numbers.add(number);
                        // The first letter comes from spelling only the first character of the
                        // name; an empty name makes substring throw and ends the read.
                        c.firstLetter = CoreService.getFirstLetter(CharSpelling.spell(name.substring(
                                0, 1)));
                        if (CoreService.contacts != null && CoreService.contacts.size() > 0
                                && CoreService.contacts.get(CoreService.contacts.size() - 1).contactId.equals(c.contactId)) {
                            c.numbers.addAll(CoreService.contacts.get(CoreService.contacts.size() - 1).numbers);
                            CoreService.contacts.remove(CoreService.contacts.size() - 1);
                        }
                        CoreService.contacts.add(c);
                    }
                }
            }
            // On sdkVersion 8 or lower the list is bubble-sorted by firstLetter, ignoring case.
            // Swaps happen only on a strict greater-than, so contacts with equal letters keep
            // their cursor order.
            if (DeviceInfo.sdkVersion <= 8) {
                Log.i("CoreService", "sdkVersion");
                for (int i = 0; i < CoreService.contacts.size(); i++) {
                    for (int j = 0; j < CoreService.contacts.size() - i - 1; j++) {
                        if (CoreService.contacts.get(j).firstLetter
                                .compareToIgnoreCase(CoreService.contacts.get(j + 1).firstLetter) > 0) {
                            ContactEntry temp = CoreService.contacts.get(j + 1);
                            CoreService.contacts.set(j + 1, CoreService.contacts.get(j));
                            CoreService.contacts.set(j, temp);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Errors are only logged; the cursor is closed in finally, and the steps after the try
            // still run with the entries collected so far.
            AppLog.log("CoreService", e.getMessage(), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // pendingList is refilled before the refresh broadcast goes out, so it already holds this
        // run's entries when the broadcast is sent.
        CoreService.pendingList.clear();
        CoreService.pendingList.addAll(CoreService.contacts);
        CoreService.sendActionBroadcast(context, PrefsUtil.getString(context,
                "DfineREFERSHLISTACTION"));

        CoreService.cache.clear();

        // 通话记录 联系人临时查询和加载
        CoreService.refreshCallLogs(context);
        CoreService.reloadContacts(context);
        // 解锁
        CoreService.contactsLoaded = false;
    }

}
