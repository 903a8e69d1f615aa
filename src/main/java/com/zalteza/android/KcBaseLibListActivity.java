/*
 * Adds a number pad to list screens. initPad attaches one shared listener to every button in the
 * pad's rows and to the delete key. That listener appends a key's label or drops the last
 * character, and reports each new number through onNumberChanged. Subclasses override
 * onNumberChanged to react to the number. CallClickListener dials a fixed number through the
 * system dialer.
 */
package com.zalteza.android;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.pp.sqdh.hc.R;

/**
 * Base of the screens that show a list under a number pad (layout kc_number_pad).
 */
public class KcBaseLibListActivity extends KcBaseLibActivity {
    public ListView listView;
    protected TextView numberView;

    /** Wires the digit buttons and the delete button of the included number pad. */
    protected void initPad() {
        numberView = (TextView) findViewById(R.id.pad_number);
        ViewGroup pad = (ViewGroup) findViewById(R.id.number_pad);
        View.OnClickListener digitListener = new DigitClickListener();
        // The pad must be a group of rows whose children are all Buttons, because the listener
        // casts every non-delete view it receives to Button.
        for (int i = 0; i < pad.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) pad.getChildAt(i);
            for (int j = 0; j < row.getChildCount(); j++) {
                row.getChildAt(j).setOnClickListener(digitListener);
            }
        }
        findViewById(R.id.pad_delete).setOnClickListener(digitListener);
    }

    protected void setNumber(String number) {
        numberView.setText(number);
        onNumberChanged(number);
    }

    /** Called with the pad's number after each change. */
    protected void onNumberChanged(String number) {
    }

    class DigitClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            String number = numberView.getText().toString();
            // Delete on an empty number does nothing and fires no onNumberChanged. Any other key
            // appends its label; for example, "13" plus key "5" gives "135".
            if (v.getId() == R.id.pad_delete) {
                if (number.length() > 0) {
                    setNumber(number.substring(0, number.length() - 1));
                }
            } else {
                setNumber(number + ((Button) v).getText());
            }
        }
    }

    /** Dials a number with the phone's own dialer. */
    public static class CallClickListener implements View.OnClickListener {
        private final String phone;

        public CallClickListener(String phone) {
            this.phone = phone;
        }

        @Override
        public void onClick(View v) {
            // ACTION_CALL starts the call without a confirmation screen and requires the
            // CALL_PHONE permission.
            v.getContext().startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone)));
        }
    }
}
