/*
 * Lists the units of an item as text rows, each showing a ShopInfo2's weight. A tap on a row's
 * text reports that row's position to an optional UnitClickCallBack. The position travels from
 * onBindViewHolder to the click listener through the text view's tag.
 */
package com.evvenor.nukkadshops.modules.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ns.arief.R;
import com.evvenor.nukkadshops.services.model.ShopInfo2;

import java.util.ArrayList;

public class UnitListRecyclerViewAdapter extends RecyclerView.Adapter<UnitListRecyclerViewAdapter.UnitsViewHolder> {
    private UnitClickCallBack unitClickCallBack;
    private ArrayList<ShopInfo2> inventorySubCategoryItemUnitArrayList=new ArrayList<>();

    @Override
    public int getItemCount() {
        // The null guard never triggers through the setter, which ignores null, and the list
        // starts empty.
        return inventorySubCategoryItemUnitArrayList == null ? 0 : inventorySubCategoryItemUnitArrayList
                .size();
    }

    @Override
    public void onBindViewHolder(UnitsViewHolder holder, int position) {
        holder.unitTv.setText(inventorySubCategoryItemUnitArrayList.get(position).getWeight());
        // The click listener reads this tag back, so it must be set during binding before any
        // click.
        holder.unitTv.setTag(position);
    }

    @Override
    public UnitsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_units_row_item, parent, false);
        return new UnitsViewHolder(view);
    }

    public class UnitsViewHolder extends RecyclerView.ViewHolder {

        TextView unitTv;

        public UnitsViewHolder(View itemView) {
            super(itemView);
            unitTv = (TextView) itemView.findViewById(R.id.sub_category_item_unit);
            unitTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Casts the Integer tag stored by onBindViewHolder back to the bound position.
                    int clickedposition = (Integer) v.getTag();
                    // With no callback registered, the tap is ignored.
                    if (unitClickCallBack != null) {
                        unitClickCallBack.onUnitClick(clickedposition);
                    }
                }
            });
        }
    }

    public void setInventorySubCategoryItemUnitArrayList(ArrayList<ShopInfo2>
                                                                 inventorySubCategoryItemUnitArrayList) {
        // A null list is ignored and the previous rows stay displayed.
        if (inventorySubCategoryItemUnitArrayList != null) {
            this.inventorySubCategoryItemUnitArrayList = inventorySubCategoryItemUnitArrayList;
            notifyDataSetChanged();
        }
    }

    /**
     * Package-private, so only classes in this package can implement it.
     */
    interface UnitClickCallBack {
        void onUnitClick(int position);
    }
    public void setUnitClickCallBack(UnitClickCallBack unitClickCallBack) {
        this.unitClickCallBack = unitClickCallBack;
    }
}
