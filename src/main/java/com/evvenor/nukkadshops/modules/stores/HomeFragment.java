/*
 * Shows the store's category grid and runs its first data load. onCreateView inflates and sets up
 * the view once, then wires a two-column grid whose adapter holds the shared categories list, and
 * after 300 ms fetches categories, plus the profile when no name is stored. A successful fetch
 * saves store hours and cart figures to preferences, fills the cart manager, gives offers to the
 * adapter and then acts on the activity's push extras. Failures register a reload listener with
 * MainActivity, and onStop marks the fragment so the next onResume fetches again. A receiver
 * registered in onResume and removed in onPause shows acknowledgement alerts.
 */
package com.evvenor.nukkadshops.modules.stores;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;

import com.brandkinesis.j_2;
import com.ns.arief.R;
import com.evvenor.nukkadshops.analytics.AuthCallback;
import com.evvenor.nukkadshops.analytics.BkAuthenticator;
import com.evvenor.nukkadshops.services.OperationCallback;
import com.evvenor.nukkadshops.util.AnalyticsHelper;
import com.evvenor.nukkadshops.util.CartHelper;
import com.evvenor.nukkadshops.util.LoginChecker;
import com.evvenor.nukkadshops.util.NetworkUtils;
import com.evvenor.nukkadshops.util.PrefsHelper;
import com.evvenor.nukkadshops.util.ToastHelper;
import com.evvenor.nukkadshops.util.dialog.DialogHelper;
import com.evvenor.nukkadshops.modules.activity.MainActivity;
import com.evvenor.nukkadshops.modules.activity.SplashActivity;
import com.evvenor.nukkadshops.modules.adapter.CategoriesRecyclerAdapter;
import com.evvenor.nukkadshops.modules.cart.FragmentOrderSummary;
import com.evvenor.nukkadshops.services.NukkadShopApplication;
import com.evvenor.nukkadshops.services.model.GalleryItem;
import com.evvenor.nukkadshops.services.model.MenuSection;
import com.evvenor.nukkadshops.services.model.ProductDetails;
import com.evvenor.nukkadshops.services.model.ProductVariant;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class HomeFragment extends BaseFragment {

    private Activity mContext;
    private String titleName = "";
    private View mRootView;
    public NukkadShopApplication app = null;
    private RecyclerView mCategoriesRecyclerView;
    private CategoriesRecyclerAdapter mCategoriesRecyclerAdapter;
    private DisplayMetrics metrics;
    private boolean isFromBackground = false;
    int sdk = android.os.Build.VERSION.SDK_INT;


    private ArrayList<GalleryItem> galleryItemsList = null;
    private ArrayList<MenuSection> menuSections = null;
    /**
     * Set by onStop and never cleared, so every resume after the first stop schedules a fresh
     * fetch.
     */
    private boolean makeAPICall=false;


    String eventId ="";

    /**
     * Empties the shared category list on each new instance when the application exists, so the
     * grid starts blank until a fetch completes.
     */
    public HomeFragment() {
        app = NukkadShopApplication.getInstance();
        if (app != null)
            app.getFetchService().getCategories().clear();
    }


    private void actionsFromPushNotifications() {
        Bundle extras = mContext.getIntent().getExtras();
        if (extras == null)
            extras = new Bundle();
        // A missing promo_type reads as 0 and falls to the default branch, as does any value other
        // than 1, 2 or 3.
        switch (extras.getInt("promo_type")) {
            default:
                if (SplashActivity.SHOW_ACKNOWLEDGEMENTS && PrefsHelper.getInt(mContext, "pendingAcknowledgementsCount", 0) > 0) {
                    // Launched from a notification that has no ack_type: the acknowledgements
                    // screen is not opened.
                    if (extras.containsKey("fromNotifications") && !extras.containsKey("ack_type"))
                        return;
                    ((MainActivity) mContext).navigatesToAcknowledgements();
                }
                break;
            case 1:
            case 2:
                if (SplashActivity.SHOW_PROMOTIONAL) {
                    ((MainActivity) mContext).openCartFragment();
                    // Clearing the flag means the cart opens for the first handled promotion only,
                    // not on later reloads.
                    SplashActivity.SHOW_PROMOTIONAL = false;
                }
                break;
            // Type 3 takes no action here.
            case 3:

                break;
        }
    }

        /**
         * Requests categories with the stored store and locality ids. The callback moves to the UI
         * thread and does nothing when mContext is null. Offline, it only registers a reload
         * listener that calls this method again.
         */
        private void getAPIData() {
        if (NetworkUtils.isConnected(mContext)) {
            showProgressDialog();
            String latitude = PrefsHelper.getString(mContext, "latitude", "0.0");
            String longitude = PrefsHelper.getString(mContext, "longitude", "0.0");
            String storeId = PrefsHelper.getString(mContext, "storeId", "");
            String localityId = PrefsHelper.getString(mContext, "localityId", "");
            getApp().getFetchService().fetchCategories(storeId, localityId, new OperationCallback() {
                @Override
                public void operationComplete(boolean success, int statusCode, String message) {
                    if (mContext != null) {
                        mContext.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (success) {
                                    // The adapter was built on the list returned by
                                    // getCategories(), and the success path only calls
                                    // notifyDataSetChanged, so new rows show only if that same
                                    // list object is refilled.
                                    if (app.getFetchService().getCategories().isEmpty())
                                        ToastHelper.showShortToast(mContext, getString(R.string.no_items_found));
                                    else {
                                        titleName = PrefsHelper.getString(mContext, "storeName", "");
                                        ((MainActivity) mContext).setTitleAndMenu(titleName, 0);

                                        // Store hours and cart figures are saved before the menu
                                        // and grid refresh.
                                        saveStoreAndCartDetails();
                                        mContext.invalidateOptionsMenu();
                                        mCategoriesRecyclerAdapter.notifyDataSetChanged();
                                        galleryItemsList = app.getFetchService().getOffers();
                                        mCategoriesRecyclerAdapter.updateGalleryData(galleryItemsList);
                                        // Push actions run only after the data is in place, so the
                                        // screens they open have categories to show.
                                        actionsFromPushNotifications();
                                    }
                                } else {
                                    // Status -1 registers a reload listener with MainActivity
                                    // instead of retrying.
                                    if (statusCode == -1) {
                                        ((MainActivity) mContext).setFragmentPageListener(new MainActivity.ReloadListener() {
                                            @Override
                                            public void reload(View view) {
                                                getAPIData();
                                            }
                                        });
                                    }
                                    // Status 457 re-sends the request at once, with another
                                    // progress dialog.
                                    if (statusCode == 457) {
                                        getAPIData();
                                    }
                                }
                                // Cleared on any response, success or failure, so the
                                // acknowledgements branch in actionsFromPushNotifications can act
                                // only on the first successful load.
                                SplashActivity.SHOW_ACKNOWLEDGEMENTS = false;
                                ((MainActivity) mContext).operationComplete(success, statusCode, message);
                                // The dialog shown before the request is dismissed for every
                                // response that reaches the UI thread.
                                dismissProgressDialog();
                            }
                        });

                    }
                }
            });
        } else {
            ((MainActivity) mContext).setFragmentPageListener(new MainActivity.ReloadListener() {
                @Override
                public void reload(View view) {
                    getAPIData();
                }
            });
        }
    }


    /**
     * Fetches the user profile. Without a network, also when a status -1 answer finds it gone, a
     * reload listener is registered instead; a -1 with the network up is not re-sent at once, so a
     * server that can't be reached is not asked in a loop.
     */
    private void getUserProfileApi() {
        if (NetworkUtils.isConnected(mContext)) {
            getApp().getHub().fetchProfile(new OperationCallback() {
                @Override
                public void operationComplete(boolean success, int statusCode, String message) {
                    mContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (statusCode == -1 && !NetworkUtils.isConnected(mContext)) {
                                getUserProfileApi();
                            }
                        }
                    });
                }
            });
        } else {
            ((MainActivity) mContext).setFragmentPageListener(new MainActivity.ReloadListener() {
                @Override
                public void reload(View view) {
                    getUserProfileApi();
                }
            });
        }
    }

    private void init() {
        initViews();
        initObjects();
        registerEvents();

        // Returning from checkout stacks the order summary over this screen at once; the delayed
        // fetch below still runs.
        if (getArguments() != null) {
            if (getArguments().getBoolean("fromCheckout")) {
                fragmentTransaction(FragmentOrderSummary.class.getSimpleName(), new FragmentOrderSummary(), true, 1);
            }
        }

        // The 300 ms delay posts the first fetch after view setup returns. The profile is fetched
        // only when no "name" is stored.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                HomeFragment.this.getAPIData();
                if (PrefsHelper.getString(mContext, "name", "").isEmpty())
                    HomeFragment.this.getUserProfileApi();
            }
        }, 300);


    }


    /**
     * The adapter gets the application's category list itself, so later changes to that list show
     * after a notify.
     */
    private void initObjects() {
        GridLayoutManager mGridLayoutManager = new GridLayoutManager(mContext, 2);
        mCategoriesRecyclerView.setLayoutManager(mGridLayoutManager);
        mCategoriesRecyclerAdapter = new CategoriesRecyclerAdapter(this, mContext, app.getFetchService().getCategories());
        mCategoriesRecyclerView.setAdapter(mCategoriesRecyclerAdapter);
    }
    /**
     * Runs on every onCreateView, including when the cached view is reused. It forwards a value
     * only when the arguments mark a push launch and the nested pushBundle holds a non-empty "bk"
     * string.
     */
    private void intializeBk() {
        Bundle arguments = getArguments();
        if (arguments == null) {
            return;
        }
        boolean isPush = arguments.getBoolean("from_push_notification", false);
        if (!isPush)
            return;
        ToastHelper.logDebug("entered");

        Bundle args = arguments.getBundle("pushBundle");
        if (args == null)
            return;
        if (args.containsKey("bk")) {
            String bkpush = args.getString("bk");
            if (!TextUtils.isEmpty(bkpush))
                sendPushToBK(mContext, bkpush);
        }
    }


    /**
     * When j_2.e() returns null, authentication through BkAuthenticator runs first, and the push
     * id is sent only if it reports success.
     */
    public void sendPushToBK(final Context context, final String pushId) {
        if (j_2.e() != null)
            sendPush(pushId, context);
        else {
            com.brandkinesis.l.h.c("bk_test", " bk not initialised");
            new BkAuthenticator(mContext, new AuthCallback() {
                @Override
                public void onBKAuthneticationDone(boolean authenticated) {
                    if (authenticated)
                        sendPush(pushId, mContext);
                }
            });
        }
    }

    /**
     * The completion callback is empty, so the result of sending is not acted on.
     */
    private void sendPush(String pushId, Context context) {
        j_2.e().a(mContext, pushId, new com.brandkinesis.i.a() {
            public void onPushReceived(boolean pushReceived) {

            }
        });

    }


    /**
     * Copies cart figures, store hours and cart quantities from the fetch service into
     * preferences, then hands the promo variants to the cart manager.
     */
    private void saveStoreAndCartDetails() {
        ProductDetails details = getApp().getFetchService().getCart();
        float prevCartCount = PrefsHelper.getFloat(mContext, "cartcount", 0f);
        float prevCartTotal = PrefsHelper.getFloat(mContext, "cartPrice", 0f);

        // First save, with both stored values 0: cartcount takes the cart's getPrice and cartPrice
        // its getWeight.
        if (prevCartCount == 0 && prevCartTotal == 0) {
            PrefsHelper.saveFloat(mContext, "cartcount", details.getPrice());
            PrefsHelper.saveFloat(mContext, "cartPrice", (float) details.getWeight());
        } else {
            // Once either stored value is nonzero, each ternary writes the new value only when it
            // equals the old one, so a stored value is kept; for example, stored 3 and new 5 keeps
            // 3.
            PrefsHelper.saveFloat(mContext, "cartcount", prevCartCount == details.getPrice() ? details.getPrice() : prevCartCount);
            PrefsHelper.saveFloat(mContext, "cartPrice", prevCartTotal == (float) details.getWeight() ? (float) details.getWeight() : prevCartTotal);
        }

        PrefsHelper.saveString(mContext, "storeOpenTime", details.getCertification());
        PrefsHelper.saveString(mContext, "storeCloseTime", details.getMaterial());
        // Reaching this point after a successful fetch marks the store as serving the stored
        // locality.
        PrefsHelper.saveBoolean(mContext, "isAvailableInServingArea", true);

        LinkedHashMap<String, ProductVariant> productVariants = getApp().getFetchService().getPromoItems();
        // Only variants in the cart set a cart count, parsed from getQuantity. An empty string counts
        // as 0, and non-numeric text throws NumberFormatException.
        for (ProductVariant variant : productVariants.values()) {
            if (variant.isInCart()) {
                String qty = variant.getQuantity();
                CartHelper.setCartCount(mContext, variant.getItemId(), Float.valueOf(qty.isEmpty() ? 0f : Float.parseFloat(qty)));
            }
        }
        // The whole promo map is passed, including variants not in the cart.
        getApp().getCartManager().setItems(productVariants);
    }

    @Override
    protected void initViews() {
        // Runs once per instance, because initViews is called only from init, so isActiveOrder is
        // reset only when the view is first built.
        mContext.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        mCategoriesRecyclerView = (RecyclerView) mRootView.findViewById(R.id.categories_recycler_view);
        PrefsHelper.saveBoolean(mContext, "isActiveOrder", false);
    }

    @Override
    protected void registerEvents() {
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view and init run once per instance; a back-stack return reuses them, so the delayed
        // first fetch is not repeated.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_home, container, false);
            init();
        } else {
            // Do not inflate the layout again.
            // The returned View of onCreateView will be added into the fragment.
            // However it is not allowed to be added twice even if the parent is same.
            // So we must remove rootView from the existing parent view group
            // (it will be added back).
            ViewParent parent = mRootView.getParent();
            if (parent != null)
                ((ViewGroup) parent).removeView(mRootView);

        }
        intializeBk();
        return mRootView;
    }


    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so the receiver is registered only while the
        // fragment is resumed.
        mContext.unregisterReceiver(mPushAcknowledgeReceiver);
    }


    @Override
    public void onResume() {
        super.onResume();
        DialogHelper.dismissPickerDialog();
        // The intent action to match is the app's package name.
        IntentFilter acknowledgeFilter = new IntentFilter(mContext.getPackageName());
        // From API 33 an export flag is required; RECEIVER_NOT_EXPORTED limits delivery to this
        // app's broadcasts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mContext.registerReceiver(mPushAcknowledgeReceiver, acknowledgeFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(mPushAcknowledgeReceiver, acknowledgeFilter);
        }
        ((MainActivity) mContext).setTitleAndMenu(titleName, 0);
        // Coming back after a stop refetches after 300 ms.
        if (makeAPICall) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    HomeFragment.this.getAPIData();
                }
            }, 300);
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        AnalyticsHelper.logEventWithFlag("ProductList_Screen", true);
    }

    @Override
    public void onStop() {
        super.onStop();
        AnalyticsHelper.logEventWithFlag("ProductList_Screen", false);
        isFromBackground = true;
        makeAPICall = true;
    }


    private BroadcastReceiver mPushAcknowledgeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Alerts are shown only to a logged-in user.
            if (LoginChecker.isLoggedIn(mContext)) {
                String message = intent.getStringExtra("message");
                // With extras the "message" extra is used; without any, the text "acknowledgement"
                // is shown.
                Bundle extras = intent.getExtras();
                if (extras != null) {
                    message = extras.getString("message");
                } else {
                    message = "acknowledgement";
                }
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                // Removes the notification posted with id 200 before the alert appears.
                notificationManager.cancel(200);
                ((MainActivity) mContext).showAcknowledgementAlert(message);
            }
        }
    };

}
