/*
 * Backs a grid of sub-categories in the side menu, where each cell shows a description and loads
 * an image from the item's slug. A tap clears the fetch service's item list and opens
 * SubCategoryItemsFragment. The bundle for that fragment combines the menu section at
 * expandedPosition with the tapped item. setData must run before the grid asks for its count,
 * because getCount reads the list without a null check.
 */
package com.evvenor.nukkadshops.modules.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ns.arief.R;
import com.evvenor.nukkadshops.modules.activity.BaseActivity;
import com.evvenor.nukkadshops.modules.customcomponents.NSNetworkImage;
import com.evvenor.nukkadshops.modules.product.SubCategoryItemsFragment;
import com.evvenor.nukkadshops.services.NukkadShopApplication;
import com.evvenor.nukkadshops.services.model.ShopCategory;

import java.util.ArrayList;

public class SideMenuCategoryGridAdapter extends BaseAdapter {

    private LayoutInflater layoutInflater = null;
    private Context context;
    private ArrayList<ShopCategory> arrayOfSubCategories;
    private SharedPreferences sharedPreferences;
    /**
     * Index into the fetch service's category list, whose subtitle becomes categoryID when a cell
     * is tapped; it defaults to the first section.
     */
    private int expandedPosition = 0;

    public SideMenuCategoryGridAdapter(Context context) {

        this.context = context;
        sharedPreferences = context.getSharedPreferences("myprefs", Context.MODE_PRIVATE);
        this.layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return arrayOfSubCategories.size();
    }

    @Override
    public Object getItem(int position) {
        return arrayOfSubCategories.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every cell reports the same id, so ids cannot tell cells apart.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ChildViewHolder holder;
        // New views store their holder in the tag, so recycled views reuse the looked-up children
        // without calling findViewById again.
        if (convertView == null) {

            holder = new ChildViewHolder();
            view = layoutInflater.inflate(R.layout.side_menu_expandable_grid_item, null);

            holder.imageView = (NSNetworkImage) view.findViewById(R.id.side_menu_grid_image_for_categoryImage);
            holder.subTitle = (TextView) view.findViewById(R.id.side_menu_grid_subTitle);
            view.setTag(holder);

        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }

        holder.subTitle.setText(arrayOfSubCategories.get(position).getDescription());

        // If loading the image throws, the error is printed and the cell still shows its text.
        try {
            holder.imageView.setImageUrl(arrayOfSubCategories.get(position).getSlug());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A new listener is set on every bind so that a recycled view opens the item at its
        // current position, not an earlier one.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShopCategory item = (ShopCategory) getItem(position);
                // The shared items list is emptied before the new screen loads its own items.
                NukkadShopApplication.getInstance().getFetchService().items.clear();
                Bundle bundle = new Bundle();
                // expandedPosition must be within the menu sections list.
                bundle.putString("categoryID", NukkadShopApplication.getInstance().getFetchService().getCategories().get(expandedPosition).getSubtitle());
                // subCategoryId is read from getImageUrl and screen_title from getDescription, the
                // same text shown in the cell.
                bundle.putString("subCategoryId", item.getImageUrl());
                bundle.putString("screen_title", item.getDescription());
                SubCategoryItemsFragment subCategoryItemsFragment = new SubCategoryItemsFragment();
                // The constructor's context must be a BaseActivity, since it is cast to one to run
                // the fragment transaction.
                subCategoryItemsFragment.setArguments(bundle);
                ((BaseActivity) context).fragmentTransaction(SubCategoryItemsFragment.class.getSimpleName(), subCategoryItemsFragment, true, 1);
            }
        });

        return view;
    }

    public interface ClickCallback {
        void clicked(View view, Bundle bundle);
    }

    class ChildViewHolder {
        LinearLayout layout;
        TextView subTitle, title;
        NSNetworkImage imageView;
    }

    public void setData(ArrayList<ShopCategory> arrayOfSubCategories) {
        this.arrayOfSubCategories = arrayOfSubCategories;
    }

    /**
     * Nothing is redrawn here; the value is read only when a cell is tapped, so it applies to the
     * next tap.
     */
    public void setExpandedPosition(int expandedPosition) {
        this.expandedPosition = expandedPosition;
    }
}
