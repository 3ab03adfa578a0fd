/*
 * Shows one category's subcategories as swipeable tabs, each tab being a SubCategoryItemsFragment
 * built up front from the fragment arguments. On the first resume after the view is inflated, a
 * delayed task builds the pager adapter, wires the pager to the tab strip and fetches the
 * subcategory items. The fetch callback applies stored cart counts to every subcategory list and
 * refreshes the adapter, whose getItem fills only the currently selected tab. On pause, any
 * locally changed cart quantities are sent to the server and the activity is sent to the cart
 * screen.
 */
package com.evvenor.nukkadshops.modules.product;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.ns.arief.R;
import com.evvenor.nukkadshops.modules.activity.MainActivity;
import com.evvenor.nukkadshops.modules.customcomponents.SlidingTabLayout;
import com.evvenor.nukkadshops.modules.stores.BaseFragment;
import com.evvenor.nukkadshops.services.OperationCallback;
import com.evvenor.nukkadshops.services.model.ProductVariant;
import com.evvenor.nukkadshops.services.model.ShopSearchResult;
import com.evvenor.nukkadshops.util.AnalyticsHelper;
import com.evvenor.nukkadshops.util.CartHelper;
import com.evvenor.nukkadshops.util.NetworkUtils;
import com.evvenor.nukkadshops.util.PrefsHelper;
import com.evvenor.nukkadshops.util.ToastHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

public class ProductsTabFragment extends BaseFragment {
    public SlidingTabLayout slidingTabLayout;
    public ViewGroup rootView;
    public ViewPager mPager;
    private ArrayList<ShopSearchResult>[] mSubCategoryItemsList;
    private ViewPagerAdapter mPagerAdapter;
    HashMap<String, ArrayList<ShopSearchResult>> itemsBySubcategory;
    private Activity mContext;
    private SubCategoryItemsFragment[] itemsFragments;
    private String[] tabTitles, subCategoryIds;
    private ArrayList<ShopSearchResult> feedItemList;
    /**
     * Pending cart changes handed to the current tab on each resume; emptied once updateCartApi
     * has collected the counts to send.
     */
    private LinkedHashMap<String, String> updatedItemsHashMap = new LinkedHashMap<>();
    private HashMap<String, Float> updatedCartHashMap = new HashMap<>();
    private String categoryName;
    /**
     * Starts from the bundle and follows page selection; ViewPagerAdapter.getItem loads data only
     * for the tab at this index.
     */
    private int tabCurrentPosition = 0;
    /**
     * isViewCreated is true only right after a fresh inflate, so onResume runs the setup once per
     * inflation; initApiDataReceived turns true when the fetch result reaches the UI thread,
     * whatever its status.
     */
    private boolean isViewCreated = false, initApiDataReceived = false;

    /**
     * Sends the changed cart quantities to the server and then opens the cart
     */
    private void updateCartApi() {
        // When the map is empty, nothing is sent and the cart screen is not opened.
        updatedCartHashMap = CartHelper.getCartCountMap(mContext);
        if (!updatedCartHashMap.isEmpty()) {
            Iterator<String> entries = updatedCartHashMap.keySet().iterator();

            StringBuilder sku = new StringBuilder();
            StringBuilder quantity = new StringBuilder();
            LinkedHashMap<String, ProductVariant> cartItems = getApp().getCartManager().getCartItems();
            String skuVar;
            while (entries.hasNext()) {
                skuVar = entries.next();
                // Only SKUs already in the cached cart get their quantity rewritten, but every SKU
                // in the map is still sent.
                if (cartItems.containsKey(skuVar)) {
                    // The cached cart item stores the new quantity as text in its quantity field
                    // before the server call is made.
                    cartItems.get(skuVar).setQuantity(String.valueOf(updatedCartHashMap.get(skuVar)));
                }
                // Builds two parallel comma-separated lists in map order; SKUs A and B with 2.0
                // and 1.0 give "A,B," and "2.0,1.0," before the trailing commas are cut.
                sku.append(skuVar).append(",");
                quantity.append(updatedCartHashMap.get(skuVar)).append(",");
            }
            updatedItemsHashMap.clear();
            if (sku.length() > 0 && quantity.length() > 0) {
                sku.deleteCharAt(sku.length() - 1);
                quantity.deleteCharAt(quantity.length() - 1);

                getApp().getCartManager().updateCartItems(sku.toString(), quantity.toString(), new OperationCallback() {
                    @Override
                    public void operationComplete(final boolean status, final int resultCode, final String errorString) {
                        // The server reply comes back off the UI thread, so the activity update
                        // and the move to the cart are posted to it.
                        if (mContext != null) {
                            ((MainActivity) mContext).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ((MainActivity) mContext).operationComplete(status, resultCode, errorString);
                                    ((MainActivity) mContext).navigateToCart();
                                }
                            });
                        }

                    }
                });
            }
        }
    }

    /**
     * Requires arguments to be set, since the bundle is used without a null check, and tab
     * fragments are built from them right away.
     */
    private void getBundleParameters() {

        Bundle bundle = getArguments();
        tabTitles = bundle.getStringArray("sub_category_titles");
        tabCurrentPosition = bundle.getInt("sub_category_position");
        categoryName = bundle.getString("CategoryName");

        initializeViews();
    }

    @Override
    protected void initViews() {
        // Needs rootView to be inflated already; init calls this after the arguments have been
        // read.
        mPager = (ViewPager) rootView.findViewById(R.id.viewpager);
        slidingTabLayout = (SlidingTabLayout) rootView.findViewById(R.id.sliding_tabs);
        slidingTabLayout.setCustomTabView(R.layout.user_tab_view, R.id.tab_view);
        slidingTabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.white));
        slidingTabLayout.setDistributeEvenly(true);
    }

    /*API call to get the items of the category*/

    private void getAPIData() {
        // When offline no request is made; only a reload listener is registered, and it retries
        // this method.
        if (NetworkUtils.isConnected(mContext)) {
            String storeId = PrefsHelper.getString(mContext, "storeId", "");
            String categoryId = getArguments().getString("categoryID");
            getApp().getFetchService().fetchSubcategories(storeId, categoryId, new OperationCallback() {
                @Override
                public void operationComplete(final boolean status, final int resultCode, final String errorString) {
                    // mContext stays set after detach; getActivity() tells if the screen is left.
                    if (getActivity() != null) {
                        ((MainActivity) mContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Set before the status check so that, on success, the refresh
                                // below lets getItem get past its first-load guard.
                                initApiDataReceived = true;
                                dismissProgressDialog();
                                if (status) {
                                    // A successful result with no subcategory lists only shows a
                                    // toast; the pager stays unfilled.
                                    if (getApp().getFetchService().getSubcategoryItemLists().length == 0)
                                        ToastHelper.showShortToast(mContext, getString(R.string.no_items_found));
                                    else {
                                        itemsBySubcategory = getApp().getFetchService().getItemsBySubcategory();
                                        // Cart counts are applied to each subcategory list before
                                        // the refresh, so the tabs show the stored quantities.
                                        for (String subCategoryId : subCategoryIds) {
                                            CartHelper.loadCartCounts(mContext, itemsBySubcategory.get(subCategoryId));
                                            CartHelper.updateSkuQuantities(mContext, itemsBySubcategory.get(subCategoryId));
                                        }
                                        // Because getItemPosition returns POSITION_NONE, this
                                        // rebuilds the pages and calls getItem for the current
                                        // tab, which now loads its data.
                                        mPagerAdapter.notifyDataSetChanged();
                                        mPager.setCurrentItem(tabCurrentPosition);
                                    }
                                } else if (resultCode == -1) {
                                    ((MainActivity) mContext).setFragmentPageListener(new MainActivity.ReloadListener() {
                                        @Override
                                        public void reload(View view) {
                                            getAPIData();
                                        }
                                    });
                                }
                                ((MainActivity) mContext).operationComplete(status, resultCode, errorString);
                            }
                        });
                    }

                }
            });
        } else {
            if (mContext != null) {
                ((MainActivity) mContext).setFragmentPageListener(new MainActivity.ReloadListener() {
                    @Override
                    public void reload(View view) {
                        getAPIData();
                    }
                });
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // rootView outlives the fragment's view; a later call reuses it and clears isViewCreated,
        // so onResume does not repeat the setup.
        if (rootView == null) {
            rootView = (ViewGroup) inflater.inflate(R.layout.fragment_products_tab, container, false);
            isViewCreated = true;
            init();
        } else {
            isViewCreated = false;
            // A view can have only one parent, so the cached root is detached from its old
            // container before being returned again.
            ViewParent parent = rootView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(rootView);
            }
        }
        return rootView;
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        // Kept for the fragment's lifetime and cast to MainActivity throughout, so the host
        // activity must be a MainActivity.
        this.mContext = context;
    }

    private void init() {
        // Arguments and tab fragments come first; initViews then looks up the pager and tab strip
        // in the inflated root.
        getBundleParameters();
        initViews();
    }

    private void initObjects() {
        mSubCategoryItemsList = new ArrayList[tabTitles.length];
        // Uses the child fragment manager, so the tab fragments are nested under this fragment.
        mPagerAdapter = new ViewPagerAdapter(getChildFragmentManager());
    }

    private void initializeViews() {
        // The tab titles are indexed by the same counter, so the titles array must be at least as
        // long as the IDs array.
        subCategoryIds = getArguments().getStringArray("sub_category_ids");
        itemsFragments = new SubCategoryItemsFragment[subCategoryIds.length];

        int i = 0;
        for (String id : subCategoryIds) {
            SubCategoryItemsFragment itemsFragment = new SubCategoryItemsFragment();
            Bundle bundle = new Bundle();
            Bundle extras = getArguments();
            if (extras != null) {
                if (extras.containsKey("categoryID")) {
                    bundle.putString("categoryID", extras.getString("categoryID"));
                }
                if (extras.containsKey("sub_category_ids")) {
                    // The subcategory ID for each tab comes from the array being iterated, and the
                    // shared category values are copied into every tab's bundle.
                    bundle.putString("subCategoryId", id);
                }
                if (extras.containsKey("sub_category_position")) {
                    bundle.putInt("sub_category_position", extras.getInt("sub_category_position"));
                }
            }
            bundle.putString("categoryName", getArguments().getString("CategoryName"));
            bundle.putString("subCategoryName", tabTitles[i]);
            itemsFragment.setArguments(bundle);
            itemsFragments[i++] = itemsFragment;
        }
    }

    @Override
    protected void registerEvents() {
        // The adapter must exist before this runs; initObjects creates it in the same delayed
        // task.
        mPager.setAdapter(mPagerAdapter);
        mPager.setCurrentItem(tabCurrentPosition);
        slidingTabLayout.setTabTitleTextSize(15);
        slidingTabLayout.setViewPager(mPager);
        // Keeps one page on each side of the current one alive.
        mPager.setOffscreenPageLimit(1);
        slidingTabLayout.setOnPageChangeListener(pageChangeListener);
    }

    @Override
    public void onResume() {
        super.onResume();

        ((MainActivity)mContext).setTitleAndMenu(categoryName,1);

        if (isViewCreated) {
            isViewCreated = false;
            showProgressDialog();
            // Setup runs 300 ms after resume, with the progress dialog already showing; getAPIData
            // then fires the fetch.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    initObjects();
                    registerEvents();
                    getAPIData();
                }
            }, 300);
        }
        // On later resumes the current tab gets the pending cart map and its resume hook; getItem
        // here can also start that tab's loading path again.
        if (mPagerAdapter != null) {
            SubCategoryItemsFragment itemsFragment = (SubCategoryItemsFragment) mPagerAdapter.getItem(mPager.getCurrentItem());
            itemsFragment.setCartUpdateData(updatedItemsHashMap);
            itemsFragment.onResumeFragment();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        hideSoftKeyboard();
        // The current tab gets its pause hook before the cart is sent, and updateCartApi may then
        // move the activity to the cart.
        if (mPagerAdapter != null)
            ((SubCategoryItemsFragment) mPagerAdapter.getItem(mPager.getCurrentItem())).onPauseFragment();
        updateCartApi();

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clears the fetch service's shared item map so that the next opening of this screen does
        // not see these items.
        if (getApp().getFetchService().getItemsBySubcategory() != null)
            getApp().getFetchService().getItemsBySubcategory().clear();
    }

    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        // Starts at 0 regardless of the initial tab, so the first pause hook on a page change goes
        // to tab 0.
        private int currentPosition = 0;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                // Once a swipe settles, parent views are asked not to intercept this pager's touch
                // events.
                mPager.requestDisallowInterceptTouchEvent(true);
            }
        }

        @Override
        public void onPageSelected(int position) {
            ToastHelper.logDebug("Pager Change listener onPageSelected method calling");
            hideSoftKeyboard();
            ((SubCategoryItemsFragment) mPagerAdapter.getItem(currentPosition)).onPauseFragment();
            currentPosition = position;
            // Updated before getItem for the new position, so that call passes the position check
            // and starts loading the newly selected tab.
            tabCurrentPosition = currentPosition;
            ((SubCategoryItemsFragment) mPagerAdapter.getItem(position)).onResumeFragment();

        }
    };

    @Override
    public void onStart() {
        super.onStart();
        // Paired with onStop, which logs the same event with the flag set to false.
        AnalyticsHelper.logEventWithFlag("Settings_Screen", true);
    }

    @Override
    public void onStop() {
        super.onStop();
        getChildFragmentManager();
        AnalyticsHelper.logEventWithFlag("Settings_Screen", false);
    }

    private class ViewPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Captured when the adapter is built, so tabTitles must be set before initObjects runs.
         */
        String[] titles = tabTitles;
        // This boolean variable is used only for first time loading navigation
        private boolean isFirstTimeLoading = true;

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

            try {
                // IllegalStateException from the base class is printed and swallowed, so paging
                // goes on.
                super.destroyItem(container, position, object);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }

        }

        @Override
        public Fragment getItem(int position) {
            final SubCategoryItemsFragment itemsFragment = itemsFragments[position];

            // Before the first fetch result, tabs are returned empty; loading happens after the
            // refresh in getAPIData.
            if (isFirstTimeLoading && !initApiDataReceived) return itemsFragment;
            if (position != tabCurrentPosition) return itemsFragment;

            itemsBySubcategory = getApp().getFetchService().getItemsBySubcategory();
            if (itemsBySubcategory != null && tabCurrentPosition == position) {
                String[] subCategoryIdsArray = getArguments().getStringArray("sub_category_ids");
                // For position 2, the list is looked up under the third entry of sub_category_ids.
                final ArrayList<ShopSearchResult> inventorySubCategoryItemsObjects = itemsBySubcategory.get(subCategoryIdsArray[position]);
                // setData runs on the UI thread in onPreExecute; the background step only sleeps
                // for zero time before onPostExecute runs back on the UI thread.
                final AsyncTask<Void, Void, Void> loadingTask = new AsyncTask<Void, Void, Void>() {
                    private View view = null;

                    @Override
                    protected void onPreExecute() {
                        view = itemsFragment.setData(inventorySubCategoryItemsObjects);
                    }

                    @Override
                    protected Void doInBackground(Void... voids) {
                        try {
                            Thread.sleep(0);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        if (view != null) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    itemsFragment.checkData();
                                    dismissProgressDialog();
                                    isFirstTimeLoading = false;
                                }
                            }, isFirstTimeLoading ? 1500 : 500);
                        }
                    }
                };
                boolean isDataLoaded = false;
                // Treated as not loaded only when the tab has a non-null but empty list; a null
                // list counts as loaded.
                if (itemsFragment.getData() != null && itemsFragment.getData().isEmpty()) {
                    isDataLoaded = false;
                } else {
                    isDataLoaded = true;
                }
                // A spinner is shown only for later tab loads into an empty list; the first load
                // already has the dialog from onResume.
                if (initApiDataReceived && !isFirstTimeLoading && !isDataLoaded) {
                    showProgressDialog();
                }
                // A new task is made on every qualifying getItem call, since an AsyncTask instance
                // can be executed only once; it starts after 500 ms.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadingTask.execute();
                    }
                }, 500);
            }
            return itemsFragment;
        }

        @Override
        public int getItemPosition(Object object) {
            // Makes every notifyDataSetChanged destroy and re-request all pages through getItem.
            return POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public Parcelable saveState() {
            // With no saved state, the pager restores no fragment states, so pages come back from
            // itemsFragments.
            return null;
        }
    }

}
