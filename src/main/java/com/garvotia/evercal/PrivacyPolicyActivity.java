/*
 * Shows the bundled privacy_policy.html asset in its layout's WebView as soon as the activity is
 * created. The page is loaded from local assets.
 */
package com.garvotia.evercal;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;

public class PrivacyPolicyActivity
extends AppCompatActivity {
    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacypolicy);
        WebView webView = (WebView)findViewById(R.id.webView);
        webView.loadUrl("file:///android_asset/privacy_policy.html");
    }
}
