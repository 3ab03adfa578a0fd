/*
 * Binds the cart screen's rows. Each row is a ProductVariant taken from three adapter-held lists,
 * in this order: unavailable items, then promo items, then regular items. getTotalCartData
 * concatenates them anew on every count, bind and click. The update methods replace or refill one
 * list and notify the RecyclerView. onBindViewHolder fills in prices, the line total, stock state,
 * quantity controls and the points display. The holder's click handler turns a tapped button into
 * an event code (0 plus, 1 minus, 2 delete) and hands it, with the item and view, to the
 * CartUpdateListener. mCartDetails must be set through updateCartDetails before any row with a
 * non-empty points value is bound, because that bind calls its getMinimum().
 */
package com.evvenor.nukkadshops.modules.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.andexert.library.RippleView;
import com.ns.arief.R;
import com.evvenor.nukkadshops.modules.cart.CartFragment;
import com.evvenor.nukkadshops.modules.customcomponents.NSNetworkImage;
import com.evvenor.nukkadshops.services.model.OrderOptions;
import com.evvenor.nukkadshops.services.model.ProductVariant;
import com.evvenor.nukkadshops.util.AnalyticsHelper;
import com.evvenor.nukkadshops.util.CartHelper;
import com.evvenor.nukkadshops.util.FormatUtils;
import com.evvenor.nukkadshops.util.PrefsHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * This adapter is a list adapter for the items in the cart page
 * @see CartFragment
 */
public class CartRecyclerAdapter extends RecyclerView.Adapter<CartRecyclerAdapter.CartViewHolder> {
    /**
     * Order options whose getMinimum() caps points rows: the plus button is disabled when an
     * item's points exceed it. Only updateCartDetails assigns it.
     */
    public OrderOptions mCartDetails;
    /**
     * getAvailableCartData and getTotalCartData replace this with a new list on every call, so it
     * holds whichever concatenation was built last. The list passed to the constructor is dropped
     * the first time either is called.
     */
    public ArrayList<ProductVariant> cartData;
    /**
     * Regular items, the last section of the rows.
     */
    public ArrayList<ProductVariant> cartItemsData;
    /**
     * Promo items, placed between the unavailable and regular sections.
     */
    public ArrayList<ProductVariant> cartPromoData;
    /**
     * Unavailable items, always shown first, at positions starting from 0.
     */
    public ArrayList<ProductVariant> cartUnavailabeData;
    float discuntPrice;
    private Context mContext;
    /**
     * This is the call back used to send the cart updated event to the caller
     */
    private CartFragment.CartUpdateListener cartUpdateListener;

    /**
     * The section lists start empty, so getItemCount returns 0 until an update method fills at
     * least one of them. The list passed in only becomes cartData.
     */
    public CartRecyclerAdapter(Context context, ArrayList<ProductVariant> list, CartFragment.CartUpdateListener cartUpdateListener) {
        this.cartData = new ArrayList<>();
        this.cartItemsData = new ArrayList<>();
        this.cartPromoData = new ArrayList<>();
        this.cartUnavailabeData = new ArrayList<>();
        this.cartData = list;
        this.mContext = context;
        this.cartUpdateListener = cartUpdateListener;
    }

    /**
     * onClick calls this with code 4 after a plus tap and code 5 after a minus tap.
     */
    public void cartEvent(int event, final ProductVariant product) {

    }

    /**
     * Promo items followed by regular items, leaving out the unavailable section.
     */
    public ArrayList<ProductVariant> getAvailableCartData() {
        this.cartData = new ArrayList<>();
        this.cartData.addAll(this.cartPromoData);
        this.cartData.addAll(this.cartItemsData);
        return this.cartData;
    }

    /**
     * Sum of the three section sizes. For example, 1 unavailable, 2 promo and 3 regular items give
     * 6 rows.
     */
    public int getItemCount() {
        return getTotalCartData().size();
    }

    /**
     * The order fixes adapter positions. With 1 unavailable, 2 promo and 3 regular items, position
     * 0 is unavailable, 1–2 are promo and 3–5 are regular. Both onBindViewHolder and onClick index
     * into this, so a tag stays valid only while the lists are unchanged between bind and click.
     */
    public ArrayList<ProductVariant> getTotalCartData() {
        this.cartData = new ArrayList<>();
        this.cartData.addAll(this.cartUnavailabeData);
        this.cartData.addAll(this.cartPromoData);
        this.cartData.addAll(this.cartItemsData);
        return this.cartData;
    }

    public void onBindViewHolder(CartViewHolder holder, final int position) {
        TextView textView;
        StringBuilder sb;
        String text = " ";
        ProductVariant cartItem = getTotalCartData().get(position);
        // When getDiscountPrice() is 0 the row shows only getPrice(), in productDiscountPrize, and hides
        // productPrize. Otherwise getPrice() goes in productPrize and getDiscountPrice() in
        // productDiscountPrize.
        if (cartItem.getDiscountPrice() == 0.0f) {
            // Clearing the text keeps a recycled holder from showing the previous row's price.
            holder.productPrize.setText(null);
            holder.productPrize.setVisibility(View.GONE);
            textView = holder.productDiscountPrize;
            sb = new StringBuilder();
            sb.append(mContext.getResources().getString(R.string.Rs));
            sb.append(text);
            sb.append(FormatUtils.formatPrice(cartItem.getPrice()));
            textView.setText(sb.toString());
        } else {
            sb = new StringBuilder();
            sb.append(mContext.getResources().getString(R.string.Rs));
            sb.append(text);
            sb.append(FormatUtils.formatPrice(cartItem.getPrice()));
            holder.productPrize.setText(sb.toString());
            holder.productPrize.setVisibility(View.VISIBLE);
            textView = holder.productDiscountPrize;
            sb = new StringBuilder();
            sb.append(mContext.getResources().getString(R.string.Rs));
            sb.append(text);
            sb.append(FormatUtils.formatPrice(cartItem.getDiscountPrice()));
            textView.setText(sb.toString());
        }
        // The quantity string is shown as FormatUtils formats it.
        holder.productQantiy.setText(FormatUtils.formatFloatString(cartItem.getQuantity()));
        String variantCode = cartItem.getItemId();
        // The cart count map is keyed by item id. When the id is present, holder.Quantity takes
        // the stored value, or 1 if that value is null. When the id is absent, Quantity keeps what
        // the holder already had: 0 on a new holder, or a previous row's value.
        HashMap<String, Float> cartMap = CartHelper.getCartCountMap(mContext);
        if (cartMap.containsKey(variantCode)) {
            holder.Quantity = cartMap.get(variantCode) == null ? 1.0f : cartMap.get(variantCode).floatValue();
        }
        holder.productName.setText(cartItem.getName());
        holder.productBrandName.setText(cartItem.getBrand());
        holder.productWeight.setText(cartItem.getWeight());
        // The row total uses getDiscountPrice(), or getPrice() when getDiscountPrice() is 0.
        // Example: price 50, discount price 40, quantity "3" gives line total 40 × 3 = 120; with
        // discount price 0 it gives 50 × 3 = 150. An empty quantity counts as 0.
        float unitPrice = cartItem.getDiscountPrice();
        if (unitPrice == 0.0f) {
            unitPrice = cartItem.getPrice();
        }
        // The total is stored back on the item, so getLineTotal() returns the shown amount.
        // Float.parseFloat throws NumberFormatException on a non-numeric quantity string.
        cartItem.setLineTotal(unitPrice * Float.parseFloat(cartItem.getQuantity().isEmpty() ? "0" : cartItem.getQuantity()));
        text = mContext.getResources().getString(R.string.Rs);
        sb = new StringBuilder();
        sb.append(text);
        sb.append(" ");
        sb.append(FormatUtils.formatPrice(cartItem.getLineTotal()));
        holder.totalPrice.setText(sb.toString());
        // A price of 0 marks a free item: the total and unit price fields show the free label
        // instead of amounts. The stock branch below sets totalPriceLabel's visibility again.
        if (cartItem.getPrice() == 0.0f) {
            holder.totalPriceLabel.setVisibility(View.GONE);
            holder.totalPrice.setText(mContext.getResources().getString(R.string.free_item));
            holder.productDiscountPrize.setText(mContext.getResources().getString(R.string.free_item));
        }
        // Tags carry the adapter position so onClick can look up the item. They are reset on every
        // bind because holders are reused.
        holder.minusIcon.setTag(Integer.valueOf(position));
        holder.plusIcon.setTag(Integer.valueOf(position));
        holder.deleteButton.setTag(Integer.valueOf(position));
        holder.minusIcon.setVisibility(View.VISIBLE);
        holder.minusRipple.setVisibility(View.VISIBLE);
        holder.plusIcon.setVisibility(View.VISIBLE);
        holder.plusRipple.setVisibility(View.VISIBLE);
        // An out-of-stock row hides its controls, prices, quantity and weight, and dims its image
        // to half. INVISIBLE keeps their layout space, so row height doesn't change. Only delete
        // stays visible.
        if (!cartItem.isInStock()) {
            holder.minusIcon.setVisibility(View.INVISIBLE);
            holder.minusRipple.setVisibility(View.INVISIBLE);
            holder.plusIcon.setVisibility(View.INVISIBLE);
            holder.plusRipple.setVisibility(View.INVISIBLE);
            holder.deleteButton.setVisibility(View.VISIBLE);
            holder.totalPrice.setVisibility(View.INVISIBLE);
            holder.productPrize.setVisibility(View.INVISIBLE);
            holder.productDiscountPrize.setVisibility(View.INVISIBLE);
            holder.productQantiy.setVisibility(View.INVISIBLE);
            holder.totalPriceLabel.setVisibility(View.INVISIBLE);
            holder.mImageView.setAlpha(0.5f);
            holder.productWeight.setVisibility(View.INVISIBLE);
        } else {
            holder.minusIcon.setVisibility(View.VISIBLE);
            holder.minusRipple.setVisibility(View.VISIBLE);
            holder.plusIcon.setVisibility(View.VISIBLE);
            holder.plusRipple.setVisibility(View.VISIBLE);
            holder.deleteButton.setVisibility(View.VISIBLE);
            holder.totalPrice.setVisibility(View.VISIBLE);
            holder.productPrize.setVisibility(View.VISIBLE);
            holder.productDiscountPrize.setVisibility(View.VISIBLE);
            holder.productQantiy.setVisibility(View.VISIBLE);
            holder.totalPriceLabel.setVisibility(View.VISIBLE);
            holder.mImageView.setAlpha(1.0f);
            holder.productWeight.setVisibility(View.VISIBLE);
        }
        // The plus button is disabled once the quantity reaches getMaxQuantity(). Example: quantity
        // "5" with max quantity 5 disables it. An empty quantity counts as 0 here.
        if (Float.parseFloat(cartItem.getQuantity().isEmpty() ? "0" : cartItem.getQuantity()) >= cartItem.getMaxQuantity()) {
            // Alpha 0.3 is the disabled look. The same pair of calls is used for the points cap
            // below.
            holder.plusIcon.setAlpha(0.3f);
            holder.plusIcon.setEnabled(false);
        } else {
            holder.plusIcon.setAlpha(1.0f);
            holder.plusIcon.setEnabled(true);
        }
        // Promo items override the stock-based visibility above: the quantity controls show only
        // when the item allows them and is in stock.
        if (cartItem.isPromoItem()) {
            if (!cartItem.isQuantityControls() || !cartItem.isInStock()) {
                holder.minusIcon.setVisibility(View.INVISIBLE);
                holder.minusRipple.setVisibility(View.INVISIBLE);
                holder.plusIcon.setVisibility(View.INVISIBLE);
                holder.plusRipple.setVisibility(View.INVISIBLE);
            } else {
                holder.minusIcon.setVisibility(View.VISIBLE);
                holder.minusRipple.setVisibility(View.VISIBLE);
                holder.plusIcon.setVisibility(View.VISIBLE);
                holder.plusRipple.setVisibility(View.VISIBLE);
                holder.productQantiy.setVisibility(View.VISIBLE);
            }
        }
        // A points row shows the redeem layout instead of the price layouts. Integer.valueOf
        // throws NumberFormatException if the points value isn't an integer.
        if (cartItem.isHasPoints()) {
            // With an empty points string none of the three layouts is touched, so they keep the
            // state from this holder's previous bind.
            if (!cartItem.getPoints().isEmpty()) {
                // This check only disables the plus button and never enables it. For example,
                // points 60 with minimum 50 disables it, while 50 leaves the earlier max-quantity
                // decision in place.
                if (Integer.valueOf(cartItem.getPoints()).intValue() > mCartDetails.getMinimum()) {
                    holder.plusIcon.setAlpha(0.3f);
                    holder.plusIcon.setEnabled(false);
                }
                holder.mReedeemLyt.setVisibility(View.VISIBLE);
                holder.mSinglePriceLyt.setVisibility(View.GONE);
                holder.mTotalPriceLyt.setVisibility(View.GONE);
                // The unit label is singular only for exactly 1 point per item.
                String coinLabel = Integer.valueOf(cartItem.getPoints()).intValue() == 1 ? mContext.getString(R.string.NS_coin) : mContext.getString(R.string.NS_coins);
                StringBuilder sb2 = new StringBuilder();
                sb2.append(cartItem.getPoints());
                sb2.append(" ");
                sb2.append(coinLabel);
                holder.mSinglePoint.setText(sb2.toString());
                // The total label is singular only when both quantity and points are 1. For
                // example, 1 point with quantity 2 shows "2.0" with the plural label.
                if (Float.valueOf(cartItem.getQuantity().isEmpty() ? "0" : cartItem.getQuantity()).floatValue() == 1.0f && Integer.valueOf(cartItem.getPoints()).intValue() == 1) {
                    text = mContext.getString(R.string.NS_coin);
                } else {
                    text = mContext.getString(R.string.NS_coins);
                }
                StringBuilder sb3 = new StringBuilder();
                // The total prints as a float. Example: points "2" and quantity "3" give
                // "6.0" followed by the label.
                sb3.append(String.valueOf(Integer.valueOf(cartItem.getPoints()).intValue() * Float.valueOf(cartItem.getQuantity().isEmpty() ? "0" : cartItem.getQuantity()).floatValue()));
                sb3.append(" ");
                sb3.append(text);
                holder.mTotalPoint.setText(sb3.toString());
            }
        } else {
            // Showing the price layouts again undoes a points layout left on a recycled holder.
            holder.mReedeemLyt.setVisibility(View.GONE);
            holder.mSinglePriceLyt.setVisibility(View.VISIBLE);
            holder.mTotalPriceLyt.setVisibility(View.VISIBLE);
        }
        // An empty getPicUrl() falls back to the bundled default image. Otherwise it is loaded
        // as an image URL.
        if (cartItem.getPicUrl().isEmpty()) {
            holder.mImageView.setImageResource(R.drawable.default_image);
        } else {
            holder.mImageView.setImageUrl(cartItem.getPicUrl());
        }
    }

    @Override
    public CartViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cart_item, parent, false);
        return new CartViewHolder(view);
    }

    /**
     * remove(Object) matches with equals and removes one occurrence per given element. Elements
     * not in the promo list are ignored.
     */
    public void removePromoData(ArrayList<ProductVariant> arrayList) {
        for (int i = 0; i < arrayList.size(); i++) {
            this.cartPromoData.remove(arrayList.get(i));
        }
        notifyDataSetChanged();
    }

    /**
     * Copies into the existing list, so the caller's list is not adopted. Every row is rebound,
     * since row positions may shift.
     */
    public void updateCartData(ArrayList<ProductVariant> arrayList) {
        this.cartItemsData.clear();
        this.cartItemsData.addAll(arrayList);
        notifyDataSetChanged();
    }

    /**
     * Adopts the caller's list itself, so later changes to it show on the next bind. Only the row
     * at position is refreshed.
     */
    public void updateCartData(ArrayList<ProductVariant> arrayList, int position) {
        this.cartItemsData = arrayList;
        notifyItemChanged(position);
    }

    /**
     * No notify call here, so the new options apply only from the next bind.
     */
    public void updateCartDetails(OrderOptions orderOptions) {
        this.mCartDetails = orderOptions;
    }

    /**
     * Refills cartData. The rows are still built from the three section lists, which this leaves
     * unchanged.
     */
    public void updateData(ArrayList<ProductVariant> arrayList) {
        this.cartData.clear();
        this.cartData.addAll(arrayList);
        notifyDataSetChanged();
    }

    public void updatePromoData(ArrayList<ProductVariant> arrayList) {
        // Adopts the caller's list itself instead of copying it. Later removePromoData calls then
        // remove from that same list.
        this.cartPromoData = arrayList;
        notifyDataSetChanged();
    }

    /**
     * The position argument is not read. The list is copied, and every row is rebound.
     */
    public void updatePromoData(ArrayList<ProductVariant> arrayList, int position) {
        this.cartPromoData.clear();
        this.cartPromoData.addAll(arrayList);
        notifyDataSetChanged();
    }

    public void updateUnavailableData(ArrayList<ProductVariant> arrayList) {
        this.cartUnavailabeData.clear();
        this.cartUnavailabeData.addAll(arrayList);
        notifyDataSetChanged();
    }

    /**
     * Only the row at position is rebound. Yet a change in this list's size shifts the positions
     * of every promo and regular row.
     */
    public void updateUnavailableData(ArrayList<ProductVariant> arrayList, int position) {
        this.cartUnavailabeData.clear();
        this.cartUnavailabeData.addAll(arrayList);
        notifyItemChanged(position);
    }

    /**
     * Cart row view holder
     */
    public class CartViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        /**
         * Set from the cart count map during bind. It starts at 0.
         */
        public float Quantity;
        public NSNetworkImage mImageView;
        /*This is the layout to show the redeem points*/
        public LinearLayout mReedeemLyt;
        public RelativeLayout mTotalPriceLyt;
        public LinearLayout mSinglePriceLyt;
        public TextView mSinglePoint;
        public TextView mTotalPoint;
        public TextView minusIcon;
        public TextView plusIcon;
        public RippleView minusRipple;
        public RippleView plusRipple;
        public TextView productBrandName;
        public TextView productName;
        public TextView productPrize;
        public TextView productDiscountPrize;
        public TextView productQantiy;
        public TextView totalPrice;
        public TextView totalPriceLabel;
        public TextView productWeight;
        public TextView deleteButton;

        /**
         * Looks up the cart_item views once per holder and registers the holder as click listener
         * for plus, minus and delete.
         */
        public CartViewHolder(View view) {
            super(view);
            this.mImageView = (NSNetworkImage) view.findViewById(R.id.cart_item_image);
            this.plusIcon = (TextView) view.findViewById(R.id.cart_item_add_button);
            this.minusIcon = (TextView) view.findViewById(R.id.cart_item_minus_button);
            this.minusRipple = (RippleView) view.findViewById(R.id.wrap_minus);
            this.plusRipple = (RippleView) view.findViewById(R.id.wrap_plus);
            this.productName = (TextView) view.findViewById(R.id.cart_item_product_name);
            this.productBrandName = (TextView) view.findViewById(R.id.cart_item_product_brand);
            this.productPrize = (TextView) view.findViewById(R.id.cart_item_product_price);
            this.productDiscountPrize = (TextView) view.findViewById(R.id.cart_item_product_disc_price);
            this.productQantiy = (TextView) view.findViewById(R.id.cart_item_product_quantity);
            this.totalPrice = (TextView) view.findViewById(R.id.cart_item_product_total_price);
            this.deleteButton = (TextView) view.findViewById(R.id.cart_item_delete_button);
            this.productWeight = (TextView) view.findViewById(R.id.cart_item_product_Weight);
            this.totalPriceLabel = (TextView) view.findViewById(R.id.cart_item_product_total_price_label);
            this.mReedeemLyt = (LinearLayout) view.findViewById(R.id.redeem_lyt);
            this.mTotalPriceLyt = (RelativeLayout) view.findViewById(R.id.cart_item_middle_rlayout);
            this.mSinglePriceLyt = (LinearLayout) view.findViewById(R.id.price_lyt);
            this.mSinglePoint = (TextView) view.findViewById(R.id.redeem_value);
            this.mTotalPoint = (TextView) view.findViewById(R.id.total_value);
            this.Quantity = 0.0f;
            this.plusIcon.setOnClickListener(this);
            this.minusIcon.setOnClickListener(this);
            this.deleteButton.setOnClickListener(this);
            // Sizes in sp scale with the user's font setting.
            this.productDiscountPrize.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0f);
            this.totalPrice.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f);
            this.productQantiy.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f);
            this.productQantiy.setTextColor(ContextCompat.getColor(CartRecyclerAdapter.this.mContext, R.color.black));
        }

        /**
         * Reads the position tag set during bind and passes the item to the listener: code 0 for
         * plus, 1 for minus, 2 for delete. After plus or minus, the quantity text is reread from
         * the item as soon as the listener returns. It changes only if the listener updated the
         * item synchronously.
         */
        public void onClick(View view) {
            int position = ((Integer) view.getTag()).intValue();
            ProductVariant cartItem = CartRecyclerAdapter.this.getTotalCartData().get(position);
            int id = view.getId();
            if (id != R.id.cart_item_minus_button) {
                if (id != R.id.cart_item_add_button) {
                    if (id == R.id.cart_item_delete_button) {
                        try {
                            Map params = new HashMap();
                            // "Unknown" is logged when no store name is saved in preferences.
                            params.put("storeName", PrefsHelper.getString(CartRecyclerAdapter.this.mContext, "storeName", "Unknown"));
                            params.put("name", cartItem.getName());
                            params.put("Brand", cartItem.getBrand());
                            params.put("item Id", cartItem.getItemId());
                            params.put("quantity", cartItem.getQuantity() + "");
                            AnalyticsHelper.logEventWithParams("Remove Cart", params);
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            // The delete is always forwarded, even if analytics logging failed
                            try {
                                CartRecyclerAdapter.this.cartUpdateListener.onCartUpdate(2, cartItem, view);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } else {
                    // Unlike minus and delete, this call is not wrapped in a try, so an exception
                    // from the listener reaches the click dispatch.
                    CartRecyclerAdapter.this.cartUpdateListener.onCartUpdate(0, cartItem, view);
                    this.productQantiy.setText(FormatUtils.formatFloatString(cartItem.getQuantity()));
                    CartRecyclerAdapter.this.cartEvent(4, cartItem);
                }
            } else {
                // An exception from the listener or from formatting is printed, and the quantity
                // text stays as it was.
                try {
                    CartRecyclerAdapter.this.cartUpdateListener.onCartUpdate(1, cartItem, view);
                    this.productQantiy.setText(FormatUtils.formatFloatString(cartItem.getQuantity()));
                    CartRecyclerAdapter.this.cartEvent(5, cartItem);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
