/*
 * Shows a fixed policy page in a WebView, with the progress dialog shown when loading starts and
 * closed when the page finishes. The inflated view is kept for the life of the fragment, so the
 * page loads only once per fragment instance.
 */
package com.evvenor.nukkadshops.modules.user;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ns.arief.R;
import com.evvenor.nukkadshops.modules.activity.MainActivity;
import com.evvenor.nukkadshops.modules.stores.BaseFragment;

public class TermsAndConditionsFragment extends BaseFragment {
    private View rootView;
    private Activity mContext;
    private String eventId = "";


    private void init() {
        initViews();
        registerEvents();
    }

    @Override
    protected void initViews() {
        WebView myWebView = (WebView) rootView.findViewById(R.id.terms_and_conditions_webview);

        // The dialog is closed only by onPageFinished below.
        showProgressDialog();
        myWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                dismissProgressDialog();
                super.onPageFinished(view, url);
            }
        });
        myWebView.loadUrl("http://store.example/privacy-policy.html");

    }

    @Override
    protected void registerEvents() {

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The first call inflates the view and starts loading. Later calls detach the kept view
        // from its old parent and return it.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_terms_conditions, container, false);
            init();
        } else {
            ViewParent parent = rootView.getParent();
            if (parent != null)
                ((ViewGroup) parent).removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) mContext).setTitleAndMenu(getString(R.string.terms_and_condition), 1);

    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onStop() {
        super.onStop();
    }

}
