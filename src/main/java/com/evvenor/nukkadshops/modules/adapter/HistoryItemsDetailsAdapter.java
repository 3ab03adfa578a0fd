/*
 * Fills each order-history row from a ShopItem2 with its image, name, brand, weight, quantity,
 * unit price and line total. Rows with status 2 are dimmed and show a rejected mark, and points
 * items show a coins layout in place of the price layout. onCreateViewHolder inflates a row and
 * ViewHolder looks up its views once. onBindViewHolder sets both states of every toggled
 * visibility, so a recycled row keeps nothing from the item it showed before. The list given to
 * the constructor is held by reference, and its size is the item count.
 */
package com.evvenor.nukkadshops.modules.adapter;

import android.content.Context;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ns.arief.R;
import com.evvenor.nukkadshops.modules.customcomponents.NSNetworkImage;
import com.evvenor.nukkadshops.services.model.ShopItem2;
import com.evvenor.nukkadshops.util.FormatUtils;

import java.util.ArrayList;

/**
 * Binds order-history rows from ShopItem2. getQuantity() is read as a numeric count and
 * getPoints() as an integer, so either one being null or non-numeric makes binding throw.
 */
public class HistoryItemsDetailsAdapter extends RecyclerView.Adapter<HistoryItemsDetailsAdapter.ViewHolder> {

  /**
   * The constructor replaces this empty list with the caller's list, which getItemCount and
   * onBindViewHolder read.
   */
  public ArrayList<ShopItem2> cartData = new ArrayList<>();
  public ArrayList<ShopItem2> cartDataTemp = new ArrayList<>();
  public static View itemViewToRemove;
  public Context ctx;
  public Animation animation;
  public int selectedPositionForRemove;
  public Handler handler;
  public View rootView;
  private ClickCallback clickCallback;

  /**
   * The context is kept for the string lookups in onBindViewHolder, and _fragment is not stored.
   */
  public HistoryItemsDetailsAdapter(Context context, View rootView, ArrayList<ShopItem2> cartData, Fragment _fragment) {
    super();
    this.ctx = context;
    this.rootView = rootView;
    this.cartData = cartData;
    // The no-argument Handler binds to the calling thread's Looper, so the adapter has to be built
    // on a thread that has one, such as the main thread.
    handler = new Handler();
    this.clickCallback = clickCallback;
  }

  @Override
  public int getItemCount() {
    return cartData.size();
  }

  @Override
  public long getItemId(int position) {
    // Positions serve as ids, so an item's id changes when rows shift.
    return position;
  }

  @Override
  public void onBindViewHolder(final ViewHolder holder, final int position) {

    ShopItem2 cartDataItem = cartData.get(position);

    holder.mImageView.setImageUrl(cartDataItem.getPicUrl());
    // The quantity is parsed as a float, so "0" and "0.0" both hide the count. Any other value is
    // shown as its stored text, so "2.0" stays "2.0".
    if (Float.parseFloat(cartDataItem.getQuantity()) == 0) {
      holder.countText.setVisibility(View.GONE);
    } else {
      holder.countText.setVisibility(View.VISIBLE);
      holder.countText.setText(cartDataItem.getQuantity());
    }
    holder.productPrize.setText(ctx.getString(R.string.rs) + " " + FormatUtils.formatPrice(cartDataItem.getPrice()));
    holder.productName.setText(cartDataItem.getName());
    holder.productBrand.setText(cartDataItem.getBrand());
    holder.productWeight.setText(cartDataItem.getWeight());
    // The discount price is used when it is nonzero. For example, a price of 50, a discount price
    // of 45 and a quantity of "2" give a total of 90.
    float price = 0.000f;
    if (cartDataItem.getDiscountPrice() == 0) {
      price = cartDataItem.getPrice();
    } else {
      price = cartDataItem.getDiscountPrice();
    }
    float total = price * Float.parseFloat(cartDataItem.getQuantity());
    holder.totalPrice.setText(ctx.getString(R.string.rs) + " " + FormatUtils.formatPrice(total));

    if (cartDataItem.getDiscountPrice() == 0) {

      // An item with no discount hides the first price view and clears it, and its plain price
      // goes in productDiscPrize.
      holder.productPrize.setText(null);
      holder.productPrize.setVisibility(View.GONE);
      holder.productDiscPrize.setText(ctx.getResources().getString(R.string.Rs) + "" + FormatUtils.formatPrice(cartDataItem.getPrice()));

    } else {
      // A discounted item shows its original price in productPrize and the discounted price in
      // productDiscPrize.
      holder.productPrize.setVisibility(View.VISIBLE);
      holder.productPrize.setText(ctx.getResources().getString(R.string.Rs) + FormatUtils.formatPrice(cartDataItem.getPrice()));
      holder.productDiscPrize.setText(ctx.getResources().getString(R.string.Rs) + "" + FormatUtils.formatPrice(cartDataItem.getDiscountPrice()));
    }

    // a value of 2 dims the row and shows the rejected mark
    if (cartDataItem.getStatus() == 2) {
      holder.layout.setAlpha(0.5f);
      holder.rejected.setVisibility(View.VISIBLE);
    } else {
      holder.layout.setAlpha(1f);
      holder.rejected.setVisibility(View.GONE);
    }

    // Points rows swap the price layout for the redeem layout; other rows get the price layout
    // back, since a recycled row may have been a points row.
    if (cartDataItem.isPointsItem()) {
      holder.PriceLyt.setVisibility(View.GONE);
      holder.mReedeemLyt.setVisibility(View.VISIBLE);

      // The per-unit label is singular only when the item is worth exactly 1 point.
      String singl_point_value = (Integer.valueOf(cartDataItem.getPoints()) == 1) ? ctx.getString(R.string.NS_coin) : ctx.getString(R.string.NS_coins);
      // The total label is singular only when the quantity and the points are both 1. A quantity
      // of "3" at 5 points gives the plural label.
      String Total_point_value = (Float.valueOf(cartDataItem.getQuantity()) == 1 && Integer.valueOf(cartDataItem.getPoints()) == 1) ? ctx.getString(R.string.NS_coin) : ctx.getString(R.string.NS_coins);
      // The product is a float, so String.valueOf shows 3 × 5 as "15.0".
      float total_points = Float.valueOf(cartDataItem.getQuantity()) * Integer.valueOf(cartDataItem.getPoints());
      holder.mSinglePoint.setText(cartDataItem.getPoints() + " " + singl_point_value);
      holder.mTotalPoint.setText(String.valueOf(total_points) + " " + Total_point_value);

    } else {
      holder.PriceLyt.setVisibility(View.VISIBLE);
      holder.mReedeemLyt.setVisibility(View.GONE);
    }

  }

  @Override
  public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

    // attachToRoot is false because RecyclerView attaches the row itself.
    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.orders_list_card_view_item, parent, false);
    return new ViewHolder(view);

  }

  /**
   * Caches the row's view lookups so that binding does no findViewById calls.
   */
  public static class ViewHolder extends RecyclerView.ViewHolder {

    private final NSNetworkImage mImageView;
    public RelativeLayout layout;

    public TextView countText;
    public TextView productBrand;
    public TextView productName;
    public TextView productWeight;
    public TextView productPrize;
    public TextView totalPrice;
    public TextView productDiscPrize;
    public NSNetworkImage rejected;
    public RelativeLayout mReedeemLyt;
    public TextView mSinglePoint;
    public TextView mTotalPoint;
    public RelativeLayout PriceLyt;

    public ViewHolder(View view) {
      super(view);
      mImageView = (NSNetworkImage) view.findViewById(R.id.cart_details_image_view);
      productBrand = (TextView) view.findViewById(R.id.brand_text_history);
      productName = (TextView) view.findViewById(R.id.cart_details_product_name);
      productPrize = (TextView) view.findViewById(R.id.cart_details_product_price);
      productDiscPrize = (TextView) view.findViewById(R.id.cart_Details_produce_disc_price);
      productWeight = (TextView) view.findViewById(R.id.cart_details_product_Weight);
      totalPrice = (TextView) view.findViewById(R.id.cart_Details_produce_total_price);
      countText = (TextView) view.findViewById(R.id.order_item_product_quantity);
      layout = (RelativeLayout) view.findViewById(R.id.cart_details_card_view);
      rejected = (NSNetworkImage) view.findViewById(R.id.cart_details_image_view_rejected);
      mReedeemLyt = (RelativeLayout) view.findViewById(R.id.redeem_lyt);
      mSinglePoint = (TextView) view.findViewById(R.id.redeem_value);
      mTotalPoint = (TextView) view.findViewById(R.id.total_value);
      PriceLyt = (RelativeLayout) view.findViewById(R.id.price_lyt);

    }

  }

  /**
   * Callback that receives the adapter position of a clicked row.
   */
  public interface ClickCallback {

    public void clicked(int position);

  }

}
