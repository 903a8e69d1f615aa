/*
 * Shows a recommendation message built from the stored account id. Its send button hands that same
 * text to an SMS composer with no recipient, so the user picks one.
 */
package com.zalteza.android.recommend;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pp.sqdh.hc.R;
import com.zalteza.android.KcBaseActivity;
import com.zalteza.android.base.PrefsUtil;

/**
 * 推荐好友: 短信发送推荐内容
 */
public class KcMakeMoneyActivity extends KcBaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kc_make_money);
		setTitleText("推荐好友");
		initTitleBar();
		// The string resource is formatted with the saved PREFS_ID_OF_KC value. The final local is
		// captured by the click listener, so the shown text and the sent text always match.
		final String text = getString(R.string.recommend_sms_text, PrefsUtil.getString(context, "PREFS_ID_OF_KC"));
		((TextView) findViewById(R.id.recommend_text)).setText(text);
		findViewById(R.id.recommend_send_button).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// An empty smsto: URI leaves the recipient blank, and sms_body prefills the
				// message.
				Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
				intent.putExtra("sms_body", text);
				startActivity(intent);
			}
		});
	}
}
