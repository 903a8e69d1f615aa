package com.zalteza.android.contacts;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.pp.sqdh.hc.R;
import com.zalteza.android.DialogBuilder;
import com.zalteza.android.KcBaseLibListActivity;
import com.zalteza.android.KcBaseListActivity;
import com.zalteza.android.NetPhoneMainTab;
import com.zalteza.android.base.AppConfig;
import com.zalteza.android.base.ContactEntry;
import com.zalteza.android.base.PrefsUtil;
import com.zalteza.android.ui.DismissDialogListener;
import com.zalteza.android.ui.ExitConfirmListener;
import com.zalteza.android.view.TabVisibilityListener;

public class KcContactsListActivity extends KcBaseListActivity {
    private static Context appContext;
    public static TabVisibilityListener digitKeyboard;
    private static boolean keyboardVisible = true;
    static LinearLayout keyboardLayout;
    private Button customerButton;
    private Button callButton;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = this;
        initList(true);
        String servicephone = PrefsUtil.getString(appContext, "service_phone");
        if (servicephone == null || "".equals(servicephone)) {
            servicephone = "012345678900";
        }
        customerButton = (Button) findViewById(R.id.customerbutton);
        callButton = (Button) findViewById(R.id.callbutton);
        customerButton.setOnClickListener(new KcBaseLibListActivity.CallClickListener(servicephone));
        callButton.setOnClickListener(new KcBaseLibListActivity.CallClickListener(servicephone));
        customerButton.setText("客服热线：" + servicephone);
        customerButton.setTextColor(getResources().getColor(R.color.TextColor_New));
        keyboardLayout = (LinearLayout) findViewById(R.id.input_keyboard);

        View digitHideButton = findViewById(R.id.DigitHideButton);
        digitHideButton.setOnClickListener(new HideKeyboardClickListener(this));
        listView
                .setOnItemClickListener(new ItemClickListener());
        listView.setOnScrollListener(new ContactsScrollListener(this));
        this.digitKeyboard = (TabVisibilityListener) NetPhoneMainTab.instance;
        digitHideButton.setOnClickListener(hideKeyboardListener);
    }

    private View.OnClickListener hideKeyboardListener = new HideKeyboardClickListener(this);

    public class ItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView parent, View view, int position,
                                long id) {
            if (mSearchMode) {
                Intent intent = new Intent(appContext, KcContactDetailsActivity.class);
                if (((ContactEntry) AppConfig.searchResults.get(position - 1)).numbers.size() > 1) {
                    intent.putExtra("NUMS", ((ContactEntry) AppConfig.searchResults.get(position - 1)).numbers);
                    intent.putExtra("NAME", ((ContactEntry) AppConfig.searchResults.get(position - 1)).name);
                    intent.putExtra("LOCALS", ((ContactEntry) AppConfig.searchResults.get(position - 1)).locals);
                } else {
                    intent.putExtra("NUM", ((ContactEntry) AppConfig.searchResults.get(position - 1)).number);
                    intent.putExtra("NAME", ((ContactEntry) AppConfig.searchResults.get(position - 1)).name);
                    intent.putExtra("LOCAL", ((ContactEntry) AppConfig.searchResults.get(position - 1)).localName);

                }

                startActivity(intent);
            } else {
                Intent intent = new Intent(appContext, KcContactDetailsActivity.class);
                if (((ContactEntry) contacts.get(position - 1)).numbers.size() > 1) {
                    intent.putExtra("NUMS", ((ContactEntry) contacts.get(position - 1)).numbers);
                    intent.putExtra("NAME", ((ContactEntry) contacts.get(position - 1)).name);
                    intent.putExtra("LOCALS", ((ContactEntry) contacts.get(position - 1)).locals);
                } else {
                    intent.putExtra("NUM", ((ContactEntry) contacts.get(position - 1)).number);
                    intent.putExtra("NAME", ((ContactEntry) contacts.get(position - 1)).name);
                    intent.putExtra("LOCAL", ((ContactEntry) contacts.get(position - 1)).localName);
                }
                startActivity(intent);

            }
        }

    }

    public static void setKeyboardVisible(boolean show) {
        keyboardVisible = show;
        if (show) {
            if (keyboardLayout.getVisibility() == android.view.View.VISIBLE) {
                if (digitKeyboard != null) {
                    digitKeyboard.setCallMode(true);
                }
            } else {
                if (digitKeyboard != null) {
                    digitKeyboard.setCallMode(false);
                }
            }
        } else {
            if (digitKeyboard != null) {
                digitKeyboard.setCallMode(false);
            }
        }
    }

    public static boolean hideKeyboardIfShown() {
        boolean result = false;

        if (keyboardLayout.getVisibility() == View.VISIBLE) {
            keyboardLayout.setVisibility(View.GONE);
            if (digitKeyboard != null) {
                digitKeyboard.setCallMode(false);
            }
            result = true;
        }

        return result;
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (!hideKeyboardIfShown()) {
                DialogBuilder.Builder exitDialog = new DialogBuilder.Builder(getParent());
                exitDialog
                        .setTitle(R.string.exit_alter)
                        .setMessage(getString(R.string.quitask))
                        .setPositiveButton("确定", new ExitConfirmListener(this))
                        .setNegativeButton("取消", new DismissDialogListener(this))
                        .create().show();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
