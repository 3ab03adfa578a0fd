/*
 * Feeds a RecyclerView of banner slides: each view is inflated from the banner slider layout,
 * wrapped in a BannerViewHolder, and filled by that holder's onBind with the shop item at its
 * position.
 */
package com.evvenor.nukkadshops.modules.activity.home.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ns.arief.R;
import com.evvenor.nukkadshops.services.model.ShopItem;

import java.util.ArrayList;

public class BannerAdapter extends RecyclerView.Adapter<BannerViewHolder> {

    private ArrayList<ShopItem> models = new ArrayList<>();


    @Override
    public int getItemCount() {
        return models.size();
    }

    @Override
    public void onBindViewHolder(BannerViewHolder holder, int position) {
        holder.onBind(models.get(position));
    }

    @Override
    public BannerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.viewpager_banner_slider, parent, false);

        return new BannerViewHolder(view);
    }

    /**
     * Keeps the given list object itself, not a copy, and redraws every slide because no finer
     * change is reported.
     */
    public void setNewList(ArrayList<ShopItem> models) {

        this.models = models;
        notifyDataSetChanged();
    }
}
