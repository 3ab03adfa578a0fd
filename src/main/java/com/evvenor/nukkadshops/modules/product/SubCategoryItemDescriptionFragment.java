/*
 * Shows one product's detail screen (image, name, brand, description, and the price and weight of
 * the selected unit) and lets the user change that unit's cart quantity, or pick another unit from
 * a popup menu. Each plus or minus step updates the per-item cart count and, unless the
 * "negativeBilling" preference is on, a per-product stock counter through CartHelper. In loyalty
 * mode it also updates the redeem balance held in mRedeemPoints. Each change passes through
 * cartUpdateListener, which records the new quantity in updatedItemsHashMap and adjusts the
 * "cartcount" and "cartPrice" preferences. onPause sends that map to the cart manager as one
 * batched update. The fragment needs onAttach to run before onCreateView, and it needs setData to
 * have supplied the product, because init reads it before initViews looks anywhere else.
 */
package com.evvenor.nukkadshops.modules.product;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ns.arief.R;
import com.evvenor.nukkadshops.analytics.EventTracker;
import com.evvenor.nukkadshops.modules.activity.MainActivity;
import com.evvenor.nukkadshops.modules.adapter.SubCategoryItemsQuantityRecyclerAdapter;
import com.evvenor.nukkadshops.modules.customcomponents.NSTouchImageView;
import com.evvenor.nukkadshops.modules.stores.BaseFragment;
import com.evvenor.nukkadshops.services.NukkadShopApplication;
import com.evvenor.nukkadshops.services.OperationCallback;
import com.evvenor.nukkadshops.services.model.OrderSummary;
import com.evvenor.nukkadshops.services.model.ShopInfo2;
import com.evvenor.nukkadshops.services.model.ShopSearchResult;
import com.evvenor.nukkadshops.util.AnalyticsHelper;
import com.evvenor.nukkadshops.util.CartHelper;
import com.evvenor.nukkadshops.util.FormatUtils;
import com.evvenor.nukkadshops.util.NetworkUtils;
import com.evvenor.nukkadshops.util.PrefsHelper;
import com.evvenor.nukkadshops.util.ToastHelper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class SubCategoryItemDescriptionFragment extends BaseFragment implements PopupMenu.OnMenuItemClickListener, View.OnClickListener {
    private final String TAG = SubCategoryItemDescriptionFragment.class.getSimpleName();
    /**
     * Lowest quantity the minus button accepts; decreaseQuantity shows a toast instead of going
     * below it.
     */
    private final int MINIMUM_QUANTITY = 0;
    private Activity mContext = null;
    private TextView singleUnitPriceTextView;
    private TextView discountPriceTextView;
    private TextView weightTextView;
    private TextView quantityDecreaseTextView;
    private TextView quantityIncreaseTextView;
    private TextView mAddToCartButton;
    private TextView quantityTextView;
    private TextView mTotalPriceTextView;
    /**
     * Last computed line total (unit price times quantity) for the selected unit, set only by
     * setTotalPrice.
     */
    private float totalPrice;
    /**
     * The unit (weight variant) currently shown; every quantity, price and points check reads it.
     */
    private ShopInfo2 subCategoryItemUnit;
    protected LinearLayout mWeightSpinnerLayout;
    private ShopSearchResult subCategoryItemsObject;
    /**
     * Index of the shown unit in the product's units list; it is also the menu item id that
     * setPopUpMenu assigns, so onMenuItemClick can read it straight back.
     */
    private int selectedWeihtPos;
    private NukkadShopApplication app = null;
    private ViewGroup mRootView;
    /**
     * Pending quantities per store item id, as strings, waiting to be sent in onPause. Putting the
     * same id again replaces its value, so only the latest quantity per item is sent. The same map
     * instance is handed to the multi-unit adapter.
     */
    private LinkedHashMap<String, String> updatedItemsHashMap = new LinkedHashMap<>();
    private Bundle mBundle;
    private RecyclerView mQuantityRecycleView;
    private SubCategoryItemsQuantityRecyclerAdapter mSubCategoryItemsRecyclerAdapter;
    private LinearLayout mQuantityParentLayout;
    /**
     * Set in init when the arguments carry a "Loyalty" key; it switches pricing views off and
     * enables the points checks.
     */
    private boolean isFromLoyalty = false;
    private TextView mRedeemLabel;
    private TextView mRedeemPointsTv;
    /**
     * Position of the product in the fetch service list that mCaller selects.
     */
    private int selectedItemPosition;
    /**
     * Redeem data for loyalty mode. The code adds to and subtracts from getPriority as the
     * remaining points, compares it with getCount, and compares getPoints with getCount.
     * addRedeemPointsData or the adapter can replace it.
     */
    private OrderSummary mRedeemPoints = new OrderSummary();
    /**
     * Passed to EventTracker.endEvent in onPause.
     */
    String eventID = "";
    /**
     * Read from the "caller" argument; 2 and 3 pick the product from a fetch service list in
     * initViews, and any other value keeps the product given by setData.
     */
    private int mCaller;

    /**
     * Caches the application singleton; initViews uses it to read the fetch service lists.
     */
    public SubCategoryItemDescriptionFragment() {
        app = NukkadShopApplication.getInstance();
    }

    /**
     * Undoes one unit of the selected weight, in this order: release the loyalty points, return
     * stock, lower the count, redraw, then notify the listener with what = 1. Reaching this branch
     * means the quantity was at least 1, so the plus button can be re-enabled if it was disabled
     * at the maximum.
     */
    private void decreaseQuantity() {
        float currentQuantity = subCategoryItemUnit.getQuantity();
        if (currentQuantity == subCategoryItemUnit.getMaxQuantity()) {
            quantityIncreaseTextView.setEnabled(true);
            quantityIncreaseTextView.setAlpha(1f);
        }
        // At or below zero nothing changes except a toast; the loyalty refresh at the end still
        // runs.
        if (currentQuantity <= MINIMUM_QUANTITY) {
            ToastHelper.showShortToast(mContext, getString(R.string.minimum_limit_reached));
        } else {
            ShopInfo2 item = subCategoryItemsObject.getUnits().get(selectedWeihtPos);
            // In loyalty mode the unit's points go back into getPriority. For example, with
            // priority 6 and a unit worth 4 points, priority becomes 10. The step is skipped, and
            // the whole decrease abandoned, when priority already exceeds getCount or the unit's
            // points exceed getCount.
            if (isFromLoyalty) {
                if (mRedeemPoints.getPriority() > mRedeemPoints.getCount()) {
                    return;
                }
                if (item.getPoints() > mRedeemPoints.getCount()) {
                    return;
                }
                int availablePoints = mRedeemPoints.getPriority() + item.getPoints();
                mRedeemPoints.setPriority(availablePoints);
                updateViewsForLoyalty();
            }
            // Without negative billing, one unit's uom value goes back to the product stock
            // counter. For example, stock 3 and uomValue 2 give 5, which is written both to the
            // product and to CartHelper.
            if (!PrefsHelper.getBoolean(mContext, "negativeBilling", false)) {
                double newlyAvailable = CartHelper.getSkuQuantity(mContext, subCategoryItemsObject.getStoreItemId()) + item.getUomValue();
                subCategoryItemsObject.setStockQuantity(newlyAvailable);
                CartHelper.setSkuQuantity(mContext, subCategoryItemsObject.getStoreItemId(), newlyAvailable);
            }
            currentQuantity = currentQuantity - 1;
            item.setQuantity(currentQuantity);
            // Counts at or below zero are stored as exactly 0f, so the cart never holds a negative
            // count.
            if (currentQuantity <= 0) {
                CartHelper.setCartCount(mContext, item.getStoreItemId(), 0f);
            } else {
                CartHelper.setCartCount(mContext, item.getStoreItemId(), currentQuantity);
            }
            setTotalPrice();
            String skuId = item.getStoreItemId();
            if (cartUpdateListener != null) {
                cartUpdateListener.onCartUpdate(1, skuId, item);
            }
        }
        // Runs whether or not the quantity changed, so the adapter rows and loyalty buttons
        // reflect the current redeem balance.
        if (isFromLoyalty) {
            if (mSubCategoryItemsRecyclerAdapter != null) {
                mSubCategoryItemsRecyclerAdapter.notifyDataSetChanged();
            }
            updateViewsForLoyalty();
        }
    }

    /**
     * Effective unit price: the discount price when it is non-zero, otherwise the list price. For
     * example, price 50 with discount 45 gives 45, and price 50 with discount 0 gives 50.
     */
    private float getPrice(ShopInfo2 item) {
        return item.getDiscountPrice() == 0 ? item.getPrice() : item.getDiscountPrice();
    }

    /**
     * Adds one unit of the selected weight. Stock is taken first. Each later refusal (uom limit,
     * loyalty points) calls giveBackStock to put it back, so any new early return after the stock
     * step must do the same.
     */
    private void increaseQuantity() {
        float currentQuantity = subCategoryItemUnit.getQuantity() + 1;

        if (!PrefsHelper.getBoolean(mContext, "negativeBilling", false)) {
            double cartItemQuantity = CartHelper.getSkuQuantity(mContext, subCategoryItemsObject.getStoreItemId());

            // Stock must cover a full uom step. For example, stock 5 and uomValue 2 leave 3. Stock
            // 1 and uomValue 2 are refused with a toast, and nothing has been changed yet at that
            // point.
            if (cartItemQuantity >= subCategoryItemUnit.getUomValue()) {
                cartItemQuantity = cartItemQuantity - subCategoryItemUnit.getUomValue();
                subCategoryItemsObject.setStockQuantity(cartItemQuantity);
                CartHelper.setSkuQuantity(mContext, subCategoryItemsObject.getStoreItemId(), cartItemQuantity);
            } else {
                ToastHelper.showShortToast(mContext, mContext.getString(R.string.available_qty_exceeded));
                return;
            }
        }

        // A new quantity above uomValue is refused and its stock returned. Reaching exactly the
        // maximum quantity is still accepted: the toast warns and the plus button is disabled, but
        // the quantity is saved.
        if (currentQuantity > subCategoryItemUnit.getUomValue()) {
            ToastHelper.showShortToast(mContext, mContext.getString(R.string.available_qty_exceeded));
            giveBackStock();
            return;
        } else if (currentQuantity >= subCategoryItemUnit.getMaxQuantity()) {
            ToastHelper.showShortToast(mContext, mContext.getString(R.string.maximum_limit_reached));
            quantityIncreaseTextView.setEnabled(false);
            quantityIncreaseTextView.setAlpha(0.3f);
        }

        ShopInfo2 item = subCategoryItemsObject.getUnits().get(selectedWeihtPos);
        // Loyalty check. With priority 10 and a unit worth 4 points, priority drops to 6, but only
        // while getCount is not below priority. If getCount is below priority, or priority is
        // below the unit's points, the plus button is disabled and the stock is returned.
        if (isFromLoyalty) {
            if (mRedeemPoints.getPriority() >= item.getPoints()) {
                if (mRedeemPoints.getCount() < mRedeemPoints.getPriority()) {
                    quantityIncreaseTextView.setBackgroundResource(2131230812);
                    quantityIncreaseTextView.setEnabled(false);
                    if (isFromLoyalty) {
                        updateViewsForLoyalty();
                    }
                    giveBackStock();
                    return;
                }
                int availablePoints = mRedeemPoints.getPriority() - item.getPoints();
                mRedeemPoints.setPriority(availablePoints);
            } else if (mRedeemPoints.getPriority() < item.getPoints()) {
                quantityIncreaseTextView.setBackgroundResource(2131230812);
                quantityIncreaseTextView.setEnabled(false);
                if (isFromLoyalty) {
                    updateViewsForLoyalty();
                }
                giveBackStock();
                return;
            }
        }
        // Commit: store the new count on the unit and in CartHelper, redraw the totals, and report
        // what = 0 so the listener treats it as an addition.
        item.setQuantity(currentQuantity);
        CartHelper.setCartCount(mContext, item.getStoreItemId(), currentQuantity);
        setTotalPrice();
        String skuId = item.getStoreItemId();
        if (cartUpdateListener != null) {
            cartUpdateListener.onCartUpdate(0, skuId, item);
        }
        if (isFromLoyalty) {
            if (mSubCategoryItemsRecyclerAdapter != null) {
                mSubCategoryItemsRecyclerAdapter.notifyDataSetChanged();
            }
            updateViewsForLoyalty();
        }
    }

    /**
     * Gives back to the product stock counter what increaseQuantity took for this unit when the
     * increase is then refused.
     */
    private void giveBackStock() {
        if (!PrefsHelper.getBoolean(mContext, "negativeBilling", false)) {
            double available = CartHelper.getSkuQuantity(mContext, subCategoryItemsObject.getStoreItemId()) + subCategoryItemUnit.getUomValue();
            subCategoryItemsObject.setStockQuantity(available);
            CartHelper.setSkuQuantity(mContext, subCategoryItemsObject.getStoreItemId(), available);
        }
    }

    /**
     * Reads the arguments, then builds the views, clears pending updates and wires up the adapter,
     * in that order. registerEvents needs the views and the product that initViews sets up.
     * subCategoryItemsObject must already be non-null here, because the selected unit index is
     * read from it first.
     */
    private void init() {
        selectedWeihtPos = subCategoryItemsObject.getSelectedUnitIndex();
        mBundle = getArguments();
        selectedItemPosition = mBundle.getInt("selected_item_position");
        mCaller = mBundle.getInt("caller");
        // Only the presence of the "Loyalty" key matters, not its value.
        if (mBundle != null && mBundle.containsKey("Loyalty")) {
            isFromLoyalty = true;
        }
        initViews();
        initObjects();
        registerEvents();
    }

    /**
     * Empties the pending map so only changes made since the last onResume are sent in onPause.
     */
    private void initObjects() {
        if (updatedItemsHashMap != null) {
            updatedItemsHashMap.clear();
        }
    }

    /**
     * Builds a popup with one entry per unit, labelled with its weight. Each item id is the unit's
     * list index, which onMenuItemClick uses as the new selection.
     */
    private void setPopUpMenu(View v) {
        PopupMenu popup = new PopupMenu(mContext, v);
        popup.setOnMenuItemClickListener(this);
        for (int i = 0; i < subCategoryItemsObject.getUnits().size(); i++) {
            popup.getMenu().add(0, i, 0, subCategoryItemsObject.getUnits().get(i).getWeight());

        }
        popup.show();
    }

    /**
     * Recomputes the line total and switches between the add button and the quantity controls. For
     * example, discount price 45 with quantity 3 shows 135 and the controls; quantity 0 hides the
     * controls and total and shows the add button. The plus button is dimmed once the quantity
     * reaches the maximum.
     */
    private void setTotalPrice() {
        float itemPrice = subCategoryItemUnit.getDiscountPrice() != 0 ? subCategoryItemUnit.getDiscountPrice()
                : subCategoryItemUnit.getPrice();
        totalPrice = itemPrice * subCategoryItemUnit.getQuantity();
        mTotalPriceTextView.setText(String.format(getString(R.string.rupee_format), FormatUtils.formatPrice(totalPrice)));
        quantityTextView.setText(FormatUtils.formatFloatString("" + subCategoryItemUnit.getQuantity()));
        if (subCategoryItemUnit.getQuantity() > 0) {
            mAddToCartButton.setVisibility(View.GONE);
            mRootView.findViewById(R.id.layoutQuantityControllers).setVisibility(View.VISIBLE);
            if (subCategoryItemUnit.getQuantity() >= subCategoryItemUnit.getMaxQuantity()) {
                quantityIncreaseTextView.setEnabled(false);
                quantityIncreaseTextView.setAlpha(0.3f);
            } else {
                quantityIncreaseTextView.setEnabled(true);
                quantityIncreaseTextView.setAlpha(1f);
            }
            mTotalPriceTextView.setVisibility(View.VISIBLE);
            quantityTextView.setVisibility(View.VISIBLE);
        } else {
            mRootView.findViewById(R.id.layoutQuantityControllers).setVisibility(View.GONE);
            mAddToCartButton.setVisibility(View.VISIBLE);
            mTotalPriceTextView.setVisibility(View.INVISIBLE);
            quantityTextView.setVisibility(View.GONE);
        }

    }

    /**
     * Sends all pending changes in one call. Ids and quantities are joined in the map's iteration
     * order, so position i in both strings refers to the same item. For example, {A:"2", B:"0"}
     * sends "A,B" and "2,0". Each count is also written to CartHelper before the request.
     */
    private void updateCartApi() {
        if ((updatedItemsHashMap != null) && (!updatedItemsHashMap.isEmpty())) {
            Iterator itr = updatedItemsHashMap.keySet().iterator();
            StringBuilder sku_ids = new StringBuilder();
            StringBuilder quantities = new StringBuilder();
            String key;
            while (itr.hasNext()) {
                key = (String) itr.next();
                sku_ids.append(key).append(",");
                quantities.append(updatedItemsHashMap.get(key)).append(",");
                CartHelper.setCartCount(mContext, key, new Float(updatedItemsHashMap.get(key)));
            }
            // Drops the trailing comma added after the last entry.
            if (sku_ids.length() > 0 && quantities.length() > 0) {
                sku_ids.deleteCharAt(sku_ids.length() - 1);
                quantities.deleteCharAt(quantities.length() - 1);
                getApp().getCartManager().updateCartItems(sku_ids.toString(), quantities.toString(), new
                        OperationCallback() {
                            @Override
                            public void operationComplete(boolean success, int operationId,
                                                          String error) {
                                // The completion callback posts an empty task to the UI thread;
                                // the result and error are not used here.
                                mContext.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                    }
                                });
                            }
                        });
            }
        }
    }

    /**
     * Keeps the "cartPrice" preference in step with the cart: adds the effective unit price for
     * what = 0 and subtracts it for what = 1; other values leave it unchanged. It then adds
     * CartHelper's total discount for the new price to "cartcount" and saves both.
     */
    private void updateFreeItemCartCount(int what, ShopInfo2 item) {
        float cartCount = PrefsHelper.getFloat(mContext, "cartcount", 0);
        float cartPriceForFreeItem = PrefsHelper.getFloat(mContext, "cartPrice", 0);
        switch (what) {
            case 0:
                cartPriceForFreeItem = cartPriceForFreeItem + getPrice(item);
                break;
            case 1:
                cartPriceForFreeItem = cartPriceForFreeItem - getPrice(item);
                break;
        }
        cartCount = cartCount + CartHelper.getTotalDiscount(mContext, cartPriceForFreeItem, getApp().getCartManager().getItems());
        PrefsHelper.saveFloat(mContext, "cartcount", cartCount);
        PrefsHelper.saveFloat(mContext, "cartPrice", cartPriceForFreeItem);
    }

    /**
     * Reloads the unit's quantity from CartHelper, so counts changed elsewhere (for example by the
     * adapter) show here. It then fills in the price labels, weight and total, and logs an
     * analytics event with the product ids and prices. The later loyalty block hides all prices
     * again.
     */
    private void updateViews() {
        subCategoryItemUnit.setQuantity(CartHelper.getCartCount(mContext, (subCategoryItemUnit.getStoreItemId())));
        if (mSubCategoryItemsRecyclerAdapter != null) {
            mSubCategoryItemsRecyclerAdapter.notifyDataSetChanged();
        }
        // With a discount, discountPriceTextView shows the list price and singleUnitPriceTextView
        // the discounted price; without one, only the list price is shown.
        if (subCategoryItemUnit.getDiscountPrice() != 0) {
            discountPriceTextView.setVisibility(View.VISIBLE);
            discountPriceTextView.setText("\u20B9 " + FormatUtils.formatPrice(subCategoryItemUnit.getPrice()));
            singleUnitPriceTextView.setText("\u20B9 " + FormatUtils.formatPrice(subCategoryItemUnit.getDiscountPrice()));
        } else {
            discountPriceTextView.setVisibility(View.GONE);
            singleUnitPriceTextView.setText("\u20B9 " + FormatUtils.formatPrice(subCategoryItemUnit.getPrice()));
        }
        weightTextView.setText(subCategoryItemUnit.getWeight());
        quantityTextView.setText(
                FormatUtils.formatFloatString("" + subCategoryItemUnit.getQuantity()));
        setTotalPrice();
        Map<String, String> params = new HashMap<>();
        params.put("SubcatgoryId", subCategoryItemsObject.getSubcategoryId());
        params.put("Brand", subCategoryItemsObject.getBrand());
        params.put("price", subCategoryItemUnit.getPrice() + "");
        params.put("Discount price", subCategoryItemUnit.getDiscountPrice() + "");
        AnalyticsHelper.logEventWithParams("Sub category descrption", params);

        if (isFromLoyalty) {
            singleUnitPriceTextView.setVisibility(View.GONE);
            discountPriceTextView.setVisibility(View.GONE);
            mTotalPriceTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Replaces the redeem data that loyalty checks use; the adapter receives it only when
     * registerEvents later calls upDateRedeemData.
     */
    public void addRedeemPointsData(OrderSummary redeemPoints) {
        mRedeemPoints = redeemPoints;
    }

    /**
     * Finds every view, chooses the product by mCaller, and selects the unit at selectedWeihtPos.
     * It then fills in the static text and registers this fragment as the click listener. The soft
     * keyboard is kept hidden on this screen.
     */
    @Override
    protected void initViews() {
        mContext.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        NSTouchImageView imageView = (NSTouchImageView) mRootView.findViewById(R.id.sub_category_desc_image);
        TextView title = (TextView) mRootView.findViewById(R.id.sub_category_desc_title);
        TextView brand = (TextView) mRootView.findViewById(R.id.sub_category_desc_item_brand);
        TextView description = (TextView) mRootView.findViewById(R.id.sub_category_desc_description);
        singleUnitPriceTextView = (TextView) mRootView.findViewById(R.id.sub_category_price);
        discountPriceTextView = (TextView) mRootView.findViewById(R.id.sub_category_discount_price);
        weightTextView = (TextView) mRootView.findViewById(R.id.weight_for_subcategoryItem);
        quantityTextView = (TextView) mRootView.findViewById(R.id.cart_item_product_quantity);
        quantityIncreaseTextView = (TextView) mRootView.findViewById(R.id.cart_item_plus_button);
        quantityDecreaseTextView = (TextView) mRootView.findViewById(R.id.cart_item_minus_button);
        TextView dropdownImage = (TextView) mRootView.findViewById(R.id.dropDownIcon);
        mAddToCartButton = (TextView) mRootView.findViewById(R.id.cart_item_add_button);
        mTotalPriceTextView = (TextView) mRootView.findViewById(R.id.sub_category_item_description_total_price);
        mWeightSpinnerLayout = (LinearLayout) mRootView.findViewById(R.id.layoutWeightSpinner);
        mQuantityRecycleView = (RecyclerView) mRootView.findViewById(R.id.sub_category_items_quantity_item__recycler_view);
        mQuantityParentLayout = (LinearLayout) mRootView.findViewById(R.id.quantity_layout_parent);
        mQuantityRecycleView.setLayoutManager(new
                LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        mRedeemLabel = (TextView) mRootView.findViewById(R.id.redeem_label);
        mRedeemPointsTv = (TextView) mRootView.findViewById(R.id.redeem_points);
        // Callers 2 and 3 replace the product with the entry at selectedItemPosition in the search
        // results or product items; otherwise the product from setData or the fetch service's
        // selected item is kept.
        if (mCaller == 2) {
            subCategoryItemsObject = app.getFetchService().getSearchResults().get(selectedItemPosition);
        }
        if (mCaller == 3) {
            subCategoryItemsObject = app.getFetchService().getProductItems().get(selectedItemPosition);
        }
        if (subCategoryItemsObject == null) {
            subCategoryItemsObject = getApp().getFetchService().getSelectedItem();
        }
        subCategoryItemUnit = subCategoryItemsObject.getUnits().get(selectedWeihtPos);
        // The dropdown icon appears only when there is more than one unit to choose from.
        if (subCategoryItemsObject.getUnits().size() > 1) {
            dropdownImage.setVisibility(View.VISIBLE);
            mWeightSpinnerLayout.setEnabled(true);
        }
        if (isFromLoyalty) {
            updateViewsForLoyalty();
            singleUnitPriceTextView.setVisibility(View.GONE);
            discountPriceTextView.setVisibility(View.GONE);
            mRedeemLabel.setVisibility(View.VISIBLE);
            mRedeemPointsTv.setVisibility(View.VISIBLE);

            String unit;
            // Singular coin label for exactly one point, plural otherwise. For example, 1 gives
            // "1" plus the singular label and 5 gives "5" plus the plural label.
            if (subCategoryItemUnit.getPoints() == 1) {
                unit = mContext.getString(R.string.NS_coin);
            } else {
                unit = mContext.getString(R.string.NS_coins);
            }
            String redeemPointsText = String.valueOf(subCategoryItemUnit.getPoints()) + " " + unit;
            mRedeemPointsTv.setText(redeemPointsText);
        }
        imageView.setImageUrl(subCategoryItemsObject.getUnits().get(selectedWeihtPos)
                .getImageUrl());
        // With no brand, the brand line is hidden and the title is moved up with a small top
        // margin and padding to fill the gap.
        if (TextUtils.isEmpty(subCategoryItemsObject.getBrand())) {
            brand.setVisibility(View.GONE);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) title
                    .getLayoutParams();
            layoutParams.setMargins(0, 3, 0, 0);
            title.setPadding(0, 10, 0, 0);
            title.setLayoutParams(layoutParams);
        } else {
            brand.setVisibility(View.VISIBLE);
        }
        quantityTextView
                .setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0F);
        mTotalPriceTextView
                .setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0F);
        singleUnitPriceTextView
                .setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0F);
        singleUnitPriceTextView
                .setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0F);
        discountPriceTextView
                .setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0F);
        singleUnitPriceTextView
                .setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0F);
        mRedeemPointsTv
                .setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0F);
        weightTextView
                .setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0F);
        title.setText(subCategoryItemsObject.getName());
        brand.setText(subCategoryItemsObject.getBrand());
        description.setText(subCategoryItemsObject.getDescription());
        quantityTextView.setTextColor(ContextCompat.getColor(mContext, R.color.black));
        quantityIncreaseTextView.setOnClickListener(this);
        quantityDecreaseTextView.setOnClickListener(this);
        mAddToCartButton.setOnClickListener(this);
        mWeightSpinnerLayout.setOnClickListener(this);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cart_item_plus_button:
            case R.id.cart_item_add_button:
                if (NetworkUtils.isConnected(mContext)) {
                    increaseQuantity();
                } else {
                    ToastHelper.showShortToast(mContext, mContext.getString(R.string.no_internet_found));
                }

                break;
            case R.id.cart_item_minus_button:
                if (NetworkUtils.isConnected(mContext)) {
                    decreaseQuantity();
                } else {
                    ToastHelper.showShortToast(mContext, mContext.getString(R.string.no_internet_found));
                }
                break;
            // The unit selector opens the popup; its case ends at the default break.
            case R.id.layoutWeightSpinner:
                setPopUpMenu(view);
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The view is inflated and initialised only once and reused on later calls. A reused view
        // is first detached from its old parent, because Android refuses to add a view that
        // already has a parent.
        if (mRootView == null) {
            mRootView = (ViewGroup) inflater.inflate(R.layout.fragment_sub_category_item_description, container, false);
            init();
        } else {
            ViewGroup parent = (ViewGroup) mRootView.getParent();
            if (parent != null) {
                parent.removeView(mRootView);
            }
        }
        return mRootView;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        selectedWeihtPos = menuItem.getItemId();
        subCategoryItemsObject.setSelectedUnitIndex(menuItem.getItemId());
        subCategoryItemUnit = subCategoryItemsObject.getUnits().get(subCategoryItemsObject.getSelectedUnitIndex());
        updateViews();
        // The picture, and in loyalty mode the unit's points and the redeem buttons, follow the unit.
        ((NSTouchImageView) mRootView.findViewById(R.id.sub_category_desc_image)).setImageUrl(subCategoryItemUnit.getImageUrl());
        if (isFromLoyalty) {
            mRedeemPointsTv.setText(subCategoryItemUnit.getPoints() + " " + mContext.getString(subCategoryItemUnit.getPoints() == 1 ? R.string.NS_coin : R.string.NS_coins));
            updateViewsForLoyalty();
        }
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        EventTracker.endEvent(eventID);
        updateCartApi();
    }

    @Override
    public void onResume() {
        super.onResume();
        initObjects();
        updateViews();
        ((MainActivity) mContext).setTitleAndMenu(mBundle.getString("screen_title"), 1);
    }

    @Override
    protected void registerEvents() {
        if (subCategoryItemsObject.getUnits().size() > 1) {
            mQuantityRecycleView.setVisibility(View.GONE);
            mWeightSpinnerLayout.setEnabled(true);
            mWeightSpinnerLayout.setClickable(true);
            mQuantityParentLayout.setVisibility(View.GONE);
            mQuantityRecycleView.setHasFixedSize(true);
            mSubCategoryItemsRecyclerAdapter = new SubCategoryItemsQuantityRecyclerAdapter(this, mContext, subCategoryItemsObject, 1, updatedItemsHashMap, cartUpdateListener, isFromLoyalty);
            mQuantityRecycleView.setAdapter(mSubCategoryItemsRecyclerAdapter);
            mSubCategoryItemsRecyclerAdapter.upDateRedeemData(mRedeemPoints);
        } else {
            mQuantityRecycleView.setVisibility(View.GONE);
            mWeightSpinnerLayout.setClickable(true);
            mWeightSpinnerLayout.setEnabled(true);
        }
    }

    /**
     * Must be called before the view is created. It also saves the product as the fetch service's
     * selected item, which initViews falls back to.
     */
    public void setData(ShopSearchResult subCategoryItemsObject) {
        this.subCategoryItemsObject = subCategoryItemsObject;
        getApp().getFetchService().setSelectedItem(subCategoryItemsObject);
    }

    /**
     * Single point where each quantity change is recorded. what = 0 is an increase and 1 a
     * decrease. Reaching quantity 1 on an increase counts a new cart line (+1), and reaching 0
     * removes one (-1). Both adjust the "cartcount" preference before the free-item totals are
     * updated and the options menu is redrawn.
     */
    private final SubCategoryItemsFragment.CartUpdateListener cartUpdateListener = new SubCategoryItemsFragment.CartUpdateListener() {
        @Override
        public void onCartUpdate(int what, String skuId, ShopInfo2 item) {
            updatedItemsHashMap.put(skuId, "" + item.getQuantity());
            if ((item.getQuantity() == 1) && (what == 0)) {
                float cartCount = PrefsHelper.getFloat(mContext, "cartcount", 0);
                cartCount = cartCount + 1;
                PrefsHelper.saveFloat(mContext, "cartcount", cartCount);
            } else if (item.getQuantity() == 0) {
                float cartCount = PrefsHelper.getFloat(mContext, "cartcount", 0);
                cartCount = cartCount - 1;
                PrefsHelper.saveFloat(mContext, "cartcount", cartCount);
                // In loyalty mode a zero quantity also removes the item from the cart and takes
                // back the adapter's copy of the redeem data.
                if (isFromLoyalty) {
                    CartHelper.removeCartItem(mContext, item.getStoreItemId());
                    if (mSubCategoryItemsRecyclerAdapter != null) {
                        mSubCategoryItemsRecyclerAdapter.notifyDataSetChanged();
                        mRedeemPoints = mSubCategoryItemsRecyclerAdapter.getUpDatedRedeemData();
                    }
                }
            }
            updateFreeItemCartCount(what, item);
            mContext.invalidateOptionsMenu();
        }
    };

    /**
     * Decides which controls the loyalty screen shows. Each check below can overwrite the two
     * flags, so the last matching check wins, and the non-express check always has the final say.
     * Price views are hidden at the end in every case.
     */
    public void updateViewsForLoyalty() {
        int totalPoints = mRedeemPoints.getPoints();
        int availablePoints = mRedeemPoints.getCount();
        boolean showQuantityController = false;
        boolean showAddToCartButton = false;
        // The add button is disabled when getPoints exceeds getCount, or when the unit is not in
        // the cart and costs more than the remaining points. In that state any saved count for the
        // unit is reset to zero.
        if (totalPoints > availablePoints || (subCategoryItemUnit.getPoints() > mRedeemPoints.getPriority() && (subCategoryItemUnit.getQuantity() <= 0.0f))) {
            mAddToCartButton.setBackgroundResource(2131230811);
            mAddToCartButton.setEnabled(false);
            showQuantityController = false;
            if (CartHelper.getCartCountMap(mContext).containsKey(subCategoryItemUnit.getStoreItemId())) {
                CartHelper.setCartCount(mContext, subCategoryItemUnit.getStoreItemId(), 0f);
                subCategoryItemUnit.setQuantity(0f);
                quantityTextView.setVisibility(View.GONE);
            }
            showAddToCartButton = true;
        } else {
            showAddToCartButton = false;
        }
        // Only when getPoints is within getCount: a unit at its maximum gets a disabled plus
        // button with the controls shown, while an affordable unit with zero quantity (or above
        // the maximum) gets an enabled add button.
        if (mRedeemPoints.getPoints() <= mRedeemPoints.getCount()) {
            if (subCategoryItemUnit.getPoints() < mRedeemPoints.getPriority() && subCategoryItemUnit.getQuantity() == subCategoryItemUnit.getMaxQuantity()) {
                quantityIncreaseTextView.setBackgroundResource(2131230812);
                quantityIncreaseTextView.setEnabled(false);
                showQuantityController = true;
                showAddToCartButton = false;
            }
            if (subCategoryItemUnit.getPoints() <= mRedeemPoints.getPriority()
                    && (subCategoryItemUnit.getQuantity() <= 0 || !(subCategoryItemUnit.getQuantity() <= subCategoryItemUnit.getMaxQuantity()))) {
                mAddToCartButton.setBackgroundResource(R.drawable.add_blue);
                mAddToCartButton.setEnabled(true);
                showQuantityController = false;
                showAddToCartButton = true;
            }
        }

        // Enable or disable the increase button from the remaining points and the quantity limit
        if (subCategoryItemUnit.getQuantity() > 0.0f) {
            if (subCategoryItemUnit.getPoints() > mRedeemPoints.getPriority() || ((subCategoryItemUnit.getQuantity()) >= subCategoryItemUnit.getMaxQuantity())) {
                quantityIncreaseTextView.setBackgroundResource(2131230812);
                quantityIncreaseTextView.setEnabled(false);
                showQuantityController = true;
            }

            if (subCategoryItemUnit.getPoints() <= mRedeemPoints.getPriority() && (subCategoryItemUnit.getQuantity() < subCategoryItemUnit.getMaxQuantity())) {
                quantityIncreaseTextView.setBackgroundResource(R.drawable.plus_empty_circle);
                quantityIncreaseTextView.setEnabled(true);
                showQuantityController = true;
            }
        }
        // When isExpress is false the add button is always shown disabled and the quantity
        // controls are hidden, whatever the earlier checks decided.
        if (!mRedeemPoints.isExpress()) {
            mAddToCartButton.setBackgroundResource(2131230811);
            mAddToCartButton.setEnabled(false);
            showQuantityController = false;
            showAddToCartButton = true;
        }
        // The minus and plus buttons become INVISIBLE rather than GONE, so they keep their space
        // in the layout.
        quantityDecreaseTextView.setVisibility(showQuantityController ? View.VISIBLE : View.INVISIBLE);
        quantityIncreaseTextView.setVisibility(showQuantityController ? View.VISIBLE : View.INVISIBLE);
        mAddToCartButton.setVisibility(!showAddToCartButton ? View.GONE : View.VISIBLE);
        singleUnitPriceTextView.setVisibility(View.GONE);
        discountPriceTextView.setVisibility(View.GONE);
        mTotalPriceTextView.setVisibility(View.GONE);
    }
}
