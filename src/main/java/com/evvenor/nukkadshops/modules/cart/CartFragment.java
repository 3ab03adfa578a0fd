/*
 * Cart screen that loads the cart from the cart manager, lists it in a CartRecyclerAdapter and
 * applies each increment, decrement or removal tap locally. onCreateView builds the view once and
 * calls init. init either pushes pending counts and then fetches the cart, or fetches it directly,
 * or replays a past order. Server replies come through OperationCallback and are moved onto the UI
 * thread before views are touched. Taps arrive through cartUpdateListener and keep the running
 * total, points balance, per-item stock and the per-item count map in step. initcartPrice and
 * modifiedCartPrice record whether the total changed since loading; onPause and checkout both act
 * on that difference.
 */
package com.evvenor.nukkadshops.modules.cart;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ns.arief.R;
import com.evvenor.nukkadshops.callbacks.ActivityCallbacks;
import com.evvenor.nukkadshops.modules.activity.MainActivity;
import com.evvenor.nukkadshops.modules.adapter.CartRecyclerAdapter;
import com.evvenor.nukkadshops.modules.stores.BaseFragment;
import com.evvenor.nukkadshops.services.OperationCallback;
import com.evvenor.nukkadshops.services.model.OrderOptions;
import com.evvenor.nukkadshops.services.model.ProductVariant;
import com.evvenor.nukkadshops.util.AnalyticsHelper;
import com.evvenor.nukkadshops.util.CartHelper;
import com.evvenor.nukkadshops.util.NetworkUtils;
import com.evvenor.nukkadshops.util.PrefsHelper;
import com.evvenor.nukkadshops.util.ToastHelper;
import com.evvenor.nukkadshops.util.dialog.DialogHelper;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Cart screen. Each line's quantity is held in getQuantity as a float string such as "2.0", and
 * cartDetails.getPrice is kept equal to the sum of unit price × quantity by adjusting it on every
 * change. The prefs keys "cartcount" and "cartPrice" mirror the current state for other screens.
 */
public class CartFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Kept across onCreateView calls so the layout is inflated and init runs only once per
     * fragment instance.
     */
    private ViewGroup rootView;
    private RecyclerView recyclerViewForCArt;
    /**
     * Set in onAttach; every prefs call, toast and MainActivity cast in this fragment goes through
     * it.
     */
    private Activity context = null;
    private CartRecyclerAdapter cartRecyclerAdapter;
    private TextView tvforMinCartAmount,tvforitemAvalablity;
    private RelativeLayout layoutForMinCartAmount;
    /**
     * Starts empty and is replaced by the cart manager's data on each successful fetch or repeat
     * order. getPrice is the running total. getCount is compared with it as the minimum order
     * amount. getMinimum is the points balance and getRating is its upper bound. getSelected
     * counts unavailable lines.
     */
    private OrderOptions cartDetails = new OrderOptions();
    /**
     * Static, so the count is shared by every instance of this fragment; navigateToCheckout
     * increments it on each tap.
     */
    private static int checkoutCount=1;
    /**
     * Filled by updateCartData with comma-joined item ids, in the same key order as
     * stringBuilderQuantity.
     */
    private final StringBuilder stringBuilderQuantity = new StringBuilder();
    private final StringBuilder stringBuilderIds = new StringBuilder();
    private ActivityCallbacks mActivityCallBacks;
    private boolean mIsRepeatOrder;
    private Bundle mBundle;
    private final String TAG = CheckOutFragment.class.getSimpleName();
    /**
     * True when the screen was opened with isFromCart; initViews then hides the down arrow.
     */
    private boolean fromCartTextClicked = false;
    /**
     * Set in onPause. onResume shows the empty-cart views only after the fragment has been paused
     * at least once.
     */
    private boolean isfromBackground;
    /**
     * animationDone gates the slide-in of the green banner and isAnimationDone gates the yellow
     * one. Each is re-armed when the other state, or the peach state, is shown, so a banner
     * animates once per change of state.
     */
    private boolean animationDone = true,isAnimationDone=true;
    /**
     * initcartPrice is the clamped total saved after loading; modifiedCartPrice is updated after
     * every local change. If they differ, onPause pushes counts to the server and checkout
     * receives isUpdateCart true.
     */
    private float initcartPrice = 0, modifiedCartPrice = 0;
    private String eventID="";

    /**
     * Handed to the adapter in initViews. actionType 0 adds one unit, 1 removes one unit and 2
     * removes the whole line.
     */
    private final CartUpdateListener cartUpdateListener = new CartUpdateListener() {
        @Override
        public void onCartUpdate(int actionType, ProductVariant data, View view) {
            // airplaneToastShown is set only while the connection check is enabled.
            if (NetworkUtils.connectionCheckEnabled) {
                NetworkUtils.airplaneToastShown = true;
            }
            switch (actionType) {
                case 0:
                    incrementCart(data, view);
                    break;
                case 1:
                    // A decrement from quantity 1 or below becomes a deletion. The early return
                    // also skips the menu refresh at the end.
                    if (Float.parseFloat(data.getQuantity()) <= 1) {
                        deleteCartItem(data, view);
                        return;
                    } else {
                        decrementCart(data, view);
                    }
                    break;
                case 2:
                    // Lines flagged isRemoveControls ignore the remove action.
                    if (!data.isRemoveControls()) {
                        deleteCartItem(data, view);
                    }
                    break;
            }
            // Redraws the options menu so the cart badge reflects the change.
            context.invalidateOptionsMenu();
        }
    };

    /**
     * Runs its steps in order: lower-limit guard, points credit, stock return, then quantity,
     * count map, total, promo list, prefs and banner. A refusal at any guard leaves everything
     * unchanged.
     */
    private void decrementCart(ProductVariant data, View view) {
        float price;
        // The row view's tag holds the adapter position that updatePromoData receives.
        int position = (int) view.getTag();
        // Quantity 1 or below shows a toast, clamps the quantity to "1" and stops here.
        if (isCartItemReachMinimumLimit(data, view)) return;
        if (data.isHasPoints()) {
            // Credits getPoints back to getMinimum only while getMinimum <= getRating and the
            // code is below getRating. Otherwise the whole decrement is refused. A non-numeric
            // code throws NumberFormatException.
            if (cartDetails.getMinimum() <= cartDetails.getRating() && Integer.valueOf(data.getPoints()) < cartDetails.getRating()) {
                cartDetails.setMinimum(cartDetails.getMinimum() + Integer.valueOf(data.getPoints()));
            } else {
                return;
            }
        }
        // Unless negative billing is on, one unit's getUomValue is returned to the shared stock
        // for this item.
        if (!PrefsHelper.getBoolean(context, "negativeBilling", false)) {
            double skuQuantity = CartHelper.getSkuQuantity(context, data.getStoreItemId()) + data.getUomValue();
            CartHelper.setSkuQuantity(context, data.getStoreItemId(), skuQuantity);
        }
        // Example: "3.0" becomes "2.0".
        data.setQuantity("" + (Float.parseFloat(data.getQuantity()) - 1));
        // The count map keyed by getItemId is what updateCartApi later sends to the server.
        CartHelper.setCartCount(context, data.getItemId(), Float.parseFloat(data.getQuantity()));
        // Subtracts one unit at its discounted price, or at the regular price when there is no
        // discount. Example: total 250 and unit 50 give 200.
        price = (cartDetails.getPrice() - getPriceAfterDiscount(data));
        cartDetails.setPrice(price);
        // Promo eligibility is recomputed against the new total.
        cartRecyclerAdapter.updatePromoData(CartHelper.getEligibleItems(context, price, getApp().getCartManager().getItems()), position);
        PrefsHelper.saveFloat(context, "cartcount", getAvailableItemsCount());
        // Lowers the stored cartPrice by one unit; updateCartCountAndPrice below then overwrites
        // it with the clamped total.
        PrefsHelper.saveFloat(context, "cartPrice", PrefsHelper.getFloat(context, "cartPrice", 0) - getPrice(data));
        updateCartMinimumAmountViews();
        updateCartCountAndPrice();
    }

    /**
     * Removes a whole line, in stock or unavailable, and updates the total, points, stock, count
     * map and adapter lists.
     */
    private void deleteCartItem(ProductVariant data, View view) {
        float price = 0.0F;
        int position = (int) view.getTag();
        // Captured before the quantity is set to "0", because the stock return below needs the old
        // amount.
        Float oldQuantity = Float.parseFloat(data.getQuantity());
        // In-stock lines subtract the full line value. Example: unit 40 and quantity 3 take 120
        // off the total. Unavailable lines leave the total alone and lower the unavailable count
        // instead.
        if (data.isInStock()) {
            price = cartDetails.getPrice() - (getPriceAfterDiscount(data) * Float.parseFloat(data.getQuantity()));
            cartDetails.setPrice(price);
        } else {
            cartDetails.setSelected(cartDetails.getSelected() - 1);
            cartRecyclerAdapter.cartUnavailabeData.remove(data);
        }
        data.setQuantity("0");
        // Same credit rule as a decrement, but the deletion goes ahead even when the credit is not
        // given.
        if (data.isHasPoints()) {
            if (cartDetails.getMinimum() <= cartDetails.getRating() && Integer.valueOf(data.getPoints()) < cartDetails.getRating()) {
                cartDetails.setMinimum(cartDetails.getMinimum() + Integer.valueOf(data.getPoints()));
            }
        }
        if (!PrefsHelper.getBoolean(context, "negativeBilling", false)) {
            // Example: old quantity 3 with getUomValue 2 returns 6 to the item's stock.
            double skuQuantity = CartHelper.getSkuQuantity(context, data.getStoreItemId()) + (oldQuantity * data.getUomValue());
            CartHelper.setSkuQuantity(context, data.getStoreItemId(), skuQuantity);
        }
        // The quantity is "0" at this point, so the item's count-map entry is set to 0.
        if (Float.parseFloat(data.getQuantity()) <= 0) {
            CartHelper.setCartCount(context, data.getItemId(), 0.0F);
        }
        // Free items go to CartHelper.removeCartItem; other lines trigger a promo recompute.
        if (data.isFreeItem()) {
            CartHelper.removeCartItem(context, data.getItemId());
        }
        if (!data.isFreeItem()) {
            cartRecyclerAdapter.updatePromoData(CartHelper.getEligibleItems(context, price, getApp().getCartManager().getItems()), position);
        }
        // List and view updates run only while the fragment is attached to its activity.
        if (context != null && isAdded()) {
            cartDetails.getPrimaryOptions().remove(data);
            // The line is dropped from whichever adapter list matches its isPromoItem flag.
            if(data.isPromoItem()) {
                cartRecyclerAdapter.cartPromoData.remove(data);
            } else {
                cartRecyclerAdapter.cartItemsData.remove(data);
            }
            cartRecyclerAdapter.notifyDataSetChanged();
            updateCartMinimumAmountViews();
            updateCartCountAndPrice();
        }
    }

    /**
     * A zero discount means no discount. Example: price 60 and discount 45 give 45; price 60 and
     * discount 0 give 60.
     */
    private float getPriceAfterDiscount(ProductVariant data) {
        return (data.getDiscountPrice() == 0) ? data.getPrice() : data.getDiscountPrice();
    }

    /**
     * Gives the same value as getPriceAfterDiscount; used for the cartPrice pref adjustment.
     */
    private float getPrice(ProductVariant data) {
        return (data.getDiscountPrice() !=0) ? data.getDiscountPrice():data.getPrice();
    }

    /**
     * Counts the lines the adapter reports as available; this is the value stored under
     * "cartcount".
     */
    private int getAvailableItemsCount() {
        return cartRecyclerAdapter.getAvailableCartData().size();
    }


    /**
     * Mirror of decrementCart: upper-limit guard, points debit, stock take, then quantity, count
     * map, total, promo list and the cart manager's own copy of the line.
     */
    private void incrementCart(ProductVariant data, View view) {
        float price;
        int position = (int) view.getTag();
        if (isCartItemReachsMaximumLimit(data, view)) return;
        if (data.isHasPoints()) {
            // Debits getPoints only when getMinimum covers it and getMinimum does not exceed
            // getRating. Otherwise the increment is refused with no message.
            if (cartDetails.getMinimum() >= Integer.valueOf(data.getPoints()) && cartDetails.getRating() >= cartDetails.getMinimum()) {
                int min = cartDetails.getMinimum() - Integer.valueOf(data.getPoints());
                cartDetails.setMinimum(min);
            } else {
                return;
            }
        }
        if (!PrefsHelper.getBoolean(context, "negativeBilling", false)) {
            double skuQuantity = CartHelper.getSkuQuantity(context, data.getStoreItemId());
            // Example: stock 5 with getUomValue 2 leaves 3. Stock 1 refuses the unit and shows a
            // toast.
            if (skuQuantity >= data.getUomValue()) {
                skuQuantity -= data.getUomValue();
                CartHelper.setSkuQuantity(context, data.getStoreItemId(), skuQuantity);
            } else {
                ToastHelper.showShortToast(context, context.getString(R.string.available_qty_exceeded));
                return;
            }
        }
        // Example: "2.0" becomes "3.0".
        data.setQuantity("" + (Float.parseFloat(data.getQuantity()) + 1));
        // Warns on the step that reaches getMaxQuantity; the next tap is then blocked by
        // isCartItemReachsMaximumLimit.
        if (Float.valueOf(data.getQuantity()) >= data.getMaxQuantity()) {
            ToastHelper.showShortToast(context, getString(R.string.toast_msg_for_max_limit));
        }
        CartHelper.setCartCount(context, data.getItemId(), Float.parseFloat(data.getQuantity()));
        // Adds one unit's effective price to the running total.
        price = (cartDetails.getPrice() + getPriceAfterDiscount(data));
        cartDetails.setPrice(price);
        // Promo eligibility is recomputed against the raised total.
        cartRecyclerAdapter.updatePromoData(CartHelper.getEligibleItems(context, price, getApp().getCartManager().getItems()), position);
        (getApp().getCartManager().getCartItems().get(data.getItemId())).setQuantity(data.getQuantity());
        updateCartMinimumAmountViews();
        updateCartCountAndPrice();
    }


    /**
     * Order matters. Arguments are read before initViews, which uses fromCartTextClicked. The
     * adapter is created in initViews before any load can fill it. registerEvents attaches the
     * adapter last.
     */
    private void init() {
        mBundle = getArguments();
        getBundleArguments();
        getApp().getHub().setEnabled(true);
        // Resets the stored free-item count at every screen setup.
        PrefsHelper.saveInt(context, "cartfreeitemcount", 0);
        initViews();
        // A repeat order goes straight to updateCartData. Its callback calls startApiCall, which
        // then chooses repeatCartAPIData because mIsRepeatOrder is true.
        mIsRepeatOrder = mBundle.containsKey("repeatOrder") && mBundle.getBoolean("repeatOrder");
        if (!mIsRepeatOrder) {
            loadDataAfterViewCretaed();
        } else {
            updateCartData();
        }
        registerEvents();
    }

    private void getBundleArguments() {
        if (mBundle != null) {
            fromCartTextClicked = mBundle.getBoolean("isFromCart");
        }
    }

    /**
     * Uses >=, so reaching getMaxQuantity blocks the next add. Example: max 5 and quantity "5.0"
     * show the toast and return true.
     */
    private boolean isCartItemReachsMaximumLimit(ProductVariant data, View view) {
        if (Float.parseFloat(data.getQuantity()) >= data.getMaxQuantity()) {
            ToastHelper.showShortToast(context, getString(R.string.maximum_limit_reached));
            return true;
        }
        return false;
    }

    /**
     * Example: quantity "0.5" is reset to "1" and the method returns true.
     */
    private boolean isCartItemReachMinimumLimit(ProductVariant data, View view) {
        if (Float.parseFloat(data.getQuantity()) <= 1) {
            ToastHelper.showShortToast(context, getString(R.string.minimum_limit_reached));
            data.setQuantity("1");
            return true;
        }
        return false;
    }

    /**
     * If isUpdateCart is absent or true, pending counts are pushed first through updateCartData.
     * If it is false, the cart is fetched directly behind a progress dialog.
     */
    private void loadDataAfterViewCretaed() {
        boolean isSyncCartDetailsWithServer = !mBundle.containsKey("isUpdateCart") ||
                mBundle.getBoolean("isUpdateCart");
        if (!isSyncCartDetailsWithServer) {
            showProgressDialog();
            startApiCall();
        } else {
            updateCartData();
        }
    }

    /**
     * Pushes MainActivity's pending counts to the server, then reloads the cart whatever the
     * result.
     */
    private void updateCartData() {
        HashMap<String, Float> cartCounts = ((MainActivity) context).getPendingCartCounts();
        if(cartCounts!=null) {
            // One loop fills both builders, so ids and quantities stay paired. Example: {a=2.0,
            // b=1.0} gives "a,b" and "2.0,1.0" in HashMap iteration order.
            for (String key : cartCounts.keySet()) {
                stringBuilderIds.append(key).append(",");
                stringBuilderQuantity.append(cartCounts.get(key)).append(",");
            }
            // Drops the trailing comma left by the loop.
            if (!TextUtils.isEmpty(stringBuilderIds) && !TextUtils.isEmpty(stringBuilderQuantity)) {
                stringBuilderIds.deleteCharAt(stringBuilderIds.length() - 1);
                stringBuilderQuantity.deleteCharAt(stringBuilderQuantity.length() - 1);
            }
        }
        showProgressDialog();
        // Sent even when no pending counts exist; the strings are then whatever the builders
        // already hold.
        getApp().getCartManager().updateCartItems(stringBuilderIds.toString(), stringBuilderQuantity.toString(), new OperationCallback() {
            @Override
            public void operationComplete(boolean isSuccess, int statusCode, String message) {
                // Moves to the UI thread before touching the menu and starting the fetch.
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (context != null) {
                            ((MainActivity) context).invalidateOptionsMenu();
                            startApiCall();
                        }
                    }
                });
            }
        });
    }

    /**
     * Negative totals are stored as 0. modifiedCartPrice changes here, and onPause compares it
     * with initcartPrice.
     */
    private void updateCartCountAndPrice() {
        PrefsHelper.saveFloat(context, "cartcount", getAvailableItemsCount());
        modifiedCartPrice =cartDetails.getPrice() >= 0? cartDetails.getPrice(): 0;
        PrefsHelper.saveFloat(context, "cartPrice", modifiedCartPrice);
        if (cartRecyclerAdapter.getTotalCartData().size() == 0) {
            showEmptyCartViews();
        }
        ((MainActivity) context).invalidateOptionsMenu();
    }


    /**
     * Waits 500 ms on a Handler bound to the calling thread's looper, then replays a past order or
     * fetches the current cart.
     */
    public void startApiCall() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if ((mBundle != null) && mIsRepeatOrder) {
                    repeatCartAPIData(mBundle.getString("past_order_id"),
                            mBundle.getString("localityId"));
                } else {
                    getCartAPIData();
                }
            }
        }, 500);
    }

    /**
     * Fetches the cart and fills the adapter's three lists, or arms a reload listener on a -1
     * status.
     */
    private void getCartAPIData() {
        // Offline, a reload listener is registered, but the fetch below still runs.
        if (!NetworkUtils.isConnected(context)) {
            ((MainActivity) context).setFragmentPageListener(new MainActivity.ReloadListener() {
                @Override
                public void reload(View view) {
                    getCartAPIData();
                }
            });
        }
        // The count map is cleared so updateCartStatusView can rebuild it from server data.
        CartHelper.getCartCountMap(context).clear();
        getApp().getCartManager().fetchCart(new OperationCallback() {
            @Override
            public void operationComplete(final boolean isSuccess, final int statusCode, final String message) {
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On success, primary options are split into two adapter lists through
                        // getItemsNotInCart and getItemsInCart. Secondary options become the
                        // unavailable list.
                        if (isSuccess && isAdded()) {
                            cartDetails = getApp().getCartManager().getCartData();
                            cartRecyclerAdapter.updateCartData(CartHelper.getItemsNotInCart(cartDetails.getPrimaryOptions()));
                            cartRecyclerAdapter.updatePromoData(CartHelper.getItemsInCart(cartDetails.getPrimaryOptions()));
                            cartRecyclerAdapter.updateUnavailableData(cartDetails.getSecondaryOptions());
                            cartRecyclerAdapter.updateCartDetails(cartDetails);
                            updateCartStatusView();
                        } else if (statusCode == -1) {
                            dismissProgressDialog();
                            ((MainActivity) context).setFragmentPageListener(new MainActivity.ReloadListener() {
                                @Override
                                public void reload(View view) {
                                    getCartAPIData();
                                }
                            });
                            return;
                        } else {
                            // Other failures save the current totals as the new baseline.
                            initCartCountAndPrice();
                        }
                        ((MainActivity) context).operationComplete(isSuccess, statusCode, message);
                        // Runs after a success or a non -1 failure, then shows the empty state if
                        // nothing is listed.
                        cartRecyclerAdapter.notifyDataSetChanged();
                        if (cartRecyclerAdapter.getItemCount() == 0) {
                            showEmptyCartViews();
                        }
                        dismissProgressDialog();
                    }
                });
            }
        });
    }

    /**
     * Reload on the empty screen ("start shopping") goes back to the home tab, and the cart badge
     * shows 0.
     */
    private void showEmptyCartViews() {
        ((MainActivity) context).setFragmentPageListener(new MainActivity.ReloadListener() {
            // The 1 passed with this listener matches the 1 passed to setTitleAndMenu in onResume.
            @Override
            public void reload(View view) {
                ((MainActivity) context).launchHomeFragment();
            }
        }, 1);
        ((MainActivity) context).showCartBadge(0);
    }

    /**
     * Sets both the baseline and the modified total to the same clamped value, so onPause pushes
     * nothing until another change. Example: a total of -5 becomes 0.
     */
    private void initCartCountAndPrice() {
        modifiedCartPrice =cartDetails.getPrice() >= 0? cartDetails.getPrice(): 0;
        initcartPrice =modifiedCartPrice;
        PrefsHelper.saveFloat(context, "cartcount", getAvailableItemsCount());
        PrefsHelper.saveFloat(context, "cartPrice", initcartPrice);
        if (cartRecyclerAdapter.getTotalCartData().size() == 0) {
            showEmptyCartViews();
        }
        ((MainActivity) context).invalidateOptionsMenu();
    }

    /**
     * Rebuilds the count map from lines with a positive quantity, refreshes the banner, then
     * resets the baseline totals.
     */
    private void updateCartStatusView() {
        float quantity;
        for (ProductVariant brandDetails : cartDetails.getPrimaryOptions()) {
            quantity = Float.parseFloat(brandDetails.getQuantity());
            if (quantity > 0) {
                CartHelper.setCartCount(context, brandDetails.getItemId(), quantity);
            }
        }
        updateCartMinimumAmountViews();
        initCartCountAndPrice();
    }

    /**
     * Returns early when both option lists are empty. A total below getCount shows the peach
     * minimum-order banner. Otherwise getCode is parsed as a threshold: a total at or above it
     * shows green getLabel, and a total below it shows yellow getDescription. An empty getCode
     * leaves the banner as it was. Example: count 100, code "500" and total 300 show yellow.
     */
    private void updateCartMinimumAmountViews() {
        if (context != null) {
            if(cartDetails.getPrimaryOptions().isEmpty() && cartDetails.getSecondaryOptions().isEmpty()) {
                return;
            }
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.abc_slide_in_top);
            if (cartDetails.getPrice() >= cartDetails.getCount()) {
                if(!cartDetails.getCode().isEmpty()) {
                    // getCode must parse as a float here, or parseFloat throws.
                    if(Float.parseFloat(cartDetails.getCode()) <= cartDetails.getPrice()) {
                        isAnimationDone=true;
                        tvforMinCartAmount.setText(cartDetails.getLabel());
                        tvforMinCartAmount.setBackgroundColor(getResources().getColor(R.color.notification_green));
                        if (animationDone) {
                            tvforMinCartAmount.startAnimation(animation);
                            animationDone = false;
                        }
                    } else {
                        animationDone=true;
                        tvforMinCartAmount.setBackgroundColor(getResources().getColor(R.color.notification_yellow));
                        tvforMinCartAmount.setText(cartDetails.getDescription());
                        if (isAnimationDone) {
                            tvforMinCartAmount.startAnimation(animation);
                            isAnimationDone = false;
                        }
                    }
                }
            } else {
                animationDone=true;
                tvforMinCartAmount.setBackgroundColor(getResources().getColor(R.color.notification_peach));
                tvforMinCartAmount.setVisibility(View.VISIBLE);
                tvforMinCartAmount.setText(getString(R.string.minimum_order_amnt) + " " + cartDetails.getCount());
            }
            // Shows how many lines are unavailable, or hides that line when there are none.
            if(cartDetails.getSelected() >0){
                tvforitemAvalablity.setText(cartDetails.getSelected()+getString(R.string.items_not_available));
                tvforitemAvalablity.setVisibility(View.VISIBLE);
            }
            else {
                tvforitemAvalablity.setVisibility(View.GONE);
            }
            // In the shown code the container is only ever made visible, here and in
            // navigateToCheckout.
            if (tvforitemAvalablity.getVisibility() == View.VISIBLE || tvforMinCartAmount.getVisibility()==View.VISIBLE){
                layoutForMinCartAmount.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Exposes the adapter, which is null until initViews runs.
     */
    public CartRecyclerAdapter getCartRecyclerAdapter() {
        return cartRecyclerAdapter;
    }

    /**
     * The adapter starts with an empty list and is filled after the first fetch.
     */
    @Override
    protected void initViews() {
        rootView.findViewById(R.id.down_arrow).setOnClickListener(this);
        rootView.findViewById(R.id.cart_proceed).setOnClickListener(this);
        if (fromCartTextClicked) rootView.findViewById(R.id.down_arrow).setVisibility(View.GONE);
        else rootView.findViewById(R.id.down_arrow).setVisibility(View.VISIBLE);
        recyclerViewForCArt = (RecyclerView) rootView.findViewById(R.id.cart_recycler_view);
        recyclerViewForCArt.setLayoutManager(new LinearLayoutManager(context));
        recyclerViewForCArt.setHasFixedSize(true);
        tvforMinCartAmount = (TextView) rootView.findViewById(R.id.tviewFor_minCartAmnt);
        tvforitemAvalablity = (TextView) rootView.findViewById(R.id.tviewFor_items_not_available);
        layoutForMinCartAmount = (RelativeLayout) rootView.findViewById(R.id.layout_for_minCartAmnt);
        cartRecyclerAdapter = new CartRecyclerAdapter(context, new ArrayList<ProductVariant>(), cartUpdateListener);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(context, LinearLayoutManager.VERTICAL);
        recyclerViewForCArt.addItemDecoration(itemDecoration);
    }

    /**
     * Clears saved coupon points and delivery or pickup slot prefs before each checkout attempt.
     */
    public void navigateToCheckout() {
        PrefsHelper.saveInt(context, "redeem_points", 0);
        PrefsHelper.saveString(context, "delivery_time", " ");
        PrefsHelper.removeKey(context, "date");
        PrefsHelper.removeKey(context, "time");
        PrefsHelper.removeKey(context, "AmPm");
        PrefsHelper.removeKey(context, "picupDate");
        PrefsHelper.removeKey(context, "pickupTime");
        PrefsHelper.removeKey(context, "pickupAmPm");
        ++checkoutCount;
        if (cartDetails != null) {
            // A total below the minimum order amount shows the banner and a toast instead of
            // navigating.
            if(cartDetails.getPrice() < cartDetails.getCount()) {
                layoutForMinCartAmount.setVisibility(View.VISIBLE);
                ToastHelper.showShortToast(context, getString(R.string.minimum_order_amnt) + " " + getApp().getCartManager().getCartData().getCount() + " /-");
            }
            else {
                if (NetworkUtils.isConnected(context)) {
                    PrefsHelper.saveBoolean(context, "refresh_checkout", false);
                    FragmentCheckOut fragmentCheckOut = new FragmentCheckOut();
                    Bundle bundle = new Bundle();
                    // Tells checkout whether local edits changed the total. Example: baseline 200
                    // and current 250 give true.
                    bundle.putBoolean("isUpdateCart", !(initcartPrice == modifiedCartPrice));
                    fragmentCheckOut.setArguments(bundle);
                    ((MainActivity) context).fragmentTransaction(TAG, fragmentCheckOut, true, 1);
                } else {
                    ToastHelper.showShortToast(context, getString(R.string.no_internet_found));
                }
            }
        }
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        // Stored here because every later MainActivity cast relies on the host activity.
        this.context = context;
        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        // now get the reference of ActivityCallback
        mActivityCallBacks = (ActivityCallbacks) context;
        if (mActivityCallBacks == null) {
            throw new RuntimeException(context.getClass().getSimpleName() + " must implements ActivityCallBacks");
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.down_arrow) {
            // The down arrow behaves like the system back action.
            context.onBackPressed();
        } else if (viewId == R.id.cart_proceed) {
            navigateToCheckout();
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // On later calls the same view is detached from its old parent before being returned,
        // because a view can have only one parent.
        if (rootView == null) {
            rootView = (ViewGroup) inflater.inflate(R.layout.fragment_cart, container, false);
            init();
            // setup value of location change view here
            mActivityCallBacks.setLocationChangeViewVisiblity(View.VISIBLE);
            mActivityCallBacks.canToolBarClickable(true);
        } else {
            ViewParent parent = rootView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(rootView);
            }
        }
        return rootView;
    }

    /**
     * Pushes count changes to the server only when the total differs from the loaded baseline.
     */
    @Override  // to update cart details
    public void onPause() {
        isfromBackground = true;
        if (initcartPrice != modifiedCartPrice) {
            updateCartApi();
        }
        super.onPause();
        if(getActivity() != null && isAdded()){
            ((MainActivity) context).needToShowBottomBar(true);
        }

    }

    /**
     * Sends the whole count map as comma-joined ids and quantities, and makes no request when the
     * map is empty.
     */
    private void updateCartApi() {
        StringBuilder skuIds = new StringBuilder();
        StringBuilder quantities = new StringBuilder();
        HashMap<String, Float> cartCounts = CartHelper.getCartCountMap(context);
        if (cartCounts != null) {
            for (String key : cartCounts.keySet()) {
                skuIds.append(key).append(",");
                quantities.append(cartCounts.get(key)).append(",");
            }
            if (skuIds.length() > 0 && quantities.length() > 0) {
                skuIds.deleteCharAt(skuIds.length() - 1);
                quantities.deleteCharAt(quantities.length() - 1);
                getApp().getCartManager().updateCartItems(skuIds.toString(), quantities.toString(), new OperationCallback() {
                    @Override
                    public void operationComplete(boolean isSuccess, int statusCode, String message) {
                        // After the reply, stored count and price are refreshed from the current
                        // totals on the UI thread.
                        context.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (context != null) {
                                    PrefsHelper.saveFloat(context, "cartcount", getAvailableItemsCount());
                                    modifiedCartPrice =cartDetails.getPrice() >= 0? cartDetails.getPrice(): 0;
                                    PrefsHelper.saveFloat(context, "cartPrice", modifiedCartPrice);
                                    ((MainActivity) context).invalidateOptionsMenu();
                                }
                            }
                        });
                    }
                });
            }
        }
    }

    /**
     * Clears coupon and redeem flags, closes any picker dialog and hides the bottom bar, which
     * onPause and onStop show again.
     */
    @Override
    public void onResume() {
        super.onResume();
        PrefsHelper.saveBoolean(context, "iscoupon_applied", false);
        PrefsHelper.saveBoolean(context, "redeemApplied", false);
        DialogHelper.dismissPickerDialog();
        if (cartRecyclerAdapter != null) {
            cartRecyclerAdapter.notifyDataSetChanged();
            // The empty state is shown here only after the fragment has been paused at least once.
            if (cartRecyclerAdapter.getItemCount() == 0 && isfromBackground) {
                showEmptyCartViews();
            }
        }
        ((MainActivity) context).setTitleAndMenu(PrefsHelper.getString(context, getString(R.string.shopping_cart), getString(R.string.shopping_cart)), 1);
        ((MainActivity) context).needToShowBottomBar(false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Marks the start of the cart screen for analytics; onStop logs the matching end.
        AnalyticsHelper.logEventWithFlag("Cart_Screen", true);
    }

    @Override
    public void onStop() {
        // Clears the reload listener so it cannot call back into this fragment after it stops.
        super.onStop();
        ((MainActivity) context).setFragmentPageListener(null);
        AnalyticsHelper.logEventWithFlag("Cart_Screen", false);
        ((MainActivity) context).needToShowBottomBar(true);
    }

    /**
     * actionType follows cartUpdateListener: 0 adds, 1 removes one unit, 2 removes the line.
     */
    public interface CartUpdateListener {
        void onCartUpdate(int actionType, ProductVariant data, View view);
    }

    @Override
    protected void registerEvents() {
        // Attaches the adapter after setup and the first load request have started.
        recyclerViewForCArt.setAdapter(cartRecyclerAdapter);
    }

    /**
     * Offline, only a reload listener is registered and no request is made.
     */
    private void repeatCartAPIData(final String orderId, final String localityId) {
        if (!NetworkUtils.isConnected(context)) {
            ((MainActivity) context).setFragmentPageListener(new MainActivity.ReloadListener() {
                @Override
                public void reload(View view) {
                    repeatCartAPIData(orderId, localityId);
                }
            });
            return;
        }
        // The progress dialog shows the fetching_past_orders message.
        showProgressDialog(getString(R.string.fetching_past_orders));
        getApp().getCartManager().repeatOrder(orderId, localityId, new OperationCallback() {
            @Override
            public void operationComplete(final boolean isSuccess, final int statusCode, final String message) {
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isSuccess && isAdded()) {
                            cartDetails = getApp().getCartManager().getCartData();
                            cartRecyclerAdapter.updateCartData(CartHelper.getItemsNotInCart(cartDetails.getPrimaryOptions()));
                            cartRecyclerAdapter.updatePromoData(CartHelper.getItemsInCart(cartDetails.getPrimaryOptions()));
                            cartRecyclerAdapter.updateUnavailableData(cartDetails.getSecondaryOptions());
                            cartRecyclerAdapter.updateCartDetails(cartDetails);
                            updateCartStatusView();
                            // A storeId argument becomes the stored store and clears the fetch
                            // service's cached categories.
                            if (mBundle.containsKey("storeId")) {
                                PrefsHelper.saveString(context, "storeId", mBundle.getString("storeId"));
                                getApp().getFetchService().getCategories().clear();
                            }
                            cartRecyclerAdapter.notifyDataSetChanged();
                            if (cartRecyclerAdapter.getItemCount() == 0) {
                                showEmptyCartViews();
                            }
                            dismissProgressDialog();
                        } else if (statusCode == -1) {
                            dismissProgressDialog();
                            ((MainActivity) context).setFragmentPageListener(new MainActivity.ReloadListener() {
                                @Override
                                public void reload(View view) {
                                    repeatCartAPIData(orderId, localityId);
                                }
                            });

                        } else {
                            // Other failures reset the baseline, toast the server message and
                            // leave the screen.
                            initCartCountAndPrice();
                            ToastHelper.showShortToast(context, message);
                            ((MainActivity) context).onBackPressed();
                        }
                    }
                });
            }
        });
    }

}
