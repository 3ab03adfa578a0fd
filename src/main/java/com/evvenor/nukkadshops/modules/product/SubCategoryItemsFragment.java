/*
 * Shows a paged RecyclerView list of items for one subcategory or, when the arguments hold a
 * "Loyalty" key, of redeemable loyalty items. onCreateView inflates once and runs init, which
 * binds views and then either starts a loyalty fetch or builds the adapter and, for a list opened
 * on its own, fetches page 1. Both modes share one LoadMoreScrollListener: near the list end it
 * calls onLoadMore, which sets the page and calls getAPIData or getLoyaltyAPIData, and their
 * callbacks refresh the adapter on the UI thread and report to MainActivity. The shared loading
 * flag stops further page requests until the item count grows. Cart changes come back from the
 * adapter through cartUpdateListener, which updates the counts stored in preferences and the cart
 * badge.
 */
package com.evvenor.nukkadshops.modules.product;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ns.arief.R;
import com.evvenor.nukkadshops.modules.activity.MainActivity;
import com.evvenor.nukkadshops.modules.adapter.SubCategoryItemsRecyclerAdapter;
import com.evvenor.nukkadshops.modules.stores.BaseFragment;
import com.evvenor.nukkadshops.modules.user.FragmentLifeCycle;
import com.evvenor.nukkadshops.services.NukkadShopApplication;
import com.evvenor.nukkadshops.services.OperationCallback;
import com.evvenor.nukkadshops.services.model.OrderSummary;
import com.evvenor.nukkadshops.services.model.ProductVariant;
import com.evvenor.nukkadshops.services.model.ShopInfo2;
import com.evvenor.nukkadshops.services.model.ShopSearchResult;
import com.evvenor.nukkadshops.util.AnalyticsHelper;
import com.evvenor.nukkadshops.util.CartHelper;
import com.evvenor.nukkadshops.util.NetworkUtils;
import com.evvenor.nukkadshops.util.PrefsHelper;
import com.evvenor.nukkadshops.util.ToastHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Besides the FragmentLifeCycle callbacks it receives, onPause itself calls onPauseFragment in
 * loyalty mode.
 */
public class SubCategoryItemsFragment extends BaseFragment implements FragmentLifeCycle {

    /**
     * Filled from the "subCategoryName" and "categoryName" arguments in init, and only outside
     * loyalty mode.
     */
    public String subcategory_bundle;
    public String category_bundle;

    /**
     * Given to the adapter. action 0 is treated as an add and 1 as a removal, as
     * updateFreeItemCartCount shows.
     */
    public interface CartUpdateListener {
        void onCartUpdate(int action, String skuId, ShopInfo2 item);
    }

    /**
     * The host activity, set in onAttach. Every ((MainActivity) mContext) cast here requires the
     * host to be a MainActivity, or it throws ClassCastException.
     */
    private Activity mContext = null;
    private NukkadShopApplication app = null;
    private LinearLayoutManager mLayoutManager;
    private Bundle mBundle;
    private TextView mNoItemsAvailableText;
    private SubCategoryItemsRecyclerAdapter mSubCategoryItemsRecyclerAdapter;
    /**
     * Scroll-driven loads start at page 2, because currentPage goes from 1 to 2 before the first
     * onLoadMore. Page 1 of a tab's list arrives through setData; a list opened on its own loads
     * it in init.
     */
    private int pageNo = 2;
    /**
     * The same list object is passed to fetchItems. On success the callback loads cart counts into
     * it and notifies the adapter, which was built over it in initObjects. setData can swap in
     * another list.
     */
    public ArrayList<ShopSearchResult> mSubCategoryItemsList = new ArrayList<>();
    private RecyclerView mSubCategoryItemsRecyclerView;
    private ViewGroup mRootView;
    private View noItemsFoundView;
    private boolean isFragmentVisible = false;
    /**
     * Maps SKU id to quantity as a string. It stays null until setCartUpdateData or
     * onResumeFragment assigns it, and cartUpdateListener writes to it only when it is non-null.
     */
    private LinkedHashMap<String, String> updatedItemsHashMap;
    private ProgressBar mProgressBar;
    private ArrayList<ShopSearchResult> partialArrayList = new ArrayList<ShopSearchResult>();
    /**
     * Points at the cart manager's cartItems map. It is reassigned in initObjects and in
     * initLoyaltyData.
     */
    public LinkedHashMap<String, ProductVariant> hashMapForCartObjects;
    //loyalty code//
    private TextView mBalancePoints;
    private TextView mAvailablePoints;
    private LinearLayout mLoyaltyPointsLyt;
    /**
     * Replaced by the hub's redeemable items each time a loyalty page loads successfully.
     */
    private ArrayList<ShopSearchResult> mLoyaltyItemsDetails = new ArrayList<>();
    private boolean isFromLoyalty = false;
    private OrderSummary redeemPoints = null;
    /**
     * Set in onStop in loyalty mode. Together with an enabled hub it makes onResume reload the
     * loyalty list from page 1.
     */
    private boolean isFromBackground = false;
    /**
     * Page 1 shows the progress dialog and builds a fresh adapter. Higher pages only push their
     * items into the existing adapter.
     */
    private int pageCountLoyalty = 1;
    //minimum amount reddeem option //
    private RelativeLayout mMinimumCartLayout;
    private TextView mMinimumRewardText;
    private boolean mReloadFragment;
    /**
     * The label handed to the adapter. It falls back to R.string.sp when the preference is missing
     * or stored as an empty string.
     */
    private String spLableStr = "";
    private ProgressBar mPageProgressBar;
    /**
     * Set true in onPause and never cleared, so the empty-list check in onResume applies only
     * after the fragment has been paused at least once.
     */
    private boolean isFromOther;
    String eventId = "";

    /**
     * The application singleton is taken at construction, so app is usable before onAttach.
     */
    public SubCategoryItemsFragment() {
        app = NukkadShopApplication.getInstance();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.e("" + SubCategoryItemsFragment.class.getSimpleName(), " onCreateView: called ");
        // The root view is kept across onCreateView calls. init therefore runs only on the first
        // inflation, and the adapter and loaded pages survive view recreation.
        if (mRootView == null) {
            mRootView = (ViewGroup) inflater.inflate(R.layout.fragment_sub_category, container, false);
            init();
        } else {
            // A View can have only one parent. Returning it while it is still attached to the old
            // container would make the new container throw IllegalStateException when adding it.
            ViewParent parent = mRootView.getParent();

            if (parent != null) {
                ((ViewGroup) parent).removeView(mRootView);
            }
        }

        return mRootView;
    }


    @Override
    protected void initViews() {

        mContext.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        mSubCategoryItemsRecyclerView = (RecyclerView) mRootView.findViewById(R.id.sub_category_items_recycler_view);
        mLayoutManager = new LinearLayoutManager(mContext);
        mSubCategoryItemsRecyclerView.setLayoutManager(mLayoutManager);
        // Declares that adapter content changes do not resize the RecyclerView itself, which lets
        // it skip a full relayout.
        mSubCategoryItemsRecyclerView.setHasFixedSize(true);
        noItemsFoundView = mRootView.findViewById(R.id.no_tems_found);

        mLoyaltyPointsLyt = (LinearLayout) mRootView.findViewById(R.id.top_bar);
        mAvailablePoints = (TextView) mRootView.findViewById(R.id.pointsAvailable);
        mBalancePoints = (TextView) mRootView.findViewById(R.id.pointsRedeemed);

        mProgressBar = (ProgressBar) mRootView.findViewById(R.id.progressBarListLoader);
        mProgressBar.setProgressDrawable(getApp().getResources().getDrawable(R.drawable.progress_style));
        mProgressBar.setIndeterminate(true);

        mPageProgressBar = (ProgressBar) mRootView.findViewById(R.id.pager_progress);
        mProgressBar.setIndeterminate(true);
        mPageProgressBar.setProgressDrawable(getApp().getResources().getDrawable(R.drawable.progress_style));

        mMinimumCartLayout = (RelativeLayout) mRootView.findViewById(R.id.layout_for_minRedeemAmnt);
        mMinimumRewardText = (TextView) mRootView.findViewById(R.id.tviewFor_minRedeemAmnt);
        mNoItemsAvailableText = (TextView) mRootView.findViewById(R.id.tviewFor_items_not_available);


    }

    /**
     * Left empty. init calls it only in the non-loyalty branch.
     */
    @Override
    protected void registerEvents() {
    }

    /**
     * initViews has to run before either branch, because both branches touch views: the loyalty
     * fetch fills them and initObjects attaches the adapter to the RecyclerView.
     */
    private void init() {
        mBundle = getArguments();
        spLableStr = PrefsHelper.getString(mContext, "onlineSpLable", getString(R.string.sp));
        if (spLableStr.isEmpty()) {
            spLableStr = getString(R.string.sp);
        }
        initViews();


        if (mBundle != null && mBundle.containsKey("Loyalty")) {
            isFromLoyalty = true;

            // onResume reloads only when the hub is enabled again and the fragment came back from
            // the background. Disabling it here keeps a plain resume from fetching a second time.
            app.getHub().setEnabled(false);
            if (onScrollListener != null) {
                onScrollListener.clearValues();
            }
            getLoyaltyAPIData();
            // This flag is true while the loyalty list is shown. onPause stores false and onResume
            // restores true.
            PrefsHelper.saveBoolean(mContext, "loyaltyEnabled", true);
            mRootView.findViewById(R.id.loyalty_shadow).setVisibility(View.VISIBLE);
        } else {
            mRootView.findViewById(R.id.loyalty_shadow).setVisibility(View.GONE);
            PrefsHelper.saveBoolean(mContext, "loyaltyEnabled", false);
            // This branch needs arguments, because mBundle is dereferenced with no null check.
            category_bundle = mBundle.getString("categoryName");
            subcategory_bundle = mBundle.getString("subCategoryName");
            initObjects();
            registerEvents();
            // A list opened on its own, not as a tab of ProductsTabFragment (which hands it page
            // 1 through setData), loads page 1 itself.
            if (!mBundle.containsKey("sub_category_position")) {
                pageNo = 1;
                getAPIData();
            }
        }
    }


    /**
     * Starts true, so no page load fires until the first onScrolled sees totalItemCount above
     * previousTotal (0), that is, once the list holds items.
     */
    private boolean loading = true;
    LoadMoreScrollListener onScrollListener = new LoadMoreScrollListener() {
        @Override
        public void onLoadMore(int page) {

            // After a request starts, loading is set true. Scroll events then do nothing until
            // onScrolled sees the item count grow.
            if (!loading) {
                mProgressBar.setVisibility(View.VISIBLE);
                // page comes from the listener's currentPage. The first scroll-triggered load
                // passes 2, so page 2 is fetched after page 1 came from setData or init.
                pageNo = page;
                if (isFromLoyalty) {

                    pageCountLoyalty = page;


                    getLoyaltyAPIData();
                } else {
                    getAPIData();
                }

                loading = true;
            }
        }
    };

    /**
     * This is an inner class: it reads the fragment's mLayoutManager and the shared loading flag,
     * not state of its own.
     */
    public abstract class LoadMoreScrollListener extends RecyclerView.OnScrollListener {


        int firstVisibleItem, visibleItemCount, totalItemCount;
        public boolean showListEndView = false;
        private int previousTotal = 0;
        /**
         * Number of items from the end at which the next page starts loading.
         */
        private int visibleThreshold = 2;
        private int currentPage = 1;
        boolean hasScrolled = false;

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // True only while dragging or settling. onScrolled calls made by layout passes, such
            // as the one after notifyDataSetChanged while idle, then cannot start a load.
            hasScrolled = newState == RecyclerView.SCROLL_STATE_SETTLING
                    || newState == RecyclerView.SCROLL_STATE_DRAGGING;
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            visibleItemCount = mLayoutManager.getChildCount();
            totalItemCount = mLayoutManager.getItemCount();
            firstVisibleItem = mLayoutManager.findFirstVisibleItemPosition();

            if (loading) {
                // Growth means the last requested page arrived. If a page adds no items, loading
                // stays true and no later page is requested.
                if (totalItemCount > previousTotal) {
                    loading = false;
                    previousTotal = totalItemCount;
                }
            }
            // Example: 20 items, 5 visible, first visible position 13. Then 20 - 5 = 15 <= 13 + 2
            // = 15, so the next page loads.
            if (hasScrolled && !loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
                // Incremented before the call, so the value passed is the page being requested,
                // not the last one loaded.
                currentPage++;
                onLoadMore(currentPage);
            }

            if(showListEndView){
                if(totalItemCount - firstVisibleItem == visibleItemCount){
                }
            }



        }

        public abstract void onLoadMore(int currentPage);

        /**
         * Returns the listener to page 1 with no items counted. The fragment's loading flag and
         * hasScrolled are left as they are.
         */
        public void clearValues() {
            visibleItemCount = 0;
            totalItemCount = 0;
            firstVisibleItem = 0;
            previousTotal = 0;
            visibleThreshold = 2;
            currentPage = 1;
            showListEndView = false;
        }
    }


    /**
     * Sends the store id from preferences, the subcategory id from the arguments, pageNo and the
     * shared list. Offline, it only registers a reload hook with MainActivity that calls this
     * method again.
     */
    private void getAPIData() {
        if (NetworkUtils.isConnected(mContext)) {

            final String storeId = PrefsHelper.getString(mContext, "storeId", "");
            final String categoryId = mBundle.getString("categoryID");
            final String subCategoryId = mBundle.getString("subCategoryId");

            getApp().getFetchService().fetchItems(storeId,
                    subCategoryId, pageNo, mSubCategoryItemsList, new OperationCallback() {
                        @Override
                        public void operationComplete(final boolean status, final int code, final String message) {
                            // The callback may arrive off the main thread, so all view and adapter
                            // work is posted to the UI thread.
                            mContext.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (status) {
                                        // Cart counts and SKU quantities are copied into the list
                                        // before notifying, so the rows show in-cart quantities.
                                        CartHelper.loadCartCounts(mContext, mSubCategoryItemsList);
                                        CartHelper.updateSkuQuantities(mContext, mSubCategoryItemsList);
                                        mSubCategoryItemsRecyclerAdapter.notifyDataSetChanged();
                                        Map<String, String> moreINfo = new HashMap<>();
                                        moreINfo.put("CategoryId", categoryId);
                                        moreINfo.put("StoreId", storeId);
                                        moreINfo.put("SubcatgoryId", subCategoryId);
                                        AnalyticsHelper.logEventWithParams("SubCategory Selection", moreINfo);
                                    } else if (code == -1) {
                                        ((MainActivity) mContext).setFragmentPageListener(new MainActivity.ReloadListener() {
                                            @Override
                                            public void reload(View view) {
                                                getAPIData();
                                            }
                                        });
                                    }
                                    // Runs for success and failure alike, so MainActivity hears
                                    // every result.
                                    mProgressBar.setVisibility(View.GONE);
                                    if (mContext != null)
                                        ((MainActivity) mContext).operationComplete(status, code, message);
                                }
                            });
                        }
                    });

        } else
            ((MainActivity) mContext).setFragmentPageListener(new MainActivity.ReloadListener() {
                @Override
                public void reload(View view) {
                    getAPIData();
                }
            });
    }

    /**
     * May be null. It returns the map set by setCartUpdateData or rebuilt in onResumeFragment.
     */
    public LinkedHashMap<String, String> getCartUpdateData() {
        return updatedItemsHashMap;
    }

    //set updated cart hashmap
    public void setCartUpdateData(LinkedHashMap<String, String> updatedItems) {
        // Only the field changes. The adapter got whatever reference the field held when it was
        // built, and it receives a new map only through updateCartData in onResumeFragment.
        updatedItemsHashMap = updatedItems;
    }


    /**
     * Builds the adapter over getData(), the same list fetchItems fills, so a fetched page only
     * needs notifyDataSetChanged. Must run after initViews, which creates the RecyclerView.
     */
    private void initObjects() {
        hashMapForCartObjects = getApp().getCartManager().cartItems;
        mSubCategoryItemsRecyclerAdapter = new SubCategoryItemsRecyclerAdapter(mContext, getData(), 1, updatedItemsHashMap,
                cartUpdateListener, spLableStr);
        mSubCategoryItemsRecyclerAdapter.categoryName = mBundle.getString("screen_title");
        mSubCategoryItemsRecyclerAdapter.setCategory_bundle(mBundle.getString("categoryName"));
        mSubCategoryItemsRecyclerAdapter.setSubCategory_bundle(mBundle.getString("subCategoryName"));
        mSubCategoryItemsRecyclerView.setAdapter(mSubCategoryItemsRecyclerAdapter);
        mSubCategoryItemsRecyclerView.addOnScrollListener(onScrollListener);

    }


    /**
     * Returns getDiscountPrice() unless it is exactly 0, in which case getPrice() is used.
     */
    private float getPrice(ShopInfo2 item) {

        // Exact comparison with 0: a discount of 0 with price 50 yields 50, while any non-zero
        // discount is returned unchanged.
        if (item.getDiscountPrice() != 0) {
            return item.getDiscountPrice();
        } else {
            return item.getPrice();
        }
    }

    /**
     * action 0 adds the item price to the stored cart price and action 1 subtracts it. Any other
     * action leaves the price as is but still recomputes and saves the count. Example: cartPrice
     * 100, price 30, action 0 gives 130.
     */
    private void updateFreeItemCartCount(int action, ShopInfo2 item) {
        float cartcount = PrefsHelper.getFloat(mContext, "cartcount", 0);
        float priceToDiscount = PrefsHelper.getFloat(mContext, "cartPrice", 0);
        float finalCartCount = 0;
        switch (action) {
            case 0:
                priceToDiscount = priceToDiscount + getPrice(item);
                break;
            case 1:
                priceToDiscount = priceToDiscount - getPrice(item);
                break;
        }
        // The stored cartcount is increased by the helper's result on every call rather than
        // replaced by it. Example: cartcount 2 and a result of 1 store 3.
        finalCartCount = cartcount + CartHelper.getTotalDiscount(mContext, priceToDiscount, getApp().getCartManager().getItems());
        PrefsHelper.saveFloat(mContext, "cartcount", finalCartCount);
        PrefsHelper.saveFloat(mContext, "cartPrice", priceToDiscount);

        ((MainActivity) mContext).showCartBadge((int) finalCartCount);
    }


    public void checkData() {
        // A null or empty list shows the empty view in place of the RecyclerView.
        if (getData() == null || getData().isEmpty()) {
            mSubCategoryItemsRecyclerView.setVisibility(View.GONE);
            noItemsFoundView.setVisibility(View.VISIBLE);
        } else {
            noItemsFoundView.setVisibility(View.GONE);
            mSubCategoryItemsRecyclerView.setVisibility(View.VISIBLE);
        }
    }

    public ArrayList<ShopSearchResult> getData() {
        return mSubCategoryItemsList;
    }

    public View setData(ArrayList<ShopSearchResult> data) {
        // Before the view exists the data is dropped and null is returned. A null or empty list
        // keeps the current one.
        if (mRootView == null) {
            return mRootView;
        } else {
            if (data != null && data.size() > 0) {
                // The field now refers to the caller's list, so later scroll-triggered fetches
                // append to that list.
                mSubCategoryItemsList = data;
                if (mSubCategoryItemsRecyclerAdapter != null) {
                    mSubCategoryItemsRecyclerAdapter.updateData(data);
                }
            }
        }
        return mRootView;
    }

    public void setPartialData(ArrayList<ShopSearchResult> data) {
        // Holds only what the caller passes in.
        partialArrayList = data;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isFragmentVisible = isVisibleToUser;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e("" + SubCategoryItemsFragment.class.getSimpleName(), " onResume: called ");
        // Everything below applies only in loyalty mode.
        if (isFromLoyalty) {
            ((MainActivity) mContext).setTitleAndMenu(getString(R.string.loyalty), 1);
            PrefsHelper.saveBoolean(mContext, "loyaltyEnabled", true);
            // A reload from page 1 happens only when the hub was re-enabled elsewhere and onStop
            // ran in between. Otherwise the existing rows are just redrawn.
            if (app.getHub().isEnabled() && isFromBackground == true) {
                pageCountLoyalty = 1;
                if (onScrollListener != null) {
                    onScrollListener.clearValues();
                }
                // Created on the main thread here, so the fetch runs on the main looper 300 ms
                // later. Disabling the hub afterwards keeps the next resume from fetching again.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getLoyaltyAPIData();
                        app.getHub().setEnabled(false);
                    }
                }, 300);

            } else {
                if (mSubCategoryItemsRecyclerAdapter != null) {
                    mSubCategoryItemsRecyclerAdapter.notifyDataSetChanged();
                }
            }

            // redeemPoints is non-null only after a successful first loyalty load, so the adapter
            // is in place when this reads from it.
            if (isFromLoyalty && redeemPoints != null) {
                redeemPoints = mSubCategoryItemsRecyclerAdapter.getUpdatedRedeemPoints();
                mBalancePoints.setText(String.valueOf(redeemPoints.getPriority()));

            }

            // Only on return (isFromOther is set in onPause): the first load decides by itself.
            if ((mSubCategoryItemsRecyclerAdapter == null || mSubCategoryItemsRecyclerAdapter.getItemCount() == 0) && isFromOther == true) {
                showEmptyCartViews();
            }
        }
    }

    /**
     * Runs on the UI thread after a successful loyalty fetch and reads the hub's cached items and
     * rewards.
     */
    private void initLoyaltyData() {
        mLoyaltyPointsLyt.setVisibility(View.VISIBLE);
        mAvailablePoints.setVisibility(View.VISIBLE);
        mBalancePoints.setVisibility(View.VISIBLE);

        mLoyaltyItemsDetails = getApp().getHub().getRedeemableItems();
        hashMapForCartObjects = getApp().getCartManager().cartItems;

        // Page 1 rebuilds the adapter and the points header. Later pages only feed their items to
        // the adapter.
        if (pageCountLoyalty == 1) {
            mSubCategoryItemsRecyclerAdapter = new SubCategoryItemsRecyclerAdapter(mContext, mLoyaltyItemsDetails, 1,
                    updatedItemsHashMap, cartUpdateListener, spLableStr);
            mSubCategoryItemsRecyclerAdapter.setCategory_bundle(" ");
            mSubCategoryItemsRecyclerAdapter.setSubCategory_bundle(" ");
            mSubCategoryItemsRecyclerView.setAdapter(mSubCategoryItemsRecyclerAdapter);
            mSubCategoryItemsRecyclerView.addOnScrollListener(onScrollListener);

            redeemPoints = getApp().getHub().getRewards();


            mSubCategoryItemsRecyclerAdapter.setRedeemPointsData(redeemPoints);


            // getCount feeds the available points and getPriority the balance. The adapter's
            // getUpdatedRedeemPoints later refreshes the balance.
            mAvailablePoints.setText(String.valueOf(redeemPoints.getCount()));
            mBalancePoints.setText(String.valueOf(redeemPoints.getPriority()));


            mSubCategoryItemsRecyclerAdapter.setIsFromLoyalty(true);

            // When not express, the status text fills the minimum-cart area. When express and
            // getPoints exceeds getCount, the description is shown.
            if (!redeemPoints.isExpress()) {
                mNoItemsAvailableText.setVisibility(View.VISIBLE);
                mMinimumRewardText.setVisibility(View.GONE);
                mMinimumCartLayout.setVisibility(View.VISIBLE);
                mNoItemsAvailableText.setText(redeemPoints.getStatus());

            } else {
                if (redeemPoints.getPoints() > redeemPoints.getCount()) {
                    mMinimumCartLayout.setVisibility(View.VISIBLE);
                    mNoItemsAvailableText.setVisibility(View.GONE);
                    mMinimumRewardText.setText(redeemPoints.getDescription());
                    mMinimumRewardText.setVisibility(View.VISIBLE);
                }
            }

            // Any weight of 0 or more overwrites the stored cartcount.
            if (redeemPoints.getWeight() >= 0) {
                PrefsHelper.saveFloat(mContext, "cartcount", redeemPoints.getWeight());
            }
            // getLabel must parse as a float. Float.valueOf throws NumberFormatException for other
            // text and NullPointerException for null. Only a positive value replaces cartPrice.
            if (Float.valueOf(redeemPoints.getLabel()) > 0) {
                PrefsHelper.saveFloat(mContext, "cartPrice", Float.valueOf(redeemPoints.getLabel()));
            }
            // The options menu is rebuilt so it reads the cart values just stored.
            mContext.invalidateOptionsMenu();

        } else {
            // A later page that returns no items leaves the list as it is.
            if (mLoyaltyItemsDetails.size() != 0) {
                mSubCategoryItemsRecyclerAdapter.updateLoyaltyData(mLoyaltyItemsDetails);
                if (mSubCategoryItemsRecyclerAdapter != null) {
                    mSubCategoryItemsRecyclerAdapter.notifyDataSetChanged();
                }
            }
        }

    }

    /**
     * The reload hook registered here resets MainActivity's back stack instead of refetching. The
     * meaning of the 4 is not shown.
     */
    private void showEmptyCartViews() {
        ((MainActivity) mContext).setFragmentPageListener(new MainActivity.ReloadListener() {
            @Override
            public void reload(View view) {
                ((MainActivity) mContext).resetBackStack();

            }
        }, 4);

    }

    /**
     * Only page 1 shows the blocking progress dialog. Later pages rely on the list footer progress
     * bar set in onLoadMore.
     */
    public void getLoyaltyAPIData() {
        if (NetworkUtils.isConnected(mContext)) {
            if (pageCountLoyalty == 1) {
                showProgressDialog();
            }

            final String storeId = PrefsHelper.getString(mContext, "storeId", "");
            ToastHelper.logDebug("Loyalty Page Count::" + pageCountLoyalty);
            getApp().getHub().fetchRedeemableItems(storeId, pageCountLoyalty, new OperationCallback() {
                @Override
                public void operationComplete(final boolean status, final int code, final String message) {
                    mContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (status) {
                                initLoyaltyData();
                            } else {
                                if (code == -1) {
                                    // Code -1 registers a retry hook. The return skips hiding the
                                    // footer bar and notifying MainActivity.
                                    dismissProgressDialog();
                                    ((MainActivity) mContext).setFragmentPageListener(new MainActivity.ReloadListener() {
                                        @Override
                                        public void reload(View view) {
                                            getLoyaltyAPIData();
                                        }
                                    });
                                    return;
                                } else if (code == 400) {
                                    mMinimumRewardText.setVisibility(View.GONE);
                                    showEmptyCartViews();
                                }
                            }
                            mProgressBar.setVisibility(View.GONE);

                            ((MainActivity) mContext).operationComplete(status, code, message);
                            dismissProgressDialog();

                            ToastHelper.logDebug("status " + status);
                            ToastHelper.logDebug("status code" + code);
                            ToastHelper.logDebug("status message" + message);
                        }
                    });
                }
            });
        } else {
            ((MainActivity) mContext).setFragmentPageListener(new MainActivity.ReloadListener() {
                @Override
                public void reload(View view) {
                    getLoyaltyAPIData();
                }
            });
        }
    }

    /**
     * Joins SKUs and counts with commas in the same key iteration, so positions match. Example:
     * {A=2.0, B=1.0} sends "A,B" and "2.0,1.0", in HashMap order. An empty map sends nothing.
     */
    public void updateCartApi() {
        StringBuilder productSkuList = new StringBuilder();
        StringBuilder counts = new StringBuilder();
        HashMap<String, Float> availableCart = CartHelper.getCartCountMap(mContext);
        if (availableCart != null) {
            for (String key : availableCart.keySet()) {
                productSkuList.append(key + ",");
                counts.append(availableCart.get(key) + ",");
            }
            if (productSkuList.length() > 0 && counts.length() > 0) {
                // Removes the trailing comma that the loop left after the last entry.
                productSkuList.deleteCharAt(productSkuList.length() - 1);
                counts.deleteCharAt(counts.length() - 1);
                getApp().getCartManager().updateCartItems(productSkuList.toString(), counts.toString(),
                        new OperationCallback() {
                            @Override
                            public void operationComplete(boolean success, int reason, String message) {

                                mContext.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Redraws the options menu after the server reply, whether
                                        // or not it succeeded.
                                        if (mContext != null) {
                                            ((MainActivity) mContext).invalidateOptionsMenu();
                                        }
                                    }
                                });

                            }
                        });
            }
        }
    }

    @Override
    public void onPauseFragment() {
        // Passes the current per-SKU counts to MainActivity to hold as pending.
        HashMap<String, Float> cartCounts = CartHelper.getCartCountMap(mContext);
        if (mContext != null) {
            ((MainActivity) mContext).setPendingCartCounts(cartCounts);
        }
    }

    @Override
    public void onResumeFragment() {
        if (mSubCategoryItemsRecyclerAdapter != null) {
            // Rebuilds the cart map from the cart manager, keyed by getItemId() with getQuantity()
            // values. A repeated key keeps the last value, and any map set through
            // setCartUpdateData is replaced.
            ArrayList<ProductVariant> cartValues = new ArrayList<ProductVariant>(getApp().getCartManager().getCartItems().values());
            LinkedHashMap<String, String> cartData = new LinkedHashMap<>();
            for (int i = 0; i < cartValues.size(); i++) {
                cartData.put(cartValues.get(i).getItemId(), cartValues.get(i).getQuantity());
            }
            updatedItemsHashMap = cartData;
            mSubCategoryItemsRecyclerAdapter.updateCartData(updatedItemsHashMap);
            mSubCategoryItemsRecyclerAdapter.notifyDataSetChanged();

        }
    }


    @Override
    public void onPause() {
        super.onPause();
        Log.e("" + SubCategoryItemsFragment.class.getSimpleName(), " onPause: called ");
        // From here on, onResume may treat an empty list as empty.
        isFromOther = true;
        PrefsHelper.saveBoolean(mContext, "loyaltyEnabled", false);
        // In loyalty mode the counts are handed to MainActivity and also sent to the server on
        // each pause.
        if (isFromLoyalty) {
            onPauseFragment();
            updateCartApi();
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        Log.e("" + SubCategoryItemsFragment.class.getSimpleName(), " onStart: called ");
    }

    @Override
    public void onStop() {
        Log.e("" + SubCategoryItemsFragment.class.getSimpleName(), " onStop: called ");
        super.onStop();
        // Marks a trip to the background for onResume's reload check and drops the reload hook
        // this fragment registered.
        if (isFromLoyalty) {
            isFromBackground = true;
            ((MainActivity) mContext).setFragmentPageListener(null);
        }
    }

    /**
     * getQuantity() is the item's quantity here. A first unit added (1 with action 0) raises
     * cartcount by one, and a drop to 0 lowers it by one and clears the item.
     */
    private CartUpdateListener cartUpdateListener = new CartUpdateListener() {
        @Override
        public void onCartUpdate(int action, String skuId, ShopInfo2 item) {

            if (NetworkUtils.connectionCheckEnabled) {
                NetworkUtils.airplaneToastShown = true;
            }
            // The quantity is stored as text to match the map's String values.
            if (getCartUpdateData() != null) {
                getCartUpdateData().put(skuId, "" + item.getQuantity());
            }

            if (item.getQuantity() == 1 && action == 0) {
                float cartcount = PrefsHelper.getFloat(mContext, "cartcount", 0);
                PrefsHelper.saveFloat(mContext, "cartcount", cartcount + 1);
            } else if (item.getQuantity() == 0) {
                float cartcount = PrefsHelper.getFloat(mContext, "cartcount", 0);
                PrefsHelper.saveFloat(mContext, "cartcount", cartcount - 1);
                if (item.getQuantity() <= 0) {
                    if (isFromLoyalty) {
                        CartHelper.removeCartItem(mContext, item.getStoreItemId());
                    } else {
                        CartHelper.setCartCount(mContext, item.getStoreItemId(), 0f);
                    }
                }
            }
            // In loyalty mode each cart change also refreshes the points balance and redraws every
            // row.
            if (isFromLoyalty) {
                redeemPoints = mSubCategoryItemsRecyclerAdapter.getUpdatedRedeemPoints();
                mBalancePoints.setText(String.valueOf(redeemPoints.getPriority()));


                mSubCategoryItemsRecyclerAdapter.notifyDataSetChanged();
            }


            // This runs after the ±1 change above, so cartcount can change twice. Example: stored
            // 2, first unit added gives 3, and then the helper's result is added on top.
            updateFreeItemCartCount(action, item);
            mContext.invalidateOptionsMenu();
        }

    };
}
