/*
 * Base for address screens. It holds the chosen state, city and locality values, their option
 * lists, and the city and locality picker dialogs, which report each choice to
 * pickerDialogActionCallback. When isFromCheckOut is true, the options come from the cart's info
 * maps: fees for cities and surcharges for localities. Otherwise they come from the app's
 * LocationLoader, which is fetched only when the local list is empty. onResume reloads the saved
 * addresses from the profile and, outside checkout, points the option lists at the loader's lists.
 * City pickers pass the type code 4 to DialogHelper, and locality pickers pass 5.
 */
package com.evvenor.nukkadshops.modules.user;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;

import com.ns.arief.R;
import com.evvenor.nukkadshops.services.OperationCallback;
import com.evvenor.nukkadshops.services.model.LocationLoader;
import com.evvenor.nukkadshops.util.FormatUtils;
import com.evvenor.nukkadshops.util.dialog.DialogHelper;
import com.evvenor.nukkadshops.util.dialog.PickerCallback;
import com.evvenor.nukkadshops.modules.stores.BaseFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

public class AddressBaseFragment extends BaseFragment implements FragmentLifeCycle {

    UserDeliveryAddress address;
    /**
     * Filled in onCreate with the home, office and others strings, in that order.
     */
    protected String[] titles;
    private ViewGroup view;
    private String mValueStateId = "";
    protected String mValueCityId = "";
    private String mValueLocality = "";
    private Activity mContext;
    private String mValueState = "";
    protected String mValueCity = "";
    private String mValueLocalityId = "";
    protected boolean isFromCheckOut = false;
    /**
     * These start empty. Outside checkout, onResume assigns the LocationLoader's own list fields
     * to them, so the isEmpty checks in the dialogs reflect what the loader holds.
     */
    protected ArrayList<String> cityIds = new ArrayList<String>();
    protected ArrayList<String> cityNames = new ArrayList<String>();
    protected ArrayList<String> localityIds = new ArrayList<String>();
    protected ArrayList<String> localityNames = new ArrayList<String>();
    /**
     * Passed unchanged to every picker dialog, so it must be set before any dialog is shown.
     */
    protected PickerCallback pickerDialogActionCallback;
    protected HashMap<String, UserDeliveryAddress> detailsHashMap = null;
    protected HashMap<String, UserDeliveryAddress> allAddress;
    /**
     * City id to preselect in the city picker. If the loader does not list it, index 0 is used.
     */
    protected String initCityId = "";
    protected HashMap<String, UserDeliveryAddress> tempDetailsHashMap;

    @Override
    protected void initViews() {

    }

    @Override
    protected void registerEvents() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titles = new String[]{getString(R.string.home), getString(R.string.office), getString(R.string.others)};
    }

    @Override
    public void onResume() {
        // In checkout mode a missing address map becomes an empty LinkedHashMap. Otherwise
        // detailsHashMap takes whatever the profile returns, and the option lists are switched to
        // the loader's.
        super.onResume();
        if (isFromCheckOut) {
            detailsHashMap = getApp().getHub().getProfile().getAddresses();
            if (detailsHashMap == null) {
                detailsHashMap = new LinkedHashMap<String, UserDeliveryAddress>();
            }
        } else {
            detailsHashMap = getApp().getHub().getProfile().getAddresses();
            cityIds = getApp().getLocationLoader().cityIds;
            cityNames = getApp().getLocationLoader().cityNames;
            localityIds = getApp().getLocationLoader().localityIds;
            localityNames = getApp().getLocationLoader().localityNames;
        }
    }

    /**
     * Keeps the caller's map reference as allAddress.
     */
    public void setAddress(HashMap<String, UserDeliveryAddress> allAddress) {
        this.allAddress = allAddress;
    }

    @Override
    public void onResumeFragment() {

    }

    @Override
    public void onPauseFragment() {

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    /**
     * In checkout mode the fee map's values become the city names and its keys become the ids. The
     * two arrays line up only because values() and keySet() of one map iterate in the same order.
     */
    protected final void showCityDialog() {
        if (isFromCheckOut) {
            Collection<String> cityNames = getApp().getCartManager().getCartInfo().getFees().values();
            Set<String> cityIds = getApp().getCartManager().getCartInfo().getFees().keySet();
            String[] arrCity = new String[cityNames.size()];
            String[] arrCityIds = new String[cityIds.size()];
            cityNames.toArray(arrCity);
            cityIds.toArray(arrCityIds);
            DialogHelper.showFamilySizePickerDialog(mContext, getString(R.string.select_city_picker), Arrays.asList(arrCity), Arrays.asList(arrCityIds), 4, pickerDialogActionCallback);
        } else {
            // Fetches cities for mValueStateId only when no names are held yet. The callback reads
            // the loader's lists afterwards and opens the dialog whatever status it receives.
            if (cityNames.isEmpty()) {
                getApp().getLocationLoader().fetchCities(mValueStateId, new OperationCallback() {
                    @Override
                    public void operationComplete(boolean status, int statusCode, String message) {

                        mContext.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                LocationLoader loader = getApp().getLocationLoader();
                                // Preselects the position of initCityId. For example, with ids
                                // ["3","7","9"] and initCityId "7", pos is 1; with an id not in
                                // the list, pos is 0.
                                final int pos = (loader.cityIds.contains(initCityId))
                                        ? loader.cityIds.indexOf(initCityId) : 0;
                                DialogHelper.showPickerDialogWithSelection(mContext, "Select City",
                                        loader.cityNames,
                                        getApp().getLocationLoader().cityIds, 4, pos,
                                        pickerDialogActionCallback);
                            }
                        });
                    }
                });
            } else {
                LocationLoader loader = getApp().getLocationLoader();
                final int pos = (loader.cityIds.contains(initCityId))
                        ? loader.cityIds.indexOf(initCityId) : 0;

                DialogHelper.showPickerDialogWithSelection(mContext, getString(
                        R.string.select_city_picker),
                        getApp().getLocationLoader().cityNames,
                        getApp().getLocationLoader().cityIds, 4, pos,
                        pickerDialogActionCallback);
            }
        }
    }

    /**
     * Checkout mode shows the field lists directly. Otherwise the locality list for mValueCityId
     * is fetched when empty, and the preselected index is that of the capitalized mValueLocality,
     * which is -1 when it is not listed.
     */
    protected final void showLocalityDialog() {
        if (isFromCheckOut) {
            DialogHelper.showFamilySizePickerDialog(mContext, getString(R.string.select_city_picker), localityNames, localityIds, 5, pickerDialogActionCallback);
            return;
        }
        if (localityNames.isEmpty()) {
            getApp().getLocationLoader().fetchLocalities(mValueCityId, new OperationCallback() {
                @Override
                public void operationComplete(boolean status, int statusCode, String message) {
                    mContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DialogHelper.showPickerDialogWithSelection(mContext, getString(R.string.select_locality_picker),
                                    getApp().getLocationLoader().localityNames,
                                    getApp().getLocationLoader().localityIds,
                                    5,
                                    getApp().getLocationLoader().localityNames.indexOf(FormatUtils.capitalize(mValueLocality)), pickerDialogActionCallback);
                        }
                    });
                }
            });
        } else {
            // Preselection still looks in the field's localityNames, while the ids come straight
            // from the loader.
            DialogHelper.showPickerDialogWithSelection(mContext, getString(R.string.select_locality_picker),
                    localityNames,
                    getApp().getLocationLoader().localityIds,
                    5,
                    localityNames.indexOf(FormatUtils.capitalize(mValueLocality)), pickerDialogActionCallback);
        }
    }

    /**
     * Same as the version without arguments, but it uses the given city id and locality. The
     * parameter hides the field mValueLocality, so preselection follows the caller's value.
     */
    protected void showLocalityDialog(String cityId, final String mValueLocality) {
        if (isFromCheckOut) {
            // In checkout mode the surcharge map supplies locality names (values) and ids (keys),
            // relying on both iterating in the same order.
            Collection<String> locNames = getApp().getCartManager().getCartInfo().getSurcharges().values();
            Set<String> locIds = getApp().getCartManager().getCartInfo().getSurcharges().keySet();
            String[] arrLoc = new String[locNames.size()];
            String[] arrLocIds = new String[locIds.size()];
            locNames.toArray(arrLoc);
            locIds.toArray(arrLocIds);
            List<String> locations = Arrays.asList(arrLoc);

            DialogHelper.showPickerDialogWithSelection(mContext, getString(
                            R.string.select_locality_picker),
                    locations,
                    Arrays.asList(arrLocIds), 5,
                    locations.indexOf(FormatUtils.capitalize(mValueLocality)), pickerDialogActionCallback);
            return;
        }

        if (localityNames.isEmpty()) {
            // Fetches localities for the given cityId, not mValueCityId, when no names are held
            // yet. The dialog opens regardless of the status reported.
            getApp().getLocationLoader().fetchLocalities(cityId, new OperationCallback() {
                @Override
                public void operationComplete(boolean status, int statusCode, String message) {
                    mContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DialogHelper.showPickerDialogWithSelection(mContext, getString(R.string.select_locality_picker),
                                    getApp().getLocationLoader().localityNames,
                                    getApp().getLocationLoader().localityIds,
                                    5,
                                    getApp().getLocationLoader().localityNames.indexOf(FormatUtils
                                            .capitalize(mValueLocality)), pickerDialogActionCallback);
                        }
                    });
                }
            });
        } else {
            DialogHelper.showPickerDialogWithSelection(mContext, getString(R.string.select_locality_picker),
                    localityNames, getApp().getLocationLoader().localityIds,
                    5,
                    localityNames.indexOf(FormatUtils.capitalize(mValueLocality)), pickerDialogActionCallback);
        }
    }

    /**
     * String constants for the address kinds home, office and other.
     */
    public interface AddressType {
        String HOME = "home";
        String OFFICE = "office";
        String OTHER = "other";
    }
}
