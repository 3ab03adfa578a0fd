/*
 * Holds one banner slide's network image and points it at the shop item's picture URL, which is
 * built with the view's context.
 */
package com.evvenor.nukkadshops.modules.activity.home.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ns.arief.R;
import com.evvenor.nukkadshops.services.model.ShopItem;
import com.evvenor.nukkadshops.modules.customcomponents.NSNetworkImage;

class BannerViewHolder extends RecyclerView.ViewHolder {


    private NSNetworkImage mBannerImageView;

    BannerViewHolder(View itemView) {
        super(itemView);
        mBannerImageView = (NSNetworkImage) itemView.findViewById(R.id.imageview_banner);
    }

    void onBind(ShopItem model) {

        // A null item leaves a recycled view showing its previous picture.
        if (model != null) {
            mBannerImageView.setImageUrl(model.getPicUrl(itemView.getContext()));
        }
    }


}
