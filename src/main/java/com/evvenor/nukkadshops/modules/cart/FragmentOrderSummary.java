/*
 * Shows the order confirmation using the checkout ShopInfo held by the cart manager, whose fields
 * carry order data. The subtitle is the delivery day, the description the estimated time, rating
 * the total, phone the order number, imageUrl the contact number, title the address and city the
 * message. Item rows and payment rows are inflated from that checkout info into two layouts.
 * Tapping the submit layout or destroying the view runs clearCacheData, which resets the cart,
 * clears the saved address type and returns to the home screen.
 */
package com.evvenor.nukkadshops.modules.cart;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ns.arief.R;
import com.evvenor.nukkadshops.modules.activity.MainActivity;
import com.evvenor.nukkadshops.modules.stores.BaseFragment;
import com.evvenor.nukkadshops.services.PayableItem;
import com.evvenor.nukkadshops.services.model.ShopInfo;
import com.evvenor.nukkadshops.services.model.ShopSearchResult;
import com.evvenor.nukkadshops.util.CartHelper;
import com.evvenor.nukkadshops.util.FormatUtils;
import com.evvenor.nukkadshops.util.PrefsHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class FragmentOrderSummary extends BaseFragment {
    private View view;
    private Activity context;
    private RecyclerView recyclerViewOrderSummary;
    private float deliveryCharges = 0;
    /**
     * Set from the payment entry keyed "200" in loadAmountViews.
     */
    private float amountpayable;
    /**
     * Set to "Pickup" or "Delivery" by loadViews from the checkout state.
     */
    private String typeOfShipping;
    private ShopInfo orderSummery;
    private TextView deliveryByDay, estimatedDeliveryTime, itemCount, totalOrderAmount, orderNumber, userContactNumber, userEmailId, orderDeliveryAddress, messageTxt;
    private LinearLayout layoutSubmit;
    private TextView deliverypickuptext;
    String eventID = "";

    /**
     * Resets the cart and the saved address type first. Exceptions from the three navigation calls
     * are then printed and swallowed, so the reset holds even if navigation fails. It can run
     * twice: once from submit and again from onDestroyView.
     */
    private void clearCacheData() {
        CartHelper.resetCart((MainActivity) context);
        PrefsHelper.saveString(context, "SelectedAddressType", "");
        ((MainActivity) context).invalidateOptionsMenu();
        try {
            ((MainActivity) context).resetBackStack();
            ((MainActivity) context).hideEniteBottomBarWithCartPayProceed(true);
            ((MainActivity) context).launchHomeFragment();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Uses the discounted price when one is set, otherwise the regular price
    private float getPrice(ShopSearchResult feedItem) {
        // A discount of 0 means none. For example, price 50 with discount 45 gives 45, and with
        // discount 0 gives 50.
        if (feedItem.getDiscountPrice() != 0) {
            return feedItem.getDiscountPrice();
        }

        return feedItem.getPrice();
    }

    private void init() {
        // initViews fills the TextView fields that loadViews writes into, so it must come first.
        initViews();
        registerEvents();
        loadViews();
    }

    private View[] loadAmountViews(View productsParent) {
        LinearLayout paymentsitemParent = (LinearLayout) productsParent.findViewById(R.id.payment_items_parent);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Clears earlier rows so a repeat call does not duplicate them.
        paymentsitemParent.removeAllViews();

        HashMap<String, PayableItem> payableItems = getApp().getCartManager().getCheckoutInfo().getItemMap();



        // With no map, nothing is added and the payable amount fields keep their current text.
        if (payableItems == null)
            return null;

        // Sized to the whole map, but the "200" entry adds no row, so one trailing slot stays
        // null. For example, keys "100", "150" and "200" give length 3 with two rows.
        View[] rowViews = new View[payableItems.size()];
        int i = 0;
        List<String> mapKeys = new ArrayList(payableItems.keySet());
        // Keys sort as strings, not numbers, so "100" comes before "20", which comes before "200".
        // Rows appear in that order.
        Collections.sort(mapKeys);

        for (String key : mapKeys) {
            PayableItem payableItem = payableItems.get(key);


            // Entry "200" holds the total payable amount
            if (key.equalsIgnoreCase("200")) {
                ((TextView) productsParent.findViewById(R.id.payable_amount_text)).setText(payableItem.getTitle());
                // The amount is formatted to two decimals inside the rupee_format string.
                String amountPayable=String.format(getString(R.string.rupee_format), FormatUtils.formatTwoDecimals("" + payableItem.getAmount()));
                ((TextView) productsParent.findViewById(R.id.payable_amount_value)).setText(amountPayable);
                amountpayable = payableItem.getAmount();
                continue;
            }
            View rowView = inflater.inflate(R.layout.inflate_payments, paymentsitemParent, false);

            TextView payType = ((TextView) rowView.findViewById(R.id.payments_paytype));
            TextView payValue = ((TextView) rowView.findViewById(R.id.payments_payValue));

            payType.setText(payableItem.getTitle());
            // A value of "free", in any case, is shown in green and anything else in black.
            payValue.setTextColor(payableItem.getValue().
                    equalsIgnoreCase("free") ? getResources().getColor(R.color.app_color_green) : getResources().getColor(R.color.black));

            payValue.setText(FormatUtils.padDecimal(payableItem.getValue()));

            rowViews[i] = rowView;
            // Inserting at i keeps rows in sorted key order.
            paymentsitemParent.addView(rowView, i);
            i++;
        }

        return rowViews;
    }

    private View[] loadItemsViews(View productsParent) {
        LinearLayout itemsParent = (LinearLayout) productsParent.findViewById(R.id.product_items_parent);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        itemsParent.removeAllViews();

        // Item rows come from the same checkout info that loadViews reads.
        ArrayList<ShopSearchResult> itemList = getApp().getCartManager().getCheckoutInfo().getItems();

        if (itemList == null)
            return null;

        View[] rowViews = new View[itemList.size()];
        int i = 0;

        for (ShopSearchResult item : itemList) {
            View rowView = inflater.inflate(R.layout.order_summary_row_structure, itemsParent, false);

            TextView itemName = ((TextView) rowView.findViewById(R.id.txt_item_name));
            TextView itemQuantity = ((TextView) rowView.findViewById(R.id.txt_item_quantity));
            TextView itemPrice = ((TextView) rowView.findViewById(R.id.txt_item_price));

            itemName.setText(item.getName());

            // A null points string fails isEmpty, and a non-numeric one makes Integer.parseInt
            // throw NumberFormatException.
            String itemPointsString = item.getPoints();

            // For example, quantity 2 with points "10" gives "2x10" plus the points label. With no
            // points it gives "2x" followed by a space and the formatted unit price from getPrice.
            String quantity = item.getQuantity() + "x";
            if (!itemPointsString.isEmpty() && Integer.parseInt(itemPointsString) > 0)
                quantity += itemPointsString + getString(R.string.points);
            else
                quantity += " " + FormatUtils.formatPrice(getPrice(item));

            itemQuantity.setText(quantity);

            String price = "";

            // Only the regular price decides this branch, so an item with price 0 and a discount
            // set is still shown as points or free.
            if (item.getPrice() == 0) {
                if (!itemPointsString.isEmpty() && Integer.parseInt(itemPointsString) > 0) {
                    // For example, quantity 2 at 10 points shows 20 followed by the points label.
                    price = (item.getQuantity() * Integer.parseInt(itemPointsString)) + getString(R.string.points);
                } else {
                    itemPrice.setTextColor(getResources().getColor(R.color.app_color_red));
                    price = getString(R.string.free_item);
                }
            } else {
                // For example, quantity 3 at a discounted 45 shows the formatted 135 in
                // rupee_format.
                price = "" + String.format(getString(R.string.rupee_format), (FormatUtils.formatPrice(item.getQuantity() * getPrice(item))));
            }

            itemPrice.setText(price);

            rowViews[i] = rowView;
            itemsParent.addView(rowView, i);
            i++;
        }

        return rowViews;
    }

    private void loadViews() {

            orderSummery = getApp().getCartManager().getCheckoutInfo();

            // With no checkout info, every field keeps its layout default and no rows are built.
            if (orderSummery == null)
                return;

            // A state of "pickupBy", in any case, hides the delivery address label. Any other
            // state shows it as a delivery.
            if (orderSummery.getState().equalsIgnoreCase("pickupBy")) {
                view.findViewById(R.id.txt_delivery_address).setVisibility(View.GONE);
                typeOfShipping = "Pickup";
                deliverypickuptext.setText(getString(R.string.pickup));
            } else {
                view.findViewById(R.id.txt_delivery_address).setVisibility(View.VISIBLE);
                typeOfShipping = "Delivery";
                deliverypickuptext.setText(getString(R.string.delivery_by));
            }

            deliveryByDay.setText(orderSummery.getSubtitle());
            estimatedDeliveryTime.setText(orderSummery.getDescription());
            itemCount.setText("" + orderSummery.getCount());
            // The rating value is shown, to two decimals, as the total order amount.
            totalOrderAmount.setText(FormatUtils.formatTwoDecimals("" + orderSummery.getRating()));
            orderNumber.setText(orderSummery.getPhone());
            userContactNumber.setText(orderSummery.getImageUrl());
            orderDeliveryAddress.setText(orderSummery.getTitle());

            // The returned row arrays are discarded, because the rows are already added to their
            // parent layouts.
            loadItemsViews(view);
            loadAmountViews(view);
            messageTxt.setText(orderSummery.getCity());



    }

    @Override
    protected void initViews() {
        deliveryByDay = (TextView) view.findViewById(R.id.delivery_by_day);
        estimatedDeliveryTime = (TextView) view.findViewById(R.id.estimated_delivery_time);
        itemCount = (TextView) view.findViewById(R.id.order_item_count);
        totalOrderAmount = (TextView) view.findViewById(R.id.total_order_amount);
        orderNumber = (TextView) view.findViewById(R.id.order_number);
        userContactNumber = (TextView) view.findViewById(R.id.user_contact_number);
        userEmailId = (TextView) view.findViewById(R.id.user_email);
        orderDeliveryAddress = (TextView) view.findViewById(R.id.order_delivery_address);
        messageTxt = (TextView) view.findViewById(R.id.message);
        deliverypickuptext = (TextView) view.findViewById(R.id.deliverypickuptext);
        layoutSubmit = (LinearLayout) view.findViewById(R.id.order_summery_layout);

    }

    /**
     * Hides the bottom bar, starts MainActivity with CLEAR_TOP and NEW_TASK, and finishes the
     * current activity.
     */
    public void navigateToHome() {
        ((MainActivity) context).hideEniteBottomBarWithCartPayProceed(true);
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        context.finish();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is cached in a field. On recreation it is detached from its old parent and
        // reused without running init again.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_order_summary, container, false);

            init();
        } else {
            ViewParent parent = view.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(view);
            }
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Any removal of this screen's view clears the cart and returns home through
        // clearCacheData.
        clearCacheData();
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) context).setTitleAndMenu(getString(R.string.order_summery_screen), 1);

        // A new listener is set on every resume and replaces the previous one. A tap runs the same
        // cleanup as leaving the screen.
        layoutSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                clearCacheData();
            }
        });

        ((MainActivity) context).hideEniteBottomBarWithCartPayProceed(false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    @Override
    protected void registerEvents() {

    }
}
