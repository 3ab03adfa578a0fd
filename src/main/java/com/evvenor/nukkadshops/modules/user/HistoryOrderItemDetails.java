/*
 * Shows one past order: it fetches the order's details from the orders service, then marks the
 * status steps, fills the item list and totals, and shows reward points or the bottom layout, and
 * a cancel action if the order allows it. The layout is inflated once and its views are bound in
 * initViews, which also starts the fetch; later onCreateView calls reuse the same rootView. The
 * fetch callback reads the cached ShopProfile from the orders service, and the repeat-order click
 * reads it again for the past order id. A repeat order clears both cart data sets and the saved
 * cart, then opens CartFragment with this fragment's own arguments bundle plus repeat flags.
 */
package com.evvenor.nukkadshops.modules.user;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ns.arief.R;
import com.evvenor.nukkadshops.modules.activity.MainActivity;
import com.evvenor.nukkadshops.modules.adapter.HistoryItemsDetailsAdapter;
import com.evvenor.nukkadshops.modules.cart.CartFragment;
import com.evvenor.nukkadshops.modules.stores.BaseFragment;
import com.evvenor.nukkadshops.services.OperationCallback;
import com.evvenor.nukkadshops.services.model.ShopItem2;
import com.evvenor.nukkadshops.services.model.ShopProfile;
import com.evvenor.nukkadshops.util.CartHelper;
import com.evvenor.nukkadshops.util.FormatUtils;
import com.evvenor.nukkadshops.util.NetworkUtils;
import com.evvenor.nukkadshops.util.PrefsHelper;
import com.evvenor.nukkadshops.util.ToastHelper;
import com.evvenor.nukkadshops.util.dialog.DialogActionCallback;
import com.evvenor.nukkadshops.util.dialog.DialogHelper;

import java.util.ArrayList;

/**
 * Shows one order's details: status steps, item list, totals, reward points and a repeat-order
 * action. The order id is read from the saved "orderId" preference, the order's store id from the
 * "storeId" argument.
 */
public class HistoryOrderItemDetails extends BaseFragment implements View.OnClickListener {
    /**
     * Set in onAttach; every call below casts it to MainActivity, so only a MainActivity host
     * works.
     */
    private Activity mContext;
    private HistoryItemsDetailsAdapter cartRecyclerAdapter;
    private ArrayList<ShopItem2> arrayOfCartDetails = new ArrayList<>();
    private RecyclerView cartRecyclerView;
    /**
     * Total of the loaded order, shown on the repeat-order button.
     */
    private float totalCartPrice;
    private ViewGroup rootView;
    private RelativeLayout repeatOrderLayout;
    private LinearLayout headerLayout, bottomCartLayout, rewardPointsLayout, topLayout;
    private TextView repeatOrderBtn, statusheader;
    private ImageView orderStatusImage;
    private View mRewardDividerView;
    private TextView mCancelOrder;
    /**
     * Same object as rootView, assigned in onCreateView; the fetch callback finds the status,
     * cancel and text views through it.
     */
    private View view;

    /**
     * Drops the fraction only for whole values: 12.0f % 1 is 0, giving "12", while 12.5f gives
     * "12.50" through two-decimal formatting.
     */
    public static String removeDecimal(float num) {
        if (num % 1 == 0)
            return String.valueOf((int)num);
        else
            return String.format("%.2f", num);
    }

    /**
     * Also serves as the retry action: both the offline branch and the -1 result register a reload
     * listener that calls this method again.
     */
    public void getOrderDetails() {
        // With no connection no request is sent and no progress dialog shows; only the retry
        // listener is set.
        if (NetworkUtils.isConnected(mContext)) {
            showProgressDialog();
            // The order id comes from the saved "orderId" preference (empty if none), the store id
            // from the fragment arguments.
            getApp().getOrdersService().fetchOrderDetails(PrefsHelper.getString(mContext, "orderId", ""), getArguments().getString("storeId"), new OperationCallback() {
                @Override
                public void operationComplete(final boolean status, final int code, final String message) {
                    if (isAdded()) { // checking if still added to activity, if not no need to run runOnUiThread
                        mContext.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Checked again inside the posted runnable because the fragment
                                // can be detached between posting and running.
                                if (status && isAdded()) {
                                    ShopProfile shopProfile = getApp().getOrdersService().getOrderDetails();
                                    // All three steps start at half opacity and the cancel layout
                                    // starts hidden, so a reload never keeps the previous state;
                                    // the switch then raises one step to full opacity.
                                    view.findViewById(R.id.order_status_new_layout).setAlpha(0.5f);
                                    view.findViewById(R.id.order_status_accepted_layout).setAlpha(0.5f);
                                    view.findViewById(R.id.order_status_delivered_layout).setAlpha(0.5f);
                                    view.findViewById(R.id.cancel_layout).setVisibility(View.GONE);
                                    headerLayout.setVisibility(View.VISIBLE);
                                    if (shopProfile.isCancellable()) {
                                        view.findViewById(R.id.cancel_layout).setVisibility(View.VISIBLE);
                                    }
                                    // A status outside 1, 2, 3, 4, 8, 9 and 10 leaves all steps
                                    // dimmed and the header image and text unchanged.
                                    switch (shopProfile.getOrderStatus()) {
                                        case "1":          //new order
                                            view.findViewById(R.id.order_status_new_layout).setAlpha(1.0f);
                                            break;
                                        // Rejected (8) and cancelled (10) both light the accepted
                                        // step and the rejected image; only the header text
                                        // differs, and both show the bottom and repeat-order
                                        // layouts.
                                        case "8":         // rejected order
                                            orderStatusImage.setImageResource(R.drawable.rejected_basket);
                                            statusheader.setText(getString(R.string.rejected));
                                            view.findViewById(R.id.order_status_accepted_layout).setAlpha(1.0f);
                                            headerLayout.setVisibility(View.VISIBLE);
                                            bottomCartLayout.setVisibility(View.VISIBLE);
                                            repeatOrderLayout.setVisibility(View.VISIBLE);
                                            break;
                                        case "9":         // done order
                                            view.findViewById(R.id.order_status_delivered_layout).setAlpha(1.0f);
                                            orderStatusImage.setImageResource(R.drawable.check_basket);
                                            statusheader.setText(getString(R.string.accepted));
                                            headerLayout.setVisibility(View.VISIBLE);
                                            bottomCartLayout.setVisibility(View.VISIBLE);
                                            repeatOrderLayout.setVisibility(View.VISIBLE);
                                            break;
                                        case "10":       // cancel order
                                            view.findViewById(R.id.order_status_accepted_layout).setAlpha(1.0f);
                                            orderStatusImage.setImageResource(R.drawable.rejected_basket);
                                            statusheader.setText(getString(R.string.cancelled));
                                            headerLayout.setVisibility(View.VISIBLE);
                                            bottomCartLayout.setVisibility(View.VISIBLE);
                                            repeatOrderLayout.setVisibility(View.VISIBLE);
                                            break;
                                        // Statuses 2, 3 and 4 fall through to the same branch and
                                        // only light the accepted step.
                                        case "2":       // accepted
                                        case "3":
                                        case "4":
                                            view.findViewById(R.id.order_status_accepted_layout).setAlpha(1.0f);
                                            break;

                                    }

                                    totalCartPrice = shopProfile.getTotalPrice();
                                    // The button shows the total through FormatUtils inside the
                                    // rupee string, while the total_order_amount text uses
                                    // removeDecimal.
                                    repeatOrderBtn.setText(String.format(getString(R.string.rupee_format), FormatUtils.formatPrice(totalCartPrice)));
                                    // The list is replaced, not merged, and a new adapter is built
                                    // on each successful load.
                                    arrayOfCartDetails = shopProfile.getItems();
                                    ToastHelper.logInfo("" + arrayOfCartDetails.size());
                                    // Create the adapter to convert the array to views
                                    cartRecyclerAdapter = new HistoryItemsDetailsAdapter(mContext, rootView, arrayOfCartDetails, null);
                                    // Attach the adapter to the RecyclerView
                                    cartRecyclerView.setAdapter(cartRecyclerAdapter);
                                    // An empty reward value shows the bottom layout; anything else
                                    // fills the reward text and shows its layout and divider.
                                    if (shopProfile.getRewardPointsEarned().equalsIgnoreCase("") && shopProfile.getRewardPointsEarned().isEmpty()) {
                                        bottomCartLayout.setVisibility(View.VISIBLE);
                                    } else {
                                        ((TextView) view.findViewById(R.id.reward_points)).setText("" + shopProfile.getRewardPointsEarned());
                                        rewardPointsLayout.setVisibility(View.VISIBLE);
                                        // Weight sum 4 makes room in the top row for the
                                        // now-visible reward block.
                                        topLayout.setWeightSum(4);
                                        mRewardDividerView.setVisibility(View.VISIBLE);
                                    }

                                    ((TextView) view.findViewById(R.id.order_num)).setText("" + shopProfile.getOrderId());
                                    ((TextView) view.findViewById(R.id.order_num)).setText("" + shopProfile.getOrderId());
                                    ((TextView) view.findViewById(R.id.item_count)).setText("" + shopProfile.getItemsCount());
                                    ((TextView) view.findViewById(R.id.total_order_amount)).setText("" + removeDecimal(shopProfile.getTotalPrice()));
                                } else if (code == -1) {
                                    // A code of -1 (no answer) leaves the retry page, whose tap
                                    // starts the whole fetch again.
                                    ((MainActivity) mContext).setFragmentPageListener(new MainActivity.ReloadListener() {
                                        @Override
                                        public void reload(View view) {
                                            getOrderDetails();
                                        }
                                    });
                                }
                                ((MainActivity) mContext).operationComplete(status, code, message);
                                // Runs for every outcome.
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
                    getOrderDetails();
                }
            });
        }
    }

    /**
     * Keeps the activity for later use, since callbacks may run when getActivity() is not handy.
     */
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    /**
     * Runs on every return to this screen: sets the title, hides both shadow views and hides the
     * bottom bar.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) mContext).setTitleAndMenu(getString(R.string.order_details_screen), 1);
        ((MainActivity) mContext).hideShadowView();
        rootView.findViewById(R.id.shadow_up).setVisibility(View.GONE);
        ((MainActivity) mContext).needToShowBottomBar(false);
    }

    @Override
    protected void initViews() {
        // Every view bound here is held as a field because the fetch callback and onClick reach
        // them later.
        repeatOrderLayout = (RelativeLayout) rootView.findViewById(R.id.repeat_order_layout);
        repeatOrderBtn = (TextView) rootView.findViewById(R.id.repeat_order_layout_bottom_you_pay_value);
        headerLayout = (LinearLayout) rootView.findViewById(R.id.header_layout);
        bottomCartLayout = (LinearLayout) rootView.findViewById(R.id.bottom_layout);
        rewardPointsLayout = (LinearLayout) rootView.findViewById(R.id.reward_Layout);
        topLayout = (LinearLayout) rootView.findViewById(R.id.top_layout);
        mRewardDividerView = rootView.findViewById(R.id.reward_view_bar);
        mCancelOrder = (TextView) rootView.findViewById(R.id.cancel_order);
        orderStatusImage = (ImageView) rootView.findViewById(R.id.image_order);
        statusheader = (TextView) rootView.findViewById(R.id.status_header);
        // Only the cancel button is wired here; the repeat-order views are wired in
        // registerEvents.
        mCancelOrder.setOnClickListener(this);
        cartRecyclerView = (RecyclerView) rootView.findViewById(R.id.cart_list_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        cartRecyclerView.setLayoutManager(linearLayoutManager);
        // Started last so all fields the callback uses are already bound.
        getOrderDetails();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflates and binds only the first time, so the fetch runs once per fragment instance.
        if (rootView == null) {
            rootView = (ViewGroup) inflater.inflate(R.layout.fragment_layout_items_details, container, false);
            initViews();
            registerEvents();
        } else {
            // A view can have only one parent, so the cached rootView is detached from its old
            // container before it is returned again.
            ViewParent parent = rootView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(rootView);
            }
        }
        view = rootView;
        return rootView;
    }

    @Override
    protected void registerEvents() {
        // The arrow and the place-order text both lead to the same repeat-order action.
        rootView.findViewById(R.id.arrow).setOnClickListener(this);
        rootView.findViewById(R.id.cart_layout_place_order_tv).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.arrow:
            case R.id.cart_layout_place_order_tv:
                // An inactive store shows the store's own error message from the arguments and
                // goes no further.
                if (!getArguments().getBoolean("isStoreActive")) {
                    DialogHelper.showAlertDialog(mContext, null, getArguments().getString("storeErrorMessage"), getString(R.string.ok), null, null);
                } else {
                    // This is the fragment's own arguments bundle, so the flags and ids put here
                    // stay in it and are handed on to CartFragment.
                    final Bundle bundle = getArguments();
                    bundle.putBoolean("repeatOrder", true);
                    bundle.putBoolean("isFromCart", true);
                    // Read from the cached order in the orders service, so it needs a completed
                    // fetch.
                    bundle.putString("past_order_id", getApp().getOrdersService().getOrderDetails().getOrderId());
                    final String storeID = getArguments().getString("storeId");

                    // The saved store id defaults to this order's store id, so with none saved the
                    // ids match and no dialog shows; a different saved store asks first, and "no"
                    // does nothing.
                    if (!PrefsHelper.getString(mContext, "storeId", storeID).equalsIgnoreCase(storeID)) {
                        DialogHelper.showAlertDialog(mContext, null, getString(R.string.change_store_hint), getString(R.string.yes), getString(R.string.no), new DialogActionCallback() {
                            @Override
                            public void positiveOnClick() {
                                // On confirmation the saved locality and this order's store id go
                                // to the cart.
                                bundle.putString("localityId", PrefsHelper.getString(mContext, "localityId", ""));
                                bundle.putString("storeId", storeID);
                                launchCartFragment(bundle);
                            }

                            @Override
                            public void negativeOnClick() {

                            }
                        });
                    } else {
                        // Same store: the locality id is passed empty.
                        bundle.putString("localityId", "");
                        launchCartFragment(bundle);
                    }

                }
                break;
            case R.id.cancel_order:
                navigateToCancelOrder();
                break;
        }
    }

    /**
     * Empties both cart data sets and the saved cart before opening CartFragment, so the repeated
     * order starts from an empty cart.
     */
    private void launchCartFragment(Bundle bundle) {
        // clear the cart details
        getApp().getCartManager().getCartData().getPrimaryOptions().clear();
        getApp().getCartManager().getPromoCartData().getPrimaryOptions().clear();
        CartHelper.clearCart(mContext);
        CartFragment cartFragment = new CartFragment();
        cartFragment.setArguments(bundle);
        fragmentTransaction(CartFragment.class.getSimpleName(), cartFragment, true, 1);
    }

    /**
     * Opens the cancel screen with no arguments.
     */
    private void navigateToCancelOrder() {
        CancelOrderFragment cancelOrderFragment = new CancelOrderFragment();
        fragmentTransaction(CancelOrderFragment.class.getSimpleName(), cancelOrderFragment, true, 1);
    }
}
