/*
 * Prompt shown by SplashActivity when a newer app version exists. An updateCode of "2" shows both
 * "Not now" and update buttons. "3" hides "Not now" and records ALREADY_SHOWN as true. Any other
 * code leaves the layout's own visibility. Update opens the store listing. "Not now" records the
 * choice and moves on to the normal entry screen, and a RESULT_OK from a started activity finishes
 * this one.
 */
package com.evvenor.nukkadshops.modules.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.ns.arief.R;
import com.evvenor.nukkadshops.modules.push.PushPayloadModal;
import com.evvenor.nukkadshops.util.PrefsHelper;
import com.evvenor.nukkadshops.util.ToastHelper;

public class UpdateApplicationActivity extends BaseActivity implements View.OnClickListener {
    private TextView mNotNow;
    private TextView mUpdate;
    @Override
    protected void fragmentLauncherObserver(Fragment fragment) {

    }
    // "2" (optional) also when the intent carries no extras at all.
    private String updateCode = "2";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        init();
    }
    private void init() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // A bundle without the key also falls back to "2".
            updateCode = bundle.getString("updateCode", "2");
        }
        initViews();
        registerEvents();
    }
    @Override
    protected int setLayoutResourceIdentifier() {
        return R.layout.app_update_layout;
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK)
            finish();
    }

    private void initViews() {
        mNotNow = (TextView) findViewById(R.id.not_now);
        mUpdate = (TextView) findViewById(R.id.start_update);
        if (updateCode.equalsIgnoreCase("2")) {
            mNotNow.setVisibility(View.VISIBLE);
        } else if (updateCode.equalsIgnoreCase("3")) {
            PrefsHelper.saveBoolean(getApplicationContext(), "ALREADY_SHOWN", true);
            mNotNow.setVisibility(View.GONE);
        } else return;
        mUpdate.setVisibility(View.VISIBLE);
    }
    private void registerEvents() {
        mNotNow.setOnClickListener(this);
        mUpdate.setOnClickListener(this);
    }
    @Override
    public void onClick(View view) {
        Intent intent;
        int id = view.getId();
        switch (id) {
            case R.id.not_now:
                // Saving false makes SplashActivity skip future optional code "2" prompts.
                PrefsHelper.saveBoolean(getApplicationContext(), "ALREADY_SHOWN", false);
                launchOtherScreens();
                break;
            case R.id.start_update:
                final String appPackageName = getPackageName();
                try {
                    // Tries the store app's market scheme first. If no activity can handle it, the
                    // same listing opens as a web page. This activity stays open in both cases.
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));
                    startActivity(intent);
                } catch (ActivityNotFoundException anfe) {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName));
                    startActivity(intent);
                }
                break;
        }
    }
    /**
     * Unlike SplashActivity's version, any non-null extras produce a push payload, even without
     * promo_type. Missing keys become 0 or null. Routing looks only at name_veryfied, not the
     * login state, and adds the saved coordinates when isStoreFound is true.
     */
    private void launchOtherScreens() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            PushPayloadModal modal = new PushPayloadModal();
            modal.setPromo_type(bundle.getInt("promo_type"));
            modal.setPromo_category(bundle.getString("promo_category"));
            modal.setPromo_subcategory(bundle.getString("promo_subcategory"));
            modal.setPromo_store(bundle.getString("promo_store"));
            getApp().getGcmHelper().setPushPayload(modal);

        }
        if (bundle == null) {
            bundle = new Bundle();
        }
        ToastHelper.logError("BUNDLE STORE ID = " + bundle.getString("promo_store"));
        Class<?> classToNavigate;
        if (!PrefsHelper.getBoolean(this, "name_veryfied", false)) {
            classToNavigate = WelcomeScreenActivity.class;
        } else {
            if (PrefsHelper.getBoolean(this, "isStoreFound", false)) {
                bundle.putString("latitude", PrefsHelper.getString(this, "latitude", ""));
                bundle.putString("longitude", PrefsHelper.getString(this, "longitude", ""));
            }
            classToNavigate = MainActivity.class;
        }
        launchActivityAndFinish(classToNavigate, bundle);
    }
}
