/*
 * Base for the contact list screen. initList fills the list from a copy of
 * CoreService.pendingList, attaches the number pad and listens for the refresh action named in
 * prefs. Typing switches the adapter to AppConfig.searchResults and filters by the typed digits;
 * clearing the number switches back to the full copy. A refresh broadcast makes a fresh copy and,
 * while searching, reruns the filter instead of resetting the items.
 */
package com.zalteza.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.ListView;

import com.pp.sqdh.hc.R;
import com.zalteza.android.base.AppConfig;
import com.zalteza.android.base.PrefsUtil;
import com.zalteza.android.service.CoreService;
import com.zalteza.android.view.filter.ItemAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the contact list: the phone's contacts, searched by the T9 keypad.
 */
public class KcBaseListActivity extends KcBaseLibListActivity {
    protected boolean mSearchMode = false;
    protected List contacts = new ArrayList();
    protected ItemAdapter adapter;
    private BroadcastReceiver refreshReceiver;

    /** Shows the contact list screen; withHeader adds the hotline row above the contacts. */
    protected void initList(boolean withHeader) {
        setContentView(R.layout.kc_contacts_list);
        listView = (ListView) findViewById(R.id.contacts_list);
        if (withHeader) {
            // Passing false makes the header unselectable. The header also shifts every contact's
            // list position up by one.
            listView.addHeaderView(getLayoutInflater().inflate(R.layout.kc_contacts_list_header, null), null, false);
        }
        // A copy, so later changes to pendingList reach this screen only through a refresh
        // broadcast.
        contacts = new ArrayList(CoreService.pendingList);
        adapter = new ItemAdapter(this, contacts);
        listView.setAdapter(adapter);
        initPad();
        refreshReceiver = new RefreshReceiver();
        registerReceiver(refreshReceiver, new IntentFilter(PrefsUtil.getString(this, "DfineREFERSHLISTACTION")));
    }

    @Override
    protected void onNumberChanged(String number) {
        // Any non-empty number means search mode. For example, "7" filters on that single key,
        // while "" restores the full list.
        mSearchMode = number.length() > 0;
        if (mSearchMode) {
            adapter.setItems(AppConfig.searchResults);
            adapter.getFilter().filter(number);
        } else {
            adapter.setItems(contacts);
        }
    }

    @Override
    protected void onDestroy() {
        // Null when initList never ran, and in that case nothing was registered.
        if (refreshReceiver != null) {
            unregisterReceiver(refreshReceiver);
        }
        super.onDestroy();
    }

    class RefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            contacts = new ArrayList(CoreService.pendingList);
            if (mSearchMode) {
                // In search mode the items stay searchResults and only the filter reruns. The new
                // copy appears once the number is cleared.
                adapter.getFilter().filter(numberView.getText());
            } else {
                adapter.setItems(contacts);
            }
        }
    }
}
