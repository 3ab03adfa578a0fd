/*
 * Renders a list of shop items as rows and drives their cart controls. Each row shows the item's
 * name and brand, plus the weight, price, discount and cart quantity of its selected unit.
 * onBindViewHolder writes the row's adapter position into the tag of every clickable child. The
 * holder's click handlers read that position back to find the item in feedItemList and change its
 * selected unit. Cart quantities are kept in the unit objects and mirrored through CartHelper, and
 * rows are redrawn when the counts change. In loyalty mode prices give way to point costs, and
 * each quantity change spends or refunds points on the shared OrderSummary.
 */
package com.evvenor.nukkadshops.modules.adapter;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.ns.arief.R;
import com.evvenor.nukkadshops.util.CartHelper;
import com.evvenor.nukkadshops.util.FormatUtils;
import com.evvenor.nukkadshops.util.NetworkUtils;
import com.evvenor.nukkadshops.util.PrefsHelper;
import com.evvenor.nukkadshops.util.ToastHelper;
import com.evvenor.nukkadshops.modules.activity.BaseActivity;
import com.evvenor.nukkadshops.modules.activity.MainActivity;
import com.evvenor.nukkadshops.modules.customcomponents.NSNetworkImage;
import com.evvenor.nukkadshops.modules.product.SubCategoryItemDescriptionFragment;
import com.evvenor.nukkadshops.modules.product.SubCategoryItemsFragment;
import com.evvenor.nukkadshops.services.model.OrderSummary;
import com.evvenor.nukkadshops.services.model.ShopInfo2;
import com.evvenor.nukkadshops.services.model.ShopSearchResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Keeps the list passed to the constructor or to updateData by reference, so appends made through
 * updateLoyaltyData also show in the caller's list.
 */
public class SubCategoryItemsRecyclerAdapter extends RecyclerView.Adapter<SubCategoryItemsRecyclerAdapter.SubCategoryItemsViewHolder> {

    // constants
    private final String TAG = SubCategoryItemsRecyclerAdapter.class.getSimpleName();
    /**
     * decreaseQuantity treats any quantity at or below this value as empty, so with 0 a row
     * already at 0 only shows a toast and rewrites its cart count as 0.
     */
    private final float MINIMUM_QUANTITY = 0;
    private Context mContext;
    private LayoutInflater inflater;
    private int mCaller;
    /**
     * Rows map one to one onto this list, and the tag integers set during binding are indexes into
     * it.
     */
    private ArrayList<ShopSearchResult> feedItemList = new ArrayList<ShopSearchResult>();
    LinkedHashMap<String, String> hashMapForCartObjects = new LinkedHashMap<String, String>();
    /**
     * Loyalty point state read during binding and changed in place by the quantity handlers. Its
     * priority value drops by a unit's points on each increase and rises by them on each decrease,
     * and getUpdatedRedeemPoints hands the same object back.
     */
    private OrderSummary mRedeemPoints = new OrderSummary();
    /**
     * When true, binding hides prices and shows point costs, and quantity changes spend or refund
     * points.
     */
    private boolean isFromLoyalty = false;
    /**
     * Shown as-is in every row's selling-price label.
     */
    public String spLable = "";
    /**
     * A single adapter-level field shared by all holders, so it always holds the row most recently
     * tapped for unit selection. onMenuItemClick relies on it to know which item the chosen unit
     * belongs to.
     */
    protected int selectedPosition;
    float discuntPrice;
    public String category_bundle, subCategory_bundle, categoryName;
    private int selectedQuantity;
    /**
     * Told 0 after an increase and 1 after a decrease; it may be null, and every call site checks
     * for that.
     */
    private SubCategoryItemsFragment.CartUpdateListener cartUpdateListener;

    /**
     * The context is later cast to MainActivity and BaseActivity by the holder, so it must be an
     * activity of those types for the unit dialog and the description screen to open.
     */
    public SubCategoryItemsRecyclerAdapter(Context context, ArrayList<ShopSearchResult> feedItemList, int caller, LinkedHashMap<String, String> hashMapForCartObjects, SubCategoryItemsFragment.CartUpdateListener listener, String spLable) {
        this.spLable = spLable;
        this.mContext = context;
        this.feedItemList = feedItemList;
        this.hashMapForCartObjects = hashMapForCartObjects;
        this.mCaller = caller;
        this.cartUpdateListener = listener;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public SubCategoryItemsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Passing the parent with attach set to false gives the row the parent's layout params
        // while leaving the attaching to RecyclerView.
        View row = LayoutInflater.from(mContext).inflate(R.layout.list_row_sub_category_items, parent, false);
        return new SubCategoryItemsViewHolder(row);
    }

    @Override
    public void onBindViewHolder(final SubCategoryItemsViewHolder holder, int position) {

        // A position past the end of the list leaves the row exactly as it was last bound.
        if (feedItemList.size() <= position) {
            return;
        }
        // Holders are reused for other positions, so the tags are rewritten on every bind to keep
        // click handlers pointing at the right item.
        holder.quantityIncrease.setTag(position);
        holder.quantityDecrease.setTag(position);
        holder.subCategoryPic.setTag(position);
        holder.addtoCart.setTag(position);
        holder.mWeightSpinnerLayout.setTag(position);
        holder.categoryBrand.setTag(position);
        holder.categoryTitle.setTag(position);
        holder.selectUnitSpinner.setTag(position);
        holder.spLableTv.setText(spLable);

        ShopSearchResult category_ItemObject = feedItemList.get(position);
        holder.categoryTitle.setText(category_ItemObject.getName());
        // A null or whitespace-only brand hides the view and clears its text, so a recycled row
        // never shows another item's brand.
        if (category_ItemObject.getBrand() != null && category_ItemObject.getBrand().trim().length() > 0) {

            holder.categoryBrand.setVisibility(View.VISIBLE);
            holder.categoryBrand.setText(category_ItemObject.getBrand());
        } else {

            holder.categoryBrand.setText(null);
            holder.categoryBrand.setVisibility(View.GONE);
        }

        int  totalAvailableUnitsSize = category_ItemObject.getUnits().size();
        // Collapses and disables the weight layout on each bind, so a reused holder never keeps
        // the previous item's expanded unit list.
        holder.disablePreviousExisgingWeightsSpinnerViews(1);
        // The selected unit index picks which unit drives the weight, price, quantity and image;
        // the item must have at least one unit and the index must lie within range.
        ShopInfo2 category_SubItemUnit = category_ItemObject.getUnits().get(category_ItemObject.getSelectedUnitIndex());
        holder.unitSpinnerTv.setText(category_SubItemUnit.getWeight());

        float quantity = 0;
        int animatedLayoutVisibility = View.GONE;

        // When the stored cart has this unit, its saved count overrides the unit's quantity;
        // otherwise the unit keeps whatever quantity it already holds.
        HashMap<String, Float> cartCountMap = CartHelper.getCartCountMap(mContext);
        if (cartCountMap.containsKey(category_SubItemUnit.getStoreItemId())) {
            quantity = CartHelper.getCartCount(mContext, category_SubItemUnit.getStoreItemId());
            category_SubItemUnit.setQuantity(quantity);
        }

        // A discount price of 0 means the unit has no discount, and the plain price is used
        // throughout.
        float discountPrice = category_SubItemUnit.getDiscountPrice();
        float sellingPrice = category_SubItemUnit.getPrice();


            // Example: price 100 and discount price 80 show ₹ 100 in the MRP slot, ₹ 80 as the
            // unit price and a 20 % Off badge.
            if (discountPrice != 0) {

                holder.itemSingleUnitDiscountPrice.setVisibility(View.VISIBLE);
                holder.mrpLayout.setVisibility(View.VISIBLE);

                holder.itemSingleUnitDiscountPrice.setText("\u20b9 " + FormatUtils.formatPrice(sellingPrice));
                holder.setTotalPrice(discountPrice, position);
                holder.mDiscountTv.setVisibility(View.VISIBLE);
                float diffValue = sellingPrice - discountPrice;
                // A discount price that is not below the price keeps the MRP layout visible but
                // hides the percentage badge.
                if (diffValue > 0.0) {
                    holder.setDiscountPercentage(sellingPrice, discountPrice, position);
                } else {
                    holder.mDiscountTv.setVisibility(View.INVISIBLE);
                }


            } else {
                holder.itemSingleUnitDiscountPrice.setVisibility(View.GONE);
                holder.itemSingleUnitDiscountPrice.setText(null);
                holder.setTotalPrice(sellingPrice, position);
                holder.mDiscountTv.setVisibility(View.INVISIBLE);
                holder.mrpLayout.setVisibility(View.GONE);
            }

            // At or above the unit's maximum the plus button is dimmed to 0.3 alpha and stops
            // taking taps.
            if (category_SubItemUnit.getQuantity() >= category_SubItemUnit.getMaxQuantity()) {

                holder.quantityIncrease.setAlpha(0.3f);
                holder.quantityIncrease.setEnabled(false);
            } else {
                holder.quantityIncrease.setAlpha(1f);
                holder.quantityIncrease.setEnabled(true);
            }

            // loyalty items are paid with points, so prices are hidden and the cart controls depend on the points left
            if (isFromLoyalty) {
                boolean makeAddToCartVisible = false;
                animatedLayoutVisibility = View.GONE;
                // Add is disabled when points exceed count, or when the unit costs more than
                // priority and none of it is in the cart. Any stored count for such a unit is
                // reset to 0.
                if (mRedeemPoints.getPoints() > mRedeemPoints.getCount() || (category_SubItemUnit.getPoints() > mRedeemPoints.getPriority() && category_SubItemUnit.getQuantity() <= 0)) {
                    holder.addtoCart.setBackgroundResource(R.drawable.button_disabled);
                    holder.addtoCart.setEnabled(false);
                    if (cartCountMap.containsKey(category_SubItemUnit.getStoreItemId())) {
                        CartHelper.setCartCount(mContext, category_SubItemUnit.getStoreItemId(), 0f);
                        category_SubItemUnit.setQuantity(0f);
                        holder.quantity.setVisibility(View.GONE);
                    }
                    makeAddToCartVisible = true;
                }
                // These checks overwrite the same two flags one after another, so the last
                // matching branch decides which controls are shown.
                if (mRedeemPoints.getPoints() <= mRedeemPoints.getCount()) {
                    // A unit costing less than priority that sits exactly at its maximum shows its
                    // quantity controls with the plus button disabled.
                    if (category_SubItemUnit.getPoints() < mRedeemPoints.getPriority() && category_SubItemUnit.getQuantity() == category_SubItemUnit.getMaxQuantity()  ) {

                        holder.quantityIncrease.setBackgroundResource(R.drawable.plus_discable_circle);
                        holder.quantityIncrease.setEnabled(false);
                        animatedLayoutVisibility = View.VISIBLE;
                        makeAddToCartVisible = false;
                    }

                    // An affordable unit with no quantity gets an enabled add button and hidden
                    // plus and minus controls.
                    if (category_SubItemUnit.getPoints() <= mRedeemPoints.getPriority() && (category_SubItemUnit.getQuantity() <= 0 || category_SubItemUnit.getQuantity() > category_SubItemUnit.getMaxQuantity())) {

                        holder.addtoCart.setBackgroundResource(R.drawable.add_blue);
                        holder.addtoCart.setEnabled(true);
                        animatedLayoutVisibility = View.GONE;
                        makeAddToCartVisible = true;
                    }
                }

                // With a quantity in the cart, the controls stay shown. Plus is disabled when the
                // unit costs more than priority or has reached its maximum, and enabled otherwise.
                if (category_SubItemUnit.getQuantity() > 0) {
                    if (category_SubItemUnit.getPoints() > mRedeemPoints.getPriority() || category_SubItemUnit.getQuantity() >= category_SubItemUnit.getMaxQuantity()) {

                        holder.quantityIncrease.setBackgroundResource(R.drawable.plus_discable_circle);
                        holder.quantityIncrease.setEnabled(false);
                        animatedLayoutVisibility = View.VISIBLE;
                    }

                    if (category_SubItemUnit.getPoints() <= mRedeemPoints.getPriority() && category_SubItemUnit.getQuantity() < category_SubItemUnit.getMaxQuantity()) {

                        holder.quantityIncrease.setBackgroundResource(R.drawable.plus_empty_circle);
                        holder.quantityIncrease.setEnabled(true);
                        animatedLayoutVisibility = View.VISIBLE;
                    }
                }

                // A cost of exactly 1 uses the singular coin string, and any other cost uses the
                // plural one.
                int pointsCount = category_SubItemUnit.getPoints();
                String rewardPoints = (pointsCount == 1) ? mContext.getString(R.string.NS_coin) : mContext.getString(R.string.NS_coins);
                holder.itemSingleUnitDiscountPrice.setVisibility(View.GONE);
                holder.mrpLayout.setVisibility(View.GONE);
                holder.itemSingleUnitPrice.setVisibility(View.GONE);
                holder.spLableTv.setVisibility(View.GONE);
                holder.mRedeemLyt.setVisibility(View.VISIBLE);
                holder.mNukkadPoints.setVisibility(View.VISIBLE);
                holder.mNukkadPoints.setText(String.valueOf(category_SubItemUnit.getPoints()) + " " + rewardPoints);
                // A non-express summary overrides every decision above: add is shown but disabled,
                // and the quantity controls are hidden.
                if (!mRedeemPoints.isExpress()) {
                    holder.addtoCart.setBackgroundResource(R.drawable.button_disabled);
                    holder.addtoCart.setEnabled(false);
                    animatedLayoutVisibility = View.GONE;
                    makeAddToCartVisible = true;
                }
                // INVISIBLE rather than GONE keeps the controls' space in the layout, so the row
                // does not shift when they hide.
                holder.quantityDecrease.setVisibility(animatedLayoutVisibility == View.VISIBLE ? View.VISIBLE : View.INVISIBLE);
                holder.quantityIncrease.setVisibility(animatedLayoutVisibility == View.VISIBLE ? View.VISIBLE : View.INVISIBLE);
                holder.addtoCart.setVisibility(makeAddToCartVisible ? View.VISIBLE : View.GONE);
            } else {
                holder.mRedeemLyt.setVisibility(View.GONE);
                holder.mNukkadPoints.setVisibility(View.GONE);

            }




        // A null or empty image URL falls back to the bundled default image.
        if (!TextUtils.isEmpty(category_SubItemUnit.getImageUrl())) {
            holder.subCategoryPic.setImageUrl(category_SubItemUnit.getImageUrl());
        } else {
            holder.subCategoryPic.setImageResource(R.drawable.default_image);
        }
        holder.weightTextView.setText(category_SubItemUnit.getWeight());
        holder.weightTextViewForImage.setText(category_SubItemUnit.getWeight());
    }

    /**
     * Appends to the current list without calling notify, so the caller has to trigger the redraw.
     */
    public void updateLoyaltyData(ArrayList<ShopSearchResult> feedItemList) {

        this.feedItemList.addAll(feedItemList);
    }
    public String getCategory_bundle() {
        return category_bundle;
    }

    public void setCategory_bundle(String category_bundle) {
        this.category_bundle = category_bundle;
    }

    public String getSubCategory_bundle() {
        return subCategory_bundle;
    }

    public void setSubCategory_bundle(String subCategory_bundle) {
        this.subCategory_bundle = subCategory_bundle;
    }

    @Override
    public int getItemCount() {
        return feedItemList.size();
    }

    /**
     * Replaces the stored reference, and the binding code shown never reads it back.
     */
    public void updateCartData(LinkedHashMap<String, String> hashMap) {
        this.hashMapForCartObjects = hashMap;
    }

    /**
     * Swaps the list reference and redraws all rows, so the new list is used from the next bind
     * on.
     */
    public void updateData(ArrayList<ShopSearchResult> feedItemList) {
        this.feedItemList = feedItemList;
        notifyDataSetChanged();
    }

    /**
     * The object is kept and changed in place by later quantity taps, so the caller's copy sees
     * those changes.
     */
    public void setRedeemPointsData(OrderSummary redeemPointsObject) {
        this.mRedeemPoints = redeemPointsObject;
    }

    public void setIsFromLoyalty(boolean isFromLoyalty) {
        this.isFromLoyalty = isFromLoyalty;
    }


    public OrderSummary getUpdatedRedeemPoints() {
        return mRedeemPoints;
    }

    /**
     * Cancels any pending Picasso load for a visible image so that a late result cannot land in a
     * holder already reused for another item. The default image is then put back.
     */
    @Override
    public void onViewRecycled(SubCategoryItemsViewHolder holder) {
        if (holder.subCategoryPic.isShown()) {
            Picasso.with(holder.subCategoryPic.getContext()).cancelRequest(holder.subCategoryPic);
            holder.subCategoryPic.setImageResource(R.drawable.default_image);
        }
        super.onViewRecycled(holder);
    }

    /**
     * As an inner class the holder reads the adapter's list, context and loyalty state directly.
     * It acts as the single listener for all its child views and routes each tap by view id in
     * onClick.
     */
    public class SubCategoryItemsViewHolder extends RecyclerView.ViewHolder implements PopupMenu.OnMenuItemClickListener, View.OnClickListener {

        private final LinearLayout selectUnitSpinner;
        private final TextView unitSpinnerTv;
        private final LinearLayout mrpLayout;
        protected TextView mDiscountTv, categoryBrand, categoryTitle, itemSingleUnitPrice, itemSingleUnitDiscountPrice, totalPrice, weightTextView,weightTextViewForImage, spinnerIcon, quantityIncrease, quantityDecrease, quantity, addtoCart;
        protected NSNetworkImage subCategoryPic;
        protected LinearLayout mQuantityParentLayout,mWeightSpinnerLayout,mMainLyt,mRedeemLyt;
        protected RecyclerView mQuantityRecycleView;
        private final LinearLayout mLayoutQuantityControllers;
        private final TextView spLableTv;
        protected TextView mNukkadPoints;


        /**
         * Views are looked up once per holder. The quantity controllers start hidden until
         * setTotalPrice decides whether the row has a quantity.
         */
        public SubCategoryItemsViewHolder(View view) {
            super(view);
            this.mDiscountTv = (TextView) view.findViewById(R.id.discount_percentage);
            this.categoryBrand = (TextView) view.findViewById(R.id.sub_category_brand_name);
            this.categoryTitle = (TextView) view.findViewById(R.id.sub_category_item_name);
            this.itemSingleUnitPrice = (TextView) view.findViewById(R.id.sub_category_single_unit_price);
            this.itemSingleUnitDiscountPrice = (TextView) view.findViewById(R.id.sub_category_single_unit_discount_price);
            this.totalPrice = (TextView) view.findViewById(R.id.total_price);
            this.weightTextView = (TextView) view.findViewById(R.id.weight_for_subcategoryItem);
            this.weightTextViewForImage = (TextView) view.findViewById(R.id.weight_for_subcategoryItem_image);
            this.spinnerIcon = (TextView) view.findViewById(R.id.dropDownIcon);

            this.quantityIncrease = (TextView) view.findViewById(R.id.cart_item_plus_button);
            this.quantityDecrease = (TextView) view.findViewById(R.id.cart_item_minus_button);
            this.quantity = (TextView) view.findViewById(R.id.cart_item_product_quantity);
            this.addtoCart = (TextView) view.findViewById(R.id.cart_item_add_button);
            this.subCategoryPic = (NSNetworkImage) view.findViewById(R.id.sub_category_image);
            this.mWeightSpinnerLayout = (LinearLayout) view.findViewById(R.id.layoutWeightSpinner);
            this.mRedeemLyt = (LinearLayout) view.findViewById(R.id.redeem_lyt);
            this.mNukkadPoints = (TextView) view.findViewById(R.id.nukkad_points);
            this.mQuantityRecycleView = (RecyclerView) view.findViewById(R.id.sub_category_items_quantity_item__recycler_view);
            // The nested unit list gets its own vertical layout manager, and it stays hidden until
            // the weight layout is toggled.
            this.mQuantityRecycleView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
            this.mQuantityParentLayout = (LinearLayout) view.findViewById(R.id.quantity_layout_parent);
            this.mLayoutQuantityControllers = (LinearLayout) view.findViewById(R.id.layoutQuantityControllers);
            spLableTv = (TextView) view.findViewById(R.id.sub_category_single_unit_selling_price_lable);
            mrpLayout = (LinearLayout) view.findViewById(R.id.sub_category_single_unit_mrp_layout);
            selectUnitSpinner = (LinearLayout) view.findViewById(R.id.select_unit_popup_spinner);
            unitSpinnerTv = (TextView) view.findViewById(R.id.weight_for_spinner_tv);
            mLayoutQuantityControllers.setVisibility(View.GONE);
            this.quantityIncrease.setOnClickListener(this);
            this.quantityDecrease.setOnClickListener(this);
            this.subCategoryPic.setOnClickListener(this);
            this.addtoCart.setOnClickListener(this);
            this.mWeightSpinnerLayout.setOnClickListener(this);

            this.categoryTitle.setOnClickListener(this);
            this.categoryBrand.setOnClickListener(this);
            quantity.setTextColor(ContextCompat.getColor(mContext, R.color.black));
            selectUnitSpinner.setOnClickListener(this);
        }

        /**
         * Looks up an existing dialog by its class name tag and opens a new one only when none is
         * showing, so repeated taps cannot stack dialogs. Picking a unit redraws just the row at
         * pos.
         */
        private void DisplayUnitsPopup(final int pos) {

            FragmentManager mManager = ((MainActivity) mContext).getFragmentManager();
            Fragment frag = mManager.findFragmentByTag(SelectUnitsDialogFragment.class.getSimpleName());
            if (frag == null) {
                SelectUnitsDialogFragment mSelectUnitsDialogFragment = new SelectUnitsDialogFragment();
                mSelectUnitsDialogFragment.setInventorySubCategoryItemsObject(feedItemList.get(pos));
                mSelectUnitsDialogFragment.setCallBack(new SelectUnitsDialogFragment.SelectUnitCallBack() {

                    @Override
                    public void onUnitClicked() {
                        notifyItemChanged(pos);

                    }
                });
                mSelectUnitsDialogFragment.show(((MainActivity) mContext).getFragmentManager(), mSelectUnitsDialogFragment.getClass().getSimpleName());

            }
        }


        private void addToCart(View view) {
            if (view.getTag() != null) {

                int itemPosition = (Integer) view.getTag();
                ShopSearchResult catItem = feedItemList.get(itemPosition);
                int unit_selected_position = catItem.getSelectedUnitIndex();
                ShopInfo2 itemUnits = catItem.getUnits().get(unit_selected_position);
                itemUnits.getStoreItemId();


            }
        }

        /**
         * The order of steps matters: stock is reserved first, then the maximum is checked, then
         * points are spent, and only then are the quantity, the total and the listeners updated.
         * An early return in the stock or points step leaves the quantity unchanged.
         */
        private void increaseQuantity(View view) {
            if (view.getTag() != null) {

                int itemPositionIndex = (Integer) view.getTag();
                ShopSearchResult category_SubItem = feedItemList.get(itemPositionIndex);
                int unit_selected_position = feedItemList.get(itemPositionIndex).getSelectedUnitIndex();
                final ShopInfo2 unitObject = feedItemList.get(itemPositionIndex).getUnits().get(unit_selected_position);
                float quantity = unitObject.getQuantity();
                quantity = quantity + 1;

                // without negative billing the stock left for the item is tracked locally
                if (!PrefsHelper.getBoolean(mContext, "negativeBilling", false)) {
                    // Example with a unit of size 1: available stock 5 becomes 4 and is saved.
                    // Available stock 0.5 shows the exceeded toast, and nothing else changes.
                    double totalAvailQty = CartHelper.getSkuQuantity(mContext, category_SubItem.getStoreItemId());
                    if (totalAvailQty >= unitObject.getUomValue()) {
                        totalAvailQty = totalAvailQty - unitObject.getUomValue();
                        category_SubItem.setStockQuantity(totalAvailQty);
                        CartHelper.setSkuQuantity(mContext, category_SubItem.getStoreItemId(), totalAvailQty);
                    } else {
                        ToastHelper.showShortToast(mContext, mContext.getString(R.string.available_qty_exceeded));
                        return;
                    }
                }
                // The check uses the new quantity, so the toast appears on the tap that reaches
                // the maximum, and the redraw lets binding disable the plus button.
                if (quantity >= unitObject.getMaxQuantity()) {
                    ToastHelper.showShortToast(mContext, mContext.getString(R.string.maximum_limit_reached));
                    notifyDataSetChanged();
                }


                if (isFromLoyalty) {
                    // With 50 points available and an item costing 20, 30 remain. When fewer
                    // points are available than the item costs, the stock taken above is given
                    // back and the rows are only redrawn.
                    if (mRedeemPoints.getPriority() < unitObject.getPoints() || mRedeemPoints.getCount() < mRedeemPoints.getPriority()) {
                        if (!PrefsHelper.getBoolean(mContext, "negativeBilling", false)) {
                            category_SubItem.setStockQuantity(category_SubItem.getStockQuantity() + unitObject.getUomValue());
                            CartHelper.setSkuQuantity(mContext, category_SubItem.getStoreItemId(), category_SubItem.getStockQuantity());
                        }
                        notifyDataSetChanged();
                        return;
                    } else {
                        int redeemPoints = mRedeemPoints.getPriority() - unitObject.getPoints();
                        mRedeemPoints.setPriority(redeemPoints);
                    }
                }
                // The count is written both to the unit object and to the CartHelper store that
                // binding reads back.
                unitObject.setQuantity(quantity);
                CartHelper.setCartCount(mContext, unitObject.getStoreItemId(), quantity);

                float price = 0;
                if (unitObject.getDiscountPrice() != 0) {
                    price = getPrice(unitObject);
                } else {
                    price = getPrice(unitObject);
                }

                // The total is the unit price times the saved quantity, for example ₹ 40 × 3 = ₹
                // 120.
                setTotalPrice(price, itemPositionIndex);
                String slug = unitObject.getStoreItemId();
                if (cartUpdateListener != null) {
                    cartUpdateListener.onCartUpdate(0, slug, unitObject);
                }
                // Passes 4 to mark an increase, which decreaseQuantity mirrors with 5.
                cartEvent(4, category_SubItem, unitObject);
            }

        }

        /**
         * Reverses increaseQuantity. It refunds points in loyalty mode, lowers the quantity,
         * redraws the total, tells the listener and gives the stock back.
         */
        private void decreaseQuantity(View view) {
            if (view.getTag() != null) {

                int position = (Integer) view.getTag();
                int unit_selected_position = feedItemList.get(position).getSelectedUnitIndex();
                final ShopSearchResult category_SubItem = feedItemList.get(position);
                ShopInfo2 category_SubItemUnit = feedItemList.get(position).getUnits().get(unit_selected_position);

                float currentQuantity = category_SubItemUnit.getQuantity();


                // At the minimum, the count is forced to 0 and no stock, points or listener update
                // happens, though cartEvent still runs.
                if (currentQuantity <= MINIMUM_QUANTITY) {
                    ToastHelper.showShortToast(mContext, mContext.getString(R.string.minimum_limit_reached));
                    CartHelper.setCartCount(mContext, category_SubItemUnit.getStoreItemId(), 0f);
                } else {


                    // Leaving the maximum triggers a redraw, so binding can enable the plus button
                    // again.
                    if (currentQuantity == category_SubItemUnit.getMaxQuantity()) {
                        notifyDataSetChanged();
                    }
                    currentQuantity = currentQuantity - 1;
                    if (isFromLoyalty) {
                        // The refund is skipped, and the method returns with the quantity
                        // unchanged, when priority already exceeds count or the unit's cost
                        // exceeds count. Otherwise a priority of 30 with a unit costing 20 becomes
                        // 50.
                        if (mRedeemPoints.getPriority() > mRedeemPoints.getCount() || category_SubItemUnit.getPoints() > mRedeemPoints.getCount()) {
                            return;
                        } else {
                            int redeemPoints = mRedeemPoints.getPriority() + category_SubItemUnit.getPoints();
                            mRedeemPoints.setPriority(redeemPoints);
                        }
                    }
                    category_SubItemUnit.setQuantity(currentQuantity);

                    float categoryPrice = 0;

                    if (category_SubItemUnit.getDiscountPrice() != 0) {

                        categoryPrice = getPrice(category_SubItemUnit);
                    } else {
                        categoryPrice = getPrice(category_SubItemUnit);
                    }
                    setTotalPrice(categoryPrice, position);


                    String slug = category_SubItemUnit.getStoreItemId();
                    if (cartUpdateListener != null) {
                        cartUpdateListener.onCartUpdate(1, slug, category_SubItemUnit);
                    }
                    // Without negative billing, the unit size is added back to the tracked stock,
                    // for example 4 + 1 = 5.
                    if (!PrefsHelper.getBoolean(mContext, "negativeBilling", false)) {
                        double totalAvailQty = CartHelper.getSkuQuantity(mContext, category_SubItem.getStoreItemId());
                        totalAvailQty = totalAvailQty + category_SubItemUnit.getUomValue();
                        category_SubItem.setStockQuantity(totalAvailQty);
                        CartHelper.setSkuQuantity(mContext, category_SubItem.getStoreItemId(), totalAvailQty);
                    }
                    // The stored count is clamped so that it never goes below 0.
                    if (currentQuantity <= 0) {
                        CartHelper.setCartCount(mContext, category_SubItemUnit.getStoreItemId(), 0f);
                    } else {
                        CartHelper.setCartCount(mContext, category_SubItemUnit.getStoreItemId(), currentQuantity);
                    }

                }
                cartEvent(5, category_SubItem, category_SubItemUnit);
            }

        }

        /**
         * Builds the arguments for the description screen from the tapped item. The loyalty flag
         * is added only when true, and the category and subcategory come from the values set
         * through the setters.
         */
        private void lanchItemDescription(View view) {
            if (view.getTag() == null) {
                ToastHelper.logDebug("V.GETTAG IS NULL:::::NOT ABLE TO LAUNCH");
            }

            if (view.getTag() != null) {

                int position = (Integer) view.getTag();

                SubCategoryItemDescriptionFragment mFragment = new SubCategoryItemDescriptionFragment();

                mFragment.setData(feedItemList.get(position));
                categoryName = feedItemList.get(position).getName();
                Bundle data = new Bundle();
                data.putString("screen_title", categoryName);
                data.putInt("selected_item_position", position);
                data.putInt("caller", mCaller);
                if (isFromLoyalty) {
                    data.putBoolean("Loyalty", true);
                }
                data.putString("category", getCategory_bundle());
                data.putString("subCategory", getSubCategory_bundle());
                mFragment.setArguments(data);
                ToastHelper.logDebug(data.toString());
                ((BaseActivity) mContext).fragmentTransaction(TAG, mFragment, true, 1);
                // The redeem points object is passed after the transaction is requested, which is
                // the same shared object this adapter keeps changing.
                mFragment.addRedeemPointsData(mRedeemPoints);
            }

        }

        /**
         * Each menu item's id is the unit's index, which is how onMenuItemClick maps the chosen
         * entry back to a unit.
         */
        private void setPopUpMenu(View view) {

            PopupMenu popup = new PopupMenu(mContext, view);

            popup.setOnMenuItemClickListener(this);
            selectedPosition = (Integer) view.getTag();;
            ShopSearchResult category_SubItem = feedItemList.get(selectedPosition);

             for(int i=0;i< category_SubItem.getUnits().size();i++)
             {
                 popup.getMenu().add(Menu.NONE, i, Menu.NONE, category_SubItem.getUnits().get(i).getWeight());
             }



            popup.show();

        }

        /**
         * The percentage is rounded to the nearest whole number. For example, a price of 150 with
         * a discount price of 100 gives 50 / 150 = 33.3 %, shown as 33 % Off.
         */
        private void setDiscountPercentage(float price, float discountPrice, int position) {

            mDiscountTv.setText("");
            float discount = price - discountPrice;
            int discountPercentage = Math.round((discount / price) * 100);
            mDiscountTv.setText(discountPercentage + " " + "%" + " " + "Off");

        }

        /**
         * Shows the unit price, or the free-item string when it is 0, and the total for the
         * current quantity. It then switches the row between the add button and the quantity
         * controls, using the quantity already saved on the unit.
         */
        private void setTotalPrice(float categoryPrice, int position) {
            int unit_selected_position = feedItemList.get(position).getSelectedUnitIndex();
            ShopInfo2 categoryUnit = feedItemList.get(position).getUnits().get(unit_selected_position);
            float total = categoryPrice * categoryUnit.getQuantity();
            String priceStr = "\u20b9 " + FormatUtils.formatPrice(total);
            SpannableString spanStr = new SpannableString(priceStr);

            if (categoryPrice == 0) {
                itemSingleUnitPrice.setText(mContext.getString(R.string.free_item));
            } else {
                itemSingleUnitPrice.setText("\u20b9 " + FormatUtils.formatPrice(categoryPrice));
            }
            // Both price texts are set back to 14sp on every call, so the sizes are the same no
            // matter which layout was used before.
            itemSingleUnitPrice.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            itemSingleUnitDiscountPrice.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);


            totalPrice.setText(spanStr);

            // A positive quantity shows the count and controls and hides add. Otherwise the
            // controls turn INVISIBLE, keeping their space, and add comes back.
            if (categoryUnit.getQuantity() > 0) {
                quantity.setVisibility(View.VISIBLE);
                quantity.setText(FormatUtils.floatToString(categoryUnit.getQuantity()));
                addtoCart.setVisibility(View.GONE);

                mLayoutQuantityControllers.setVisibility(View.VISIBLE);
            } else {
                mLayoutQuantityControllers.setVisibility(View.INVISIBLE);
                quantity.setVisibility(View.GONE);
                addtoCart.setVisibility(View.VISIBLE);
            }

        }


        /**
         * Resets the weight layout to a white background, hides the nested unit list and its icon,
         * and stops it from taking taps.
         */
        private void disablePreviousExisgingWeightsSpinnerViews(int b) {
            mWeightSpinnerLayout.setBackgroundColor(mContext.getResources().getColor(R.color.white));
            mQuantityRecycleView.setVisibility(View.GONE);
            spinnerIcon.setVisibility(View.GONE);
            mWeightSpinnerLayout.setClickable(false);
            mWeightSpinnerLayout.setEnabled(false);

        }


        /**
         * Applies the picked unit to the row in selectedPosition, not to this holder's own row,
         * and then redraws every row so that price, quantity and image follow the new unit.
         */
        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            ShopSearchResult category_SubItem = feedItemList.get(selectedPosition);
            category_SubItem.setSelectedUnitIndex(menuItem.getItemId());
            unitSpinnerTv.setText(category_SubItem.getUnits().get(menuItem.getItemId()).getWeight());
            notifyDataSetChanged();
            return true;
        }

        /**
         * Each cart action first checks network connectivity and only shows a toast when offline.
         */
        @Override
        public void onClick(View view) {
            switch (view.getId()) {

                case R.id.button_add_to_cart:

                    if (NetworkUtils.isConnected(mContext)) {
                        addToCart(view);
                    } else {
                        ToastHelper.showShortToast(mContext, mContext.getString(R.string.no_internet_found));
                    }
                    break;

                // The add button goes through increaseQuantity, so adding a row with quantity 0
                // sets it to 1, after which setTotalPrice swaps in the quantity controls.
                case R.id.cart_item_add_button:


                    if (NetworkUtils.isConnected(mContext)) {
                        increaseQuantity(view);
                    } else {
                        ToastHelper.showShortToast(mContext, mContext.getString(R.string.no_internet_found));
                    }

                    break;
                case R.id.select_unit_popup_spinner:
                    selectedPosition = (Integer) view.getTag();
                    setPopUpMenu(view);
                    break;
                case R.id.cart_item_minus_button:


                    if (NetworkUtils.isConnected(mContext)) {

                        decreaseQuantity(view);
                        // The badge animation plays on this holder's quantity view after the call
                        // returns.
                        quantity.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.cart_badge_anim_minus));

                    } else {
                        ToastHelper.showShortToast(mContext, mContext.getString(R.string.no_internet_found));
                    }

                    break;
                case R.id.cart_item_plus_button:

                    if (NetworkUtils.isConnected(mContext)) {

                        increaseQuantity(view);
                        quantity.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.cart_badge_anim_plus));

                    } else {
                        ToastHelper.showShortToast(mContext, mContext.getString(R.string.no_internet_found));
                    }

                    break;
                // Toggles the nested unit list and records the expanded state on the item itself.
                case R.id.layoutWeightSpinner:

                    if (view.getTag() == null) {
                        ToastHelper.logDebug("V.GET::TAG IS NULL:::CANNNOT LAUNCH");
                    }

                    if (view.getTag() != null) {

                         {
                            selectedPosition = (Integer) view.getTag();
                            ShopSearchResult category_SubItem = feedItemList.get(selectedPosition);
                            if (mQuantityRecycleView.getVisibility() == View.VISIBLE) {
                                mQuantityRecycleView.setVisibility(View.GONE);
                                category_SubItem.setUnitsExpanded(false);
                                mQuantityRecycleView.setVisibility(View.GONE);

                            } else {
                                mQuantityRecycleView.setVisibility(View.VISIBLE);
                                category_SubItem.setUnitsExpanded(true);
                                mQuantityRecycleView.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                    break;

                // The image, brand and title taps fall through to the same case, so all three open
                // the description screen.
                case R.id.sub_category_image:

                case R.id.sub_category_brand_name:


                case R.id.sub_category_item_name:

                    lanchItemDescription(view);
                    break;
            }
        }
    }

    /**
     * Returns the discount price when it is nonzero and the plain price otherwise, for example 80
     * for 100/80 and 100 for 100/0.
     */
    private float getPrice(ShopInfo2 unit) {

        return (unit.getDiscountPrice() != 0) ? unit.getDiscountPrice() : unit.getPrice();
    }

    public void cartEvent(int flag, ShopSearchResult category_Item, ShopInfo2 itemUnit) {
        // Stores the item-level discount as a float, using 0 when the item has none.
        discuntPrice = category_Item.getDiscountPrice()!=null ? category_Item.getDiscountPrice().floatValue() :0;
    }
}
