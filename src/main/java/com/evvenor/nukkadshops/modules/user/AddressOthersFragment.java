/*
 * Edits the "other" delivery address as one page of the tabbed address screen. The form is
 * inflated once and filled from the shared allAddress map entry keyed by mAddressType. It is
 * written back to that map when the tab is paused. House number and landmark are typed, while city
 * and locality come from picker dialogs whose results arrive through pickerDialogActionCallback.
 * That callback is handed to the base class each time the tab is resumed. The default-address
 * checkbox cannot stay checked while house number, city or locality is blank, and saving mirrors
 * its state into the static AddressTabFragment.defaultAddress.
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

public class AddressOthersFragment extends AddressBaseFragment implements FragmentLifeCycle{

    /**
     * Kept after the first inflation so that later onCreateView calls reuse the same form, and
     * typed text survives the pager recreating the page view.
     */
    private ViewGroup view;
    private Activity mContext;
    private EditText mAddress,mLandmark,mLocality,mCity;
    private CheckBox mDefaultAddress;

    /**
     * Picker selections are held as name/id pairs. An empty string means nothing has been chosen,
     * which the locality click handler tests on mValueCityId.
     */
    private String mValueStateId="",mValueCityId="",mValueLocality="";
    private String mValueState="",mValueCity="",mValueLocalityId="";

    /**
     * A fresh, empty address object, used only to seed the view tags in initViews.
     */
    UserDeliveryAddress address;
    /**
     * Acts both as the key into allAddress and as the value compared with
     * AddressTabFragment.defaultAddress. It matches the key AddressTabFragment.selectPosition
     * returns for position 2.
     */
    private String mAddressType = "other";

    /**
     * Order matters: the views must exist before listeners are attached and before loadFieldsData
     * writes into them.
     */
    private void init() {
        initViews();
        registerEvents();
        loadFieldsData(mAddressType);
    }

    /**
     * Trimming makes whitespace-only input count as empty, so "   " fails the check the same as
     * "".
     */
    private boolean isEmptyField(EditText editText){
        return editText.getText().toString().trim().isEmpty();
    }

    /**
     * Does nothing when the map is null or has no entry for the type, leaving the fields as they
     * were. Otherwise it copies the stored record into the views and the picker name/id fields,
     * and also seeds initCityId from the stored city id.
     */
    private void loadFieldsData(final String addressType) {

        if(allAddress != null && allAddress.containsKey(addressType)){
            UserDeliveryAddress userDeliveryAddress =  allAddress.get(addressType);
            mAddress.setText(userDeliveryAddress.getHouseFlatNo());
            mLandmark.setText(userDeliveryAddress.getLandmark());
            initCityId = mValueCityId =userDeliveryAddress.getCityId();
            mValueCity = userDeliveryAddress.getCity();
            mValueLocalityId = userDeliveryAddress.getLocalityId();
            mValueLocality = userDeliveryAddress.getLocality();
            mLocality.setText(mValueLocality);
            mCity.setText(mValueCity);
            // setChecked(true) runs checkedChangeListener, so a stored default whose house number,
            // city or locality is blank is unchecked again and a toast is shown.
            mDefaultAddress.setChecked(AddressTabFragment.defaultAddress.equalsIgnoreCase(mAddressType));
        }

    }

    private void showFieldsAlert(String message){
        ToastHelper.showShortToast(mContext, message);
    }

    /**
     * Same copy as saveFieldsData, but it leaves out the default flag and the static default, and
     * returns silently when the views have not been created yet.
     */
    public void getFieldsData(String key) {
        if (mAddress == null) return;
        UserDeliveryAddress userDeliveryAddress = new UserDeliveryAddress();
        userDeliveryAddress.setHouseFlatNo(mAddress.getText().toString());
        userDeliveryAddress.setLandmark(mLandmark.getText().toString());
        userDeliveryAddress.setCityId(mValueCityId);
        userDeliveryAddress.setCity(mValueCity);
        userDeliveryAddress.setLocalityId(mValueLocalityId);
        userDeliveryAddress.setLocality(mValueLocality);

        if(allAddress != null){
            allAddress.put(key,userDeliveryAddress);
        }
    }
    @Override
    protected void initViews() {
        address = new UserDeliveryAddress();
        mAddress = (EditText)view.findViewById(R.id.address_house_flat_no);
        // The tags hold whatever a newly constructed UserDeliveryAddress returns from its getters.
        mAddress.setTag(address.getHouseFlatNo());
        mLandmark = (EditText)view.findViewById(R.id.address_landmark);
        mLandmark.setTag(address.getLandmark());
        mLocality = (EditText)view.findViewById(R.id.address_locality);
        mLocality.setTag(address.getLocality());
        mCity = (EditText)view.findViewById(R.id.address_city);
        mCity.setTag(address.getCity());
        mDefaultAddress = (CheckBox)view.findViewById(R.id.address_default);
        // Attached before loadFieldsData runs, so the checked state loaded from storage is
        // validated too.
        mDefaultAddress.setOnCheckedChangeListener(checkedChangeListener);

    }


    /**
     * Only checking is validated; unchecking always passes. The revert inside calls
     * setChecked(false), which re-enters with isChecked false and does nothing, so it cannot loop.
     */
    private final CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            if(isChecked){
                if (isEmptyField(mAddress) || isEmptyField(mCity) || isEmptyField(mLocality)) {
                    mDefaultAddress.setChecked(false);
                    ToastHelper.showShortToast(mContext, getString(R.string.please_fill_empty_fields));
                }
            }
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The first call inflates and runs init. Later calls return the cached view after
        // detaching it from its old parent, because a View that already has a parent cannot be
        // added to another container.
        if (view == null) {
            view = (ViewGroup) inflater.inflate(R.layout.fragment_address, container, false);
            init();
        } else {
            ViewParent parent = view.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(view);
            }
        }

        return view;
    }

    @Override
    public void onResumeFragment() {
        // Closes any picker still open from another tab, then reloads the fields from the map so
        // edits stored by other paths appear. Finally it routes picker results to this tab's
        // callback.
        DialogHelper.dismissPickerDialog();
        loadFieldsData(mAddressType);
        super.pickerDialogActionCallback = pickerDialogActionCallback;
    }

    @Override
    public void onPauseFragment() {
        // Guarded because the tab host can pause a page whose view was never built, and
        // saveFieldsData reads the views without checks.
        if(mAddress != null) {
            saveFieldsData(mAddressType);
        }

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

    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            int id = view.getId();
            switch (id) {

                case R.id.address_locality:
                    // A locality list is only offered once a city id exists. Without network,
                    // neither picker opens and no message is shown.
                    if(!mValueCityId.contentEquals("")){
                        if (NetworkUtils.isConnected(mContext)) {
                            showLocalityDialog(mValueCityId, mValueLocality);
                        }
                    }else{
                        showFieldsAlert(getResources().getString(R.string.select_city));
                    }
                    break;
                case R.id.address_city:
                    if (NetworkUtils.isConnected(mContext)) {
                        showCityDialog();
                    }
                    break;

            }
        }
    };
    private PickerCallback pickerDialogActionCallback = new PickerCallback() {
        @Override
        public void positiveOnClick(String selectedPickerItemValue, String selectedPickerItemValueId, int pickerType) {

            switch (pickerType) {
                // state picked
                case 3:
                    // A new state makes the old city and locality meaningless, so both names, both
                    // ids and both text fields are cleared before the city list is fetched for the
                    // chosen state id.
                    mValueState= selectedPickerItemValue;
                    mValueStateId = selectedPickerItemValueId;
                    mValueCity= "";
                    mValueCityId = "";
                    mValueLocality="";
                    mValueLocalityId = "";
                    mCity.setText(mValueCity);
                    mLocality.setText(mValueLocality);

                    getApp().getLocationLoader().fetchCities(selectedPickerItemValueId, new OperationCallback() {
                        @Override
                        public void operationComplete(boolean status, int statusCode, String message) {
                            mContext.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dismissProgressDialog();
                                }
                            });
                        }
                    });

                    break;
                // city picked
                case 4:

                    // Choosing a city clears any earlier locality, so a locality from a different
                    // city cannot be saved. The locality fetch, with its progress dialog, is
                    // skipped when isFromCheckOut is set.
                    mValueCity=selectedPickerItemValue;
                    mValueCityId = selectedPickerItemValueId;
                    mCity.setText(selectedPickerItemValue);
                    mValueLocality="";
                    mValueLocalityId="";
                    mLocality.setText("");
                    if (!isFromCheckOut) {

                        showProgressDialog();
                        getApp().getLocationLoader().fetchLocalities(selectedPickerItemValueId, new OperationCallback() {
                            @Override
                            public void operationComplete(boolean status, int statusCode, String message) {
                                dismissProgressDialog();

                            }
                        });
                    }

                    break;
                // locality picked
                case 5:
                    // Only the locality changes here; city and state stay as they are.
                    mValueLocality=selectedPickerItemValue;
                    mValueLocalityId = selectedPickerItemValueId;
                    mLocality.setText(selectedPickerItemValue);
                    break;
                default :
                    break;
            }
        }

        @Override
        public void negativeOnClick() {

            // Nothing to do here
        }


    };

    /**
     * Requires the views to exist. Checking the box claims the static default for this type.
     * Unchecking clears the default only if this type held it, so with defaultAddress "home" an
     * unchecked "other" box leaves it as "home".
     */
    public void saveFieldsData(String key) {

        UserDeliveryAddress userDeliveryAddress = new UserDeliveryAddress();
        userDeliveryAddress.setHouseFlatNo(mAddress.getText().toString());
        userDeliveryAddress.setLandmark(mLandmark.getText().toString());
        userDeliveryAddress.setCityId(mValueCityId);
        userDeliveryAddress.setCity(mValueCity);
        userDeliveryAddress.setLocalityId(mValueLocalityId);
        userDeliveryAddress.setLocality(mValueLocality);
        userDeliveryAddress.setDefaultAddress(mDefaultAddress.isChecked());

        if(mDefaultAddress.isChecked()){

            AddressTabFragment.defaultAddress =  mAddressType;

        }else if(!mDefaultAddress.isChecked()){

            if(AddressTabFragment.defaultAddress.equalsIgnoreCase(mAddressType)) {
                AddressTabFragment.defaultAddress =  "";
            }
        }
        if(allAddress != null){
            allAddress.put(key,userDeliveryAddress);
        }
    }
    String eventID = "";
}
