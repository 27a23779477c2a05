/*
 * Opens a URL in an embedded WebView with JavaScript turned on, optionally titling the screen from
 * the intent. The title extra is read leniently and skipped when missing. The URL extra is
 * required: getExtraOrThrow throws IllegalArgumentException when it is absent or not a String.
 */
package com.bridania.master.web;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.util.BundleChecker;

/**
 * Shows a web page inside the app: extra "webview_url", with an optional "title_string".
 */
public class WebActivity extends BaseActivity {
    public static final String EXTRA_URL = "webview_url";
    public static final String EXTRA_TITLE = "title_string";

    public static Intent createIntent(Context context, String url, String title) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_TITLE, title);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDrawerAllEnabled(false);
        setContentView(R.layout.activity_web);
        // The null default means a missing key, or no extras at all, leaves the screen's title as
        // it was.
        String title = BundleChecker.getExtra(EXTRA_TITLE, (String) null, getIntent().getExtras());
        if (title != null) {
            setTitle(title);
        }
        WebView webView = (WebView) findViewById(R.id.web_view);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(BundleChecker.getExtraOrThrow(EXTRA_URL, String.class, getIntent().getExtras()));
    }
}
