/*
 * Lets the user pick a locality and then choose a store in it, switching the app's current store.
 * onCreateView inflates the layout only once and calls init, which binds views and listeners,
 * restores the saved locality from PrefsHelper and calls registerEvents. registerEvents checks
 * location permission and calls startLocationSearch, which either fetches nearby localities using
 * GPS coordinates or asks the user to turn location on. Locality results land in the fetch
 * service's shared model and feed the dropdown; getAPIData then fetches stores and rebuilds the
 * RecyclerView adapter. A store tap goes through updateStoreInfo, which may ask for confirmation,
 * to updateStoreEvent, which saves the choice to prefs, resets the cart and opens the home
 * fragment.
 */
package com.evvenor.nukkadshops.modules.stores;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ns.arief.R;
import com.evvenor.nukkadshops.callbacks.ActivityCallbacks;
import com.evvenor.nukkadshops.modules.activity.BaseActivity;
import com.evvenor.nukkadshops.modules.activity.MainActivity;
import com.evvenor.nukkadshops.modules.adapter.LocationsDropDownListAdapter;
import com.evvenor.nukkadshops.modules.adapter.OtherStoresAdapter;
import com.evvenor.nukkadshops.services.OperationCallback;
import com.evvenor.nukkadshops.services.model.CategoryInfo;
import com.evvenor.nukkadshops.services.model.Locality;
import com.evvenor.nukkadshops.util.AnalyticsHelper;
import com.evvenor.nukkadshops.util.CartHelper;
import com.evvenor.nukkadshops.util.GpsLocator;
import com.evvenor.nukkadshops.util.NetworkUtils;
import com.evvenor.nukkadshops.util.Predicate;
import com.evvenor.nukkadshops.util.PrefsHelper;
import com.evvenor.nukkadshops.util.ToastHelper;
import com.evvenor.nukkadshops.util.dialog.DialogActionCallback;
import com.evvenor.nukkadshops.util.dialog.DialogHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * A simple {@link Fragment} subclass.
 */
public class OtherStoresFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Permission request codes. requestPermission(2) sends the 206 code and any other argument
     * sends 205; onRequestPermissionsResult has a case only for 205.
     */
    private static final int PERMISSION_REQUEST_CODE_TWO = 206;
    private static final int PERMISSION_REQUEST_CODE = 205;
    protected TextView textview_for_alert;
    protected RelativeLayout layout_for_alert;
    /**
     * Recreated after every store fetch in getAPIData and bound to gridView, which is a vertical
     * list despite its name.
     */
    public OtherStoresAdapter otherStoresAdapter;
    public RecyclerView gridView;
    Bundle args;
    /**
     * Holds the list object returned by the shared store-location model, and that same object is
     * handed to the adapter.
     */
    ArrayList<CategoryInfo> otherStoresList;
    /**
     * Loaded from the "isStoreFound" pref in onResume; when false, updateStoreInfo switches stores
     * without asking for confirmation.
     */
    boolean isStoreSelected;
    /**
     * The host activity cast in onAttach; used to set the toolbar title, icon and clickability,
     * and the visibility of the location-change view.
     */
    private ActivityCallbacks mActivityCallBacks;
    private boolean isFromBackground;
    /**
     * Id of the chosen locality. init seeds it from the "localityId" pref, a dropdown pick
     * overwrites it, and an empty string means none is chosen. Reload retries always use this
     * field, not the argument of the call that failed.
     */
    private String mLocationId;
    private RelativeLayout selectLocationDropDownParentRl;
    private ListView mLocationListView;
    private LocationsDropDownListAdapter adapter;
    private EditText selectLocationTv;
    private EditText enterLocationEt;
    /**
     * Created lazily by the first startLocationSearch call and null until then. getNearByLocations
     * checks for null, but onActivityResult expects it to be set already.
     */
    private GpsLocator mGPS;
    /**
     * The inflated root is kept across onCreateView calls, so the widgets and their listeners are
     * built only once per fragment instance.
     */
    private View view;
    /**
     * Row index from the last dropdown pick; row 0 counts as the GPS option only when its name
     * matches the current_location string.
     */
    private int selectedPosition;
    private RelativeLayout enterLocationEtParentLL;
    /**
     * Request code for the system location-settings screen; its result goes to onActivityResult.
     */
    private int REQUEST_CODE = 0;
    /**
     * The host activity, set in onAttach. It is used for prefs, dialogs and runOnUiThread, and is
     * cast to MainActivity or BaseActivity where the activity's own methods are needed.
     */
    private Activity context = null;
    String eventId = "";
    /**
     * Handed to OtherStoresAdapter; a tap on a row's info control opens StoreInformationFragment
     * for that row index.
     */
    infoClickListener infoClickListener = new infoClickListener() {
        @Override
        public void onClick(View view, int position) {
            launchStoreInfoFragment(position);
        }
    };
    /**
     * Handed to OtherStoresAdapter; a tap on a row starts the store switch for that row index.
     */
    storeClickListener storeClickListener = new storeClickListener() {
        @Override
        public void onClick(View view, int position) {

            updateStoreInfo(position);
        }
    };
    /**
     * Coordinates sent with the locality fetch, kept as strings with a default of "0.0".
     * getNearByLocations overwrites them only when the GPS gives a usable fix, and
     * updateStoreEvent saves them to prefs.
     */
    String latitude = "0.0";
    String longitude = "0.0";
    /**
     * Handles a dropdown pick. It hides the list, records the locality, then either runs the GPS
     * flow or loads that locality's stores, and finally closes the dropdown through onClick.
     */
    private final AdapterView.OnItemClickListener localityItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Locality locality = (Locality) adapter.getItem(position);
            mLocationListView.setVisibility(View.GONE);
            enterLocationEtParentLL.setBackgroundResource(R.drawable.curved_dark_style);
            selectedPosition = position;
            mLocationId = locality.getId();
            // The GPS path needs both row 0 and the current_location label. Clearing
            // "is_from_background" lets startLocationSearch show the enable-location dialog again
            // if GPS is off.
            if (selectedPosition == 0 &&
                    locality.getName().equalsIgnoreCase(getString(R.string.current_location))) {
                PrefsHelper.saveBoolean(context, "is_from_background", false);
                ToastHelper.logDebug("from - IS_FROM_BACKGROUND, false");

                // With permission, the search starts now. Without it, requestPermission(3) sends
                // code 205, and a grant in onRequestPermissionsResult calls startLocationSearch.
                if (checkPermission()) {
                    startLocationSearch();
                } else {
                    requestPermission(3);
                }
            } else {
                // A normal locality fetches its stores right away. Its name is shown in the field,
                // which the GPS branch leaves for getNearByLocations to fill.
                getAPIData(mLocationId);

                selectLocationTv.setText(locality.getName());
            }

            // The tag is set to "ClickForClose" before performClick so that onClick takes its
            // close branch: it hides the list and flips the tag back to "ClickForOpen" for the
            // next tap.
            selectLocationDropDownParentRl.setTag(R.id.select_location_drop_down_parent_rl,
                    "ClickForClose");
            selectLocationDropDownParentRl.performClick();
            mLocationListView.setVisibility(View.GONE);
            // Returns the field to a read-only look until the next touch, when init's touch
            // listener makes it focusable in touch mode again.
            selectLocationTv.setCursorVisible(false);
            selectLocationTv.setFocusable(false);
        }
    };
    /**
     * Buttons of the enable-location dialog shown by startLocationSearch. Negative falls back to
     * saved or coordinate-free data; positive opens system location settings.
     */
    private final DialogActionCallback dialogActionCallback = new DialogActionCallback() {
        @Override
        public void negativeOnClick() {
            // Clearing the flag means a later startLocationSearch with GPS still off will show
            // this dialog again.
            PrefsHelper.saveBoolean(context, "is_from_background", false);
            // With no saved locality name, localities are fetched with getCurrentLocation false,
            // so the current latitude and longitude fields are sent unchanged ("0.0" if never
            // set).
            if (PrefsHelper.getString(context, "locality", "").isEmpty()) {
                selectLocationTv.setHint(R.string.select_locality_dropdown);
                getNearByLocations(false);
            } else {
                // With a saved locality, its name is shown and its stores are loaded from the
                // saved "localityId".
                selectLocationTv.setText(PrefsHelper.getString(context, "locality",
                        ""));
                getAPIData(PrefsHelper.getString(context, "localityId",
                        ""));
                mLocationListView.setVisibility(View.GONE);
            }

            dismissProgressDialog();
        }

        @Override
        public void positiveOnClick() {

            startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), REQUEST_CODE);

            // Setting the flag makes the next startLocationSearch skip this dialog and call
            // getNearByLocations(false), so coming back from settings does not ask again.
            PrefsHelper.saveBoolean(context, "is_from_background", true);
        }
    };
    private final LocationListener locationListener = new LocationListener() {

        @Override
        public void onLocationFound(Location location) {

        }

        @Override
        public void onLocationFailed() {

        }
    };
    /**
     * Added to the locality field by init's touch listener. Only onTextChanged does anything: each
     * edit re-filters the dropdown through showSuggestions.
     */
    TextWatcher watcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            showSuggestions(s);
        }
    };

    /**
     * True only when ACCESS_FINE_LOCATION is granted to the host activity; no other permission is
     * checked.
     */
    private boolean checkPermission() {
        int result = ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION);
        return result == PackageManager.PERMISSION_GRANTED;

    }

    /**
     * Returns a new list of the elements that pass the predicate, in iteration order. The input
     * collection is not modified, and an empty input gives an empty list.
     */
    public static ArrayList<Locality> filter(Collection<Locality> localities,
                                             Predicate<Locality> predicate) {
        ArrayList<Locality> result = new ArrayList<Locality>();
        for (Locality element : localities) {
            if (predicate.apply(element)) {
                result.add(element);
            }
        }
        return result;
    }

    /**
     * Replaces the GpsLocator's listener and needs mGPS to be non-null. Only code 2 starts a
     * search when a fix arrives; with code 1 or 3, as passed here, a found location has no effect.
     */
    private void getLocationListener(final int code) {
        mGPS.setLocationListener(new LocationListener() {
            @Override
            public void onLocationFound(Location location) {
                if (code == 2 && mGPS.canGetLocation) {
                    startLocationSearch();
                }
            }

            @Override
            public void onLocationFailed() {

            }

        });
    }

    /**
     * The localities list held by the shared fetch service, not a copy made here.
     */
    private ArrayList<Locality> getLocationsList() {
        return getApp().getFetchService().getLocalities();
    }

    /**
     * Shows progress and, when asked and a GpsLocator exists, takes coordinates from it. It then
     * fetches localities and, on the UI thread, refreshes the dropdown and decides which
     * locality's stores to load.
     */
    private void getNearByLocations(boolean getCurrentLocation) {
        showProgressDialog();
        // When getCurrentLocation is false or mGPS is null, the latitude and longitude fields keep
        // their current values.
        if (getCurrentLocation && mGPS != null) {

            // The permission branch only installs or requests; the coordinates below are read in
            // the same pass either way.
            if (checkPermission()) {
                getLocationListener(3);
            } else {
                requestPermission(3);
            }
            double lati = mGPS.getLatitude();
            double longi = mGPS.getLongitude();
            // A fix is used if at least one coordinate is positive. For example, 12.9 and 77.6
            // replace the fields, while 0.0 and 0.0 (no fix) leave the previous strings in place.
            if (lati > 0 || longi > 0) {
                latitude = String.valueOf(mGPS.getLatitude());
                longitude = String.valueOf(mGPS.getLongitude());
            }
        }
        getApp().getFetchService().fetchLocalities(latitude, longitude, new OperationCallback() {

            @Override
            public void operationComplete(final boolean success, int errorCode, String
                    errorMessage) {

                // The rest touches adapters and views, so it is posted to the UI thread.
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (success) {
                            adapter.updateData(getApp().getFetchService().getLocalities());
                            adapter.notifyDataSetChanged();
                            // Builds a probe Locality that carries only the id and looks up its
                            // index with indexOf, which depends on Locality's equals. The index is
                            // only logged.
                            Locality locality = new Locality();
                            locality.setId(mLocationId);
                            int currentPosition = getLocationsList().indexOf(locality);
                            ToastHelper.logDebug("" + currentPosition);
                            PrefsHelper.getString(context, "latitude", "0.0");
                            PrefsHelper.getString(context, "longitude", "0.0");

                            // With a usable GPS, a non-empty result either loads the stores of the
                            // locality already chosen, or, if none is chosen, selects the entry at
                            // index 1. That step needs at least two entries.
                            if (mGPS != null && mGPS.canGetLocation) {
                                if (getApp().getFetchService().getLocalities().isEmpty()) {
                                    ToastHelper.showShortToast(context, "No near by " +
                                            "locations found.");
                                } else {
                                    if (mLocationId.isEmpty()) {
                                        // Index 0 is skipped because row 0 is where the click
                                        // listener looks for the current-location option.
                                        selectLocationTv.setText(getApp().getFetchService().getLocalities().get(1).getName());

                                        mLocationListView.setVisibility(View.GONE);
                                        selectLocationTv.setCursorVisible(false);

                                        getAPIData(getApp().getFetchService().getLocalities().get(1).getId());
                                    } else {

                                        ToastHelper.logDebug("" +
                                                "getAPIData - " +
                                                "called+ " +
                                                "" +
                                                "" +
                                                "getApp().getProductServices().getStoresModel()" +
                                                ".getOtherStoreList() ");
                                        getAPIData(mLocationId);

                                    }
                                }
                            } else {
                                // Without a usable GPS, stores are loaded for mLocationId if a
                                // store id was saved earlier; otherwise an empty id is sent, so
                                // only the saved coordinates drive the fetch.
                                if (!PrefsHelper.getString(context, "storeId", "").isEmpty()) {
                                    ToastHelper.logDebug("" +
                                            "getAPIData - " + mLocationId + "called+ " +
                                            "" +
                                            "" +
                                            "SharedPreferenceUtils.readString(context, Bundles" +
                                            ".STORE_ID, \"\").isEmpty() - false");
                                    getAPIData(mLocationId);
                                } else {
                                    ToastHelper.logDebug("" +
                                            "getAPIData " +
                                            " called+ " +
                                            "" +
                                            "" +
                                            "SharedPreferenceUtils.readString(context, Bundles" +
                                            ".STORE_ID, \"\").isEmpty()");
                                    getAPIData("");
                                }
                            }
                        } else {
                            // On failure with no network, the activity gets a reload action that
                            // repeats the permission check and location search. With a network,
                            // progress is dismissed and the locality prompt is shown if GPS is
                            // enabled.
                            if (!NetworkUtils.isConnected(context)) {
                                ((MainActivity) context).setFragmentPageListener(new MainActivity
                                        .ReloadListener() {
                                    @Override
                                    public void reload(View view) {
                                        if (checkPermission()) {
                                            startLocationSearch();
                                        } else {
                                            requestPermission(3);
                                        }

                                    }
                                });
                            } else {
                                dismissProgressDialog();
                                if (mGPS != null && mGPS.isGPSEnabled) {
                                    view.findViewById(R.id.locality_text_parent)
                                            .setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * initViews must run first, because initListeners, registerEvents and the code below use the
     * fields it sets. registerEvents also builds the dropdown adapter that later callbacks need.
     */
    private void init() {
        initViews();
        initListeners();
        mLocationId = PrefsHelper.getString(context, "localityId", "");
        String currentLocality = PrefsHelper.getString(context, "locality", "");
        registerEvents();
        // A saved locality equal to the literal text "null" is not shown; an empty one just leaves
        // the hint visible.
        if (!currentLocality.equalsIgnoreCase("null")) {
            selectLocationTv.setText(currentLocality);
        }
        selectLocationTv.setCursorVisible(false);

        // Touching the field turns it into a search box and opens the dropdown. Returning false
        // lets the EditText still handle the touch itself, for focus and cursor placement.
        selectLocationTv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                selectLocationTv.addTextChangedListener(watcher);
                selectLocationTv.setCursorVisible(true);
                selectLocationTv.setFocusableInTouchMode(true);
                mLocationListView.setVisibility(View.VISIBLE);

                return false;
            }
        });
    }

    /**
     * Dropdown-parent and locality-prompt clicks both go to this fragment's onClick, which tells
     * them apart by view id.
     */
    private void initListeners() {
        selectLocationDropDownParentRl.setOnClickListener(this);
        mLocationListView.setOnItemClickListener(localityItemClickListener);
        view.findViewById(R.id.locality_text_parent).setOnClickListener(this);
    }

    /**
     * Passes only the row index, under the "position" key, and pushes the new fragment through the
     * host's fragmentTransaction using the class's simple name. The args field is replaced on each
     * call.
     */
    private void launchStoreInfoFragment(int position) {
        StoreInformationFragment storeInformationFragment = new StoreInformationFragment();
        args = new Bundle();
        args.putInt("position", position);
        storeInformationFragment.setArguments(args);
        ((BaseActivity) context).fragmentTransaction(StoreInformationFragment
                .class.getSimpleName(), storeInformationFragment, true, 1);
    }

    /**
     * Both branches ask for ACCESS_FINE_LOCATION from the host activity and differ only in the
     * request code: 2 maps to 206, and anything else maps to 205.
     */
    private void requestPermission(int code) {
        if (code == 2) {
            ActivityCompat.requestPermissions(getActivity(),
                    new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                    PERMISSION_REQUEST_CODE_TWO);
        } else {
            ActivityCompat.requestPermissions(getActivity(),
                    new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                    PERMISSION_REQUEST_CODE);
        }

    }

    /**
     * Sends a local, in-process broadcast with action "custom-event-name" and message "close"; it
     * reaches only receivers registered with LocalBroadcastManager.
     */
    private void sendMessage() {
        Intent intent = new Intent("custom-event-name");
        intent.putExtra("message", "close");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Two-button dialog whose "OK" and "Cancel" actions are supplied by the caller.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener,
                                     DialogInterface.OnClickListener cancelListener) {
        new AlertDialog.Builder(getActivity())
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", cancelListener)
                .create().show();
    }

    /**
     * Case-insensitive prefix match of the typed text against each locality name. The name is
     * trimmed but the typed text is not: "pa" matches "  Park Street", while " pa" with a leading
     * space matches nothing.
     */
    private void showSuggestions(final CharSequence s) {

        Predicate<Locality> predicate = new Predicate<Locality>() {
            public boolean apply(Locality locality) {
                return locality.getName().toLowerCase().trim().startsWith(
                        String.valueOf(s.toString().toLowerCase()));
            }
        };

        // Filters the full shared list each time, so deleting characters widens the matches again.
        ArrayList<Locality> filteredList = filter(getApp().getFetchService().getLocalities(), predicate);
        int length = filteredList.size();
        if (length > 0) {

            ArrayList<Locality> filteredLocalities = new ArrayList<>();

            // A one-character query with at most 10 hits gets a fresh copy of the hits; every
            // other case passes the filtered list itself. Both show all matches, so "p" with 4
            // hits shows those 4.
            if (s.length() == 1 && length <= 10) {
                filteredLocalities.addAll(filteredList.subList(0, filteredList.size()));
                adapter.updateData(filteredLocalities);
            } else {
                adapter.updateData(filteredList);
            }

            // Matches open the list, and the tag "ClickForOpen" means the next parent click goes
            // down onClick's open branch.
            mLocationListView.setVisibility(View.VISIBLE);
            selectLocationDropDownParentRl.setTag(R.id.select_location_drop_down_parent_rl,
                    "ClickForOpen");
        } else {
            // No match hides the list and marks it closed. The adapter keeps its previous data but
            // is told to redraw.
            mLocationListView.setVisibility(View.GONE);
            selectLocationDropDownParentRl.setTag(R.id.select_location_drop_down_parent_rl,
                    "ClickForClose");
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Creates the GpsLocator and installs its listener (or asks for permission) only on the first
     * call. After that, the GPS and network provider flags decide whether to fetch nearby
     * localities or to deal with location being off.
     */
    private void startLocationSearch() {

        if (mGPS == null) {
            mGPS = new GpsLocator(context);

            if (checkPermission()) {
                getLocationListener(1);
            } else {
                requestPermission(1);
            }
        }
        // Both providers must be on. If a location can then be obtained, manual entry is hidden
        // and localities are fetched using the device coordinates.
        if (mGPS.isGPSEnabled && mGPS.isNetworkEnabled) {

            if (mGPS.canGetLocation) {
                enterLocationEtParentLL.setVisibility(View.GONE);
                getNearByLocations(true);
            } else {
                // While "is_from_background" is true, set by the dialog's positive button or by
                // onStop, the dialog is skipped and localities are fetched without a fresh fix.
                if (!PrefsHelper.getBoolean(context, "is_from_background", false)) {
                    DialogHelper.showAlertDialog(context,
                            null,
                            getResources().getString(R.string.gps_alert_test),
                            getString(R.string.enable),
                            getString(R.string.dontallow),
                            dialogActionCallback);
                } else {
                    getNearByLocations(false);
                }

            }
        } else {
            if (!PrefsHelper.getBoolean(context, "is_from_background", false)) {
                DialogHelper.showAlertDialog(context,
                        null,
                        getResources().getString(R.string.gps_alert_test),
                        getString(R.string.enable),
                        getString(R.string.dontallow),
                        dialogActionCallback);
            } else {
                getNearByLocations(false);
            }
            // The manual-entry layout is hidden in this branch too, whichever way the flag goes.
            enterLocationEtParentLL.setVisibility(View.GONE);

        }
    }

    /**
     * Commits the store switch. It saves coordinates, the chosen store's code, the locality name
     * and id from the store-location model, and several state flags, then broadcasts "close". The
     * position must be a valid index into the stores list.
     */
    private void updateStoreEvent(int position, String name) {
        PrefsHelper.saveBoolean(context, "disable_back", false);
        PrefsHelper.saveString(context, "latitude", latitude);
        PrefsHelper.saveString(context, "longitude", longitude);
        PrefsHelper.saveString(context, "storeId",
                getApp().getFetchService().getStoreLocation().getStores().get(position).getCode());
        PrefsHelper.saveBoolean(context, "otherstores", true);
        PrefsHelper.saveBoolean(context, "isStoreFound", true);
        String locality = getApp().getFetchService().getStoreLocation().getLocalityName();

        PrefsHelper.saveString(context, "locality", locality);
        PrefsHelper.saveString(context, "localityId",
                getApp().getFetchService().getStoreLocation().getLocalityId());
        PrefsHelper.saveBoolean(context, "name_veryfied", true);
        sendMessage();

        Map<String, String> arguments = new HashMap<String, String>();
        arguments.put("location", getApp().getFetchService().getStoreLocation().getLocalityName());
        // The "storeName" pref is not written in this method, so the value read here is still the
        // store being left.
        arguments.put("previousStoreName", PrefsHelper.getString(context, "storeName", ""));
        arguments.put("nextStoreName", name);

        AnalyticsHelper.logEventWithParams("otherStore", arguments);

        // The primary options are cleared and the cart reset before the home fragment opens, so no
        // items carry over to the new store.
        getApp().getCartManager().getCartData().getPrimaryOptions().clear();
        CartHelper.resetCart((MainActivity) context);
        ((MainActivity) context).launchHomeFragment();
    }

    /**
     * Does nothing when the stores list is empty. It asks for confirmation only when a store is
     * already selected and the tapped one has a different title.
     */
    private void updateStoreInfo(final int position) {

        if (getApp().getFetchService().getStoreLocation().getStores().isEmpty()) {
            return;
        }
        final String name = getApp().getFetchService().getStoreLocation().getStores().get(position).getTitle();
        // The default " " cannot equal a store title unless the title is a single space, so a
        // missing saved name still leads to the dialog once a store counts as selected.
        String previousStoreName = PrefsHelper.getString(context, "storeName", " ");

        // Worked cases: isStoreSelected false switches at once; saved "A" and tapped "A" switches
        // at once; saved "A" and tapped "B" shows "moveOtherStore B?", and only the positive
        // button switches.
        if (!isStoreSelected || previousStoreName.equalsIgnoreCase(name)) {
            updateStoreEvent(position, name);
        } else {
            DialogHelper.showAlertDialog(context,
                    " ", getString(R.string.moveOtherStore) + " " + name + "?",
                    getString(R.string.ok),
                    getString(R.string.cancel),
                    new DialogActionCallback() {
                        @Override
                        public void negativeOnClick() {
                        }

                        @Override
                        public void positiveOnClick() {
                            updateStoreEvent(position, name);
                        }
                    }

            );
        }


    }

    /**
     * Fetches stores for a locality when online and rebuilds the list on the UI thread. When
     * offline, it only registers a reload action with the activity, and that action retries with
     * mLocationId.
     */
    public void getAPIData(String localityId) {

        if (NetworkUtils.isConnected(context)) {
            showProgressDialog();
            // Coordinates always come from the saved "latitude" and "longitude" prefs, defaulting
            // to "0.0", not from the fields that getNearByLocations updates.
            String localityLatitude = PrefsHelper.getString(context, "latitude",
                    "0.0");
            String localityLongitude = PrefsHelper.getString(context, "longitude",
                    "0.0");
            if (localityId.isEmpty()) {
                localityLatitude = PrefsHelper.getString(context, "latitude",
                        "0.0");
                localityLongitude = PrefsHelper.getString(context, "longitude",
                        "0.0");
            }

            getApp().getFetchService().fetchOtherStores(localityLatitude, localityLongitude, localityId,
                    new OperationCallback() {

                        @Override
                        public void operationComplete(final boolean success, int errorCode,
                                                      String errorMessage) {

                            context.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (success) {
                                        // When stores come back, the locality prompt is hidden; an
                                        // empty result shows it so the user can pick another
                                        // locality.
                                        if (!getApp().getFetchService().getStoreLocation().getStores().isEmpty()) {
                                            view.findViewById(R.id
                                                    .locality_text_parent)
                                                    .setVisibility
                                                            (View.GONE);
                                        } else {
                                            view.findViewById(R.id
                                                    .locality_text_parent)
                                                    .setVisibility(View
                                                            .VISIBLE);
                                        }
                                    } else {
                                        // An errorCode of -1 registers a reload action.
                                        // mLocationId is filled from the saved "localityId" first
                                        // if it is empty, so the retry has an id to send.
                                        if (errorCode == -1) {
                                            if(mLocationId.isEmpty()){
                                                mLocationId = PrefsHelper.getString(context, "localityId", "");
                                            }
                                            ((MainActivity) context).setFragmentPageListener(new MainActivity.ReloadListener() {
                                                @Override
                                                public void reload(View view) {
                                                    getAPIData(mLocationId);
                                                }
                                            });
                                        }
                                        view.findViewById(R.id.locality_text_parent).setVisibility(View.VISIBLE);
                                    }
                                    // This runs on both success and failure. It rebuilds the
                                    // adapter from whatever the shared stores model holds; the
                                    // user then picks a store from it.
                                    otherStoresList = getApp().getFetchService().getStoreLocation().getStores();
                                    PrefsHelper.getString(context, "locality", "");
                                    // A new adapter is built on every fetch over the shared stores
                                    // list, with the two row listeners attached.
                                    otherStoresAdapter = new OtherStoresAdapter(otherStoresList,
                                            context, infoClickListener, storeClickListener);
                                    gridView.setAdapter(otherStoresAdapter);

                                    dismissProgressDialog();

                                }

                            });
                        }
                    });
        } else {
            ((MainActivity) context).setFragmentPageListener(new MainActivity.ReloadListener() {
                @Override
                public void reload(View view) {
                    getAPIData(mLocationId);
                }
            });
        }
    }

    /**
     * Needs view to be inflated. The dropdown starts hidden, with tag "ClickForOpen", and the
     * alert layout starts invisible but keeps its space. The store list uses a vertical
     * LinearLayoutManager.
     */
    @Override
    protected void initViews() {
        mLocationListView = (ListView) view.findViewById(R.id.list);
        mLocationListView.setVisibility(View.GONE);
        selectLocationTv = (EditText) view.findViewById(R.id.drop_down_tv);

        selectLocationDropDownParentRl = (RelativeLayout) view
                .findViewById(R.id.select_location_drop_down_parent_rl);
        selectLocationDropDownParentRl
                .setTag(R.id.select_location_drop_down_parent_rl, "ClickForOpen");
        enterLocationEtParentLL = (RelativeLayout) view.findViewById(R.id.enter_location_layout);
        enterLocationEt = (EditText) view.findViewById(R.id.location_et);
        layout_for_alert = (RelativeLayout) view.findViewById(R.id.layout_alert_msg_for_other_stores);
        layout_for_alert.setVisibility(View.INVISIBLE);
        textview_for_alert = (TextView) view.findViewById(R.id.tvForAlertMsgNotfctn_for_other_stores);
        gridView = (RecyclerView) view.findViewById(R.id.gridview_for_otherstores);
        gridView.setLayoutManager(new LinearLayoutManager(context));
        gridView.setItemAnimator(new DefaultItemAnimator());

    }

    /**
     * For any request code, this replaces the GpsLocator's listener so the next fix refetches
     * nearby localities using coordinates. It needs mGPS to be set, which startLocationSearch
     * does.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        mGPS.setLocationListener(new LocationListener() {
            @Override
            public void onLocationFound(Location location) {
                if (mGPS.canGetLocation) {
                    getNearByLocations(true);
                }
            }

            @Override
            public void onLocationFailed() {

            }
        });
    }

    /**
     * Keeps the activity for later use and casts it to ActivityCallbacks, so the host must
     * implement that interface.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
        mActivityCallBacks = (ActivityCallbacks) context;
        if (mActivityCallBacks == null) {
            throw new RuntimeException((context.getClass().getSimpleName()
                    + " must implements ActivityCallBacks"));
        }
    }

    /**
     * The dropdown parent's tag records its state. "ClickForOpen" shows the list and loads
     * localities, or starts a location search if none are cached, then flips to "ClickForClose";
     * "ClickForClose" hides the list and flips back.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.select_location_drop_down_parent_rl:
            case R.id.drop_down_tv:
                // The tag is read from the clicked view. Only the parent layout is given this tag
                // in initViews, and only the parent and the prompt are registered in
                // initListeners.
                if (v.getTag(R.id.select_location_drop_down_parent_rl).equals("ClickForOpen")) {
                    adapter.notifyDataSetChanged();
                    mLocationListView.setVisibility(View.VISIBLE);
                    mLocationListView.setSelection(0);
                    mLocationListView.bringToFront();

                    ArrayList<Locality> localities = getApp().getFetchService().getLocalities();
                    if (localities.isEmpty()) {

                        ToastHelper.logDebug("from - " +
                                "isEmpty");
                        if (checkPermission()) {
                            startLocationSearch();
                        } else {
                            requestPermission(3);
                        }
                    } else {
                        adapter.updateData(localities);
                    }
                    v.setTag(R.id.select_location_drop_down_parent_rl, "ClickForClose");
                } else if (v.getTag(R.id.select_location_drop_down_parent_rl).equals("ClickForClose")) {
                    mLocationListView.setVisibility(View.GONE);
                    enterLocationEtParentLL.setBackgroundResource(R.drawable.curved_dark_style);
                    v.setTag(R.id.select_location_drop_down_parent_rl, "ClickForOpen");
                }
                break;
            // Tapping the locality prompt reruns the permission check, the location search and the
            // adapter rebuild.
            case R.id.locality_text_parent:
                registerEvents();
                break;
        }
    }

    /**
     * On later calls the cached root is detached from its old parent before being returned,
     * because a view that still has a parent cannot be added to a new container.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_other_stores, container, false);
            init();
        } else {
            ViewParent parent = view.getParent();
            if (parent != null)
                ((ViewGroup) parent).removeView(view);
        }

        return view;

    }

    /**
     * Empties the stores list in the shared fetch-service model, so anything reading that model
     * afterwards sees no stores.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        getApp().getFetchService().getStoreLocation().getStores().clear();

    }

    @Override
    public void onPause() {
        super.onPause();

    }

    /**
     * Only request code 205 is handled, and an empty result array does nothing. A grant starts the
     * location search; what happens on a denial depends on the API level and on whether a
     * rationale should be shown.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE: {
                if (grantResults.length > 0) {
                    boolean accepted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    if (accepted) {
                        startLocationSearch();
                    } else {
                        // On API 23 and above with a rationale, "OK" asks again and "Cancel"
                        // fetches localities without GPS. With no rationale, for example "don't
                        // ask again", stores are fetched with an empty locality id.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (shouldShowRequestPermissionRationale(android.Manifest.permission
                                    .ACCESS_FINE_LOCATION)) {
                                showMessageOKCancel("You need to allow access to the permissions",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES
                                                        .M) {
                                                    requestPermissions(new String[]{android.Manifest
                                                                    .permission.ACCESS_FINE_LOCATION},
                                                            PERMISSION_REQUEST_CODE);
                                                }
                                            }
                                        }, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                getNearByLocations(false);
                                            }
                                        });
                                return;
                            }
                            getAPIData("");
                        } else {
                            // Below API 23 a denial falls back to fetching localities without a
                            // fresh fix.
                            getNearByLocations(false);
                        }
                    }
                }
            }

        }
    }

    /**
     * Reads "isStoreFound" into isStoreSelected, which updateStoreInfo depends on. Without a saved
     * store the title becomes select_store; "disable_back" switches the toolbar icon type from 1
     * to 2.
     */
    @Override
    public void onResume() {
        super.onResume();

        String title = getString(R.string.other_stores);
        isStoreSelected = PrefsHelper.getBoolean(context, "isStoreFound", false);
        if (!isStoreSelected) {
            title = getString(R.string.select_store);
        }

        int iconType = 1;
        if (PrefsHelper.getBoolean(context, "disable_back", false)) {
            iconType = 2;
        }

        mActivityCallBacks.setTitleAndMenu(title, iconType);
        mActivityCallBacks.canToolBarClickable(false);
        mActivityCallBacks.setLocationChangeViewVisiblity(View.GONE);

    }

    /**
     * Hides the bottom bar and sets the analytics flag for this screen while it is visible; onStop
     * reverses both.
     */
    @Override
    public void onStart() {
        super.onStart();
        AnalyticsHelper.logEventWithFlag("otherStore", true);
        ((MainActivity) getActivity()).findViewById(R.id
                .bottom_bar_frame_layout).setVisibility(View.GONE);
    }

    /**
     * Also sets "is_from_background", so when the user comes back the enable-location dialog is
     * suppressed until a current-location pick or the dialog's negative button clears the flag.
     */
    @Override
    public void onStop() {
        super.onStop();
        AnalyticsHelper.logEventWithFlag("otherStore", false);
        PrefsHelper.saveBoolean(context, "is_from_background", true);
        ((MainActivity) getActivity()).findViewById(R.id
                .bottom_bar_frame_layout).setVisibility(View.VISIBLE);
        mActivityCallBacks.canToolBarClickable(true);
        mActivityCallBacks.setLocationChangeViewVisiblity(View.VISIBLE);
    }

    /**
     * Called from init and from the locality prompt. It starts the search or asks for permission,
     * then creates a new dropdown adapter over the shared localities list.
     */
    @Override
    protected void registerEvents() {
        ToastHelper.logDebug("from - registerEvents");
        if (checkPermission()) {
            startLocationSearch();
        } else {
            requestPermission(3);
        }
        adapter = new LocationsDropDownListAdapter(getApp().getFetchService().getLocalities(), context);
        mLocationListView.setAdapter(adapter);

    }

    /**
     * Callback shape that GpsLocator.setLocationListener accepts here: one method for a found
     * location and one for a failure.
     */
    public interface LocationListener {
        void onLocationFound(Location location);

        void onLocationFailed();
    }

    public interface LocationResult {
        void onLocationFound(Location location);

        void onLocationFailed();
    }

    /**
     * Row-tap callback given to OtherStoresAdapter; position is the row's index in the stores
     * list.
     */
    public interface infoClickListener {
        void onClick(View view, int position);
    }

    /**
     * Row-tap callback for choosing a store; position indexes the same stores list that
     * updateStoreInfo reads.
     */
    public interface storeClickListener {
        void onClick(View view, int position);
    }


}
