package com.bridania.master.profile;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The web view of a profile's about text, drawn on the page's own background.
 */
public class ProfileWebView extends WebView {

    public ProfileWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0);
        setVerticalScrollBarEnabled(false);
    }
}
