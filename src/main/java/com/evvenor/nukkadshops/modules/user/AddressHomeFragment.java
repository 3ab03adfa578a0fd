/*
 * Edits the "home" entry of a shared map of delivery addresses. House/flat number and landmark are
 * typed in, while city and locality come from picker dialogs whose results arrive in
 * pickerDialogActionCallback and are kept as name/id pairs. loadFieldsData copies the stored entry
 * from allAddress into the form, and saveFieldsData writes the form back, also updating the static
 * AddressTabFragment.defaultAddress. onPauseFragment and onResumeFragment drive that save/load
 * cycle, and the view is inflated once and reused, so the form keeps its widgets across
 * onCreateView calls.
 */
package com.evvenor.nukkadshops.modules.user;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.ns.arief.R;
import com.evvenor.nukkadshops.services.OperationCallback;
import com.evvenor.nukkadshops.util.NetworkUtils;
import com.evvenor.nukkadshops.util.ToastHelper;
import com.evvenor.nukkadshops.util.dialog.DialogHelper;
import com.evvenor.nukkadshops.util.dialog.PickerCallback;

public class AddressHomeFragment extends AddressBaseFragment implements FragmentLifeCycle {
    /**
     * Inflated once in onCreateView and kept; while it is null, initViews and registerEvents have
     * not run yet.
     */
    private ViewGroup view;
    /**
     * Set in onAttach; serves as the context for toasts and network checks, and as the Activity
     * used for runOnUiThread.
     */
    private Activity mContext;

    private EditText mCity, mLocality, mAddress, mLandmark;
    private CheckBox mDefaultAddress;

    /**
     * Picker selections as name/id pairs; these, not the EditText text, are what get stored for
     * city and locality. An empty string means nothing has been chosen, which the locality click
     * test relies on.
     */
    private String mValueStateId = "", mValueCityId = "",
            mValueLocality = "", mValueState = "", mValueCity = "", mValueLocalityId = "";

    /**
     * Key of this form's entry in allAddress, and the value compared with
     * AddressTabFragment.defaultAddress.
     */
    private String mAddressType = "home";

    private final CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Checking the default box is refused while house/flat, city or locality is blank;
            // setChecked(false) fires this listener again with isChecked false, which falls
            // through without a second toast.
            if(isChecked && (isEmptyField(mAddress) || isEmptyField(mCity) || isEmptyField(mLocality))){
                mDefaultAddress.setChecked(false);
                ToastHelper.showShortToast(mContext,getString(R.string.fill_all_address));
            }
        }
    };

    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.address_city:
                    // With no connection, the tap does nothing.
                    if (NetworkUtils.isConnected(mContext))
                        showCityDialog();
                    break;
                case R.id.address_locality:
                    // Localities need a city id, so after a state pick has cleared the city, a tap
                    // here shows the select-city toast instead of a dialog.
                    if (!mValueCityId.contentEquals("")) {
                        if (NetworkUtils.isConnected(mContext))
                            showLocalityDialog(mValueCityId, mValueLocality);
                    } else
                        showFieldsAlert(getResources().getString(R.string.select_city));
                    break;

            }
        }
    };

    private void showFieldsAlert(String message) {
        ToastHelper.showShortToast(mContext,message);
    }

    private boolean isEmptyField(EditText text){
        // trim makes whitespace-only input count as empty.
        return text.getText().toString().trim().isEmpty();
    }

    /**
     * value is the display name, id its identifier, and requestType selects the field to fill;
     * this callback takes effect only after onResumeFragment assigns it to the base class field.
     */
    private PickerCallback pickerDialogActionCallback = new PickerCallback() {

        @Override
        public void positiveOnClick(String value, String id, int requestType) {
            switch (requestType) {
                // city picked
                case 4:
                    // A new city invalidates the earlier locality, so its name, id and text are
                    // cleared together.
                    mValueCity = value;
                    mValueCityId = id;
                    mCity.setText(value);
                    mValueLocality = "";
                    mValueLocalityId = "";
                    mLocality.setText("");
                    // Outside checkout, the localities for the new city are requested behind a
                    // progress dialog that closes whatever the outcome.
                    if (!isFromCheckOut) {
                        showProgressDialog();
                        getApp().getLocationLoader().fetchLocalities(id, new OperationCallback() {
                            @Override
                            public void operationComplete(boolean success, int errorCode, String message) {
                                dismissProgressDialog();
                            }
                        });
                    }
                    break;
                // locality picked
                case 5:
                    mValueLocality = value;
                    mValueLocalityId = id;
                    mLocality.setText(value);
                    break;
                // state picked
                case 3:
                    mValueState = value;
                    mValueStateId = id;
                    // A new state invalidates the earlier city and locality, so their names and
                    // ids are cleared.
                    mValueCity = "";
                    mValueCityId = "";
                    mValueLocality = "";
                    mValueLocalityId = "";
                    mCity.setText(mValueCity);
                    mLocality.setText(mValueLocality);
                    getApp().getLocationLoader().fetchCities(id, new OperationCallback() {
                        @Override
                        public void operationComplete(boolean success, int errorCode, String message) {
                            // The completion may run off the UI thread, so the dismiss is posted
                            // through runOnUiThread.
                            mContext.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dismissProgressDialog();
                                }
                            });
                        }
                    });
                    break;

            }

        }

        @Override
        public void negativeOnClick() {

        }
    };

    String eventID = "";
    @Override
    protected void initViews() {
        // A new address object is built, and each EditText is tagged with the matching getter's
        // result from it.
        address=new UserDeliveryAddress();
        mAddress = (EditText) view.findViewById(R.id.address_house_flat_no);
        mAddress.setTag(address.getHouseFlatNo());

        mLandmark = (EditText) view.findViewById(R.id.address_landmark);
        mLandmark.setTag(address.getLandmark());

        mLocality = (EditText) view.findViewById(R.id.address_locality);
        mLocality.setTag(address.getLocality());

        mCity = (EditText) view.findViewById(R.id.address_city);
        mCity.setTag(address.getCity());

        mDefaultAddress = (CheckBox) view.findViewById(R.id.address_default);
        mDefaultAddress.setOnCheckedChangeListener(checkedChangeListener);
        loadFieldsData(mAddressType);
    }

    UserDeliveryAddress address;
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    private void init() {
        // Order matters: registerEvents sets listeners on the EditTexts that initViews looks up.
        initViews();
        registerEvents();
        loadFieldsData(mAddressType);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            view = (ViewGroup) inflater.inflate(R.layout.fragment_address, container, false);
            init();
        } else {
            // A reused view may still sit in its old container; it is detached so it can be added
            // again, as an Android view can have only one parent.
            ViewParent parent = view.getParent();
            if(parent != null){
                ((ViewGroup)parent).removeView(view);
            }
        }
        return view;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void registerEvents() {
        mLocality.setOnClickListener(clickListener);
        mCity.setOnClickListener(clickListener);

    }

    private void loadFieldsData(String addresstype) {
        // Returns early before the views exist, or when there is no map or no stored entry for
        // this type.
        if (allAddress==null || !allAddress.containsKey(addresstype) || mAddress==null)return;

        UserDeliveryAddress deliveryAddress = allAddress.get(addresstype);
        // initCityId, from the base class, records the city id the form was loaded with.
        initCityId = mValueCityId = deliveryAddress.getCityId();
        mValueCity = deliveryAddress.getCity();
        mValueLocalityId = deliveryAddress.getLocalityId();
        mValueLocality = deliveryAddress.getLocality();

        mAddress.setText(deliveryAddress.getHouseFlatNo());
        mLandmark.setText(deliveryAddress.getLandmark());

        mLocality.setText(mValueLocality);
        mCity.setText(mValueCity);
        // The default is compared ignoring case: with defaultAddress "HOME" this form is checked.
        boolean checked=AddressTabFragment.defaultAddress.equalsIgnoreCase(mAddressType);
        mDefaultAddress.setChecked(checked);

    }

    /**
     * Stores the entered address under the given key in allAddress.
     * */
    public void getFieldsData(String typeName) {
        if (mAddress==null)return;
        // Unlike saveFieldsData, this sets no default flag and leaves
        // AddressTabFragment.defaultAddress unchanged; the put replaces any earlier entry under
        // typeName.
        UserDeliveryAddress deliveryAddress = new UserDeliveryAddress();
        deliveryAddress.setHouseFlatNo(mAddress.getText().toString());
        deliveryAddress.setLandmark(mLandmark.getText().toString());
        deliveryAddress.setCityId(mValueCityId);
        deliveryAddress.setCity(mValueCity);
        deliveryAddress.setLocalityId(mValueLocalityId);
        deliveryAddress.setLocality(mValueLocality);

        if (allAddress!=null)
            allAddress.put(typeName,deliveryAddress);
    }

    /**
     * To save data when screen pause and resume
     * */
    public void saveFieldsData(String type) {
        if (mAddress==null)return;
        UserDeliveryAddress deliveryAddress = new UserDeliveryAddress();
        deliveryAddress.setHouseFlatNo(mAddress.getText().toString());
        deliveryAddress.setLandmark(mLandmark.getText().toString());
        deliveryAddress.setCityId(mValueCityId);
        deliveryAddress.setCity(mValueCity);
        deliveryAddress.setLocalityId(mValueLocalityId);
        deliveryAddress.setLocality(mValueLocality);
        deliveryAddress.setDefaultAddress(mDefaultAddress.isChecked());
        // Checking sets the shared default to this type; unchecking clears it only if it names
        // this type, so unchecking here while it is "office" leaves "office" in place.
        if (mDefaultAddress.isChecked())
            AddressTabFragment.defaultAddress = mAddressType;
        else if (!mDefaultAddress.isChecked() && AddressTabFragment.defaultAddress.equalsIgnoreCase(mAddressType)){
            AddressTabFragment.defaultAddress = "";
        }
        if (allAddress!=null)
            allAddress.put(type,deliveryAddress);
    }

    @Override
    public void onPauseFragment() {
        // Before the views exist there is nothing to save.
        if (mAddress!=null)
            saveFieldsData(mAddressType);
    }

    @Override
    public void onResumeFragment() {
        // Any open picker is dismissed, the form is reloaded from allAddress, and then this
        // fragment's callback replaces the base class one so later picker results fill this form
        // rather than another tab's.
        DialogHelper.dismissPickerDialog();
        loadFieldsData(mAddressType);
        super.pickerDialogActionCallback =pickerDialogActionCallback;
    }
}
