/*
 * Loads the page named by the urlStr extra inside this screen. The back button and the system back
 * key both step back through the page history first, and close the screen only when there is no
 * page left to return to.
 */
package com.star.weiyoushejiao;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import org.selrivo.base.MyBaseActivity;

/** Shows a web page (extras urlStr and title): help pages, the download page, the pay page. */
public class WebViewActivity extends MyBaseActivity implements View.OnClickListener {
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_activity);
        findViewById(R.id.btnBack).setOnClickListener(this);
        ((TextView) findViewById(R.id.tvTitle)).setText(getIntent().getStringExtra("title"));

        webView = (WebView) findViewById(R.id.webView);
        // Pages that need scripts, such as the pay page, would not work without this.
        webView.getSettings().setJavaScriptEnabled(true);
        // Links open in this screen, not in a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("urlStr"));
    }

    @Override
    public void onClick(View v) {
        // The on-screen back button runs the same history step as the system key.
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }
}
