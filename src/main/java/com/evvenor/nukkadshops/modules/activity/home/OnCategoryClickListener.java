package com.evvenor.nukkadshops.modules.activity.home;

import com.evvenor.nukkadshops.services.model.ShopItem;

/**
 * Taps on the home and categories tabs: a category, one of its sub-categories, or a banner.
 */
public interface OnCategoryClickListener {

    void onCategeryClicked(int position);

    void onSubCategoryClicked(int categoryPosition, int subCategoryPosition);

    void onBannerClicked(ShopItem bannerData);
}
