/*
 * Web page screen that sets its title from the "title" extra, sets up the title bar, and loads the
 * "url" extra in a WebView with JavaScript enabled.
 */
package com.zalteza.android;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pp.sqdh.hc.R;

/**
 * Shows the page of the "url" extra under the title of the "title" extra.
 */
public class KcHtmlActivity extends KcBaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kc_html);
        // This needs the content view set just above, since the title view comes from that layout.
        setTitleText(getIntent().getStringExtra("title"));
        initTitleBar();
        WebView webView = (WebView) findViewById(R.id.html_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        // links open inside this screen rather than in a browser
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
