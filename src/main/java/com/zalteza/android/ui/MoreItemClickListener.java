/*
 * Opens one provider-defined menu row in KcHtmlActivity, passing the title and url captured when
 * setupViews built that row, with flag set to the string false as the fixed rows do.
 */
package com.zalteza.android.ui;

import android.content.Intent;
import android.view.View;

import com.zalteza.android.KcHtmlActivity;

class MoreItemClickListener implements View.OnClickListener {
    final String title;
    final String url;
    final KcMoreActivity activity;

    MoreItemClickListener(final KcMoreActivity activity, final String title, final String url) {
        this.activity = activity;
        this.title = title;
        this.url = url;
    }

    @Override
    public void onClick(final View view) {
        Intent intent = new Intent(this.activity.context, KcHtmlActivity.class);
        intent.putExtra("title", this.title);
        intent.putExtra("flag", "false");
        intent.putExtra("url", this.url);
        this.activity.startActivity(intent);
    }
}
