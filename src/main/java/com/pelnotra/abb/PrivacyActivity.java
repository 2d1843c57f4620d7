/*
 * Opens the privacy page in a full-screen WebView. The URL is baseUrl plus "privacy", so baseUrl
 * must already be set by EntryActivity.
 */
package com.pelnotra.abb;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * Shows the privacy policy page that the service at AppState's base URL serves.
 */
public class PrivacyActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.privacy_policy);
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.loadUrl(AppState.getInstance().baseUrl + "privacy");
    }
}
