/*
 * Lets the user view and edit their profile (name, mobile number, address, state, city, locality,
 * family size and language) and send it to the hub's updateProfile call. onCreateView inflates the
 * layout once and then runs initViews, registerEvents and prepareUserDetailsData in that order;
 * the form is filled from the cached profile, or from a fetch when none is cached. State, city and
 * locality come from the location loader's pickers, and all picks return through
 * pickerDialogActionCallback. Picking a state resets the city and locality, and picking a city
 * resets the locality, so the three must be chosen in that order. The update button validates the
 * form, then either submits at once when the mobile number is unchanged or offers verification,
 * whose result comes back through onActivityResult with an OTP. On success the new values go into
 * prefs and the cached profile, and the reply decides whether store selection opens.
 */
package com.evvenor.nukkadshops.modules.user;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.ns.arief.R;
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
import com.evvenor.nukkadshops.modules.activity.MainActivity;
import com.evvenor.nukkadshops.modules.activity.UserVerificationActivity;
import android.widget.NumberPicker;
import com.evvenor.nukkadshops.modules.stores.BaseFragment;
import com.evvenor.nukkadshops.modules.stores.OtherStoresFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateProfileFragment extends BaseFragment implements View.OnClickListener, FragmentLifeCycle {
    public static final int RESULT_OK = Activity.RESULT_OK;
    /**
     * Request code for the verification screen; onActivityResult acts only on a result that
     * carries this code together with RESULT_OK.
     */
    public static final int NO_VERIFICATION_REQUEST_CODE = 200;
    private EditText edittext_for_profileFamilysize;
    public String family_size_value = "";
    /**
     * Language currently highlighted in the language picker; the close-button handler in onClick
     * copies it into languageET.
     */
    public String textFOrSelectLang = "English";
    public String addressStored = "";
    public String registeredLocality = "";
    public String textFOrSelectedSize = "1";
    public EditText et_for_family_size;
    private EditText edittext_for_profileState;
    private EditText edittext_for_profileCity;
    private EditText edittext_for_profileLocality;
    private EditText et_for_language;
    private RelativeLayout layoutForFamilysize;
    private RelativeLayout layoutForState;
    private RelativeLayout layoutForCity;
    private RelativeLayout layoutForLocality;
    private RelativeLayout layoutForLanguage;
    private String mValueFamilySize;
    private String language;
    private String userName = "";
    /**
     * Working copies of the chosen location, as names and ids; the names can also hold the
     * placeholders "select state", "select city" and "select locality", which checkValidation and
     * onClick treat as not chosen.
     */
    private String mValueState = "";
    private String mValueCity = "";
    private String mValueLocality = "";
    private String mValueStateId = "";
    private String mValueCityId = "";
    private String mValueLocalityId = "";
    ArrayList<String> stateNames = new ArrayList<>();
    ArrayList<String> stateIDs = new ArrayList<>();
    ArrayList<String> cityNames = new ArrayList<>();
    ArrayList<String> cityIDs = new ArrayList<>();
    ArrayList<String> localityNames = new ArrayList<>();
    ArrayList<String> localityIDs = new ArrayList<>();
    public NumberPicker pickerForFamilySize;
    public NumberPicker pickerForLAnguage;
    public Dialog dialog, dialogForLangPicker;
    int check = 0;
    public Button update_profile;
    public View view;
    private EditText moldPassword;
    public EditText mProfileName;
    public EditText mContactNumber;
    public EditText addressET;
    public EditText languageET;
    private String address;
    private String contact_number;
    private String family_size;
    /**
     * Mobile number on record, set by loadUiWithData; it is compared with the typed number to
     * decide whether verification is offered, and it is sent when the update runs without a new
     * number.
     */
    private String defaultmobileNumber;
    /**
     * Stays empty until verification returns RESULT_OK; every update sends it as "OTP".
     */
    private String mOtp = "";
    private EditText mConfirmPassword;
    private EditText mnewPassword;
    private Button mCancel;
    private boolean mLocalityChanged = false;
    private boolean updateCompleted = false;
    /**
     * Answers the "mobile number changed" alert: verify opens the verification screen with the
     * typed number, while skip submits with updateMobile false, so the number on record is sent
     * instead of the typed one.
     */
    private final DialogActionCallback actionCallback = new DialogActionCallback() {
        @Override
        public void positiveOnClick() {
            Intent intent = new Intent(getActivity(), UserVerificationActivity.class);
            intent.putExtra("fromSettings", true);
            intent.putExtra("mobile", mContactNumber.getText().toString().trim());
            // The activity starts the verification screen with request code 200, the code
            // onActivityResult checks for.
            getActivity().startActivityForResult(intent, NO_VERIFICATION_REQUEST_CODE);
        }

        @Override
        public void negativeOnClick() {
            updateProfile(false);
        }
    };
    /**
     * Receives the choice from every picker dialog this fragment opens; pickerType says which
     * field it belongs to, and valueId is the matching entry from the ids list passed to the
     * picker.
     */
    private PickerCallback pickerDialogActionCallback = new PickerCallback() {
        @Override
        public void positiveOnClick(String value, String valueId, int pickerType) {

            // Picker types must match the ones passed to DialogHelper: 3 state, 4 city, 5 locality, 6
            // family size, 7 language.
            switch (pickerType) {
                // A new state makes the old city and locality meaningless, so their names are
                // reset to the placeholder strings that checkValidation rejects, and both must be
                // picked again.
                case 3:
                    mValueState = value;
                    mValueStateId = valueId;
                    edittext_for_profileState.setText(value);
                    mValueCity = "select city";
                    mValueLocality = "select locality";
                    edittext_for_profileCity.setText(mValueCity);
                    edittext_for_profileLocality.setText(mValueLocality);
                    HashMap<String,String> map = new HashMap<>();
                    map.put("stateId", valueId);
                    // Loads the new state's cities into the location loader, so that
                    // showCityDialog finds a filled list; the callback only dismisses the progress
                    // dialog, on the UI thread.
                    getApp().getLocationLoader().fetchCities(valueId, new OperationCallback() {
                        @Override
                        public void operationComplete(boolean status, int code, String data) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dismissProgressDialog();
                                }
                            });
                        }
                    });
                    break;
                // A new city resets only the locality, and a progress dialog stays up until that
                // city's localities have been loaded into the loader.
                case 4:
                    mValueCity = value;
                    mValueCityId = valueId;
                    edittext_for_profileCity.setText(value);
                    mValueLocality = "select locality";
                    edittext_for_profileLocality.setText(mValueLocality);
                    showProgressDialog();
                    HashMap<String,String> map1 = new HashMap<>();
                    map1.put("cityId", valueId);
                    getApp().getLocationLoader().fetchLocalities(valueId, new OperationCallback() {
                        @Override
                        public void operationComplete(boolean status, int code, String data) {
                            dismissProgressDialog();
                        }
                    });
                    break;

                // Locality is the last level of the chain, so nothing below it is reset.
                case 5:
                    mValueLocality = value;
                    mValueLocalityId = valueId;
                    edittext_for_profileLocality.setText(value);
                    break;
                // Only the text is set; checkValidation and updateProfile read it through
                // et_for_family_size, which is bound to the same view id.
                case 6:
                    edittext_for_profileFamilysize.setText(value);
                    break;
                case 7:
                    languageET.setText(value);
                    break;
            }
        }

        @Override
        public void negativeOnClick() {
            // do nothing
        }
    };

    /**
     * Checks the fields in a fixed order and toasts only the first failure, returning true only
     * when every check passes. For example, the name "Al" has 2 characters after trimming, so
     * username_min_characters is shown and no later field is checked. The mobile number must have
     * at least 10 characters after trimming and must also pass PhoneValidator.isValidMobile.
     */
    private boolean checkValidation() {
        String msg = "";
        if (isInvalidField(mProfileName)) {
            msg = getResources().getString(R.string.enter_user_name);
        } else {
            if (mProfileName.getText().toString().trim().length() < 3) {
                msg = getResources().getString(R.string.username_min_characters);
            } else if (mContactNumber.getText().toString().trim().length() < 10
                    || !PhoneValidator.isValidMobile(mContactNumber.getText().toString().trim())) {
                msg = getResources().getString(R.string.mobile_valid_text);
            } else if (isInvalidField(addressET)) {
                msg = getResources().getString(R.string.toast_msg_fill_address);
            } else if (mValueState.contentEquals("") || mValueState.equals("select state")) {
                msg = getResources().getString(R.string.select_state);
            } else if (mValueCity.contentEquals("") || mValueCity.equals("select city")) {
                msg = getResources().getString(R.string.select_city);
            } else if (mValueLocality.contentEquals("") || mValueLocality.equals("select locality")) {
                msg = getResources().getString(R.string.select_locality);
            } else if (et_for_family_size.getText().toString().length() == 0) {
                msg = getResources().getString(R.string.select_family_size);
            } else {
                return true;
            }
        }
        showFieldsAlert(msg);
        return false;
    }

    /**
     * Clears the "isStoreFound" flag and opens OtherStoresFragment marked as coming from settings;
     * it runs when the update reply asks for a store refresh.
     */
    private void launchStoreSelection() {
        PrefsHelper.saveBoolean(getActivity(), "isStoreFound", false);
        OtherStoresFragment fr = new OtherStoresFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("fromSettings", true);
        fr.setArguments(bundle);
        fragmentTransaction(OtherStoresFragment.class.getSimpleName(), fr, true, 1);
    }

    /**
     * Refreshes the active primary orders and the past secondary orders after every update reply;
     * their results are not used here.
     */
    private void reloadUserHistoryData() {
        getApp().getOrdersService().fetchPrimaryOrders("active",new OperationCallback() {
            @Override
            public void operationComplete(boolean status, int code, String data) {
            }
        });
        getApp().getOrdersService().fetchSecondaryOrders("past",new OperationCallback() {
            @Override
            public void operationComplete(boolean status, int code, String data) {
            }
        });
    }

    /**
     * Opens the city picker (type 4) from the location loader's cached lists; when they are empty,
     * it first fetches the cities of mValueStateId and opens the picker on the UI thread, whatever
     * status the fetch reports.
     */
    private void showCityDialog() {
        ArrayList<String> cityNames = getApp().getLocationLoader().cityNames;
        if (cityNames.isEmpty()) {
            getApp().getLocationLoader().fetchCities(mValueStateId,new OperationCallback() {
				@Override
				public void operationComplete(boolean status, int code, String data) {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							DialogHelper.showFamilySizePickerDialog(getActivity(), "select city",
									getApp().getLocationLoader().cityNames,
									getApp().getLocationLoader().cityIds, 4,
									pickerDialogActionCallback);
						}
					});
				}
			});
        } else {
            DialogHelper.showFamilySizePickerDialog(getActivity(), "select city",
                    getApp().getLocationLoader().cityNames,
                    getApp().getLocationLoader().cityIds,
                    4, pickerDialogActionCallback);
        }

    }

    private void showFieldsAlert(String msg) {
        ToastHelper.showShortToast(getActivity(), msg);
    }

    /**
     * Opens the locality picker (type 5) with the current locality preselected. The preselection
     * is the index of the capitalised current name in the loader's list, so a name that is not in
     * the list passes -1 to DialogHelper. An empty cache is filled for mValueCityId first, as in
     * showCityDialog.
     */
    private void showLocalityDialog() {
        ArrayList<String> localityNames = getApp().getLocationLoader().localityNames;
        if (localityNames.isEmpty()) {
            getApp().getLocationLoader().fetchLocalities(mValueCityId, new OperationCallback() {
				@Override
				public void operationComplete(boolean status, int code, String data) {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							DialogHelper.showPickerDialogWithSelection(getActivity(), "select locality",
									getApp().getLocationLoader().localityNames,
									getApp().getLocationLoader().localityIds, 5,
									getApp().getLocationLoader().localityNames.indexOf(FormatUtils.capitalize(mValueLocality)),
									pickerDialogActionCallback);
						}
					});
				}
			});
        } else {
            DialogHelper.showPickerDialogWithSelection(getActivity(), "select locality",
                    localityNames,
                    getApp().getLocationLoader().localityIds, 5,
                    localityNames.indexOf(FormatUtils.capitalize(mValueLocality)),
                    pickerDialogActionCallback);
        }

    }

    /**
     * Opens the state picker (type 3) from the loader's cached states, fetching them first when
     * the list is empty.
     */
    private void showStateDialog() {
        ArrayList<String> stateNames = getApp().getLocationLoader().stateNames;
        if (stateNames.isEmpty()) {
            getApp().getLocationLoader().fetchStates(new OperationCallback() {
				@Override
				public void operationComplete(boolean status, int code, String data) {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							DialogHelper.showFamilySizePickerDialog(getActivity(), getString(R.string.select_state_picker),
									getApp().getLocationLoader().stateNames,
									getApp().getLocationLoader().stateIds, 3,
									pickerDialogActionCallback);
						}
					});

				}
			});
        } else {
            DialogHelper.showFamilySizePickerDialog(getActivity(), getString(R.string.select_state_picker),
                    getApp().getLocationLoader().stateNames,
                    getApp().getLocationLoader().stateIds, 3,
                    pickerDialogActionCallback);
        }

    }

    /**
     * Binds every widget from the inflated view, so it must run after onCreateView has set view
     * and before registerEvents attaches listeners.
     */
    @Override
    public void initViews() {
        dialog = new Dialog(getActivity(), R.style.PickerDialogStyle);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        edittext_for_profileFamilysize = (EditText) view.findViewById(R.id.edittext_for_profileFamilysize);
        edittext_for_profileState = (EditText) view.findViewById(R.id.edittext_for_profileState);
        edittext_for_profileCity = (EditText) view.findViewById(R.id.edittext_for_profileCity);
        edittext_for_profileLocality = (EditText) view.findViewById(R.id.edittext_for_profileLocality);
        et_for_language = (EditText) view.findViewById(R.id.edittext_for_language);
        mProfileName = (EditText) view.findViewById(R.id.edittext_for_name);


        layoutForFamilysize = (RelativeLayout) view.findViewById(R.id.layout_for_update_familysize);
        layoutForCity = (RelativeLayout) view.findViewById(R.id.layout_for_update_city);
        layoutForState=(RelativeLayout)view.findViewById(R.id.layout_for_update_state);
        layoutForLocality=(RelativeLayout)view.findViewById(R.id.layout_for_update_locality);
        layoutForLanguage = (RelativeLayout) view.findViewById(R.id.layout_to_update_language);
        // Same view id as edittext_for_profileFamilysize, so both fields point at one widget.
        et_for_family_size = (EditText) view.findViewById(R.id.edittext_for_profileFamilysize);

        update_profile = (Button) view.findViewById(R.id.edit_button_at_settings);
        mCancel = (Button) view.findViewById(R.id.cancel_button_at_settings);

        mContactNumber = (EditText) view.findViewById(R.id.edittext_for_contact);
        addressET = (EditText) view.findViewById(R.id.edittext_for_address);
        // Same view id as et_for_language, so both fields point at one widget.
        languageET = (EditText) view.findViewById(R.id.edittext_for_language);

        // The language picker dialog has its own layout; its NumberPicker is looked up inside the
        // dialog, and its accept and close buttons get their listeners in registerEvents.
        dialogForLangPicker = new Dialog(getActivity(), R.style.PickerDialogStyle);
        dialogForLangPicker.setContentView(R.layout.layout_for_lang_picker);
        dialogForLangPicker.setTitle(getString(R.string.select_your_language));
        dialogForLangPicker.setCanceledOnTouchOutside(true);
        pickerForLAnguage = (NumberPicker) dialogForLangPicker
                .findViewById(R.id.picker_dialogue_dayPicker);

    }

    /**
     * Copies a profile record into the working values and the form. The record's fields carry
     * profile data under other names: building is the state, landmark the state id, area the city,
     * addressType the city id, country the locality, phone the locality id, street the family
     * size, pincode the user name and city the mobile number. The success branch of updateProfile
     * writes the same mapping back, so the two must change together.
     */
    public void loadUiWithData(DeliveryAddressInfo addrInfo) {
        mValueCity = addrInfo.getArea();
        mValueCityId = addrInfo.getAddressType();
        mValueState = addrInfo.getBuilding();
        mValueStateId = addrInfo.getLandmark();
        mValueLocality = addrInfo.getCountry();
        mValueLocalityId = addrInfo.getPhone();
        mValueFamilySize =addrInfo.getStreet();


        edittext_for_profileState.setText(addrInfo.getBuilding());
        edittext_for_profileState.clearFocus();

        edittext_for_profileCity.setText(addrInfo.getArea());
        edittext_for_profileCity.clearFocus();

        edittext_for_profileFamilysize.setText(addrInfo.getStreet());
        edittext_for_profileFamilysize.clearFocus();

        addressET.clearFocus();

        userName = addrInfo.getPincode();
        // The locality and the mobile number are written to the form only when present, so a null
        // leaves the text that was already in those fields.
        if (addrInfo.getCountry() != null) {
            edittext_for_profileLocality.setText(addrInfo.getCountry());
            edittext_for_profileLocality.clearFocus();

        }

        mProfileName.setText(userName);
        mProfileName.clearFocus();

        if (addrInfo.getCity() != null) {
            mContactNumber.setText(addrInfo.getCity());
            mContactNumber.clearFocus();

        }
        defaultmobileNumber = addrInfo.getCity();
    }

    /**
     * Acts only on a successful return from verification: it stores the OTP extra and resubmits
     * with updateMobile true. Any other result leaves the form unsent.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ToastHelper.logInfo("reCode" + requestCode);
        ToastHelper.logInfo("resCode" + resultCode);
        if (requestCode == NO_VERIFICATION_REQUEST_CODE && resultCode == RESULT_OK) {
            mOtp = data.getStringExtra("OTP");
            updateProfile(true);
        }
    }

    /**
     * One handler for every clickable view, dispatched by view id.
     */
    @Override
    public void onClick(View v) {
        String msg = "";
        switch (v.getId()) {
            case R.id.picker_dialogueLang_AccpetButtonLayout:
                dialogForLangPicker.dismiss();
                break;
            // Writes the language tracked by the picker's change listener into languageET before
            // closing.
            case R.id.picker_dialogueLang_CloseButtonLayout:
                languageET.setText(textFOrSelectLang);
                dialogForLangPicker.dismiss();
                break;
            case R.id.edit_button_at_settings:  //Update details clicked
                if (checkValidation()) {
                    if (NetworkUtils.isConnected(getActivity())) {
                        // Analytics record of the submitted values; the phone logged is the number
                        // on record, not the typed one.
                        HashMap<String, String> map = new HashMap<>();
                        map.put("name", mProfileName.getText().toString().trim());
                        map.put("phone_number", defaultmobileNumber);
                        map.put("address", addressET.getText().toString().trim());
                        map.put("location", edittext_for_profileCity.getText().toString());
                        map.put("City", edittext_for_profileCity.getText().toString());
                        map.put("state", edittext_for_profileState.getText().toString());
                        AnalyticsHelper.logEventWithParams("User profile", map);
                        // The case-insensitive comparison with the number on record decides the
                        // path: an unchanged number submits directly with updateMobile false,
                        // while a changed or null number on record opens the verify/skip alert
                        // handled by actionCallback.
                        if (defaultmobileNumber != null && defaultmobileNumber.equalsIgnoreCase(mContactNumber.getText().toString().trim())) {
                            HashMap<String, String> numberParams = new HashMap<>();
                            numberParams.put("Success", "Success");
                            AnalyticsHelper.logEventWithParams("Number Changed", numberParams);
                            updateProfile(false);
                        } else {
                            DialogHelper.showAlertDialog(getActivity(), null,
                                    getString(R.string.mobile_num_changed),
                                    getString(R.string.verify),
                                    getString(R.string.skip),
                                    actionCallback);

                        }
                    } else {
                        HashMap<String, String> map = new HashMap<>();
                        ToastHelper.showShortToast(getActivity(),getString(R.string.toast_msg_internet_con));
                    }
                }
                break;
            case R.id.layout_for_update_city:
            case R.id.edittext_for_profileCity:
                // The city picker needs a chosen state first. When offline, nothing opens and no
                // message is shown.
                if (!mValueState.contentEquals("") && !mValueState.equals("select state")) {
                    if (NetworkUtils.isConnected(getActivity())) {
                        showCityDialog();
                    }
                } else {
                    msg = getResources().getString(R.string.select_state);
                    showFieldsAlert(msg);
                }
                break;
            case R.id.layout_for_update_locality:
            case R.id.edittext_for_profileLocality:
                // The locality picker needs a chosen city first; offline behaves as it does for
                // the city picker.
                if (!mValueCity.contentEquals("") && !mValueCity.equalsIgnoreCase("select city")) {
                    if (NetworkUtils.isConnected(getActivity())) {
                        showLocalityDialog();
                    }
                } else {
                    msg = getResources().getString(R.string.select_city);
                    showFieldsAlert(msg);
                }
                break;
            case R.id.layout_for_update_state:
            case R.id.edittext_for_profileState:
                // The state picker is the start of the chain, so it only needs a connection;
                // offline shows the no-internet dialog.
                if (NetworkUtils.isConnected(getActivity())) {
                    showStateDialog();
                } else {
                    DialogHelper.showNoInternetDialog(getActivity());
                }
                break;
            case R.id.layout_for_update_familysize:
            case R.id.edittext_for_profileFamilysize:
                if (NetworkUtils.isConnected(getActivity())) {
                    // The picker index is the family size minus one; for example, the text "4"
                    // preselects index 3, and an empty field preselects index 0.
                    int curFamilySize = 0;
                    if (!edittext_for_profileFamilysize.getText().toString().isEmpty()) {
                        curFamilySize = Integer.parseInt(edittext_for_profileFamilysize.getText().toString())-1;
                    }

                    // Family sizes come from a resource array and have no ids, so null is passed
                    // and case 6 ignores valueId.
                    ArrayList<String> famSize = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.family_size_array)));
                    DialogHelper.showPickerDialogWithSelection(getActivity(), getString(R.string.select_family_size),
                            famSize, null, 6, curFamilySize, pickerDialogActionCallback);

                } else {
                    DialogHelper.showNoInternetDialog(getActivity());
                }
                break;
            case R.id.layout_to_update_language:
            case R.id.edittext_for_language:

                // The picker's range is rebuilt from lang_array each time it opens: minimum 0 and
                // maximum length - 1.
                pickerForLAnguage.setDisplayedValues(getResources().getStringArray(
                        R.array.lang_array));
                pickerForLAnguage.setMaxValue((getResources().getStringArray(
                        R.array.lang_array)).length - 1);
                pickerForLAnguage.setMinValue(0);

                // Starts from the entry the picker already shows, so closing without scrolling
                // keeps that language.
                textFOrSelectLang = getResources().getStringArray(
                        R.array.lang_array)[pickerForLAnguage.getValue()];

                // Blocks focus on the picker's inner views so its value cannot be typed in or
                // raise the keyboard.
                pickerForLAnguage.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);


                pickerForLAnguage
                        .setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                            @Override
                            public void onValueChange(NumberPicker picker,
                                                      int oldVal, int newVal) {
                                textFOrSelectLang = getResources()
                                        .getStringArray(R.array.lang_array)[newVal];
                            }
                        });
                dialogForLangPicker.show();
                break;

            // Discards edits by reloading the form from the hub's cached profile.
            case R.id.cancel_button_at_settings:
                hideSoftKeyboard();
                loadUiWithData(getApp().getHub().getProfile());
                break;
        }
    }

    /**
     * The view is inflated once and kept in the field. When the fragment is shown again, the old
     * view is detached from its previous parent, because a view can have only one parent.
     * initViews, registerEvents and prepareUserDetailsData must run in this order, since each uses
     * fields set by the one before.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.layout_update_profile, container,
                    false);
            initViews();
            registerEvents();
            prepareUserDetailsData();
        } else {
            ViewParent parent = view.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(view);
            }
        }
        return view;
    }

    /**
     * The progress dialog is dismissed on detach, pause and stop, so it does not outlive the
     * screen.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        dismissProgressDialog();
    }

    @Override
    public void onPause() {
        super.onPause();
        dismissProgressDialog();
        hideSoftKeyboard();
    }

    @Override
    public void onPauseFragment() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sets the activity's title to "Profile", with menu mode 1, each time the fragment
        // resumes.
        view.performClick();
        ((MainActivity) getActivity()).setTitleAndMenu("Profile", 1);
    }

    @Override
    public void onResumeFragment() {
    }

    @Override
    public void onStop() {
        super.onStop();
        dismissProgressDialog();
    }

    /**
     * A non-null pincode, which holds the user name, is taken to mean a profile is already cached.
     * Otherwise the profile is fetched behind a progress dialog and loaded on the UI thread, or,
     * when offline, MainActivity's reload listener is set to call this method again.
     */
    public void prepareUserDetailsData() {
        if (getApp().getHub().getProfile().getPincode() != null) {
            loadUiWithData(getApp().getHub().getProfile());
        } else {
            if (NetworkUtils.isConnected(getActivity())) {
                showProgressDialog("fetching details");
                getApp().getHub().fetchProfile(new OperationCallback() {
                    @Override
                    public void operationComplete(boolean status, int code, String data) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadUiWithData(getApp().getHub().getProfile());
                                dismissProgressDialog();
                            }
                        });
                    }
                });
            } else {
                // retry once the page is reloaded
                ((MainActivity) getActivity()).setFragmentPageListener(new MainActivity.ReloadListener() {
                    @Override
                    public void reload(View view) {
                        prepareUserDetailsData();
                    }
                });
            }
        }
    }


    /**
     * Routes every click to onClick; both the text fields and their surrounding layouts are
     * registered, so tapping either one opens the same picker.
     */
    @Override
    protected void registerEvents() {
        edittext_for_profileCity.setOnClickListener(this);
        edittext_for_profileLocality.setOnClickListener(this);
        edittext_for_profileState.setOnClickListener(this);
        edittext_for_profileFamilysize.setOnClickListener(this);

        et_for_language.setOnClickListener(this);


        dialogForLangPicker.findViewById(R.id.picker_dialogueLang_AccpetButtonLayout).setOnClickListener(this);
        dialogForLangPicker.findViewById(R.id.picker_dialogueLang_CloseButtonLayout).setOnClickListener(this);
        languageET.setOnClickListener(this);

        update_profile.setOnClickListener(this);

        layoutForFamilysize.setOnClickListener(this);
        layoutForState.setOnClickListener(this);
        layoutForCity.setOnClickListener(this);
        layoutForLocality.setOnClickListener(this);
        layoutForLanguage.setOnClickListener(this);

        mCancel.setOnClickListener(this);
    }

    /**
     * Collects the form and sends it to the hub as name-value pairs, showing a progress dialog
     * until the reply has been handled.
     */
    public void updateProfile(boolean updateMobile) {
        showProgressDialog(getString(R.string.updating));
        family_size = et_for_family_size.getText().toString();
        contact_number = mContactNumber.getText().toString();
        // Only a verified update sends the typed number; otherwise the number on record is sent.
        contact_number = updateMobile ? mContactNumber.getText().toString() : defaultmobileNumber;
        address = FormatUtils.normalize(addressET.getText().toString().trim());
        language = languageET.getText().toString();
        final String name = mProfileName.getText().toString();

        // The old locality id is the saved one: the new ids are saved only once the server has
        // taken them (below), so a retry after a failed update still sends storeId.
        String oldLocalityId = PrefsHelper.getString(getActivity(), "localityId", "");
        ToastHelper.logDebug("oldLocalityId=" + oldLocalityId);
        ToastHelper.logDebug("newLocalityId=" + mValueLocalityId);
        ArrayList<NameValuePair> values = new ArrayList<>();
        values.add(new BasicNameValuePair("mobile", contact_number));
        // The user id comes from prefs, with an empty string when none is saved.
        values.add(new BasicNameValuePair("userId", PrefsHelper.getString(getActivity(), "userId", "")));
        values.add(new BasicNameValuePair("name", name));
        values.add(new BasicNameValuePair("address", address));
        values.add(new BasicNameValuePair("familySize", family_size));
        // The picked language's name goes as its code from the profile's languages ("en" for one not listed).
        HashMap<String, String> languages = getApp().getHub().getProfile().getAddressFields();
        values.add(new BasicNameValuePair("language", languages != null && languages.containsKey(language) ? languages.get(language) : "en"));
        values.add(new BasicNameValuePair("state", mValueState));
        values.add(new BasicNameValuePair("stateId", mValueStateId));
        values.add(new BasicNameValuePair("city", mValueCity));
        values.add(new BasicNameValuePair("cityId", mValueCityId));
        values.add(new BasicNameValuePair("locality", mValueLocality));
        values.add(new BasicNameValuePair("localityId", mValueLocalityId));
        // The server is told whether the mobile field carries a verified new number ("1", with the
        // PIN typed for it, which the server checks) or the existing one ("0").
        values.add(new BasicNameValuePair("updateMobile", updateMobile ? "1" : "0"));
        // Empty unless verification supplied an OTP.
        values.add(new BasicNameValuePair("OTP", mOtp));

        // the store is only sent when the locality has changed
        if (!oldLocalityId.equalsIgnoreCase(mValueLocalityId)) {
            values.add(new BasicNameValuePair("storeId", PrefsHelper.getString(getActivity(), "storeId", "")));
        }
        // Device identification and constant client markers sent with each update.
        values.add(new BasicNameValuePair("deviceKey", PrefsHelper.getString(getActivity(), "deviceId", "")));
        values.add(new BasicNameValuePair("deviceType", "1"));
        values.add(new BasicNameValuePair("appVersion", "v2"));
        // The reply is handled on the UI thread. Order history is refreshed and the server's
        // message is toasted; on success, the ids and name are saved to prefs and the cached
        // profile is updated with the same field mapping that loadUiWithData reads.
        getApp().getHub().updateProfile(values, new OperationCallback() {
			@Override
			public void operationComplete(final boolean status,int statusCode, final String message) {
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						reloadUserHistoryData();
						JSONObject reply = null;
						String msg = "";
						try {
							// A refusal (a wrong PIN for a new number, say) is no JSON: its
							// message is shown as it is and reply stays null.
							reply = new JSONObject(message);
							msg = reply.getString("message");
						} catch (JSONException e) {
							msg = message;
						}
						ToastHelper.showShortToast(getActivity(), msg);
						if (status) {
							try {
								DeliveryAddressInfo info = getApp().getHub().profile;
								PrefsHelper.saveString(getActivity(), "localityId", mValueLocalityId);
								PrefsHelper.saveString(getActivity(), "cityId", mValueCityId);
								PrefsHelper.saveString(getActivity(), "stateId", mValueStateId);
								PrefsHelper.saveString(getActivity(), "username", name);
								info.setPincode(name);

								info.setCity(contact_number);
								info.setBuilding(mValueState);
								info.setLandmark(mValueStateId);
								info.setArea(mValueCity);
								info.setAddressType(mValueCityId);
								info.setCountry(mValueLocality);
								info.setPhone(mValueLocalityId);
								info.setStreet(family_size);
								getApp().getHub().profile = info;
								// The reply's data.storeRefresh decides what happens next: true
								// opens store selection, false reloads the form from the updated
								// profile. The prefs and cached profile have already been written
								// by this point, so a missing data or storeRefresh key skips only
								// that step.
								JSONObject data = reply.getJSONObject("data");
								boolean storeRefresh = data.getBoolean("storeRefresh");
								if (storeRefresh)
									launchStoreSelection();
								else
									loadUiWithData(info);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						// Runs after both success and failure, so the progress dialog from the
						// start of updateProfile always closes once a reply arrives.
						dismissProgressDialog();
					}
				});
			}
		});

        Bundle params = new Bundle();

    }

    /**
     * Callback with the same arguments as onActivityResult.
     */
    public interface ActiviyResultListener{
        void activityResult(int requestCode, int resultCode, Intent data);
    }

}
