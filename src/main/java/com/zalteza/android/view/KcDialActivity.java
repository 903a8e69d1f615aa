/*
 * Shows a number pad above a list of call-log groups copied from CoreService.callLogs and sorted
 * newest first. onCreate sets the static instance that the static callTypedNumber and togglePad
 * act on, and onDestroy clears it only while it still points at this activity. A non-empty typed
 * number puts the main tab into call mode, tapping a row dials it, a long press deletes that
 * number's log, and a broadcast whose action is read from preferences reloads the list.
 */
package com.zalteza.android.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pp.sqdh.hc.R;
import com.zalteza.android.KcBaseLibListActivity;
import com.zalteza.android.NetPhoneMainTab;
import com.zalteza.android.base.CallLogGroup;
import com.zalteza.android.base.CallLogItem;
import com.zalteza.android.base.PrefsUtil;
import com.zalteza.android.call.CallDialer;
import com.zalteza.android.service.CoreService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The dial tab: a number pad over the call log. While a number is typed the main tab is in call mode.
 */
public class KcDialActivity extends KcBaseLibListActivity {
    private static KcDialActivity instance;
    private View padLayout;
    /**
     * Raw list of CallLogGroup; the adapter and both listeners index it by list position, so
     * positions match the rows only after refreshCallLogs has notified the adapter.
     */
    private final List groups = new ArrayList();
    private CallLogAdapter adapter;
    private BroadcastReceiver callLogReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.kc_dial);
        padLayout = findViewById(R.id.dial_pad);
        listView = (ListView) findViewById(R.id.dial_calllog_list);
        adapter = new CallLogAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new CallLogClickListener());
        listView.setOnItemLongClickListener(new CallLogLongClickListener());
        initPad();
        refreshCallLogs();
        callLogReceiver = new CallLogReceiver();
        // The action is the value stored under DfineACTION_SHOW_CALLLOG, so only broadcasts whose
        // action equals that stored value reach the receiver; it is unregistered in onDestroy.
        registerReceiver(callLogReceiver, new IntentFilter(PrefsUtil.getString(this, "DfineACTION_SHOW_CALLLOG")));
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(callLogReceiver);
        // A newer dial activity may already have replaced instance; clearing only this activity's
        // own reference keeps an older one being destroyed from wiping it.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, 1, 0, R.string.dial_calllog_clear);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == 1) {
            // Item id 1 matches the single entry added in onCreateOptionsMenu.
            CoreService.clearCallLogs(this);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onNumberChanged(String number) {
        // Any non-empty number turns call mode on and an empty string turns it off; nothing
        // happens while no main tab exists.
        if (NetPhoneMainTab.instance != null) {
            ((TabVisibilityListener) NetPhoneMainTab.instance).setCallMode(number.length() > 0);
        }
    }

    /** Calls the typed number (the main tab's call button) and clears the pad. */
    public static void callTypedNumber() {
        if (instance == null) {
            return;
        }
        // The typed text is dialled as both name and number with an empty local name; an empty pad
        // dials nothing and is left as it is.
        String number = instance.numberView.getText().toString();
        if (number.length() > 0) {
            CallDialer.dial(number, number, "", instance);
            instance.setNumber("");
        }
    }

    /** Shows or hides the number pad (the dial tab touched while selected). */
    public static void togglePad() {
        if (instance != null) {
            // Flips between VISIBLE and GONE, so the list takes the pad's space while it is
            // hidden; any other state, such as INVISIBLE, becomes VISIBLE.
            instance.padLayout.setVisibility(instance.padLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        }
    }

    void refreshCallLogs() {
        // Copies the service's list instead of holding it, so the sort below leaves
        // CoreService.callLogs in its own order.
        groups.clear();
        groups.addAll(CoreService.callLogs);
        Collections.sort(groups, new NewestFirstComparator());
        adapter.notifyDataSetChanged();
    }

    static class NewestFirstComparator implements Comparator {
        @Override
        public int compare(Object o1, Object o2) {
            long t1 = ((CallLogGroup) o1).getFirst().timestamp;
            long t2 = ((CallLogGroup) o2).getFirst().timestamp;
            // Compares rather than subtracting, so a large gap between timestamps cannot overflow
            // an int result; e.g. t1=200 and t2=100 give -1, which puts the later group first.
            return t1 > t2 ? -1 : (t1 < t2 ? 1 : 0);
        }
    }

    class CallLogReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshCallLogs();
        }
    }

    class CallLogClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView parent, View view, int position, long id) {
            CallLogGroup group = (CallLogGroup) groups.get(position);
            // Dials with the group's first entry, the one the row displays, passing the group's
            // local name as well.
            CallDialer.dial(group.getFirst().name, group.getFirst().number, group.getLocalName(), KcDialActivity.this);
        }
    }

    /** A long press deletes every entry of the row's number. */
    class CallLogLongClickListener implements AdapterView.OnItemLongClickListener {
        @Override
        public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
            // Returning true consumes the long press, so the ordinary click that would dial the
            // number does not fire as well.
            CoreService.deleteCallLog(KcDialActivity.this, ((CallLogGroup) groups.get(position)).getFirst().number);
            return true;
        }
    }

    class CallLogAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return groups.size();
        }

        @Override
        public Object getItem(int position) {
            return groups.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are plain positions, so the same group gets a different id after every re-sort.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused, and only their three texts are rewritten for each
            // position.
            if (convertView == null) {
                convertView = LayoutInflater.from(KcDialActivity.this).inflate(R.layout.kc_contacts_list_item, null);
            }
            CallLogGroup group = (CallLogGroup) groups.get(position);
            // Rows reuse the contact list's row layout: the first entry's name and number, plus
            // the group's local name.
            CallLogItem first = group.getFirst();
            ((TextView) convertView.findViewById(R.id.item_name)).setText(first.name);
            ((TextView) convertView.findViewById(R.id.item_number)).setText(first.number);
            ((TextView) convertView.findViewById(R.id.item_local)).setText(group.getLocalName());
            return convertView;
        }
    }
}
