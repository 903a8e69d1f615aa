/*
 * Displays a message passed as a JSON string in the "data" extra, both on first launch and when a
 * new intent reaches an existing instance. showMessage hides the action button first, then fills
 * the title and text. The button is shown only when buttonAction is non-empty. A JSON error is
 * logged and leaves whatever was already filled.
 */
package com.zalteza.android;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pp.sqdh.hc.R;
import com.zalteza.android.base.AppLog;
import com.zalteza.android.lib.json.JsonException;
import com.zalteza.android.lib.json.JsonObject;

/**
 * Shows a pushed message (the "data" extra: title, text, buttonText, buttonAction); its button
 * opens buttonAction.
 */
public class MessageCenterActivity extends KcBaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kc_message_center);
        initTitleBar();
        showMessage(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the message now shown, so later reads see the
        // latest data.
        setIntent(intent);
        showMessage(intent);
    }

    void showMessage(Intent intent) {
        Button button = (Button) findViewById(R.id.message_button);
        // Hidden on every call, so a message without an action does not keep the previous
        // message's button.
        button.setVisibility(View.GONE);
        try {
            JsonObject data = new JsonObject(intent.getStringExtra("data"));
            setTitleText(data.getString("title"));
            ((TextView) findViewById(R.id.message_text)).setText(data.getString("text"));
            Object action = data.opt("buttonAction");
            // A missing key gives null here, so the button appears only for a present, non-empty
            // action. buttonText is optional; when it is absent, the layout's own label stays.
            if ((null != action) && (action.toString().length() > 0)) {
                // Parsed once, outside the listener, and final so the click handler can capture
                // it.
                final Uri uri = Uri.parse(action.toString());
                Object buttonText = data.opt("buttonText");
                if (null != buttonText) {
                    button.setText(buttonText.toString());
                }
                button.setVisibility(View.VISIBLE);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(Intent.ACTION_VIEW, uri));
                    }
                });
            }
        } catch (JsonException e) {
            AppLog.error("MessageCenterActivity", e.getMessage(), e);
        }
    }
}
