package com.bridania.master.web;

/**
 * The web page a push notification opens (extra "webview_url"); the launcher is its parent, so
 * going back from it stays in the app.
 */
public class NotificationWebActivity extends WebActivity {
}
