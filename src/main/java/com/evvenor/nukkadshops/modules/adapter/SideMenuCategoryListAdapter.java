/*
 * Backs a side-menu list of sub-categories, one text row per item with a divider below every row
 * except the last. A tap clears the fetch service's item list and opens SubCategoryItemsFragment
 * with the item's subCategoryId and screen_title; unlike the grid, no categoryID is sent. setData
 * must run before the list asks for its count, because getCount reads the list without a null
 * check.
 */
package com.evvenor.nukkadshops.modules.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ns.arief.R;
import com.evvenor.nukkadshops.modules.activity.BaseActivity;
import com.evvenor.nukkadshops.modules.product.SubCategoryItemsFragment;
import com.evvenor.nukkadshops.services.NukkadShopApplication;
import com.evvenor.nukkadshops.services.model.ShopCategory;

import java.util.ArrayList;

public class SideMenuCategoryListAdapter extends BaseAdapter {

    private LayoutInflater layoutInflater = null;
    private Context context;
    private ArrayList<ShopCategory> arrayOfSubCategories;
    private SharedPreferences sharedPreferences;

    public SideMenuCategoryListAdapter(Context context) {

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
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        final ChildViewHolder holder;
        // New views keep their holder in the tag, so recycled views skip findViewById.
        if (convertView == null) {

            holder = new ChildViewHolder();
            view = layoutInflater.inflate(R.layout.side_menu_expandable_list_item, null);

            holder.subTitle = (TextView) view.findViewById(R.id.side_menu_list_subTitle);
            holder.viewSingleLine = view.findViewById(R.id.viewSingleLine);
            view.setTag(holder);

        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }

        holder.subTitle.setText(arrayOfSubCategories.get(position).getDescription());
        // Only the last row hides its divider; with 3 items, row 2 hides it. Other rows set it
        // visible again, because a recycled view may have come from the last row.
        if (position >= (arrayOfSubCategories.size() - 1)) {
            holder.viewSingleLine.setVisibility(View.GONE);
        } else {
            holder.viewSingleLine.setVisibility(View.VISIBLE);
        }

        // A new listener is set on every bind so a recycled row opens the item at its current
        // position.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                ShopCategory item = (ShopCategory) getItem(position);
                // The shared items list is emptied before the new screen loads its own items.
                NukkadShopApplication.getInstance().getFetchService().items.clear();
                Bundle bundle = new Bundle();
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
        TextView subTitle;
        View viewSingleLine;
    }

    /**
     * The list is swapped without notifying observers, so a list already on screen changes only
     * when it next asks for views.
     */
    public void setData(ArrayList<ShopCategory> arrayOfSubCategories) {
        this.arrayOfSubCategories = arrayOfSubCategories;
    }
}
