/*
 * Shows an HTML page bundled in the app's assets in a WebView; pressing back finishes the
 * activity.
 */
package com.evvenor.nukkadshops.modules.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.webkit.WebView;

import com.ns.arief.R;

public class ReturnPolicyWebViewActivity extends BaseActivity {
    WebView wv;

    @Override
    protected void fragmentLauncherObserver(Fragment fragment) {

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
    @Override
    protected int setLayoutResourceIdentifier() {
        return R.layout.activty_web_view;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wv = (WebView) findViewById(R.id.webview);
        wv.loadUrl("file:///android_asset/DigiMart.html");
    }
}
