/*
 * The whole view is a WebView built in code. onCreateView creates it, then initViews shows the
 * progress dialog, attaches a client that closes the dialog when the page finishes, and starts
 * loading.
 */
package com.evvenor.nukkadshops.modules.user;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evvenor.nukkadshops.modules.activity.MainActivity;
import com.evvenor.nukkadshops.modules.stores.BaseFragment;
import com.evvenor.nukkadshops.util.PrefsHelper;

/**
 * Shows the ambassador page whose address InviteUserFragment saved under "ambassadorUrl". The
 * progress dialog stays up until the page finishes.
 */
public class AmbassadorFragment extends BaseFragment {
    private WebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This must come before initViews, which configures and loads this WebView.
        webView = new WebView(getActivity());
        initViews();
        registerEvents();
        return webView;
    }

    @Override
    protected void initViews() {
        // The dialog is opened before loadUrl, so it covers the whole load until onPageFinished
        // dismisses it.
        showProgressDialog();
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                dismissProgressDialog();
                super.onPageFinished(view, url);
            }
        });
        webView.loadUrl(PrefsHelper.getString(getActivity(), "ambassadorUrl", ""));
    }

    @Override
    protected void registerEvents() {

    }

    @Override
    public void onResume() {
        // The host must be a MainActivity. The title is set again each time the screen comes back,
        // with 1 passed as the menu argument.
        super.onResume();
        ((MainActivity) getActivity()).setTitleAndMenu("Ambassador", 1);
    }
}
