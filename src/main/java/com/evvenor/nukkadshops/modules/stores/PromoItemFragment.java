/*
 * Shows one promotional offer image and routes taps on it. The factory stores a position in the
 * arguments, and onCreate looks that offer up in the fetched offers list, so that list must
 * already hold the index. A tap with action type "1", in any case, opens the product tabs for the
 * offer's category and subcategory; any other type opens the cart.
 */
package com.evvenor.nukkadshops.modules.stores;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ns.arief.R;
import com.evvenor.nukkadshops.util.NetworkUtils;
import com.evvenor.nukkadshops.util.ToastHelper;
import com.evvenor.nukkadshops.modules.activity.BaseActivity;
import com.evvenor.nukkadshops.modules.cart.CartFragment;
import com.evvenor.nukkadshops.modules.customcomponents.NSNetworkImage;
import com.evvenor.nukkadshops.modules.product.ProductsTabFragment;
import com.evvenor.nukkadshops.services.NukkadShopApplication;
import com.evvenor.nukkadshops.services.model.GalleryItem;
import com.evvenor.nukkadshops.services.model.MenuSection;
import com.evvenor.nukkadshops.services.model.ShopCategory;

import java.util.ArrayList;

public class PromoItemFragment extends BaseFragment {
    private static final String ITEM_POSITION = "itemPosition";
    private Activity mContext;
    private int mPosition = 0;
    private NSNetworkImage mNSNetworkImage;
    private GalleryItem galleryItem = null;

    /**
     * Builds the fragment with the offer's index into getOffers(), read back in onCreate.
     */
    public static PromoItemFragment getInstance(int position) {
        PromoItemFragment fragment = new PromoItemFragment();
        Bundle args = new Bundle();
        args.putInt(ITEM_POSITION, position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void registerEvents() {
        mNSNetworkImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null action type throws NullPointerException here.
                if (galleryItem.getActionType().equalsIgnoreCase("1")) {
                    openDiscountItemFragment();
                } else
                    openCartFragment();
            }
        });
    }

    /**
     * Finds the section whose subtitle matches the gallery category, for the category id and name.
     */
    private void openDiscountItemFragment() {
        String categoryIDFrmGallery = galleryItem.getCategoryId();
        String subCategoryIDFromGallery = galleryItem.getSubCategoryId();
        ArrayList<ShopCategory> itemsList = new ArrayList<>();
        String screenTitle = "";
        String categoryID = "";
        String categoryName = "";

        ArrayList<MenuSection> sectionList = getApp().getFetchService().getCategories();
        // Every section is checked, so when several match, the last one sets the values.
        for (MenuSection section : sectionList) {
            if (section.getSubtitle().equalsIgnoreCase(categoryIDFrmGallery)) {
                itemsList = section.getItems();
                categoryID = section.getSubtitle();
                categoryName = section.getDescription();

                //to search position for subcategory name
                // With no matching subcategory the first tab opens, whatever an earlier tap chose.
                mPosition = 0;
                for (ShopCategory subCategory : itemsList) {
                    // The sort order is used directly as the list index below; for example, a
                    // match with sort order 2 opens itemsList.get(2) and tab 2, so sort orders
                    // must lie within 0 to size-1.
                    if (subCategory.getImageUrl().equalsIgnoreCase(subCategoryIDFromGallery))
                        mPosition = subCategory.getSortOrder();
                }
            }
        }

        // With no matching section there is no category to open.
        if (itemsList.isEmpty())
            return;
        screenTitle = itemsList.get(mPosition).getDescription();

        //to get subcategory Array
        int i = 0;
        // Titles and ids are parallel arrays in list order, so index i names the same subcategory
        // in both.
        String subCatArray[] = new String[itemsList.size()];
        String subCatIDArray[] = new String[itemsList.size()];
        for (ShopCategory subCategory : itemsList) {
            subCatArray[i] = subCategory.getDescription();
            subCatIDArray[i++] = subCategory.getImageUrl();
        }
        // The shared items list is emptied before the new tab fragment opens.
        NukkadShopApplication.getInstance().getFetchService().items.clear();
        ProductsTabFragment fragment = new ProductsTabFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("sub_category_position", mPosition);
        bundle.putString("categoryID", categoryID);
        bundle.putString("CategoryName", categoryName);
        bundle.putString("screen_title", screenTitle);
        bundle.putStringArray("sub_category_titles", subCatArray);
        bundle.putStringArray("sub_category_ids", subCatIDArray);
        bundle.putString("CategoryName", categoryName);
        bundle.putStringArray("sub_category_ids", subCatIDArray);
        fragment.setArguments(bundle);
        ((BaseActivity) mContext).fragmentTransaction(fragment.getClass().getSimpleName(), fragment, true, 1);
    }

    private void openCartFragment() {
        if (NetworkUtils.isConnected(mContext)) {
            Fragment currentFragment = ((FragmentActivity) mContext).getSupportFragmentManager().findFragmentById(R.id.container_body);

            // No cart is pushed when the container is empty or already shows CartFragment, which
            // avoids stacking two carts.
            if (currentFragment != null && (!(currentFragment instanceof CartFragment))) {
                // The cart's primary options are cleared before the cart screen opens.
                getApp().getCartManager().getCartData().getPrimaryOptions().clear();
                Fragment fragment = new CartFragment();
                Bundle bundle = new Bundle();
                fragment.setArguments(bundle);
                ((BaseActivity) mContext).fragmentTransaction(CartFragment.class.getSimpleName(), fragment, true, 7);
            }
        } else
            ToastHelper.showShortToast(mContext, getString(R.string.no_internet_found));
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        mContext = context;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reading from getArguments assumes the fragment was made through getInstance; otherwise
        // getArguments returns null.
        galleryItem = getApp().getFetchService().getOffers().get(getArguments().getInt(ITEM_POSITION));
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.promo_item, container, false);
        mNSNetworkImage = (NSNetworkImage) view.findViewById(R.id.network_image);
        mNSNetworkImage.setImageUrl(galleryItem.getImageUrl());
        registerEvents();
        return view;
    }
}
