/*
 * Collects the user's name on the welcome screen, checks its length, stores it in preferences and
 * opens MainActivity with the name in a bundle. onCreate wires the two views through init, then
 * registers a local broadcast receiver that onDestroy unregisters. A "close" message on
 * "custom-event-name" finishes the screen. When a campaign id is saved, tapping next also sets the
 * store and verification flags and finishes this screen at once.
 */
package com.evvenor.nukkadshops.modules.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.ns.arief.R;
import com.evvenor.nukkadshops.util.FormatUtils;
import com.evvenor.nukkadshops.util.PrefsHelper;
import com.evvenor.nukkadshops.util.ToastHelper;

public class WelcomeScreenActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Closes this screen when another component sends a local broadcast whose "message" extra is
     * "close", compared without regard to case; any other message is ignored.
     */
    private final BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String state = intent.getStringExtra("message");
            if (state.equalsIgnoreCase("close")) {
                finish();
            }
        }
    };
    private EditText userNameEt;
    private Button nextButton;

    /**
     * initViews must run before registerEvents, since the listeners are set on the views it looks
     * up.
     */
    private void init() {
        initViews();
        registerEvents();
    }

    private void initViews() {
        userNameEt = findViewById(R.id.welcome_name);
        nextButton = findViewById(R.id.welcome_next);
    }

    private void registerEvents() {
        userNameEt.setOnClickListener(this);
        nextButton.setOnClickListener(this);
    }

    /**
     * Checks run in order and the first failing one picks the toast: blank text that is not empty,
     * then fewer than 3 characters, then more than 25. For example "Al" has length 2 and shows the
     * minimum-length message, and an empty string also fails the 3-character check. Returns true,
     * with no toast, only for lengths 3 to 25.
     */
    private boolean validateInput(String name) {
        int messageId;
        if (!name.isEmpty() && name.trim().length() == 0) {
            messageId = R.string.enter_valid_name;
        } else if (name.length() < 3) {
            messageId = R.string.name_min_charaters;
        } else if (name.length() > 25) {
            messageId = R.string.name_max_allowed_characters;
        } else {
            return true;
        }

        ToastHelper.showShortToast(this, getString(messageId));
        return false;
    }

    @Override
    protected int setLayoutResourceIdentifier() {
        return R.layout.welcome_screen;
    }

    @Override
    protected void fragmentLauncherObserver(Fragment fragment) {
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        userNameEt.clearFocus();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.welcome_name:
                // A tap on the name field re-enables it; the next button case below does the
                // submission.
                userNameEt.setEnabled(true);
                break;
            case R.id.welcome_next:
                // Validation sees the trimmed text. The saved name is that trimmed text passed
                // through FormatUtils.stripQuotes, and it is sent to MainActivity under the "name"
                // key.
                if (validateInput(userNameEt.getText().toString().trim())) {
                    String name = FormatUtils.stripQuotes(userNameEt.getText().toString().trim());
                    Bundle bundle = new Bundle();
                    bundle.putString("name", name);
                    String campaignId = PrefsHelper.getString(this, "campaign_id", "");
                    // A stored campaign id becomes the store id, and the user is marked as
                    // store-found, mobile-verified and name-verified. This screen then finishes.
                    // Without a campaign id only the name is saved, and this screen stays under
                    // MainActivity until a store is chosen (the "close" broadcast).
                    if (!campaignId.isEmpty()) {
                        PrefsHelper.saveString(this, "storeId", PrefsHelper.getString(this, "campaign_id", ""));
                        PrefsHelper.saveBoolean(this, "isStoreFound", true);
                        PrefsHelper.saveString(this, "name", name);
                        PrefsHelper.saveBoolean(this, "isMobileVerified", true);
                        PrefsHelper.saveBoolean(this, "isfromcampaign", true);
                        PrefsHelper.saveBoolean(this, "name_veryfied", true);
                        // Both branches report RESULT_OK to the caller before MainActivity is
                        // started.
                        setResult(RESULT_OK);
                        launchActivityAndFinish(MainActivity.class, bundle);
                    } else {
                        PrefsHelper.saveBoolean(this, "isStoreFound", false);
                        PrefsHelper.saveString(this, "name", name);
                        setResult(RESULT_OK);
                        launchActivity(MainActivity.class, bundle);
                    }
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the soft keyboard hidden when the window first appears.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        init();
        // Registered in onCreate and removed in onDestroy, so the receiver can finish this screen
        // for as long as it exists, including while MainActivity sits above it.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
                new IntentFilter("custom-event-name"));

    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears the selected state of the name field each time the screen returns to the
        // foreground.
        userNameEt.setSelected(false);
    }
}
