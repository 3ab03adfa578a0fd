/*
 * Shows every unit of one product except the first as a row with its price, weight and quantity
 * controls, and syncs each row's quantity with the counts kept by CartHelper. Binding first reads
 * the unit's count from the cart map, then draws the price and quantity widgets. In loyalty mode
 * it then overrides which buttons show, based on the shared OrderSummary held in mRedeemPoints.
 * The plus, minus and add taps change the unit's quantity and the CartHelper count, and tell the
 * CartUpdateListener. In loyalty mode they also move the OrderSummary priority by the unit's
 * points and refresh the description fragment.
 */
package com.evvenor.nukkadshops.modules.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ns.arief.R;
import com.evvenor.nukkadshops.modules.activity.MainActivity;
import com.evvenor.nukkadshops.modules.product.SubCategoryItemDescriptionFragment;
import com.evvenor.nukkadshops.modules.product.SubCategoryItemsFragment;
import com.evvenor.nukkadshops.services.OperationCallback;
import com.evvenor.nukkadshops.services.model.OrderSummary;
import com.evvenor.nukkadshops.services.model.ShopInfo2;
import com.evvenor.nukkadshops.services.model.ShopSearchResult;
import com.evvenor.nukkadshops.util.AnalyticsHelper;
import com.evvenor.nukkadshops.util.CartHelper;
import com.evvenor.nukkadshops.util.FormatUtils;
import com.evvenor.nukkadshops.util.NetworkUtils;
import com.evvenor.nukkadshops.util.ToastHelper;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SubCategoryItemsQuantityRecyclerAdapter extends RecyclerView.Adapter<SubCategoryItemsQuantityRecyclerAdapter.SubCategoryItemsQuantityViewHolder> {
    private final String TAG = SubCategoryItemsQuantityRecyclerAdapter.class.getSimpleName();
    /**
     * MINIMUM_QUANTITY is the floor checked by decreaseQuantity; SUB_UNIT_LIST_START_POSITION is
     * the offset between an adapter position and its index in getUnits().
     */
    private final float MINIMUM_QUANTITY = 0.0f;
    private final int SUB_UNIT_LIST_START_POSITION = 1;
    private Context mContext;
    protected int selectedPosition;
    float discuntPrice;
    private ShopSearchResult inventorySubCategoryItemsObject;
    public String categoryName;
    private String category_name;
    private String sub_category_name;
    private int selectedQuantity;
    private int mCaller;
    private SubCategoryItemDescriptionFragment mDescriptionFragment;
    LinkedHashMap<String, String> hashMapForCartObjects;
    private LayoutInflater inflater;
    private SubCategoryItemsFragment.CartUpdateListener cartUpdateListener;
    /**
     * Starts as an empty OrderSummary until upDateRedeemData replaces it; quantity taps change its
     * priority in place, and getUpDatedRedeemData hands back this same object.
     */
    private OrderSummary mRedeemPoints = new OrderSummary();
    private boolean mIsFromLoyalty;

    /**
     * The context must be a MainActivity, because the holder casts it to run the progress dialog,
     * the cart manager and UI-thread callbacks.
     */
    public SubCategoryItemsQuantityRecyclerAdapter(SubCategoryItemDescriptionFragment descriptionFragment, Context context,
                                                   ShopSearchResult inventorySubCategoryItemsObject, int caller,
                                                   LinkedHashMap<String, String> hashMapForCartObjects,
                                                   SubCategoryItemsFragment.CartUpdateListener cartUpdateListener,
                                                   boolean isFromLoyalty) {
        super();
        this.mContext = context;
        this.cartUpdateListener = cartUpdateListener;
        this.inventorySubCategoryItemsObject = inventorySubCategoryItemsObject;
        this.hashMapForCartObjects = hashMapForCartObjects;
        this.mCaller = caller;
        this.mIsFromLoyalty = isFromLoyalty;
        this.mDescriptionFragment = descriptionFragment;

        inflater = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    private List<ShopInfo2> getInventorySubCategoryItemUnitList() {
        return inventorySubCategoryItemsObject.getUnits();
    }

    @Override
    public SubCategoryItemsQuantityViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.quantity_item, parent, false);
        return new SubCategoryItemsQuantityViewHolder(view);
    }

    /**
     * Adapter position 0 maps to getUnits() index 1, so the unit at index 0 never gets a row.
     */
    @Override
    public void onBindViewHolder(SubCategoryItemsQuantityViewHolder holder, int position) {
        // the first unit of the list is not shown here
        position = position + SUB_UNIT_LIST_START_POSITION;
        // Tags hold the list index with the offset already added, so click handlers index
        // getUnits() directly and must not add SUB_UNIT_LIST_START_POSITION again.
        holder.quantityIncrease.setTag(Integer.valueOf(position));
        holder.quantityDecrease.setTag(Integer.valueOf(position));
        holder.addtoCart.setTag(Integer.valueOf(position));
        ShopInfo2 item = getInventorySubCategoryItemUnitList().get(position);

        // If the cart already holds this store item, its count replaces the unit's in-memory
        // quantity, so rows show cart state after views are rebuilt.
        HashMap<String, Float> cartItems = CartHelper.getCartCountMap(mContext);
        if (cartItems.containsKey(item.getStoreItemId())) {
            item.setQuantity(CartHelper.getCartCount(mContext, item.getStoreItemId()));
        }

        float discountPrice = item.getDiscountPrice();
        float price = item.getPrice();

        // With a discount the extra text view shows the regular price and the unit price shows the
        // discounted one; for example, price 100 and discount 80 show 100 there and 80 as the unit
        // price.
        if (discountPrice != 0) {
            holder.itemSingleUnitDiscountPrice.setVisibility(View.VISIBLE);
            holder.itemSingleUnitDiscountPrice.setText("\u20B9 " + FormatUtils.formatPrice(price));
            holder.setTotalPrice(discountPrice, position);
        } else {
            holder.itemSingleUnitDiscountPrice.setVisibility(View.GONE);
            holder.itemSingleUnitDiscountPrice.setText(null);
            holder.setTotalPrice(price, position);
        }
        // This state is reapplied on every bind because recycled views keep the last row's state.
        // Once the quantity reaches getMaxQuantity(), the increase button is dimmed and disabled.
        if (item.getQuantity() >= item.getMaxQuantity()) {
            holder.quantityIncrease.setAlpha(0.3f);
            holder.quantityIncrease.setEnabled(false);
        } else {
            holder.quantityIncrease.setAlpha(1f);
            holder.quantityIncrease.setEnabled(true);
        }
        // These steps run after setTotalPrice, so the add button and control visibility set below
        // override what setTotalPrice chose; each later block can overwrite the flags set by an
        // earlier one.
        if (mIsFromLoyalty) {
            boolean isAddBtnNeedTobeShown;
            boolean isDecrementBtnNeedToBeShown;

            // If the first check fails, the add button is disabled, and any cart count for the
            // unit is reset to 0 so a row that can't be redeemed holds nothing.
            if (mRedeemPoints.getPoints() <= mRedeemPoints.getCount()
                    && (item.getPoints() <= mRedeemPoints.getPriority() || item.getQuantity() > 0)) {
                isAddBtnNeedTobeShown = false;
            } else {
                holder.addtoCart.setBackgroundResource(R.drawable.add_empty);
                holder.addtoCart.setEnabled(false);
                if (CartHelper.getCartCountMap(mContext).containsKey(item.getStoreItemId())) {
                    CartHelper.setCartCount(mContext, item.getStoreItemId(), 0f);
                    item.setQuantity(0);
                    holder.quantity.setVisibility(View.GONE);
                }
                isAddBtnNeedTobeShown = true;
            }

            // With item points 10 and priority 25, a unit at its maximum keeps the minus button
            // but has plus disabled; a unit at quantity 0 gets an enabled blue add button instead.
            if (mRedeemPoints.getPoints() <= mRedeemPoints.getCount()) {
                if (item.getPoints() < mRedeemPoints.getPriority() && item.getQuantity() == item.getMaxQuantity()) {
                    holder.quantityIncrease.setBackgroundResource(R.drawable.plus_empty);
                    holder.quantityIncrease.setEnabled(false);
                    isDecrementBtnNeedToBeShown = true;
                    isAddBtnNeedTobeShown = false;
                } else {
                    isDecrementBtnNeedToBeShown = false;
                }
                if (item.getPoints() <= mRedeemPoints.getPriority()
                        && (item.getQuantity() <= 0 || item.getQuantity() > item.getMaxQuantity())) {
                    holder.addtoCart.setBackgroundResource(R.drawable.add_blue);
                    holder.addtoCart.setEnabled(true);
                    isDecrementBtnNeedToBeShown = false;
                    isAddBtnNeedTobeShown = true;
                }
            } else {
                isDecrementBtnNeedToBeShown = false;
            }

            // A unit already in the cart always shows its controls; plus stays enabled only while
            // its points fit within priority and it is below its maximum.
            if (item.getQuantity() > 0) {
                if (item.getPoints() > mRedeemPoints.getPriority() || item.getQuantity() >= item.getMaxQuantity()) {
                    holder.quantityIncrease.setBackgroundResource(R.drawable.plus_empty);
                    holder.quantityIncrease.setEnabled(false);
                    isDecrementBtnNeedToBeShown = true;
                }
                if (item.getPoints() <= mRedeemPoints.getPriority() && item.getQuantity() < item.getMaxQuantity()) {
                    holder.quantityIncrease.setBackgroundResource(R.drawable.plus_empty_circle);
                    holder.quantityIncrease.setEnabled(true);
                    isDecrementBtnNeedToBeShown = true;
                }
            }
            // When isExpress() is false, no unit can be added, whatever the checks above decided.
            if (!mRedeemPoints.isExpress()) {
                holder.addtoCart.setBackgroundResource(R.drawable.add_empty);
                holder.addtoCart.setEnabled(false);
                isDecrementBtnNeedToBeShown = false;
                isAddBtnNeedTobeShown = true;
            }
            // One flag drives both minus and plus, so in loyalty mode the two always share the
            // same visibility.
            holder.quantityDecrease.setVisibility((isDecrementBtnNeedToBeShown) ? View.VISIBLE : View.INVISIBLE);
            holder.quantityIncrease.setVisibility((isDecrementBtnNeedToBeShown) ? View.VISIBLE : View.INVISIBLE);
            holder.addtoCart.setVisibility(isAddBtnNeedTobeShown ? View.VISIBLE : View.GONE);

            String point;
            // Exactly 1 point takes the singular string; every other value, 0 included, takes the
            // plural.
            if (item.getPoints() == 1) {
                point = mContext.getString(R.string.NS_coin);
            } else {
                point = mContext.getString(R.string.NS_coins);
            }

            // Loyalty rows swap the price layout for the points layout.
            holder.priceLyt.setVisibility(View.GONE);
            holder.redeemLyt.setVisibility(View.VISIBLE);
            holder.pointsTv.setText(String.valueOf(item.getPoints()) + " " + point);
        }

        holder.weightTextView.setText(item.getWeight());
    }

    /**
     * Returns the same object the adapter mutates, so it reflects every priority change made by
     * taps.
     */
    public OrderSummary getUpDatedRedeemData() {
        return mRedeemPoints;
    }

    @Override
    public int getItemCount() {
        // Needs at least one unit in getUnits(), since the first one is skipped and not counted.
        return getInventorySubCategoryItemUnitList().size() - 1;

    }

    /**
     * Callers pass 4 after an increase and 5 after a decrease; the method only refreshes
     * discuntPrice from the product's discount.
     */
    public void cartEvent(int eventid, ShopInfo2 item) {
        // When getDiscountPrice() is null, the discount falls back to 0.
        discuntPrice = inventorySubCategoryItemsObject.getDiscountPrice() != null ? inventorySubCategoryItemsObject.getDiscountPrice().floatValue() : 0.0f;
    }

    /**
     * Replaces the object that bind and the quantity taps read; call notifyDataSetChanged
     * afterwards for rows to redraw.
     */
    public void upDateRedeemData(OrderSummary redeemPoints) {
        mRedeemPoints = redeemPoints;
    }

    /**
     * Holds one row's views and handles its taps; click handlers read the list index from each
     * button's tag, set during bind.
     */
    public class SubCategoryItemsQuantityViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        protected TextView itemSingleUnitPrice;
        protected TextView itemSingleUnitDiscountPrice;
        protected TextView quantity, pointsTv;
        protected TextView addtoCart;
        protected ImageView quantityIncrease;
        protected ImageView quantityDecrease;
        protected TextView weightTextView;
        protected LinearLayout redeemLyt, priceLyt;

        private final LinearLayout mLayoutQuantityControllers;

        public SubCategoryItemsQuantityViewHolder(View view) {
            super(view);

            this.itemSingleUnitPrice = (TextView) view.findViewById(R.id.quantity_item_unit_price);
            this.itemSingleUnitDiscountPrice = (TextView) view.findViewById(R.id.quantity_item_unit_discount_price);
            this.weightTextView = (TextView) view.findViewById(R.id.quantity_item_weight_for_subcategoryItem);
            this.addtoCart = (TextView) view.findViewById(R.id.quantity_item_add_button);
            this.quantityIncrease = (ImageView) view.findViewById(R.id.quantity_item_plus_button);
            this.quantityDecrease = (ImageView) view.findViewById(R.id.quantity_item_minus_button);
            this.quantity = (TextView) view.findViewById(R.id.quantity_item_product_quantity);
            this.redeemLyt = (LinearLayout) view.findViewById(R.id.redeem_lyt);
            this.priceLyt = (LinearLayout) view.findViewById(R.id.sub_category_single_unit_layout);
            this.pointsTv = (TextView) view.findViewById(R.id.nukkad_points);
            mLayoutQuantityControllers = (LinearLayout) view.findViewById(R.id.layoutQuantityControllers);

            // The controls start hidden, and setTotalPrice shows them once the unit's quantity is
            // above zero.
            mLayoutQuantityControllers.setVisibility(View.GONE);

            this.addtoCart.setOnClickListener(this);
            this.quantityIncrease.setOnClickListener(this);
            this.quantityDecrease.setOnClickListener(this);


        }

        /**
         * Sends the unit's current quantity to the cart manager and shows a progress dialog until
         * the callback arrives.
         */
        private void addToCart(View view) {
            final int pos = (Integer) view.getTag();
            ((MainActivity) mContext).showProgressDialog();
            ((MainActivity) mContext).getApp().getCartManager().addToCart(getInventorySubCategoryItemUnitList().get(pos).getStoreItemId(),
                    getInventorySubCategoryItemUnitList().get(pos).getQuantity(), new OperationCallback() {
                        @Override
                        public void operationComplete(final boolean status, int resultCode, final String message) {
                            ((MainActivity) mContext).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ((MainActivity) mContext).dismissProgressDialog();
                                    String msg = message;
                                    // On success, a non-blank server message is toasted and logged
                                    // to analytics with the category, subcategory and quantity,
                                    // then the method returns; otherwise the generic added string
                                    // is used. On failure the server message is toasted unchanged.
                                    if (status) {
                                        ((MainActivity) mContext).invalidateOptionsMenu();
                                        if (message != null && message.trim().length() > 0) {
                                            ToastHelper.showShortToast(mContext, message);
                                            Log.v("",""+inventorySubCategoryItemsObject.getRawJson());
                                            Map mValues = new HashMap<>();
                                            mValues.put("CategoryId", inventorySubCategoryItemsObject.getCategoryId());
                                            mValues.put("SubcatgoryId", inventorySubCategoryItemsObject.getSubcategoryId());
                                            mValues.put("quantity",""+getInventorySubCategoryItemUnitList().get(pos).getQuantity());

                                            AnalyticsHelper.logEventWithParams("Add to Crt", mValues);
                                            return;
                                        }
                                        msg = mContext.getString(R.string.items_added_to_cart);
                                    }

                                    ToastHelper.showShortToast(mContext, msg);
                                }
                            });
                        }
                    });
        }

        /**
         * Lowers the tapped unit's quantity by one, updates the cart count and listener, and in
         * loyalty mode returns the unit's points to priority first.
         */
        private void decreaseQuantity(View view) {
            int pos = (Integer) view.getTag();
            ShopInfo2 item = getInventorySubCategoryItemUnitList().get(pos);
            float itemQuantity = item.getQuantity();
            // At zero or below, the tap only shows a toast and pins the cart count at 0; the
            // quantity is not lowered.
            if (itemQuantity <= MINIMUM_QUANTITY) {
                ToastHelper.showShortToast(mContext, mContext.getString(R.string.minimum_limit_reached));
                CartHelper.setCartCount(mContext, item.getStoreItemId(), 0f);
            } else {
                // With priority 15, count 30 and item points 10, the decrease goes ahead and
                // priority becomes 25; if either check fails, the method returns before any
                // quantity or redraw change.
                if (mIsFromLoyalty) {
                    if (mRedeemPoints.getPriority() <= mRedeemPoints.getCount()) {
                        if (item.getPoints() <= mRedeemPoints.getCount()) {
                            mRedeemPoints.setPriority(mRedeemPoints.getPriority() + item.getPoints());
                        } else {
                            return;
                        }
                    } else {
                        return;
                    }
                }

                // For example, 2.0 becomes 1.0, and the row then shows "1.0", because
                // setTotalPrice prints the float with its decimal.
                itemQuantity -= 1.0f;
                inventorySubCategoryItemsObject.getUnits().get(pos).setQuantity(itemQuantity);


                CartHelper.setCartCount(mContext, item.getStoreItemId(), itemQuantity);
                setTotalPrice(getPrice(item), pos);

                String itemName = item.getStoreItemId();
                if (null != cartUpdateListener) {
                    // Listener event code 1 marks a decrease; increaseQuantity sends 0.
                    cartUpdateListener.onCartUpdate(1, itemName, item);
                }

                /*Update cart item count*/
                if (mIsFromLoyalty) {
                    // Loyalty mode writes the count again, clamped at 0.
                    if (!(itemQuantity <= 0)) {
                        CartHelper.setCartCount(mContext, item.getStoreItemId(), itemQuantity);
                    } else {
                        CartHelper.setCartCount(mContext, item.getStoreItemId(), 0f);
                    }
                }
            }
            // Reached even when the quantity was already at the minimum, so the discount is
            // refreshed and the list redrawn on that path too.
            cartEvent(5, item);

            if (mIsFromLoyalty && mDescriptionFragment != null) {
                mDescriptionFragment.updateViewsForLoyalty();
            }
            notifyDataSetChanged();
        }

        /**
         * A nonzero discount price wins; otherwise the regular price is used, the same rule bind
         * uses.
         */
        private float getPrice(ShopInfo2 item) {
            if (item.getDiscountPrice() != 0) {
                return item.getDiscountPrice();
            }
            return item.getPrice();
        }

        /**
         * Plus and add both land here, so tapping add on an empty row sets the quantity to 1.
         */
        private void increaseQuantity(View view) {
            final int pos = (Integer) view.getTag();


            ShopInfo2 item = getInventorySubCategoryItemUnitList().get(pos);

            float itemQuantity = item.getQuantity();
            itemQuantity += 1.0f;

            // Reaching the max still adds this step; a tap past it only shows the toast.
            if (itemQuantity >= inventorySubCategoryItemsObject.getMaxQuantity()) {
                // This limit comes from the product's getMaxQuantity(), while bind dims plus using
                // the unit's own getMaxQuantity(). With a maximum of 5, going from 4 to 5 shows
                // the toast and still applies, but going from 5 to 6 returns.
                ToastHelper.showShortToast(mContext, mContext.getString(R.string.maximum_limit_reached));
                notifyDataSetChanged();
                if (itemQuantity > inventorySubCategoryItemsObject.getMaxQuantity())
                    return;
            }

            if (mIsFromLoyalty) {
                // Priority must cover the item's points and must not exceed count. With priority
                // 25, count 30 and points 10, the tap goes ahead and priority drops to 15.
                if (mRedeemPoints.getPriority() >= item.getPoints() && mRedeemPoints.getCount() >= mRedeemPoints.getPriority()) {
                    mRedeemPoints.setPriority(mRedeemPoints.getPriority() - item.getPoints());
                } else {
                    notifyDataSetChanged();
                    return;
                }
            }

            // The cart count is written before the in-memory quantity, and both before the row
            // redraws, so the bind that notifyDataSetChanged triggers reads the new value.
            CartHelper.setCartCount(mContext, item.getStoreItemId(), itemQuantity);
            item.setQuantity(itemQuantity);

            setTotalPrice(getPrice(item), pos);


            String itemName = item.getStoreItemId();
            if (null != cartUpdateListener) {
                cartUpdateListener.onCartUpdate(0, itemName, item);
            }

            cartEvent(4, item);

            // Outside loyalty mode only this row is redrawn, through setTotalPrice; loyalty mode
            // redraws every row, because priority affects which buttons each row shows.
            if (mIsFromLoyalty) {
                if (mDescriptionFragment != null)
                    mDescriptionFragment.updateViewsForLoyalty();
                notifyDataSetChanged();
            }
        }

        /**
         * Reads the quantity from the unit list, not from a parameter, so the quantity must be
         * stored before this is called.
         */
        private void setTotalPrice(float oneUnitPrice, final int pos) {
            float currentQuantity = getInventorySubCategoryItemUnitList().get(pos).getQuantity();

            itemSingleUnitPrice.setText("\u20B9 " + FormatUtils.formatPrice(oneUnitPrice));
            if (currentQuantity > 0.0f) {
                quantity.setVisibility(View.VISIBLE);
                quantity.setText("" + currentQuantity);
                addtoCart.setVisibility(View.GONE);
                mLayoutQuantityControllers.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE keeps the controls' space in the layout, while the quantity text is
                // removed with GONE.
                mLayoutQuantityControllers.setVisibility(View.INVISIBLE);
                quantity.setVisibility(View.GONE);
                addtoCart.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Every action needs a connection according to NetworkUtils; with none, a toast is shown
         * and nothing else changes.
         */
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.quantity_item_minus_button:
                    if (NetworkUtils.isConnected(mContext)) {
                        decreaseQuantity(v);
                    } else {
                        ToastHelper.showShortToast(mContext, mContext.getString(R.string.no_internet_found));
                    }
                    break;

                case R.id.quantity_item_plus_button:
                case R.id.quantity_item_add_button:
                    if (NetworkUtils.isConnected(mContext)) {
                        increaseQuantity(v);
                    } else {
                        ToastHelper.showShortToast(mContext, mContext.getString(R.string.no_internet_found));
                    }
                    break;

                case R.id.button_add_to_cart:
                    if (NetworkUtils.isConnected(mContext)) {
                        addToCart(v);
                    } else {
                        ToastHelper.showShortToast(mContext, mContext.getString(R.string.no_internet_found));
                    }
                    break;
            }

        }
    }

    /**
     * A single instance is shared by every view it is attached to, so count is one running value
     * across rows and not per row.
     */
    View.OnClickListener quantityClickListener = new View.OnClickListener() {

        int count = 1;

        @Override
        public void onClick(View v) {

            // The unit index comes from the tag on the tapped view's parent, and the product's
            // selected unit is set before the count changes.
            int unitPosition = (Integer) ((View) v.getParent()).getTag();
            inventorySubCategoryItemsObject.setSelectedUnitIndex(unitPosition);
            // The add button lowers count and the minus button raises it; the new value is written
            // to the quantity text in the same parent.
            switch (v.getId()) {
                case R.id.quantity_item_add_button:
                    --count;
                    break;
                case R.id.quantity_item_minus_button:
                    ++count;
                    break;
            }
            ((TextView) ((View)v.getParent()).findViewById(R.id.quantity_item_product_quantity))
                    .setText(count+"");
        }
    };
}
