/*
 * Splash screen that picks the next screen. onStart starts a 1.5-second timer and, on a first
 * install with no saved campaign or store, opens a referral session. That session saves link
 * parameters to preferences and then either reports the deep-link click or runs a version check.
 * The timer and the version check both call launchUpdate, which combines updateAvailable,
 * mustLaunch and timerStatus to open either the update screen or the normal entry screen. Static
 * flags here are read and cleared by BottomBarBaseFragment.
 */
package com.evvenor.nukkadshops.modules.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;

import com.crashlytics.android.Crashlytics;
import com.ns.arief.R;
import com.evvenor.nukkadshops.modules.push.PushPayloadModal;
import com.evvenor.nukkadshops.services.OperationCallback;
import com.evvenor.nukkadshops.util.AnalyticsHelper;
import com.evvenor.nukkadshops.util.LoginChecker;
import com.evvenor.nukkadshops.util.NetworkUtils;
import com.evvenor.nukkadshops.util.PrefsHelper;
import com.evvenor.nukkadshops.util.ToastHelper;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;
import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends BaseActivity {
    private String couponCode;
    private Branch branch = null;
    private String eventId ="";
    /**
     * Set only by the version check for code "3". It selects the forced-update branch in
     * launchUpdate.
     */
    private boolean mustLaunch;
    /**
     * Set by the version check for code "3", or for "2" while ALREADY_SHOWN is true.
     */
    private boolean updateAvailable;
    /**
     * Set when the timer finishes. launchUpdate does nothing until it is true.
     */
    private boolean timerStatus;
    /**
     * Read by BottomBarBaseFragment to decide on opening acknowledgements. onCreate resets it to
     * true.
     */
    public static boolean  SHOW_ACKNOWLEDGEMENTS = true;
    /**
     * Cleared by BottomBarBaseFragment after it opens the cart. This class never sets it back to
     * true.
     */
    public static boolean SHOW_PROMOTIONAL = true;

    @Override
    protected void fragmentLauncherObserver(Fragment fragment) {

    }

    @Override
    protected int setLayoutResourceIdentifier() {
        // Applies the saved language (default "en") to the resources before the layout id is
        // returned, so strings resolved afterwards use that language.
        Configuration config = new Configuration(getResources().getConfiguration());
        String language = PrefsHelper.getString(getApplicationContext(), "language", "en");
        config.locale = new Locale(language);
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        return R.layout.activity_nukkad_splash;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        Configuration newConfig = new Configuration(getResources().getConfiguration());
        newConfig.locale = Locale.FRENCH;
        // Any exception from registration is printed and swallowed, so the splash flow continues.
        try {
            getApp().registerGcm();
        } catch (Exception e) {
            e.printStackTrace();
        }
        SHOW_ACKNOWLEDGEMENTS = true;
    }
    @Override
    public void onNewIntent(Intent intent) {
        // Replaces the stored intent, so the referral session and launchOtherScreens read the
        // newest launch data.
        setIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The timer starts before the referral session, so navigation happens even when the
        // session never reports back.
        startTimer();
        AnalyticsHelper.logEvent("first_time_launch");
        branch = Branch.getInstance(getApplicationContext());
        // Referral requests wait up to 20000 ms and retry once.
        branch.setNetworkTimeout(20000);
        branch.setRetryCount(1);
// The referral session starts only when neither campaign_id nor storeId is saved. Otherwise
// updateApp is never called, updateAvailable stays false, and the timer alone routes to
// launchOtherScreens.
if (PrefsHelper.getString(getApplicationContext(), "campaign_id", "").isEmpty()&&PrefsHelper.getString(getApplicationContext(), "storeId", "").isEmpty()) {
    branch.initSession(new Branch.BranchReferralInitListener() {
        @Override
        public void onInitFinished(JSONObject referringParams, BranchError error) {
            if (error == null) {
                if (referringParams != null) {
                    // Each key is read on its own, so a JSONException on one key skips only that
                    // value. The link's storeId is saved as campaign_id, not as storeId.
                    if (referringParams.has("storeId")) {
                        try {
                            PrefsHelper.saveString(getApplicationContext(), "campaign_id", "" + referringParams.getString("storeId"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    if (referringParams.has("referralCode")) {
                        try {
                            couponCode = referringParams.getString("referralCode");
                            PrefsHelper.saveString(SplashActivity.this, "referralCode", couponCode);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    if (referringParams.has("userMobile")) {
                        try {
                            PrefsHelper.saveString(getApplicationContext(), "user_mobile", "" + referringParams.getString("userMobile"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                ToastHelper.logInfo("Data" + referringParams);
                // On a clicked link, the version check is skipped, so updateAvailable stays false
                // and the timer alone leads to launchOtherScreens.
                if (referringParams != null && referringParams.optBoolean("+clicked_branch_link")) {
                    if (!PrefsHelper.getString(getApplicationContext(), "campaign_id", "").isEmpty()&&PrefsHelper.getString(getApplicationContext(), "storeId", "").isEmpty()) {
                        if (!PrefsHelper.getBoolean(getApplicationContext(), "deepLink", false)) {
                            storeDeepLinkingClickParameters();
                        }

                    }
                    if (!PrefsHelper.getString(getApplicationContext(), "referralCode", "").isEmpty()) {
                        if (!PrefsHelper.getBoolean(getApplicationContext(), "deepLink", false)) {
                            storeDeepLinkingClickParameters();
                        }

                    }
                } else {
                    updateApp();
                }

            } else {
                // A session error is only logged. The timer still moves on to the next screen.
                ToastHelper.logInfo("MyApp" + error.getMessage());
            }
        }
    }, this.getIntent().getData(), SplashActivity.this);
}
    }
    @Override
    protected void onStop() {
        super.onStop();
        if (branch != null) {
            branch.closeSession();
        }
    }
    private void startTimer(){
        if (!NetworkUtils.isConnected(getApplicationContext())){
            ToastHelper.showShortToast(getApplicationContext(), getResources().getString(R.string.no_internet_found));
        }
        // The timer fires onFinish after 1500 ms and ignores ticks. It runs even when the offline
        // toast has been shown.
        new CountDownTimer(1500, 1000) {
            public void onFinish() {
                // Closes the referral session, so a session still pending when the timer ends no
                // longer feeds navigation.
                if (branch != null) {
                    branch.closeSession();
                }
                timerStatus = true;
                launchUpdate();
            }

            public void onTick(long millisUntilFinished) {
            }
        }.start();
    }
    /**
     * Called by both the timer and the version check. It acts only once timerStatus is true. If
     * the timer finishes first with updateAvailable still false, other screens open at once and a later
     * version result is not waited for. Code 2 leaves mustLaunch false and code 3 sets it true;
     * both go to the update screen.
     */
    private void launchUpdate(){

        Bundle extras = null;
        if (updateAvailable && timerStatus && !mustLaunch){
            extras = new Bundle();
        }else if (!updateAvailable && timerStatus && !mustLaunch){
            launchOtherScreens();
            // Clearing all three flags, timerStatus included, makes any later call fall into the
            // final branch and return, so the next screen is not launched twice.
            mustLaunch = false;
            timerStatus = false ;
            updateAvailable = false;
            return;
        }else if (mustLaunch && timerStatus && updateAvailable){
            extras = new Bundle();
        }else {
            return;
        }
        // Passes "2" or "3", the only codes that set updateAvailable.
        extras.putString("updateCode", getApp().getHub().getAppUpdateInfo().getUpdateCode());

        launchActivityAndFinish(UpdateApplicationActivity.class, extras);
    }

    /**
     * Sends a version check flagged with isVersionCheck "1" and the saved deviceId. The result is
     * handled on the UI thread.
     */
    private void updateApp() {
        ArrayList<NameValuePair> mItems = new ArrayList<>();
        mItems.add(new BasicNameValuePair("isVersionCheck", "1"));
        mItems.add(new BasicNameValuePair("deviceKey", PrefsHelper.getString(getApplicationContext(), "deviceId", "")));

        getApp().getHub().updateAppConfig(mItems, new OperationCallback() {
            @Override
            public void operationComplete(final boolean status, int code, final String message) {
                SplashActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (status) {
                            if (getApp().getHub().getAppUpdateInfo().getUpdateCode().equalsIgnoreCase("2")) {
                                // ALREADY_SHOWN defaults to true when never saved.
                                // UpdateApplicationActivity sets it to false on "Not now", which
                                // stops optional code "2" prompts on later launches.
                                boolean alreadyShowed = PrefsHelper.getBoolean(getApplicationContext(), "ALREADY_SHOWN", true);
                                if (alreadyShowed)
                                    updateAvailable = true;

                            }else if (getApp().getHub().getAppUpdateInfo().getUpdateCode().equalsIgnoreCase("3")){
                                updateAvailable = true;
                                mustLaunch=true;
                            }
                        }
                        // Called on failure too. With updateAvailable false, navigation continues to
                        // the other screens once the timer has finished.
                        launchUpdate();
                    }
                });
            }
        });
    }


    /**
     * Push extras are copied into the GCM helper only when promo_type is present. The whole extras
     * bundle, or an empty one, is then passed to the next activity.
     */
    private void launchOtherScreens() {
        Bundle bundle = getIntent().getExtras();

        if (bundle != null && bundle.containsKey("promo_type")) {
            PushPayloadModal modal = new PushPayloadModal();
            modal.setPromo_type(bundle.getInt("promo_type"));
            modal.setPromo_category(bundle.getString("promo_category"));
            modal.setPromo_subcategory(bundle.getString("promo_subcategory"));
            modal.setPromo_store(bundle.getString("promo_store"));
            getApp().getGcmHelper().setPushPayload(modal);
        }
        if (bundle != null && bundle.containsKey("ack_type")) {
            ToastHelper.logDebug("acknowledgement");
        }
        Class<?> classToNavigate;
        if (bundle == null) {
            bundle = new Bundle();
        }
        // A logged-in or name-verified user goes to MainActivity, with isStoreFound recording
        // whether a storeId is saved. Anyone else goes to the welcome screen.
        if (LoginChecker.isLoggedIn(this) || PrefsHelper.getBoolean(this, "name_veryfied", false)) {
            boolean hasStoreId = !PrefsHelper.getString(this, "storeId", "").isEmpty();
            PrefsHelper.saveBoolean(this, "isStoreFound", hasStoreId);
            classToNavigate = MainActivity.class;
        } else {
            classToNavigate = WelcomeScreenActivity.class;
        }
        launchActivityAndFinish(classToNavigate, bundle);
    }

    /**
     * Reports the deep-link click with the saved campaign, device, mobile and referral values.
     * Only a successful reply sets deepLink, which the callers check before sending again.
     */
    private void storeDeepLinkingClickParameters() {
        ArrayList<NameValuePair> nameValuePairs = new ArrayList<>();
        nameValuePairs.add(new BasicNameValuePair("storeId", PrefsHelper.getString(getApplicationContext(), "campaign_id", "")));
        nameValuePairs.add(new BasicNameValuePair("deviceKey", PrefsHelper.getString(getApplicationContext(), "deviceId", "")));
        nameValuePairs.add(new BasicNameValuePair("mobile", PrefsHelper.getString(getApplicationContext(), "user_mobile", "")));
        nameValuePairs.add(new BasicNameValuePair("referralCode", PrefsHelper.getString(this, "referralCode", "")));
        getApp().getHub().fetchAppConfig(nameValuePairs, new OperationCallback() {
            @Override
            public void operationComplete(final boolean status, int code, final String message) {
                SplashActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (status) {
                            PrefsHelper.saveBoolean(getApplicationContext(), "deepLink", true);
                        }
                    }
                });
            }
        });
    }
}
