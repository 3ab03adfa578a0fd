/*
 * Hosts three address pages in a ViewPager with a sliding tab strip. The pages are the home,
 * office and other address fragments. It loads the user's profile from the hub and saves only the
 * address on the selected tab. The start-up sequence is onCreateView → init, where initViews wires
 * the pager and buttons and getApiData fetches the profile. When that fetch completes,
 * loadAddresses → registerEvents attaches the adapter and fires the first page selection. Each tab
 * change pauses the page being left, which writes its form into the shared map, and resumes the
 * new one. Save flushes the current page the same way, validates it and sends it through
 * updateProfile together with the static defaultAddress. Checkout mode is driven by the
 * fromCheckout argument and the city and locality lists passed alongside it.
 */
package com.evvenor.nukkadshops.modules.user;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Toast;

import com.ns.arief.R;
import com.evvenor.nukkadshops.modules.activity.MainActivity;
import com.evvenor.nukkadshops.modules.customcomponents.SlidingTabLayout;
import com.evvenor.nukkadshops.services.OperationCallback;
import com.evvenor.nukkadshops.services.model.DeliveryAddressInfo;
import com.evvenor.nukkadshops.util.AnalyticsHelper;
import com.evvenor.nukkadshops.util.FormatUtils;
import com.evvenor.nukkadshops.util.NetworkUtils;
import com.evvenor.nukkadshops.util.PrefsHelper;
import com.evvenor.nukkadshops.util.ToastHelper;
import com.evvenor.nukkadshops.util.dialog.DialogHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class AddressTabFragment extends AddressBaseFragment  implements FragmentLifeCycle{

	private View rootView;
	public SlidingTabLayout slidingTabLayout;

	public ViewPager mPager;
	private ViewPagerAdapter mPagerAdapter;
	private Activity mContext;
	private final String TAG = AddressTabFragment.class.getSimpleName();

	private String mDefaultAddress = "";
    /**
     * Index of the tab last selected. It selects both the page to flush and the key to save, and
     * must be updated only after the old page has been paused.
     */
    private int currentPagePosition = 0;
    /**
     * Static so the tab pages can read and write it directly. It holds an address type key such as
     * "other", or "" when there is no default, and is loaded from the profile label in getApiData.
     */
    public static String defaultAddress =  "";
    private void init() {
        initViews();
        getApiData();
    }

    @Override
	protected void initViews() {
		// Initialize the ViewPager and set an adapter
		Handler handler = new Handler();
		mPagerAdapter = new ViewPagerAdapter(getChildFragmentManager());
		mPager = (ViewPager) rootView.findViewById(R.id.viewpager);
		mPager.setCurrentItem(0);
		// With three pages, a limit of two on each side keeps every page alive, so the form views
		// of off-screen tabs are not destroyed.
		mPager.setOffscreenPageLimit(2);
		// Create a tab strip and set its indicator color.
		slidingTabLayout = (SlidingTabLayout) rootView
				.findViewById(R.id.sliding_tabs);
        slidingTabLayout.setCustomTabView(R.layout.user_tab_view, R.id.tab_view);
		slidingTabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.white));
		slidingTabLayout.setDistributeEvenly(true);
		slidingTabLayout.setOnPageChangeListener(pageChangeListener);
        rootView.findViewById(R.id.addrees_tab_cancel).setOnClickListener(clickListener);
        rootView.findViewById(R.id.addrees_tab_save).setOnClickListener(clickListener);
	}
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            switch (view.getId()) {
                case R.id.addrees_tab_cancel:
                    mContext.onBackPressed();
                    break;
                case R.id.addrees_tab_save:
                    // The current page is paused first so its form is written into the map before
                    // saveCurrentAddress reads it. Any exception from building the request is
                    // caught and printed, so the click cannot crash the screen.
                    AddressBaseFragment addressBaseFragment = (AddressBaseFragment) mPagerAdapter.getItem(currentPagePosition);
                    addressBaseFragment.onPauseFragment();
                    try {
                        saveCurrentAddress();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
    };
	private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrollStateChanged(int state) {
			ToastHelper.logDebug("onPageScrollStateChanged called");
			switch (state) {
				case ViewPager.SCROLL_STATE_IDLE: // 0
					ToastHelper.logDebug("idle");
					break;
				case ViewPager.SCROLL_STATE_DRAGGING: // 1
					ToastHelper.logDebug("dragging");
					break;
				case ViewPager.SCROLL_STATE_SETTLING: // 2
					ToastHelper.logDebug("setting");
					break;
				default:
					break;
			}

		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
			ToastHelper.logDebug("onPageScrolled called");
		}

		@Override
		public void onPageSelected(final int position) {
            hideSoftKeyboard();
            // Reads currentPagePosition before it is reassigned below. Swapping these steps would
            // pause the new page instead of the one being left.
            AddressBaseFragment addressBaseFragment = (AddressBaseFragment) mPagerAdapter.getItem(currentPagePosition);
            addressBaseFragment.onPauseFragment();
            AddressBaseFragment newAddressBaseFragment = (AddressBaseFragment) mPagerAdapter.getItem(position);
            newAddressBaseFragment.onResumeFragment();
            currentPagePosition = position;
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
		// Inflates and runs init only once. Later calls detach the cached root from its previous
		// parent so it can be attached again.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_address_tab,
					container, false);
			init();
		} else {
			ViewParent parent = rootView.getParent();
			if (parent != null) {
				((ViewGroup) parent).removeView(rootView);
			}
		}

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		((MainActivity) mContext).setTitleAndMenu(getString(R.string.address),
                1);
	}

	@Override
	public void onResumeFragment() {

	}
	@Override
	public void onPauseFragment() {

	}

	@Override
	public void onStart() {
		super.onStart();
		AnalyticsHelper.logEventWithFlag(
                "HistorySelection", true);

	}

	@Override
	public void onStop() {
		super.onStop();
		DialogHelper.dismissPickerDialog();
		AnalyticsHelper.logEventWithFlag(
                "HistorySelection", false);


	}


	@Override
	protected void registerEvents() {
		// Takes an insertion-ordered copy of the current map before the adapter is attached.
		tempDetailsHashMap = new LinkedHashMap<String, UserDeliveryAddress>();
		if(detailsHashMap != null) {
            tempDetailsHashMap.putAll(detailsHashMap);
        }
		mPager.setAdapter(mPagerAdapter);
		slidingTabLayout.setTabTitleTextSize(15);
		slidingTabLayout.setViewPager(mPager);
		// On this first call currentPagePosition is 0, so tab 0 is both paused and resumed. A page
		// whose view does not exist yet skips the save, as AddressOthersFragment does.
		pageChangeListener.onPageSelected(0);
	}

	private class ViewPagerAdapter extends FragmentStatePagerAdapter {
		FragmentManager fragmentManager;

		/**
		 * One instance per tab, created with the adapter. getItem always returns these same
		 * objects, so the click and page listeners reach the very fragments the pager shows.
		 */
		AddressHomeFragment addressHomeFragment = new AddressHomeFragment();
		AddressOfficeFragment addressOfficeFragment = new AddressOfficeFragment();
		AddressOthersFragment addressOthersFragment = new AddressOthersFragment();

		AddressBaseFragment[] addressBaseFragments = {addressHomeFragment, addressOfficeFragment, addressOthersFragment};

		public ViewPagerAdapter(FragmentManager fm) {
			super(fm);
			fragmentManager = fm;
		}

		@Override
		public int getCount() {
			// The count follows titles, but getItem indexes a fixed three-element array, so titles
			// must not have more than three entries.
			return titles.length;
		}

		@Override
		public Fragment getItem(int position) {
			ToastHelper.logDebug("getItem called");

			// Hands detailsHashMap and the checkout flag to the page on every call. A page
			// therefore sees whatever map this fragment currently holds, including a map reloaded
			// in getApiData or saveCurrentAddress.
			addressBaseFragments[position].setAddress(detailsHashMap);
            addressBaseFragments[position].isFromCheckOut=isFromCheckOut;
               return addressBaseFragments[position];
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles[position];
		}

	}

	/**
	 * Returns early when there is no map or it is empty. Only the key for the selected tab is
	 * considered, and isValidAddress returns "" when the address is valid and a message otherwise.
	 * If the map has no entry for the key, or validation fails, nothing is sent, and the map is
	 * reloaded from the hub profile before the page refreshes, which drops the unsaved edits. For
	 * example, on tab 1 with a valid "office" entry, the JSON becomes {"office":{...}} and is
	 * sent.
	 */
	private void saveCurrentAddress() throws JSONException {
        if (detailsHashMap == null || detailsHashMap.isEmpty())
            return;
        HashMap<String, UserDeliveryAddress> hashMap = (HashMap<String, UserDeliveryAddress>) detailsHashMap.clone();
        String invalidAddressType = "";
        Iterator<String> iterator = detailsHashMap.keySet().iterator();

        JSONObject addressJSONObjects = new JSONObject();
        String key =selectPosition(currentPagePosition);
        if (detailsHashMap.containsKey(key)){
            UserDeliveryAddress userDeliveryAddress = detailsHashMap.get(key);
            String addressError = userDeliveryAddress.isValidAddress(mContext);
            if(addressError.isEmpty()) {
                if(isFromCheckout()){
                    // In checkout mode, the serving-area check and the chosen address type are
                    // stored in preferences before the request is sent.
                    isAvailableDeliveryAddress(userDeliveryAddress);

                    PrefsHelper.saveString(mContext, "SelectedAddressType",key);
                }

                addressJSONObjects.put(key, createAddressJsonObject(userDeliveryAddress));
                sendUserData (key, userDeliveryAddress);
            }else{
                ToastHelper.showShortToast(mContext, addressError);
                invalidAddressType = ", " + key;
            }
        }
        if (addressJSONObjects.length() > 0) {
            updateProfile(FormatUtils.normalize(addressJSONObjects.toString()), defaultAddress);
        } else {
            detailsHashMap = getApp().getHub().getProfile().getAddresses();
            refreshPage();
        }
        if (!invalidAddressType.isEmpty()) {
            // The result is not used further.
            boolean isNothingEdited = hashMap.isEmpty() && detailsHashMap.isEmpty();
        }

    }
	/**
	 * Re-resumes the current page so its fields are reloaded from the map. Positions outside 0..2
	 * do nothing.
	 */
	private void refreshPage(){
		switch(currentPagePosition){
            case 0:
                ((AddressHomeFragment)mPagerAdapter.getItem(currentPagePosition)).onResumeFragment();
                break;
            case 1:
                ((AddressOfficeFragment)mPagerAdapter.getItem(currentPagePosition)).onResumeFragment();
                break;
            case 2:
                ((AddressOthersFragment)mPagerAdapter.getItem(currentPagePosition)).onResumeFragment();
                break;
        }
	}
    private void isAvailableDeliveryAddress(UserDeliveryAddress userDeliveryAddress){
        // Treated as deliverable when no locality list was supplied or the list is empty.
        // Otherwise the address's locality id must be in the list. For example, with the list
        // ["12","15"] and locality "15" the result is true, and with locality "9" it is false.
        boolean isAvailable  = localityIds==null  || localityIds.isEmpty() || localityIds.contains(userDeliveryAddress.getLocalityId());
        PrefsHelper.saveBoolean(mContext,"isAvailableInServingArea", isAvailable);
    }
    /**
     * Builds a property map whose key names carry the address type and logs it. An unknown type
     * returns without logging anything.
     */
    private void sendUserData(String addressType, UserDeliveryAddress userDeliveryAddress){
        Bundle bundle = new Bundle();
        HashMap<String, String> userProperties = new HashMap<>();
        switch (addressType){
            case "home":
                userProperties.put("flatNoHome", userDeliveryAddress.getHouseFlatNo());
                userProperties.put("landmarkHome", userDeliveryAddress.getLandmark());
                userProperties.put("cityHome", userDeliveryAddress.getCity());
                userProperties.put("locationHome", userDeliveryAddress.getLocality());

                break;
            case "office":
                userProperties.put("flatNoOffice", userDeliveryAddress.getHouseFlatNo());
                userProperties.put("landmarkOffice", userDeliveryAddress.getLandmark());
                userProperties.put("cityOffice", userDeliveryAddress.getCity());
                userProperties.put("locationOffice", userDeliveryAddress.getLocality());

                break;
            case "other":
                userProperties.put("flatNoOthers", userDeliveryAddress.getHouseFlatNo());
                userProperties.put("landmarkOthers", userDeliveryAddress.getLandmark());
                userProperties.put("cityOthers", userDeliveryAddress.getCity());
                userProperties.put("locationOthers", userDeliveryAddress.getLocality());

                break;
            default:
                return;
        }
        ToastHelper.logDebug("Address===" + userProperties);
    }
    /**
     * Maps a tab index to its address key, and any other index to "". The "" key is found in the
     * map only if the map actually holds such a key.
     */
    private String selectPosition(int position){
        String addressType = "";
        switch (position){
            case 0:
                addressType = "home";
                break;
            case 1:
                addressType = "office";
                break;
            case 2:
                addressType = "other";
                break;
        }
        return addressType;
    }
    /**
     * Only the house or flat text, the landmark, cityId and localityId are sent. City and locality
     * names are not included.
     */
    public static JSONObject createAddressJsonObject(UserDeliveryAddress userDeliveryAddress) throws JSONException {

        JSONObject addressObj = new JSONObject();
        addressObj.put("address", userDeliveryAddress.getHouseFlatNo());
        addressObj.put("landmark", userDeliveryAddress.getLandmark());
        addressObj.put("cityId", userDeliveryAddress.getCityId());
        addressObj.put("localityId", userDeliveryAddress.getLocalityId());
        return addressObj;
    }
    /**
     * When offline, it only registers a reload listener that retries this method, and no progress
     * dialog is shown. When online, the completion runs on the UI thread: it takes the addresses
     * and the label as the default, builds the pages, and on statusCode -1 also registers the
     * retry listener. It then closes the dialog and forwards the result to MainActivity.
     */
    private void getApiData(){
        if (NetworkUtils.isConnected(mContext)) {
            showProgressDialog();
                getApp().getHub().fetchProfile(new OperationCallback() {
                    @Override
                    public void operationComplete(final boolean status, final int statusCode, final String message) {
                        mContext.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                detailsHashMap = getApp().getHub().getProfile().getAddresses();
                                defaultAddress = getApp().getHub().getProfile().getLabel();
                                loadAddresses();
                                if(statusCode == -1)
                                {
                                    ((MainActivity)mContext).setFragmentPageListener(new MainActivity.ReloadListener() {
                                        @Override
                                        public void reload(View view) {
                                            getApiData();
                                        }
                                    });
                                }
                                dismissProgressDialog();
                                ((MainActivity)mContext).operationComplete(status, statusCode, message);
                            }
                        });
                    }
                });
        }else{

            ((MainActivity)mContext).setFragmentPageListener(new MainActivity.ReloadListener() {
                @Override
                public void reload(View view) {
                    getApiData();
                }
            });;

        }
    }
    private boolean isFromCheckout(){
        // True only when the argument exists and is true; a missing key or a false value both mean
        // normal mode.
        return (getArguments() != null && getArguments().containsKey("fromCheckout") && getArguments().getBoolean("fromCheckout"));
    }

    private void loadAddresses(){
        if(isFromCheckout()){

            // Requires cityIds and cityNames to be present and non-empty: get(0) throws on an
            // empty list. The first city is preset as the selected one.
            mValueCityId= getArguments().getStringArrayList("cityIds").get(0);
            mValueCity= getArguments().getStringArrayList("cityNames").get(0);
            cityIds  = getArguments().getStringArrayList("cityIds");
            cityNames = getArguments().getStringArrayList("cityNames");
            localityIds = getArguments().getStringArrayList("localityIds");
            localityNames =  getArguments().getStringArrayList("localityNames");
            isFromCheckOut = true;
            detailsHashMap = getApp().getHub().getProfile().getAddresses();
            registerEvents();
        }else {
            registerEvents();
        }
    }
    /**
     * When offline, it shows the no-internet dialog and sends nothing. Otherwise it sends mobile
     * and name from preferences plus the address JSON and the capitalized default. The reply's
     * "message" field is shown as a toast. If the reply is not JSON, messages stays "" and no
     * toast appears. On success the local map is stored into the hub profile, and checkout then
     * closes the screen while normal mode refreshes the page. MainActivity is told the outcome
     * either way.
     */
    public void updateProfile(String addresses, String defaultAddress) {

        if (!NetworkUtils.isConnected(mContext)) {
            DialogHelper.showNoInternetDialog(mContext);
            return;
        }
        showProgressDialog(getString(R.string.updating));
        ArrayList<NameValuePair> args = new ArrayList<NameValuePair>();
        args.add(new BasicNameValuePair("mobile", PrefsHelper.getString(mContext, "mobile", "")));
        args.add(new BasicNameValuePair("name", PrefsHelper.getString(mContext, "name", "")));
        args.add(new BasicNameValuePair("addresses", addresses));
        args.add(new BasicNameValuePair("defaultAddress", FormatUtils.capitalize(defaultAddress)));
        getApp().getHub().updateProfile(args, new OperationCallback() {
            @Override
            public void operationComplete(final boolean status, final int statusCode, final String message) {
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String messages = "";
                        try {
                            messages = new JSONObject(message).getString("message");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Toast toast = null;
                        if(!messages.isEmpty()) {
                            toast = ToastHelper.showShortToast(mContext, messages);
                        }
                        dismissProgressDialog();
                        if (status) {
                            // Stores the edited map on the cached profile object, so other readers
                            // of the hub profile see the saved addresses.
                            DeliveryAddressInfo deliveryAddressInfo = getApp().getHub().profile;
                            deliveryAddressInfo.setAddresses(detailsHashMap);
                            getApp().getHub().profile = deliveryAddressInfo;
                            if (isFromCheckout()){
                                ToastHelper.cancelToastAndGoBack(toast,mContext);
                            }else{
                                refreshPage();
                            }
                        }
                        ((MainActivity)mContext).operationComplete(status, statusCode, message);
                    }
                });
            }
        });

    }
}
