package com.zalteza.android.contacts;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.pp.sqdh.hc.R;
import com.zalteza.android.KcBaseActivity;
import com.zalteza.android.base.AppLog;

import java.util.ArrayList;
import java.util.List;

public class KcContactDetailsActivity extends KcBaseActivity {

    private final String TAG = "KcContactDetailsActivity";
    private ListView contactsListView;
    ArrayList numbers;
    ArrayList localNames;
    String contactName;
    private Button recommendButton;
    List entities = new ArrayList();
    private TextView nameView;
    Long CONTACTID;
    private String singleLocalName;
    String singleNumber;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.kc_contact_details_list);
        contactsListView = (ListView) findViewById(R.id.contact_details_lstView);
        recommendButton = (Button) findViewById(R.id.contact_details_recommand_imgv);
        recommendButton.setOnClickListener(recommendClickListener);
        Intent intent = getIntent();
        numbers = intent.getStringArrayListExtra("NUMS");
        if (numbers == null) {
            singleNumber = intent.getStringExtra("NUM");
            if (singleNumber != null) {
                numbers = new ArrayList();
                numbers.add(singleNumber);
            }
        }
        AppLog.debug(TAG, "nums= " + numbers);

        contactName = intent.getStringExtra("NAME");
        localNames = intent.getStringArrayListExtra("LOCALS");
        if (localNames == null) {
            singleLocalName = intent.getStringExtra("LOCAL");
            if (singleLocalName != null) {
                localNames = new ArrayList();
                localNames.add(singleLocalName);
            }
        }
        if (localNames == null) {
            localNames = new ArrayList();
            localNames.add("");
        }
        AppLog.debug(TAG, "name= " + contactName);
        nameView = (TextView) findViewById(R.id.contact_details_nametv);
        nameView.setText(contactName);
        NumberAdapter adapter = new NumberAdapter(this);
        contactsListView.setAdapter(adapter);

        contactsListView.setOnItemClickListener(new DetailsItemClickListener(this));
        recommendButton.setOnClickListener(new DetailsRecommendListener(this));


    }


    private View.OnClickListener recommendClickListener = new DetailsClickListener(this);

    private class NumberAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public NumberAdapter(Context context) {

            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return numbers == null ? 0 : numbers.size();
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
        public View getView(int position, View convertView, ViewGroup parent) {
            String number = (String) numbers.get(position);
            String localName = "";
            try {
                localName = (String) localNames.get(position);
            } catch (Exception ex) {

            }
            AppLog.debug(TAG, "phoneNum=" + number + "localName=" + localName);

            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.kc_contact_details_item, null);
                holder.numberView = (TextView) convertView.findViewById(R.id.contact_details_number);
                holder.localNameView = (TextView) convertView.findViewById(R.id.prog_list_local);
                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.numberView.setText(number);
            holder.localNameView.setText(localName);
            return convertView;
        }
    }

    private class ViewHolder {
        private TextView numberView, localNameView;

    }

    private View.OnClickListener callClickListener = new DetailsCallListener(this);
}
