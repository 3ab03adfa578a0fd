/*
 * Shows a grid of shop sub-categories, each cell holding a network image and a description. A tap
 * anywhere in a cell opens a ProductsTabFragment, and the whole list goes with it as parallel
 * title and id arrays. updateData supplies the list and the category id, and categoryName supplies
 * the name forwarded on each click. While binding, a cell whose getImageUrl value matches the
 * pending promotion sub-category held by the application's GCM helper clicks itself once, and the
 * request is then cleared.
 */
package com.evvenor.nukkadshops.modules.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.ns.arief.R;
import com.evvenor.nukkadshops.modules.activity.BaseActivity;
import com.evvenor.nukkadshops.modules.customcomponents.NSNetworkImage;
import com.evvenor.nukkadshops.modules.product.ProductsTabFragment;
import com.evvenor.nukkadshops.services.NukkadShopApplication;
import com.evvenor.nukkadshops.services.model.ShopCategory;

import java.util.ArrayList;

public class SubCategoryRecyclerAdapter extends RecyclerView.Adapter<SubCategoryRecyclerAdapter.SubCategoryViewHolder> {

    private static String TAG = SubCategoryRecyclerAdapter.class.getSimpleName();
    /**
     * updateData replaces this list. It starts empty, so getItemCount is 0 until data arrives.
     */
    private ArrayList<ShopCategory> feedItemList = new ArrayList<>();
    private Context mContext;
    private String category;
    /**
     * Category id from updateData, forwarded as "categoryID" on every click.
     */
    private String id;

    public class SubCategoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        protected NSNetworkImage mNSNetworkImage;
        protected TextView mTextView;
        private int position;

        public SubCategoryViewHolder(View view) {
            super(view);

            this.mNSNetworkImage = (NSNetworkImage) view.findViewById(R.id.sub_category_grid_image_for_item);

            this.mTextView = (TextView) view.findViewById(R.id.sub_category_tv_for_ItemName);
            // The image, the whole row and the text all share one onClick. The performClick in
            // onBindViewHolder also lands there.
            this.mNSNetworkImage.setOnClickListener(this);
            view.setOnClickListener(this);
            this.mTextView.setOnClickListener(this);
        }


        @Override
        public void onClick(View v) {
            ShopCategory feedItem = feedItemList.get(getAdapterPosition());
            // Empties the fetch service's shared items collection before the products screen is
            // opened.
            NukkadShopApplication.getInstance().getFetchService().items.clear();
            String[] sub_category_titles = new String[feedItemList.size()];
            String[] sub_category_Id = new String[feedItemList.size()];
            int index = 0;
            // Builds two arrays indexed like feedItemList, with titles from getDescription and ids
            // from getImageUrl. For example, three sub-categories give two arrays of length 3, and
            // sub_category_position picks the tapped entry in both.
            for (ShopCategory subCategory : feedItemList) {
                sub_category_titles[index] = subCategory.getDescription();
                sub_category_Id[index++] = subCategory.getImageUrl();
            }

            ProductsTabFragment productsTabFragment = new ProductsTabFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("sub_category_position", getAdapterPosition());
            bundle.putString("categoryID", id);
            bundle.putString("screen_title", feedItem.getDescription());
            bundle.putStringArray("sub_category_titles", sub_category_titles);
            bundle.putStringArray("sub_category_ids", sub_category_Id);
            bundle.putString("CategoryName", category);

            // Navigation casts mContext to BaseActivity, so the adapter must be built with such an
            // activity.
            productsTabFragment.setArguments(bundle);
            ((BaseActivity) mContext).fragmentTransaction(TAG, productsTabFragment, true, 1);

        }
    }


    /**
     * mContext must be a BaseActivity for navigation, and its application context must be a
     * NukkadShopApplication for the promotion check.
     */
    public SubCategoryRecyclerAdapter(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Must be called before a click for "CategoryName" to carry a value; otherwise null is
     * forwarded.
     */
    public void categoryName(String categoryname) {
        this.category = categoryname;
    }


    @Override
    public int getItemCount() {
        return feedItemList.size();
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the id, so an item's id changes when the list is reordered.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Returns the position as the view type, so a recycled holder is only reused for the same
        // position.
        return position;
    }

    @Override
    public void onBindViewHolder(final SubCategoryViewHolder subCategoryViewHolder, final int position) {
        // Holders are recycled, so the default image and blank text are restored before the new
        // item is bound.
        subCategoryViewHolder.mNSNetworkImage.setBackgroundResource(R.drawable.default_image);
        subCategoryViewHolder.mTextView.setText("");
        final ShopCategory feedItem = feedItemList.get(position);
        subCategoryViewHolder.mTextView.setText(feedItem.getDescription());
        ((View) subCategoryViewHolder.mTextView.getParent()).setVisibility(View.VISIBLE);
        subCategoryViewHolder.mNSNetworkImage.setTag(position);
        // With a null or empty icon URL, no network load starts and the default background stays.
        if (!TextUtils.isEmpty(feedItem.getIconUrl())) {
            subCategoryViewHolder.mNSNetworkImage.setImageUrl(feedItem.getIconUrl());
        } else {
            subCategoryViewHolder.mNSNetworkImage.setBackgroundResource(R.drawable.default_image);
        }

        // Picasso success and error both leave the text's parent visible, matching what was set
        // before the load.
        subCategoryViewHolder.mNSNetworkImage.setCallBack(new com.squareup.picasso.Callback() {
            @Override
            public void onSuccess() {
                ((View) subCategoryViewHolder.mTextView.getParent()).setVisibility(View.VISIBLE);
            }

            @Override
            public void onError() {
                ((View) subCategoryViewHolder.mTextView.getParent()).setVisibility(View.VISIBLE);
            }
        });
        // Open the sub category requested by a promotion once, then clear the request
        if(feedItem.getImageUrl().equals(((NukkadShopApplication)mContext.getApplicationContext()).getGcmHelper().getPromoData().getPromo_subcategory()))
        {
            // Runs the holder's onClick, which navigates to the products screen. Clearing the
            // promotion value afterwards stops a later rebind from opening it again.
            subCategoryViewHolder.mNSNetworkImage.performClick();
            ((NukkadShopApplication)mContext.getApplicationContext()).getGcmHelper().getPromoData().setPromo_subcategory("");
        }
    }

    @Override
    public SubCategoryViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.sub_category_grid_item, viewGroup, false);
        return new SubCategoryViewHolder(view);
    }

    @Override
    public void onViewRecycled(SubCategoryViewHolder holder) {
        // Cancels a pending Picasso load only while the image is shown. The image and text are
        // then reset either way, so the next bind starts blank.
        if (holder.mNSNetworkImage.isShown()) {
            Picasso.with(holder.mNSNetworkImage.getContext()).cancelRequest(holder.mNSNetworkImage);
        }
        holder.mNSNetworkImage.setImageResource(R.drawable.default_image);
        holder.mTextView.setText("");
        super.onViewRecycled(holder);
    }

    /**
     * Keeps the caller's list reference rather than a copy, then redraws every cell.
     */
    public void updateData(ArrayList<ShopCategory> feedItemList, String id) {
        this.feedItemList = feedItemList;
        this.id = id;
        notifyDataSetChanged();
    }
}
