/*
 * Shows the signed-in user's profile (name, mobile, language, family size), lets the user edit it,
 * and sends the changes to the server. Each resume fetches the profile through the app hub, and
 * loadUiWithData fills the fields and keeps a copy of the loaded mobile. Saving first runs
 * checkValidation. An unchanged mobile goes straight to updateProfile(false). A changed one offers
 * verification, whose result returns through onActivityResult and calls updateProfile(true). After
 * a successful update, the cached profile and prefs are rewritten and the fragment goes back.
 */
package com.evvenor.nukkadshops.modules.user;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.ns.arief.R;
import com.evvenor.nukkadshops.callbacks.ActivityCallbacks;
import com.evvenor.nukkadshops.modules.activity.MainActivity;
import com.evvenor.nukkadshops.modules.activity.UserVerificationActivity;
import com.evvenor.nukkadshops.modules.stores.BaseFragment;
import com.evvenor.nukkadshops.services.OperationCallback;
import com.evvenor.nukkadshops.services.model.DeliveryAddressInfo;
import com.evvenor.nukkadshops.util.AnalyticsHelper;
import com.evvenor.nukkadshops.util.FormatUtils;
import com.evvenor.nukkadshops.util.NetworkUtils;
import com.evvenor.nukkadshops.util.PhoneValidator;
import com.evvenor.nukkadshops.util.PrefsHelper;
import com.evvenor.nukkadshops.util.ToastHelper;
import com.evvenor.nukkadshops.util.dialog.DialogActionCallback;
import com.evvenor.nukkadshops.util.dialog.DialogHelper;
import com.evvenor.nukkadshops.util.dialog.PickerCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Its view is inflated once and reused across onCreateView calls. It needs a host that is both an
 * ActivityCallbacks and, for mobile verification, a MainActivity.
 */
public class FragmentProfile extends BaseFragment implements View.OnClickListener, FragmentLifeCycle {
    /**
     * Alias of Activity.RESULT_OK, compared with the verification screen's result code.
     */
    public final static int RESULT_OK = Activity.RESULT_OK;
    /**
     * Request code for the verification launch. onActivityResult acts only on this code, so the
     * two values must match.
     */
    public final static int NO_VERIFICATION_REQUEST_CODE = 200;

    private Activity mContext;

    /**
     * Name as loaded from the profile, taken from getPincode in loadUiWithData.
     */
    private String mValueName = "";
    private String mValueNumber = "";
    /**
     * Mobile as loaded from the profile. Save compares the typed number with it, and a skipped
     * verification sends it in place of the typed one.
     */
    private String mDefaultMobile = "";
    private String mValueLanguage = "";
    /**
     * Language id sent to the server and used for the locale; "en" when the profile's id is not
     * among the known values.
     */
    private String mValueLanguageId = "";
    private String mValueFamilySize = "";
    /**
     * PIN returned by the verification screen. It stays empty until a verification returns
     * RESULT_OK, and it is sent with every update.
     */
    private String mOtp = "";
    public View view;
    public Dialog dialog, dialogForLangPicker;

    private Button mSave_profile;
    private Button mCancel_profile;
    private EditText mUserName_editText;
    private EditText mNumber_editText;
    private EditText mLanguage_editText;
    private EditText mFamilySize_editText;
    private RelativeLayout familyParentLayout;

    /**
     * Display names and language ids, filled in the same order so that index i of one matches
     * index i of the other.
     */
    List<String> listKeys = new ArrayList<>();
    List<String> listValues = new ArrayList<>();
    String eventId = "";

    private ActivityCallbacks mActivityCallBacks;


    /**
     * Receives picker choices. Family size only changes the field text, which updateProfile reads
     * later.
     */
    private PickerCallback pickerDialogActionCallback = new PickerCallback() {
        @Override
        public void positiveOnClick(String value, String valueId, int pickerType) {
            switch (pickerType) {
                // family size picker
                case 6:
                    mFamilySize_editText.setText(value);
                    break;

                // language picker
                case 7:
                    mLanguage_editText.setText(value);
                    // The language case keeps both the shown name and its id, because the server
                    // and locale use the id.
                    mValueLanguage = value;
                    mValueLanguageId = valueId;
                    break;

                default:
                    break;
            }
        }

        @Override
        public void negativeOnClick() {

        }
    };

    /**
     * Rules are checked in order and only the first failure is toasted. For example, a trimmed
     * name "Al" fails the 3-character minimum before the mobile is checked. A name passes with 3
     * to 25 trimmed characters.
     */
    private boolean checkValidation() {
        int messageId;

        if (isInvalidField(mUserName_editText)) {
            messageId = R.string.enter_user_name;

        } else if (mUserName_editText.getText().toString().trim().length() < 3) {
            messageId = R.string.username_min_characters;

        } else if (mUserName_editText.getText().toString().trim().length() > 25) {
            messageId = R.string.name_max_allowed_characters;

        } else if (mNumber_editText.getText().toString().trim().length() < 10 || !PhoneValidator.isValidMobile(mNumber_editText.getText().toString().trim())) {
            messageId = R.string.mobile_valid_text;

        } else if (mFamilySize_editText.getText().toString().length() == 0) {
            messageId = R.string.select_family_size;

        } else {
            return true;
        }

        showFieldsAlert(getResources().getString(messageId));
        return false;
    }


    /**
     * Refreshes active and past orders after a profile update. Both callbacks ignore the outcome.
     */
    private void reloadUserHistoryData() {
        getApp().getOrdersService().fetchPrimaryOrders("active", new OperationCallback() {
            @Override
            public void operationComplete(boolean status, int code, String message) {
            }
        });
        getApp().getOrdersService().fetchSecondaryOrders("past", new OperationCallback() {
            @Override
            public void operationComplete(boolean status, int code, String message) {
            }
        });
    }


    private void showFieldsAlert(String message) {
        ToastHelper.showShortToast(mContext, message);
    }

    @Override
    protected void initViews() {

        // requestFeature must run before the dialog gets content, or the window rejects it.
        dialog = new Dialog(mContext, R.style.PickerDialogStyle);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        mUserName_editText = (EditText) view.findViewById(R.id.edittext_for_name);
        mNumber_editText = (EditText) view.findViewById(R.id.edittext_mobile);
        // A null key listener stops keyboard input, so the mobile field only shows the number set
        // from the profile.
        mNumber_editText.setKeyListener(null);
        mLanguage_editText = (EditText) view.findViewById(R.id.edittext_language);
        mFamilySize_editText = (EditText) view.findViewById(R.id.edittext_for_familysize);
        mSave_profile = (Button) view.findViewById(R.id.profile_save);
        mCancel_profile = (Button) view.findViewById(R.id.profile_cancel);

        dialogForLangPicker = new Dialog(mContext, R.style.PickerDialogStyle);
        dialogForLangPicker.setContentView(R.layout.layout_for_lang_picker);
        dialogForLangPicker.setTitle(getString(R.string.select_your_language));
        dialogForLangPicker.setCanceledOnTouchOutside(true);

        familyParentLayout = (RelativeLayout) view.findViewById(R.id.layout_for_update_familysize);
    }

    /**
     * Starts cls with the optional extras, then finishes the host activity, so back does not
     * return here.
     */
    public void launchActivityAndFinish(Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(mContext, cls);
        if (bundle != null)
            intent.putExtras(bundle);
        startActivity(intent);
        // Must follow startActivity for the slide animation to replace the default transition.
        mContext.overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_left);
        mContext.finish();
    }

    public void loadUiWithData(DeliveryAddressInfo userInfo) {
        // Language display names are the keys of the profile's address-field map and language ids
        // are its values. Both arrays are sized from the key count and filled from the same map's
        // views, keeping pairs aligned.
        Set<String> keys = getApp().getHub().getProfile().getAddressFields().keySet();
        if (keys != null) {
            String[] keyNames = new String[keys.size()];
            keys.toArray(keyNames);
            listKeys = Arrays.asList(keyNames);


            String[] keyValues = new String[keys.size()];
            getApp().getHub().getProfile().getAddressFields().values().toArray(keyValues);
            listValues = Arrays.asList(keyValues);
        }


        // Uses the profile's id only if it is a known value. For example, an id absent from
        // listValues becomes "en".
        mValueLanguageId = listValues.contains(userInfo.getName()
        )
                ?

                userInfo.getName()
                : "en";

        int index = listValues.indexOf(mValueLanguageId
        );
        // Looks up the display name at the id's index, which assumes "en" is one of the values
        // whenever the fallback is taken.
        mValueLanguage = listKeys.get(index
        );

        mLanguage_editText.

                setText(mValueLanguage
                );


        mFamilySize_editText.

                setText(userInfo.getStreet()
                );
        mFamilySize_editText.

                clearFocus();
        // The name is saved to prefs only when none is stored, so a stored name is not overwritten
        // here. updateProfile overwrites it after a save.
        mValueName = userInfo.getPincode(

        );

        if (PrefsHelper.

                getString(mContext, "name", "").

                isEmpty()

                )

        {
            PrefsHelper.

                    saveString(mContext, "name", mValueName
                    );
        }


        mUserName_editText.setText(FormatUtils.
                stripQuotes(

                        mValueName)
        );
        mUserName_editText
                .

                        clearFocus();

        if (userInfo.

                getCity()

                != null) {
            // The mobile field keeps its old text when the profile has no number.
            mNumber_editText.setText(userInfo.getCity()
            );
            mNumber_editText.
                    clearFocus();
        }

        // Recorded even when null. The save path checks for null before comparing.
        mDefaultMobile = userInfo.getCity();
        // Switches the app locale only when the stored language differs, then stores the new id.
        // For example, stored "en" and profile "hi" update the configuration once. The next load
        // with "hi" skips this block.
        if (!PrefsHelper.

                getString(mContext, "language", "en"
                ).

                equalsIgnoreCase(mValueLanguageId

                )

        )
        {
            Configuration config = new Configuration(mContext.getResources().getConfiguration());
            config.locale = new Locale(mValueLanguageId);
            mContext.getResources().

                    updateConfiguration(config, getResources().getDisplayMetrics()

                    );

            PrefsHelper.

                    saveString(mContext, "language", mValueLanguageId
                    );

        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ToastHelper.logInfo("reCode" + requestCode);
        ToastHelper.logInfo("resCode" + resultCode);
        // Reached directly or through the listener set on MainActivity, because the activity, not
        // the fragment, started verification.
        if (requestCode == NO_VERIFICATION_REQUEST_CODE && resultCode == RESULT_OK) {
            // The returned PIN is kept in mOtp, and the update then sends the typed number with
            // updateMobile "1".
            mOtp = data.getStringExtra("OTP");
            updateProfile(true);
        }
    }

    @Override
    public void onAttach(final Activity activity) {
        // mContext is used later for dialogs, prefs, toasts and runOnUiThread. The host must
        // implement ActivityCallbacks for the cast to succeed.
        super.onAttach(activity);
        mContext = activity;
        mActivityCallBacks = (ActivityCallbacks) mContext;

        if (mActivityCallBacks == null) {
            throw new RuntimeException(mContext.getClass().getSimpleName() + " must implements ActivityCallBacks");
        }
    }

    private final DialogActionCallback actionCallback = new DialogActionCallback() {
        @Override
        public void positiveOnClick() {

            // Verify path: opens verification with the typed number, flagged as coming from
            // settings.
            Intent intent = new Intent(mContext, UserVerificationActivity.class);
            intent.putExtra("fromSettings", true);
            intent.putExtra("mobile", mNumber_editText.getText().

                    toString().

                    trim()

            );
            ((MainActivity) mContext).setOnActivityResultListener(new ActiviyResultListener() {
                @Override
                public void activityResult(int requestCode, int resultCode, Intent data) {
                    onActivityResult(requestCode, resultCode, data);
                }
            });
            mContext.

                    startActivityForResult(intent, NO_VERIFICATION_REQUEST_CODE

                    );

        }

        @Override
        public void negativeOnClick() {

            // Skip path: saves the other fields but keeps the old mobile.
            updateProfile(false);


        }

    };

    /**
     * Callback shape MainActivity accepts. The one registered in actionCallback forwards its
     * arguments to onActivityResult.
     */
    public interface ActiviyResultListener {
        public void activityResult(int requestCode, int resultCode, Intent data);
    }

    @Override
    public void onClick(View v) {
        int selectedIndex;
        switch (v.getId()) {
            case R.id.profile_save:

                // Save runs only when validation passes and the device is online. Otherwise a
                // toast explains why.
                if (checkValidation()

                        ) {

                    if (NetworkUtils.isConnected(mContext))

                    {

                        Map<String, String> params = new HashMap<>();
                        params.put("name", mUserName_editText.getText().
                                toString().
                                trim()

                        );
                        params.put("phone_number", mDefaultMobile);
                        AnalyticsHelper.logEventWithParams("User profile", params);


                        // A number equal to the loaded one, ignoring case, needs no verification
                        // and updates right away.
                        if (mDefaultMobile != null && mDefaultMobile.equalsIgnoreCase(mNumber_editText.getText().
                                toString().
                                trim()

                        )

                                ) {
                            Map<String, String> numberParams = new HashMap<>();
                            numberParams.put("Success", "Success");
                            AnalyticsHelper.logEventWithParams("Number Changed", numberParams);
                            updateProfile(false);
                        } else {
                            // A changed number asks to verify or skip. The answer is handled by
                            // actionCallback.
                            DialogHelper.showAlertDialog(mContext, null, getString(R.string.mobile_changed_validation), getString(R.string.VERIFY), getString(R.string.SKIP), actionCallback

                            );

                        }

                    } else {
                        ToastHelper.showShortToast(mContext, getString(R.string.no_internet_found));
                    }
                }

                break;
            case R.id.profile_cancel:

                hideSoftKeyboard();
                // The fragment is popped through the host callback.
                mActivityCallBacks.popupBackStack(this);

                break;
            case R.id.layout_for_update_familysize:
            case R.id.edittext_for_familysize:
                selectedIndex = 0;
                // selectedIndex is the preselected picker index. It is 0 when the field is empty, 9 for
                // any entry containing "+", otherwise the number minus one, so "4" selects index
                // 3. Any other non-numeric text makes parseInt throw.
                if (!mFamilySize_editText.getText().

                        toString().

                        isEmpty()

                        ) {

                    if (mFamilySize_editText.getText().
                            toString().

                            contains("+")

                            ) {
                        selectedIndex = 9;
                    } else {
                        // For example, "4" gives 4 - 1 = 3, the fourth entry of family_size_array.
                        selectedIndex = Integer.parseInt(mFamilySize_editText.
                                getText().
                                toString()) - 1;
                    }

                }
                // 6 selects the family size picker
                DialogHelper.showPickerDialogWithSelection(mContext, getString(R.string.select_family_size), new ArrayList<String>(Arrays.asList(getResources().

                        getStringArray(R.array.family_size_array)

                )

                ), new ArrayList<String>(Arrays.asList(getResources().

                        getStringArray(R.array.family_size_array)

                )

                ), 6

                        ,

                        selectedIndex

                        ,

                        pickerDialogActionCallback

                );
                break;
            case R.id.edittext_language:
            case R.id.layout_for_update_language:
                // 7 selects the language picker
                DialogHelper.showPickerDialogWithSelection(mContext, getString(R.string.select_your_language), listKeys, listValues, 7, listKeys.indexOf(mLanguage_editText.getText().

                        toString().

                        trim()

                ), pickerDialogActionCallback);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The view is built and its listeners registered only once. initViews needs view set
        // first, and registerEvents needs the widgets initViews finds.
        if (view == null) {
            view = inflater.inflate(R.layout.profile_fragment, container, false);
            initViews();
            mActivityCallBacks.setLocationChangeViewVisiblity(View.VISIBLE);
            mActivityCallBacks.canToolBarClickable(true);
            registerEvents();
        } else {
            // A reused view may still belong to its old container, and a view with a parent cannot
            // be added again.
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        }
        return view;
    }

    @Override
    public void onPauseFragment() {

    }

    @Override
    public void onResume() {
        super.onResume();

        // The profile is refetched on every resume, so loadUiWithData replaces any unsaved edits.
        mActivityCallBacks.setTitleAndMenu(getString(R.string.profile), 0);
        prepareUserDetailsData();
    }

    @Override
    public void onResumeFragment() {

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public void prepareUserDetailsData() {

        // Online: shows progress and fetches. Offline: shows a dialog whose retry calls this
        // method again.
        if (NetworkUtils.isConnected(mContext)) {
            showProgressDialog();
            getApp().getHub().fetchProfile(new OperationCallback() {
                @Override
                public void operationComplete(final boolean status, final int code, final String message) {


                    // The fetch callback is posted to the UI thread because it touches views. It
                    // is dropped when no activity is attached.
                    if (mContext != null) {
                        mContext.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (status) {
                                    DeliveryAddressInfo userInfo = getApp().getHub().getProfile();
                                    loadUiWithData(userInfo);
                                } else {

                                    // A code of -1 (no answer) leaves the retry page, whose tap
                                    // fetches again.
                                    if (code == -1) {
                                        mActivityCallBacks.setFragmentPageListener(new MainActivity.ReloadListener() {
                                            @Override
                                            public void reload(View view) {
                                                prepareUserDetailsData();
                                            }
                                        });
                                    }
                                }

                                // Runs on both success and failure, so progress never stays up.
                                // The host also receives the result.
                                dismissProgressDialog();
                                mActivityCallBacks.operationComplete(status, code, message);
                            }
                        });
                    }
                }
            });
        } else {
            String title = getString(R.string.try_again);
            String action = getString(R.string.cancel);
            DialogHelper.showAlertDialog(mContext, null, getString(R.string.toast_msg_internet_con), title, action, new DialogActionCallback() {

                @Override
                public void positiveOnClick() {
                    prepareUserDetailsData();
                }

                @Override
                public void negativeOnClick() {

                }
            });
        }
    }


    @Override
    protected void registerEvents() {
        mUserName_editText.setOnClickListener(this);
        mNumber_editText.setOnClickListener(this);
        mLanguage_editText.setOnClickListener(this);
        mFamilySize_editText.setOnClickListener(this);
        mSave_profile.setOnClickListener(this);
        mCancel_profile.setOnClickListener(this);
        familyParentLayout.setOnClickListener(this);
        dialogForLangPicker.findViewById(R.id.picker_dialogueLang_AccpetButtonLayout).setOnClickListener(this);
        dialogForLangPicker.findViewById(R.id.picker_dialogueLang_CloseButtonLayout).setOnClickListener(this);

    }

    /**
     * Builds the request from the current fields. isVerifiedBefore decides which mobile is sent
     * and the updateMobile flag.
     */
    public void updateProfile(boolean isVerifiedBefore) {
        showProgressDialog(getString(R.string.updating));

        mValueFamilySize = mFamilySize_editText.
                getText().
                toString();

        mValueNumber = mNumber_editText.
                getText().
                toString();

        // For example, loaded "9876543210" and typed "9123456789": verified sends "9123456789",
        // skipped sends "9876543210".
        mValueNumber = isVerifiedBefore ? mNumber_editText.
                getText().
                toString() : mDefaultMobile;

        final String name = FormatUtils.stripQuotes(mUserName_editText.
                getText().
                toString());


        // edit server request
        ArrayList<NameValuePair> parameters = new ArrayList<>();

        parameters.add(new BasicNameValuePair("mobile", mValueNumber));
        parameters.add(new BasicNameValuePair("userId", PrefsHelper.getString(mContext, "userId", "")));

        parameters.add(new BasicNameValuePair("name", name));

        parameters.add(new BasicNameValuePair("familySize", mValueFamilySize));
        // Tells the server whether to accept the new mobile: "1" only on the path that returned
        // from verification with RESULT_OK, with the PIN typed there for the server to check.
        parameters.add(new BasicNameValuePair("updateMobile", isVerifiedBefore ? "1" : "0"));
        // Sent even when empty, that is when no verification has returned.
        parameters.add(new BasicNameValuePair("OTP", mOtp));
        parameters.add(new BasicNameValuePair("language", mValueLanguageId));

        // Device id from prefs, or empty when none is stored.
        parameters.add(new BasicNameValuePair("deviceKey", PrefsHelper.getString(mContext, "deviceId", "")));
        parameters.add(new BasicNameValuePair("deviceType", "1"));
        parameters.add(new BasicNameValuePair("appVersion", "v1"));

        getApp().getHub().updateProfile(parameters, new OperationCallback() {
            @Override
            public void operationComplete(final boolean status, int code, final String message) {

                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on failure too, together with the toast.
                        reloadUserHistoryData();
                        String msg = "";
                        try {
                            // A success reply is JSON with a "message" field; a refusal (a wrong PIN
                            // for a new number, say) comes as the message itself.
                            msg = new JSONObject(message).getString("message");
                        } catch (JSONException e) {
                            msg = message;
                        }


                        ToastHelper.showShortToast(mContext, msg);
                        dismissProgressDialog();

                        if (status) {
                            // On success, the cached profile takes the sent values through the
                            // same accessors loadUiWithData reads. This keeps the name, mobile,
                            // family size and language consistent on the next load.
                            DeliveryAddressInfo details = getApp().getHub().profile;
                            details.setPincode(name);
                            details.setCity(mValueNumber);
                            details.setStreet(mValueFamilySize);
                            details.setName(mValueLanguageId);

                            PrefsHelper.saveString(mContext, "name", name);
                            PrefsHelper.saveString(mContext, "mobile", mValueNumber);
                            getApp().getHub().profile = details;

                            loadUiWithData(details);
                            // Leaves the profile screen only after a successful update. A failure
                            // keeps the user's edits on screen.
                            getActivity().onBackPressed();
                        }

                    }
                });

            }
        });

    }
}
