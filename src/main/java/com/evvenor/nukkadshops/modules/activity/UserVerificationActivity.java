/*
 * Runs the mobile-number verification screen, from entering a number through a PIN check to a
 * signed-in session or a PIN handed back to the caller. A click validates the number in
 * getMobileNumber, asks for a permission if needed, and then requestPin asks the hub to send a
 * PIN. On success the PIN layout appears and a 60-second countdown locks the request buttons. The
 * PIN is typed or filled in by the IncomingSms receiver, and verifyOTPpin passes it, via an
 * optional wholesaler check, to verifyPin. That step either returns the PIN with RESULT_OK or
 * calls updateProfile or signUp, writes preferences, then fetches the cart and finishes. Fields
 * such as mobileNumber, mRequestMobileNo, resend, mPin and mSelectedPriceType carry state between
 * these asynchronous steps.
 */
package com.evvenor.nukkadshops.modules.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ns.arief.R;
import com.evvenor.nukkadshops.analytics.EventTracker;
import com.evvenor.nukkadshops.services.OperationCallback;
import com.evvenor.nukkadshops.services.model.BaseDetails;
import com.evvenor.nukkadshops.services.model.DetailedInfo;
import com.evvenor.nukkadshops.util.AnalyticsHelper;
import com.evvenor.nukkadshops.util.NetworkUtils;
import com.evvenor.nukkadshops.util.PrefsHelper;
import com.evvenor.nukkadshops.util.ToastHelper;
import com.evvenor.nukkadshops.util.dialog.DialogActionCallback;
import com.evvenor.nukkadshops.util.dialog.DialogHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Relies on BaseActivity for getApp, the progress dialogs and hideSoftKeyboard. The layout comes
 * from setLayoutResourceIdentifier.
 */
public class UserVerificationActivity extends BaseActivity {
    /**
     * Request codes for onRequestPermissionsResult, which switches on them. They must stay
     * distinct so each answer reaches its own case.
     */
    private static final int PERMISSION_REQUEST_CODE = 202;
    private static final int PERMISSION_RECEIVE_SMS_REQUEST_CODE = 210;

    private static final int PERMISSION_READ_CALL_LOG_REQUEST_CODE = 211;

    public interface OnPermissionCheckListener {
        void onPermissionCheck();
    }

    public interface OtpListener {
        void onResult(int requestCode, int resultCode, Intent data);
    }

    private RadioGroup mPriceTypeRadioGroup;
    private RadioButton mRetailerRadioBtn;
    private RadioButton mWholeSaleRadioBtn;
    /**
     * Sent to sendOtp as the resend flag. getMobileNumber sets it to true only when the typed
     * number equals the number of the last successful send, and requestPin sets it to true after
     * each successful send.
     */
    private boolean resend = false;
    private EditText mPhoneNumber;
    private EditText mPinEt;
    private TextView mOTPTimerTextView;
    private TextView mOTPHintTextView;
    private Button mGetPin;
    private Button mTrymOTP;
    private Button mVerifyPin;
    /**
     * The number most recently accepted by getMobileNumber, or null if it was rejected. requestPin
     * reads it, including when it is called later from onRequestPermissionsResult.
     */
    private String mobileNumber;
    /**
     * Stays null until a PIN send succeeds. After that it holds the phone field's text, which
     * getMobileNumber and trymOTP compare against to detect a repeat request for the same number.
     */
    private String defaultMobileNo = null;
    private CountDownTimer mCountDownTimer;
    private IncomingSms receiver;
    private boolean isUpdateMobile = false;
    /**
     * True while the try_m_otp route is active. requestPin checks it after a successful send to
     * run trymOTP, and enableResendButton clears it when the countdown ends.
     */
    private boolean ismOTP = false;
    /**
     * The number the last PIN was successfully sent to. verifyOTPpin accepts a PIN only while the
     * phone field still matches this value, ignoring case, after trimming.
     */
    private String mRequestMobileNo = "";
    private String eventID = "";
    private String mGstin = "";
    /**
     * The trimmed PIN captured by verifyOTPpin. It is sent as the "OTP" parameter, or returned as
     * the "OTP" extra in update-mobile mode.
     */
    private String mPin = "";
    /**
     * -1 means no price type is chosen, 1 means retailer and 2 means wholesaler. It is seeded from
     * the login state after a send and reset from the radio group on each verify. verifyPin
     * refuses to continue while it is -1.
     */
    private int mSelectedPriceType = -1;
    private RelativeLayout loadinglayout;
    private ImageView loadingImage;
    /**
     * This function will enable the resend button whenever time will be zero.
     */
    private void enableResendButton() {
        // Runs when the countdown finishes, or when verifyPin stops it early. Either way the user
        // can change the number and request again.
        mOTPTimerTextView.setText("");
        mGetPin.setEnabled(true);
        mTrymOTP.setEnabled(true);
        this.mPhoneNumber.setEnabled(true);
        ismOTP = false;
        loadinglayout.setVisibility(View.INVISIBLE);
    }

    /**
     * This function verifies the mobile number
     *
     * @return mobile number
     */
    private String getMobileNumber(boolean isMTOP) {
        // Clears any hint left by trymOTP before validating.
        mOTPHintTextView.setText("");
        String mobile;
        ismOTP = isMTOP;
        // Example: a PIN was sent to 9876543210 and the field still reads 9876543210, so resend
        // becomes true and a "Resend" event is logged. Any other text makes resend false.
        if (this.defaultMobileNo != null && this.defaultMobileNo.equalsIgnoreCase(mPhoneNumber.getText().toString().trim())) {
            mobile = this.defaultMobileNo;
            resend = true;
            AnalyticsHelper.logEvent("Resend");
        } else {
            mobile = mPhoneNumber.getText().toString().trim();
            resend = false;
        }
        // Only the length is checked, so the value must be at least 10 characters. A 5-character
        // entry shows the toast and returns null, which the click handler treats as "stop".
        if (!mobile.isEmpty() && mobile.length() >= 10) {
            return mobile;
        } else {
            ToastHelper.showShortToast(UserVerificationActivity.this, getString(R.string.mobile_valid_text));
            return null;
        }
    }

    private final View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Each case first validates the number into mobileNumber. If validation returns null,
            // the case stops there without a toast of its own, because getMobileNumber already
            // showed one.
            switch (view.getId()) {
                case R.id.fp_request_get_pin:
                    mobileNumber = getMobileNumber(false);
                    if (mobileNumber == null) {
                        return;
                    }
                    // The PIN is requested once the SMS permission is answered (onRequestPermissionsResult).
                    if (!checkReceiveSmsPermission()) {
                        requestReceiveSmsPermission();
                        return;
                    }

                    // RECEIVE_SMS is already held, so the PIN is requested right away and the
                    // IncomingSms receiver can fill it in.
                    requestPin(false);
                    break;
                case R.id.fp_pin_verify:
                    verifyOTPpin();

                    break;

                case R.id.try_m_otp:
                    mobileNumber = getMobileNumber(true);
                    if (mobileNumber == null) {
                        return;
                    }
                    // The try_m_otp route first asks for READ_CALL_LOG. Whatever the user answers,
                    // onRequestPermissionsResult still calls requestPin(true), so a denial does
                    // not block this route.
                    if (!checkReadCallLogPermission()) {
                        requestReadCallLogPermission();
                        return;
                    }

                    requestPin(true);
                    break;
                case R.id.fp_request_resend_pin:
                    mobileNumber = getMobileNumber(false);
                    if (mobileNumber == null) {
                        return;
                    }

                    requestPin(false);
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * Shows "no internet" and sends nothing when offline. The hub's callback can run off the main
     * thread, so every view change is posted through runOnUiThread, and the progress dialog is
     * dismissed after both success and failure.
     */
    private void requestPin(final boolean mOTP) {
        if (NetworkUtils.isConnected(this)) {
            showProgressDialog(getString(R.string.sending_otp));
            // Copies the number at send time into a final local, so the callback records the
            // number that was actually sent even if mobileNumber is reassigned by another click
            // before the reply.
            final String finalMobileNumber = mobileNumber;
            getApp().getHub().sendOtp(mobileNumber, resend, mOTP, new OperationCallback() {
                @Override
                public void operationComplete(final boolean isSuccess, int code, final String msg) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (isSuccess) {
                                // Records the number the PIN went to, for the match check in
                                // verifyOTPpin.
                                mRequestMobileNo = finalMobileNumber;
                                findViewById(R.id.layout_otp).setVisibility(View.VISIBLE);
                                loadingImage.setVisibility(View.VISIBLE);
                                mPinEt.setVisibility(View.VISIBLE);
                                mVerifyPin.setVisibility(View.VISIBLE);
                                mGetPin.setVisibility(View.VISIBLE);
                                // Only the button that started this request is relabelled, to
                                // "recall" for the try_m_otp route or to "resend" otherwise.
                                if (mOTP) {
                                    mTrymOTP.setText(getString(R.string.recall));

                                } else {
                                    mGetPin.setText(getString(R.string.resend_otp));

                                }
                                // Both request buttons and the phone field stay locked until
                                // enableResendButton runs at the end of the countdown.
                                mGetPin.setEnabled(false);
                                mTrymOTP.setEnabled(false);
                                mPhoneNumber.setEnabled(false);

                                scheduleOTPResend();
                                resend = true;
                                // Later requests compare against this value to decide whether they
                                // are resends.
                                defaultMobileNo = mPhoneNumber.getText().toString();
                                // Prefills the GSTIN and price type from the hub's login state. A
                                // position other than 1 or 2 leaves the radio group as it was.
                                mGstin = getApp().getHub().loginState.getBadge();
                                mGstinEt.setText(mGstin);
                                mSelectedPriceType = getApp().getHub().loginState.getPosition();
                                if (mSelectedPriceType == 1) {
                                    mRetailerRadioBtn.setChecked(true);
                                } else if (mSelectedPriceType == 2) {
                                    mWholeSaleRadioBtn.setChecked(true);
                                }
                                // On the try_m_otp route, trymOTP shows the copy-paste hint and
                                // restarts the countdown.
                                if (ismOTP) {
                                    trymOTP();
                                }
                            } else {
                                DialogHelper.showMessageDialog(UserVerificationActivity.this, msg);
                            }
                            dismissProgressDialog();
                        }
                    });
                }
            });
        } else {
            DialogHelper.showNoInternetDialog(this);
        }
    }

    @Override
    protected int setLayoutResourceIdentifier() {
        return R.layout.fragment_fp_request;
    }

    @Override
    protected void fragmentLauncherObserver(Fragment fragment) {

    }

    @Override
    public void fragmentTransaction(String tag, Fragment fragment, boolean addToBackStack, int transitionType) {
        if (fragment != null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            switch (transitionType) {
                case 0:
                    ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
                    ft.replace(R.id.forgot_pwd_container, fragment, tag);
                    break;
                case 1:
                    ft.setCustomAnimations(R.anim.anim_slide_in_right, R.anim.anim_slide_out_left,
                            R.anim.anim_slide_in_left, R.anim.anim_slide_out_right);
                    ft.replace(R.id.forgot_pwd_container, fragment, tag);
                    break;
            }
            if (addToBackStack) {
                ft.addToBackStack(null);
            }

            ft.commit();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews must run first, because registerEvents and the intent handling below use the
        // view fields it fills.
        initViews();
        registerEvents();
        receiver = new IncomingSms();
        // The receiver is registered here for the SMS_RECEIVED action and unregistered in
        // onDestroy, so auto-fill works only while this activity exists.
        registerReceiver(receiver, new IntentFilter("android.provider.Telephony.SMS_RECEIVED"));
        if (getIntent().hasExtra("fromSettings")) {
            isUpdateMobile = getIntent().getBooleanExtra("fromSettings", false);
            mPhoneNumber.setText(getIntent().getStringExtra("mobile"));
        }
        // In update-mobile mode the number comes from the "mobile" extra and is locked. verifyPin
        // will then return the PIN to the caller instead of signing in.
        if (isUpdateMobile) {
            mPhoneNumber.setEnabled(false);
            mPhoneNumber.clearFocus();
            hideSoftKeyboard();
        }
    }

    /**
     * Registering click listeners
     */
    private void registerEvents() {
        mGetPin.setOnClickListener(onClickListener);
        mVerifyPin.setOnClickListener(onClickListener);
        mTrymOTP.setOnClickListener(onClickListener);
    }

    /**
     * Declared as a TextView but filled by initViews with the gstin_et view cast to EditText. It
     * is read for its text in the consumer check and in verifyPin.
     */
    private TextView mGstinEt;

    /**
     * Initializing views
     */
    private void initViews() {
        // Every view field is null until this runs, so any method touching views depends on
        // onCreate having called it.
        mPhoneNumber = (EditText) findViewById(R.id.fp_request_phone_no);
        mPinEt = (EditText) findViewById(R.id.fp_request_phone_otp_no);
        mGetPin = (Button) findViewById(R.id.fp_request_get_pin);
        mVerifyPin = (Button) findViewById(R.id.fp_pin_verify);
        mTrymOTP = (Button) findViewById(R.id.try_m_otp);
        mOTPTimerTextView = (TextView) findViewById(R.id.textViewOTPTimer);
        mOTPHintTextView = (TextView) findViewById(R.id.otp_hint);
        loadinglayout = (RelativeLayout) findViewById(R.id.loadinglayout);
        loadingImage = (ImageView) findViewById(R.id.loading);
        mGstinEt = (EditText) findViewById(R.id.gstin_et);
        mPriceTypeRadioGroup = (RadioGroup) findViewById(R.id.price_type_rd_grp);
        mRetailerRadioBtn = (RadioButton) findViewById(R.id.retailer_rbt);
        mWholeSaleRadioBtn = (RadioButton) findViewById(R.id.wholesaler_rbt);
    }
    /**
     * Reached from the verify button and from IncomingSms after it fills the PIN field. An empty
     * PIN stops with a toast before any state changes.
     */
    private void verifyOTPpin() {
        if (mPinEt.getText().toString().trim().isEmpty()) {
            ToastHelper.showShortToast(UserVerificationActivity.this, getString(R.string.pin_not_entered));
            return;
        }
        hideSoftKeyboard();
        // Maps the checked radio to the price-type code. Example: wholesaler gives 2, and no
        // selection gives -1, which verifyPin later rejects.
        int selectedID =mPriceTypeRadioGroup.getCheckedRadioButtonId();
        switch (selectedID){
            case R.id.retailer_rbt:
                mSelectedPriceType =1;
                break;
            case R.id.wholesaler_rbt:
                mSelectedPriceType =2;
                break;
            default:
                mSelectedPriceType =-1;
                break;
        }
        // The PIN of an SMS or a missed call alike goes to the server, which checks it with the
        // request that completes the sign-in (or mobile change).
        if (mRequestMobileNo.equalsIgnoreCase(mPhoneNumber.getText().toString().trim())) {
            mPin = mPinEt.getText().toString().trim();
            // Wholesalers pass through the consumer-type check first. Only its success leads on to
            // verifyPin.
            if(mPriceTypeRadioGroup.getCheckedRadioButtonId() ==R.id.wholesaler_rbt){
                callConsumerTypeCheckApi();
                return;
            }
            verifyPin();
            return;
        } else {
            // The field's number differs from the one the PIN was sent to. The PIN is cleared, a
            // failed validation is logged, and the toast below asks for a correct PIN.
            mPinEt.setText("");
            Map<String, String> values = new HashMap<>();
            values.put("status", "Failure");
            AnalyticsHelper.logEventWithParams("Mobile VAlidation", values);

        }
        // Only the mismatch branch gets here, because both match paths return earlier.
        ToastHelper.showShortToast(UserVerificationActivity.this, getString(R.string.enter_correct_pin));

    }

    /**
     * Sends the store id, the number, the raw GSTIN and the price type, plus a name. The name
     * comes from the "name" preference while "fromLogin" is true (the default), otherwise from the
     * login state's caption. A success continues with verifyPin, and a failure shows the server's
     * message in an alert.
     */
    private void callConsumerTypeCheckApi() {
        if (!NetworkUtils.isConnected(UserVerificationActivity.this)) {
            ToastHelper.showShortToast(UserVerificationActivity.this, getString(R.string.no_internet_found));
            return;
        }
        ArrayList<NameValuePair> pair = new ArrayList<NameValuePair>();
        pair.add(new BasicNameValuePair("storeId", PrefsHelper.getString(UserVerificationActivity.this, "storeId", "")));
        pair.add(new BasicNameValuePair("mobile", mPhoneNumber.getText().toString().trim()));
        pair.add(new BasicNameValuePair("gstin", mGstinEt.getText().toString().trim()));
        pair.add(new BasicNameValuePair("priceType", String.valueOf(mSelectedPriceType)));
        String name = "";
        if (PrefsHelper.getBoolean(this, "fromLogin", true)) {
            name = PrefsHelper.getString(UserVerificationActivity.this, "name", "");
        } else {
            name = getApp().getHub().getLoginState().getCaption();
        }
        pair.add(new BasicNameValuePair("name", name));
        getApp().getHub().checkConsumer(pair, new OperationCallback() {
            @Override
            public void operationComplete(final boolean isSuccess, int status, final String msg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isSuccess) {
                            verifyPin();
                        } else {
                            alertWholsalerNotAvailable(msg);
                        }
                    }
                });
            }
        });
    }

    /**
     * Runs after the PIN match, directly or via the wholesaler check. The GSTIN length is
     * validated only here, after the consumer check has already sent the raw text.
     */
    private void verifyPin() {
        if (!NetworkUtils.isConnected(UserVerificationActivity.this)) {
            ToastHelper.showShortToast(UserVerificationActivity.this, getString(R.string.no_internet_found));
            return;
        }
        if(mSelectedPriceType == -1){
            ToastHelper.showShortToast(UserVerificationActivity.this, getString(R.string.warn_price_type));return;

        }
        String gstin = mGstinEt.getText().toString().trim();
        // A 15-character GSTIN replaces mGstin. One to 14 characters stop with a toast. An empty
        // field, or more than 15 characters, leaves mGstin at its earlier value, which may be the
        // one prefilled from the login state.
        if(gstin.length()==15){
            mGstin=gstin;
        }else if(!gstin.isEmpty()&& gstin.length()<15) {
            ToastHelper.showShortToast(UserVerificationActivity.this, getString(R.string.incorrect_gstin));
            return;
        }

        // Stops the countdown and unlocks the inputs, because the PIN is now being submitted.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            enableResendButton();
        }

        /*
          After updating mobile from setting fragment
         */
        if (isUpdateMobile) {
            setResult(RESULT_OK, new Intent().putExtra("OTP", mPin));
            finish();
            return;
        }
        // One login-state snapshot is used for the saved preferences, the active check and any
        // retry in getUpdateUserApi.
        final BaseDetails mobileDetails = getApp().getHub().getLoginState();

        mPinEt.setText("");
        // Writes the profile preferences, including "isMobileVerified", before the server has
        // answered.
        saveData(mobileDetails);


        // The "Guest" fallback applies only when the name comes from the login state, not from the
        // "name" preference.
        String name = "";
        if (PrefsHelper.getBoolean(this, "fromLogin", true)) {
            name = PrefsHelper.getString(this, "name", "");
        } else {
            name = mobileDetails.getCaption();
            if (name.isEmpty()) {
                name = "Guest";
            }
        }
        // Active accounts are updated with the PIN. Others are registered through userRegister,
        // which adds the GSTIN and price type.
        if (mobileDetails.isActive()) {
            getUpdateUserApi(mobileDetails, name);
        } else {
            ArrayList<NameValuePair> pairs = new ArrayList<>();
            pairs.add(new BasicNameValuePair("name", name));
            // A stored "campaign_id" takes precedence over "storeId" as the store sent with a
            // registration.
            if (!PrefsHelper.getString(this, "campaign_id", "").isEmpty()) {
                pairs.add(new BasicNameValuePair("storeId", PrefsHelper.getString(this, "campaign_id", "")));
            } else {
                pairs.add(new BasicNameValuePair("storeId", PrefsHelper.getString(this, "storeId", "")));
            }

            pairs.add(new BasicNameValuePair("mobile", mPhoneNumber.getText().toString().trim()));
            pairs.add(new BasicNameValuePair("OTP", mPin));
            userRegister(pairs);
        }
    }

    /**
     * Sends the name, GSTIN, price type, number and PIN. Status -1 offers a retry with the same
     * arguments, and any other failure toasts the server's message.
     */
    private void getUpdateUserApi(final BaseDetails mobileDetails, final String name) {
        ArrayList<NameValuePair> pairs = new ArrayList<>();
        pairs.add(new BasicNameValuePair("name", name));
        pairs.add(new BasicNameValuePair("gstin", mGstin));
        pairs.add(new BasicNameValuePair("priceType", String.valueOf(mSelectedPriceType)));
        pairs.add(new BasicNameValuePair("mobile", mPhoneNumber.getText().toString().trim()));
        pairs.add(new BasicNameValuePair("OTP", mPin));
        getApp().getHub().updateProfile(pairs, new OperationCallback() {
            @Override
            public void operationComplete(final boolean isSuccess, int status, final String msg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isSuccess) {
                            // Logs success and sets "fromLogin" to false before the preferences
                            // are updated.
                            onPinAccepted();
                            // The account's key comes once the server has checked the PIN.
                            try {
                                // Reads data.authKey from the JSON reply, replacing the key
                                // saveData copied from the login state. A parse failure is only
                                // printed, and the old key stays.
                                PrefsHelper.saveString(UserVerificationActivity.this, "authkey", new JSONObject(msg).getJSONObject("data").getString("authKey"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Chooses the store state. A campaign id adopts the campaign as the
                            // store, along with its locality name and id. Otherwise an empty
                            // "storeId" marks no store found, and a set "storeId" marks one found.
                            // If none of the branches applies, the method returns without
                            // onUserLoginSuccess.
                            if (mobileDetails.isActive() && !PrefsHelper.getString(UserVerificationActivity.this, "campaign_id", "").isEmpty()) {
                                PrefsHelper.saveBoolean(UserVerificationActivity.this, "isStoreFound", true);
                                PrefsHelper.saveString(UserVerificationActivity.this, "name", name);
                                PrefsHelper.saveBoolean(UserVerificationActivity.this, "isMobileVerified", true);
                                PrefsHelper.saveString(UserVerificationActivity.this, "locality", PrefsHelper.getString(UserVerificationActivity.this, "locality_name", ""));
                                PrefsHelper.saveString(UserVerificationActivity.this, "localityId", PrefsHelper.getString(UserVerificationActivity.this, "locality_id", ""));
                                PrefsHelper.saveString(UserVerificationActivity.this, "storeId", PrefsHelper.getString(UserVerificationActivity.this, "campaign_id", ""));
                            } else if (mobileDetails.isActive() && PrefsHelper.getString(UserVerificationActivity.this, "storeId", "").isEmpty()) {

                                PrefsHelper.saveBoolean(UserVerificationActivity.this, "isStoreFound", false);
                                PrefsHelper.saveString(UserVerificationActivity.this, "name", name);
                                PrefsHelper.saveBoolean(UserVerificationActivity.this, "isMobileVerified", true);
                            } else if (mobileDetails.isActive() && !PrefsHelper.getString(UserVerificationActivity.this, "storeId", "").isEmpty()) {
                                PrefsHelper.saveBoolean(UserVerificationActivity.this, "isStoreFound", true);
                                PrefsHelper.saveString(UserVerificationActivity.this, "name", name);
                                PrefsHelper.saveBoolean(UserVerificationActivity.this, "isMobileVerified", true);
                                // Each value is rewritten only when it already equals the
                                // login-state value, ignoring case, so at most its letter case
                                // changes.
                                if (PrefsHelper.getString(UserVerificationActivity.this, "locality", "").equalsIgnoreCase(mobileDetails.getFooter()))
                                    PrefsHelper.saveString(UserVerificationActivity.this, "locality", mobileDetails.getFooter());
                                if (PrefsHelper.getString(UserVerificationActivity.this, "localityId", "").equalsIgnoreCase(mobileDetails.getNote()))
                                    PrefsHelper.saveString(UserVerificationActivity.this, "localityId", mobileDetails.getNote());
                            } else {
                                return;
                            }
                            onUserLoginSuccess();
                        } else if (status == -1) {

                            DialogHelper.showRetryDialog(UserVerificationActivity.this, new DialogActionCallback() {
                                @Override
                                public void positiveOnClick() {
                                    getUpdateUserApi(mobileDetails, name);
                                }

                                @Override
                                public void negativeOnClick() {

                                }
                            });
                        } else {
                            ToastHelper.showShortToast(UserVerificationActivity.this, msg);
                        }

                    }
                });
            }
        });
    }

    /** The server took the PIN: the welcome name is used up and the validation counts as a success. */
    private void onPinAccepted() {
        // With "fromLogin" false, later name lookups in this class use the login-state caption
        // instead of the "name" preference.
        PrefsHelper.saveBoolean(this, "fromLogin", false);
        //Success or Failure
        Map<String, String> values = new HashMap<>();
        values.put("status", "Success");
        AnalyticsHelper.logEventWithParams("Mobile VAlidation", values);
    }

    /**
     * Copies the login-state profile into preferences. The locality and locality id are set only
     * when none are stored yet, which keeps a locality the user already chose.
     */
    private void saveData(BaseDetails mobileDetails) {
        PrefsHelper.saveString(this, "mobile", mPhoneNumber.getText().toString().trim());
        PrefsHelper.saveBoolean(this, "isMobileVerified", true);
        PrefsHelper.saveString(this, "userId", mobileDetails.getTitle());
        PrefsHelper.saveString(this, "username", mobileDetails.getCaption());
        PrefsHelper.saveString(this, "useremail", mobileDetails.getLabel());
        PrefsHelper.saveString(this, "stateId", mobileDetails.getValue());
        PrefsHelper.saveString(this, "cityId", mobileDetails.getHint());
        if (PrefsHelper.getString(this, "locality", "").isEmpty())
            PrefsHelper.saveString(this, "locality", mobileDetails.getFooter());
        if (PrefsHelper.getString(this, "localityId", "").isEmpty())
            PrefsHelper.saveString(this, "localityId", mobileDetails.getNote());
        PrefsHelper.saveString(this, "authkey", mobileDetails.getIcon());
    }

    /**
     * An inner class, so it can fill mPinEt and call verifyOTPpin directly on this activity.
     */
    public class IncomingSms extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final Bundle bundle = intent.getExtras();
            try {
                if (bundle != null) {
                    final Object[] pdusObj = (Object[]) bundle.get("pdus");
                    // Each PDU is parsed separately, so a multi-part SMS can trigger a verify
                    // attempt for each of its parts.
                    for (int i = 0; i < pdusObj.length; i++) {
                        SmsMessage currentMessage = SmsMessage.createFromPdu((byte[]) pdusObj[i]);
                        String senderNum = currentMessage.getDisplayOriginatingAddress();
                        String message = currentMessage.getDisplayMessageBody();
                        ToastHelper.logInfo("SmsReceiversenderNum: " + senderNum);
                        // Keeps only the digits of the body and parses them. Example: "Your code
                        // 4821 expires" gives "4821", which becomes 4821. "0482" becomes 482,
                        // because the leading zero is lost. A body with no digits, or a digit run
                        // beyond int range, throws inside parseInt, and the catch below only logs
                        // it.
                        String digits = message.replaceAll("[\\D]", "");
                        int actualOTP = Integer.parseInt(digits);
                        // A body whose digits are all zeros is skipped, so no verify is attempted.
                        if (actualOTP != 0) {
                            String otpNum = "";
                            otpNum = otpNum + actualOTP;
                            ToastHelper.logInfo("OTP received");
                            // The PIN goes through the same path as a manual entry, including the
                            // number-match check.
                            mPinEt.setText(otpNum);
                            verifyOTPpin();
                        }
                    } // end for loop
                } // bundle is null
            } catch (Exception e) {
                ToastHelper.logDebug("SmsReceiver - Exception smsReceiver" + e);
            }
        }


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mCountDownTimer != null) mCountDownTimer.cancel();
        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventTracker.endEvent(eventID);
    }

    /**
     * Each check* method reports whether one permission is currently granted to this app.
     */
    private boolean checkPermission() {
        int result = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
        if (result == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }
    private boolean checkReceiveSmsPermission() {
        int result = ContextCompat.checkSelfPermission(this, Manifest.permission.RECEIVE_SMS);
        if (result == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }
    private boolean checkReadCallLogPermission() {
        int result = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CALL_LOG);
        if (result == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }
    private void requestPermission() {
        android.support.v4.app.ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, PERMISSION_REQUEST_CODE);
    }
    private void requestReceiveSmsPermission() {
        android.support.v4.app.ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECEIVE_SMS}, PERMISSION_RECEIVE_SMS_REQUEST_CODE);
    }

    private void requestReadCallLogPermission() {
        android.support.v4.app.ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CALL_LOG}, PERMISSION_READ_CALL_LOG_REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // A grant does nothing further. A denial on Android 6.0 or later with a rationale
            // shows an OK/Cancel dialog, and OK re-requests under this same code.
            case PERMISSION_REQUEST_CODE:
                if (grantResults.length > 0) {
                    boolean permissionGranted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    if (!permissionGranted) {

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (shouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE)) {
                                showMessageOKCancel("You need to allow access to the permissions",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {

                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                                    requestPermissions(new String[]{Manifest.permission.CALL_PHONE},
                                                            PERMISSION_REQUEST_CODE);
                                                }
                                            }
                                        });
                                return;
                            }
                        }
                    }
                }
                break;
            // A grant sends the PIN using the mobileNumber saved before the request. A denial with
            // a rationale offers to ask again, but that repeat request uses
            // PERMISSION_REQUEST_CODE, so its answer lands in the first case and sends no PIN.
            case PERMISSION_RECEIVE_SMS_REQUEST_CODE:
                if (grantResults.length > 0) {
                    boolean permissionGranted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    if (permissionGranted) {
                        requestPin(false);

                    } else {

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (shouldShowRequestPermissionRationale(Manifest.permission.RECEIVE_SMS)) {
                                showMessageOKCancel("You need to allow access to the permissions",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {

                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                                    requestPermissions(new String[]{Manifest.permission.RECEIVE_SMS},
                                                            PERMISSION_REQUEST_CODE);
                                                }
                                            }
                                        });
                                return;
                            }
                        }
                    }
                }

                break;
            // A grant and a denial both call requestPin(true), so this permission never blocks the
            // try_m_otp route.
            case PERMISSION_READ_CALL_LOG_REQUEST_CODE:
                if (grantResults.length > 0) {
                    boolean permissionGranted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    if (permissionGranted) {
                        requestPin(true);

                    } else {
                        requestPin(true);
                    }
                }

                break;
        }
    }

    /**
     * Cancel has no listener, so it only closes the dialog.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Each resume starts a new event. Its id is kept for onPause to end it.
        eventID = EventTracker.startEvent("User_Verification");
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Logs the screen as visible on start and as hidden on stop, so each visible span is
        // bracketed.
        AnalyticsHelper.logEventWithFlag("UserVerificationActivity", true);
    }

    @Override
    protected void onStop() {
        super.onStop();
        AnalyticsHelper.logEventWithFlag("UserVerificationActivity", false);
    }

    /**
     * This timer function is implemented for OTP expiration time
     */

    private void scheduleOTPResend() {
        // Shows the spinner and cancels any running timer, so only one countdown drives the views.
        loadinglayout.setVisibility(View.VISIBLE);
        startAnimation();
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        // Sixty seconds in one-second ticks. Example: a tick with 15400 ms left shows "15 s",
        // because integer division drops the remainder. At that value the loader switches to
        // loader_1 and the text turns red.
        mCountDownTimer = new CountDownTimer(60000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                final long secondsUntilFinished = millisUntilFinished / 1000;
                if (secondsUntilFinished == 15) {

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingImage.setImageResource(R.drawable.loader_1);
                            loadingImage.invalidate();
                            startAnimation();
                            mOTPTimerTextView.setTextColor(getResources().getColor(R.color.app_color_red));
                        }
                    });
                }
                mOTPTimerTextView.setText(secondsUntilFinished + " s");
            }

            @Override
            public void onFinish() {
                // After the full minute, the inputs unlock and the loader is reset to loader_2 and
                // hidden.
                enableResendButton();
                loadingImage.setImageResource(R.drawable.loader_2);
                loadingImage.invalidate();
                loadinglayout.setVisibility(View.INVISIBLE);
            }
        };

        // A previous countdown may have left the text red, so it is reset before each start.
        mOTPTimerTextView.setTextColor(getResources().getColor(R.color.black));
        mCountDownTimer.start();
    }

    private void startAnimation() {
        // Loads the rotate animation and repeats it without end. Clearing the old animation first
        // keeps a restart at 15 seconds from stacking on top of the running one.
        Animation animation = AnimationUtils.loadAnimation(this,
                R.anim.rotate);
        animation.setRepeatCount(Animation.INFINITE);
        loadinglayout.setVisibility(View.VISIBLE);
        loadingImage.clearAnimation();
        loadingImage.startAnimation(animation);
        loadingImage.invalidate();
    }

    public void alertWholsalerNotAvailable(String msg) {
        // Shows the server's message with one OK button. Both callbacks are empty, so closing the
        // alert leaves the user on the PIN step.
        DialogHelper.showAlertDialog(UserVerificationActivity.this, "Error", msg, getString(R.string.ok), null, new DialogActionCallback() {
            @Override
            public void positiveOnClick() {

            }

            @Override
            public void negativeOnClick() {

            }
        });
    }

    /**
     * Shows the OTP input layout and starts the resend timer.
     */
    private void trymOTP() {
        mOTPHintTextView.setText(getString(R.string.copy_paste_number));
        findViewById(R.id.layout_otp).setVisibility(View.VISIBLE);
        ismOTP = true;
        String mobile;
        // Uses the same match and length rule as getMobileNumber but leaves resend untouched. The
        // keyboard is hidden only when the number differs from the last one sent.
        if (this.defaultMobileNo != null && this.defaultMobileNo.equalsIgnoreCase(mPhoneNumber.getText().toString().trim())) {
            mobile = this.defaultMobileNo;

        } else {
            hideSoftKeyboard();
            mobile = mPhoneNumber.getText().toString().trim();

        }
        if (!mobile.isEmpty() && mobile.length() >= 10) {
            // Restarts the countdown that requestPin just started, since scheduleOTPResend cancels
            // the running timer before creating a new one.
            scheduleOTPResend();
            mTrymOTP.setEnabled(false);
            mGetPin.setEnabled(false);
        } else {
            ToastHelper.showShortToast(UserVerificationActivity.this, getString(R.string.mobile_valid_text));
        }

    }

    /**
     * mapping the params and userRegister is called
     *
     * @param pairs params are passed
     */
    private void userRegister(ArrayList<NameValuePair> pairs) {
        // Appends to the caller's list, so the GSTIN and price type sent are the values verifyPin
        // settled on.
        pairs.add(new BasicNameValuePair("gstin", mGstin));
        pairs.add(new BasicNameValuePair("priceType", String.valueOf(mSelectedPriceType)));
        showProgressDialog();
        getApp().getHub().signUp(pairs, new OperationCallback() {
            @Override
            public void operationComplete(final boolean isSuccess, int status, final String msg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        if (isSuccess) {
                            onPinAccepted();

                            // On success the hub's user session supplies the caption and auth key.
                            // A campaign id adopts the campaign as the store, along with its
                            // locality. Otherwise a success toast is shown and the name falls back
                            // to "Guest" when the caption is empty.
                            if (!PrefsHelper.getString(UserVerificationActivity.this, "campaign_id", "").isEmpty()) {

                                DetailedInfo info = getApp().getHub().getUserSession();
                                PrefsHelper.saveBoolean(UserVerificationActivity.this, "isStoreFound", true);
                                PrefsHelper.saveBoolean(UserVerificationActivity.this, "isMobileVerified", true);
                                PrefsHelper.saveString(UserVerificationActivity.this, "username", info.getCaption());
                                PrefsHelper.saveString(UserVerificationActivity.this, "authkey", info.getIcon());
                                PrefsHelper.saveString(UserVerificationActivity.this, "name", info.getCaption());
                                PrefsHelper.saveString(UserVerificationActivity.this, "locality", PrefsHelper.getString(UserVerificationActivity.this, "locality_name", ""));
                                PrefsHelper.saveString(UserVerificationActivity.this, "localityId", PrefsHelper.getString(UserVerificationActivity.this, "locality_id", ""));
                                PrefsHelper.saveString(UserVerificationActivity.this, "storeId", PrefsHelper.getString(UserVerificationActivity.this, "campaign_id", ""));

                            } else {

                                DetailedInfo info = getApp().getHub().getUserSession();
                                PrefsHelper.saveString(UserVerificationActivity.this, "username", info.getCaption());
                                PrefsHelper.saveString(UserVerificationActivity.this, "authkey", info.getIcon());
                                Toast.makeText(UserVerificationActivity.this, getString(R.string.registered_succesfully), Toast.LENGTH_LONG).show();
                                String username = info.getCaption();
                                if (username.isEmpty()) {
                                    username = "Guest";
                                }

                                PrefsHelper.saveString(UserVerificationActivity.this, "name", username);

                                PrefsHelper.saveBoolean(UserVerificationActivity.this, "isMobileVerified", true);

                            }

                            // Both success branches finish through the cart fetch, while a failure
                            // leaves the user on this screen with the server's message.
                            onUserLoginSuccess();

                        } else {
                            ToastHelper.showShortToast(UserVerificationActivity.this, msg);

                            ToastHelper.logDebug("reg error msg" + msg);
                        }
                    }
                });
            }
        });
    }

    /**
     * Clears the fetch service's cached items before loading the cart for the signed-in user.
     * Status -1, or being offline, offers a retry, and declining leaves the screen open. Any other
     * status, whether the fetch succeeded or not, ends with RESULT_OK and finishes.
     */
    private void onUserLoginSuccess() {
        getApp().getFetchService().items.clear();
        if (NetworkUtils.isConnected(this)) {
            showProgressDialog();
            getApp().getCartManager().fetchCart(new OperationCallback() {
                @Override
                public void operationComplete(boolean isSuccess, final int status, String msg) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgressDialog();
                            if (status == -1) {
                                DialogHelper.showRetryDialog(UserVerificationActivity.this, new DialogActionCallback() {
                                    @Override
                                    public void positiveOnClick() {
                                        onUserLoginSuccess();
                                    }

                                    @Override
                                    public void negativeOnClick() {

                                    }
                                });
                                return;
                            }

                            setResult(RESULT_OK);
                            finish();
                        }
                    });


                }
            });

        } else {
            DialogHelper.showRetryDialog(this, new DialogActionCallback() {
                @Override
                public void positiveOnClick() {
                    onUserLoginSuccess();
                }

                @Override
                public void negativeOnClick() {

                }


            });
        }


    }

    /**
     * Only SIM_STATE_ABSENT counts as no SIM. Every other state, including an unknown or locked
     * one, returns true.
     */
    private static boolean isSimSupport(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(
                Context.TELEPHONY_SERVICE);

        int simState = telephonyManager.getSimState();
        if (simState == TelephonyManager.SIM_STATE_ABSENT)
            return false;
        else
            return true;
    }
}
