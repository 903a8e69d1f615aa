package com.zalteza.android.contacts;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pp.sqdh.hc.R;
import com.zalteza.android.KcBaseActivity;
import com.zalteza.android.call.CallDialer;
import com.zalteza.android.base.AppLog;
import com.zalteza.android.base.CallLogGroup;
import com.zalteza.android.base.CallLogItem;
import com.zalteza.android.data.KcCallLogManagement;

import java.util.List;

public class KcOftenContactsActivity extends KcBaseActivity {
    private final String TAG = "KcOftenContactsActivity";
    private ListView callLogList;
    Context context = this;
    List callLogs;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kc_often_contacts_list);
        callLogList = (ListView) findViewById(R.id.callslog_lstView);
    }

    @Override
    protected void onStart() {
        super.onStart();
        callLogs = KcCallLogManagement.getCallLogs(this);
        ContactsAdapter adapter = new ContactsAdapter(this);
        callLogList.setAdapter(adapter);

    }

    class ContactsAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public ContactsAdapter(Context context) {

            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return callLogs == null ? 0 : callLogs.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            CallLogGroup grp = (CallLogGroup) callLogs
                    .get(position);
            CallLogItem log = grp.getFirst();
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.kc_often_contacts_item, null);
                holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.callslog_often);
                holder.nameView = (TextView) convertView
                        .findViewById(R.id.callslog_contactnametv);
                holder.callButton = (LinearLayout) convertView.findViewById(R.id.callslog_call);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.callButton.setOnClickListener(new OftenCallClickListener(this, position));
            holder.itemLayout.setOnClickListener(new OftenItemClickListener(this, position));

            holder.nameView.setText(log.name);
            return convertView;
        }

    }

    private class ViewHolder {
        private TextView nameView;
        private LinearLayout itemLayout;
        private LinearLayout callButton;

    }

    final void showContact(int position) {
        AppLog.debug(TAG, "ContactsListActivity.getContact(int i)...");

        CallLogGroup grp = (CallLogGroup) callLogs
                .get(position);
        CallLogItem log = grp.getFirst();
        if (log != null) {
            CallDialer.dial(log.name, log.number,
                    grp.getLocalName(), getParent());
        }

    }
}
