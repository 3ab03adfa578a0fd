/*
 * Base class for bottom-bar screens. It turns home-screen clicks into navigation, loads
 * categories, and saves store and cart data from the fetch service into preferences. Category,
 * sub-category and banner clicks all arrive through mHomeClickListener. Each resolves a
 * MenuSection through the subclass's getCategoryFromList and then does one of two things: it opens
 * a ProductsTabFragment with the sub-category titles and ids, or, for a banner that names an item,
 * it fetches that item and opens its description screen. Network results reach subclasses through
 * the abstract onApiResponseReceived and onBannersDataReceived hooks. The loading, push and cart
 * methods all use mContext, so they must not run before onAttach.
 */
package com.evvenor.nukkadshops.modules.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.evvenor.nukkadshops.services.model.MenuSection;
import com.evvenor.nukkadshops.services.model.ShopCategory;
import com.evvenor.nukkadshops.services.model.ShopItem;
import com.evvenor.nukkadshops.modules.activity.home.OnCategoryClickListener;
import com.evvenor.nukkadshops.modules.product.ProductsTabFragment;
import com.evvenor.nukkadshops.modules.product.SubCategoryItemDescriptionFragment;
import com.evvenor.nukkadshops.modules.stores.BaseFragment;
import com.evvenor.nukkadshops.services.NukkadShopApplication;
import com.evvenor.nukkadshops.services.OperationCallback;
import com.evvenor.nukkadshops.services.model.OrderSummary;
import com.evvenor.nukkadshops.services.model.ProductDetails;
import com.evvenor.nukkadshops.services.model.ProductVariant;
import com.evvenor.nukkadshops.services.model.ShopSearchResult;
import com.evvenor.nukkadshops.util.AnalyticsHelper;
import com.evvenor.nukkadshops.util.CartHelper;
import com.evvenor.nukkadshops.util.NetworkUtils;
import com.evvenor.nukkadshops.util.PrefsHelper;
import com.evvenor.nukkadshops.util.ToastHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class BottomBarBaseFragment extends BaseFragment {
    /**
     * Set in onAttach. The cast means attaching to a Context that is not an Activity throws
     * ClassCastException. Later code also casts it to BaseActivity or MainActivity.
     */
    private Activity mContext;
    /**
     * Searched by onBannerClicked, which matches each entry's getSubtitle() against the banner's
     * category id. While it is empty, no banner matches and banner clicks do nothing.
     */
    public ArrayList<MenuSection> categorylist = new ArrayList<>();

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        mContext = (Activity) activity;
    }

    /**
     * Category clicks go through onSubCategoryClicked. Banner clicks go either there or to the
     * item details flow, so all tab navigation is built in one place.
     */
    public OnCategoryClickListener mHomeClickListener = new OnCategoryClickListener() {

        @Override
        public void onCategeryClicked(int position) {
            ToastHelper.logWarning(BottomBarBaseFragment.this.getClass().getSimpleName() + "onCategeryClicked()");
            // A plain category click opens the tab screen on its first sub-category.
            onSubCategoryClicked(position,0);
        }

        @Override
        public void onSubCategoryClicked(int categoryPosition, int subCategoryPosition) {
            // The subclass must return a non-null category whose item list has at least one entry,
            // because get(0) follows.
            MenuSection category = getCategoryFromList(categoryPosition);
            ToastHelper.logWarning(BottomBarBaseFragment.this.getClass().getSimpleName() + "onSubCategoryClicked()");
            ArrayList<ShopCategory> subCategoryList = category.getItems();

            // The screen title always comes from the first sub-category, whatever
            // subCategoryPosition selects. An empty list throws IndexOutOfBoundsException here.
            ShopCategory subCategory = subCategoryList.get(0);
            // Empties the fetch service's shared items list before the new tab screen is built.
            NukkadShopApplication.getInstance().getFetchService().items.clear();

            // Two parallel arrays: index i of the titles matches index i of the ids. For example,
            // three sub-categories give two arrays of length 3. Each id is read from getImageUrl,
            // the same field onBannerClicked compares with a banner's sub-category id.
            String[] subCategoryTitles = new String[subCategoryList.size()];
            String[] subCategoryIds = new String[subCategoryList.size()];

            int count = 0;
            for (ShopCategory subcategory : subCategoryList) {
                subCategoryTitles[count] = subcategory.getDescription();
                subCategoryIds[count] = subcategory.getImageUrl();
                count++;
            }

            ProductsTabFragment productsTabFragment = new ProductsTabFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("sub_category_position", subCategoryPosition);
            // The category id is read from getSubtitle, the field onBannerClicked matches against.
            bundle.putString("categoryID", category.getSubtitle());
            bundle.putString("screen_title", subCategory.getDescription());
            bundle.putStringArray("sub_category_titles", subCategoryTitles);
            bundle.putStringArray("sub_category_ids", subCategoryIds);
            bundle.putString("CategoryName", category.getDescription());
            productsTabFragment.setArguments(bundle);

            // When the fragment is detached or its activity is not a BaseActivity, the click is
            // silently dropped.
            if (getActivity() != null && getActivity() instanceof BaseActivity)
                ((BaseActivity) getActivity()).fragmentTransaction(productsTabFragment.getClass().getSimpleName(), productsTabFragment, true, 1);

        }

        @Override
        public void onBannerClicked(ShopItem bannerData) {
            String shopItemId = bannerData.getShopItemId();
            String categoryId = bannerData.getCategoryId();
            String subCategoryId = bannerData.getSubCategoryId();
            // An empty category id ends the click at once. Only shopItemId is checked for null, so
            // the two id getters must not return null.
            if (categoryId.isEmpty()) {
                return;
            }
            int categoryIndex =-1 ;
            // Linear search that keeps the first category whose subtitle equals the banner's id.
            // When nothing matches, categoryIndex stays -1 and the click does nothing.
            for (int i = 0; i < categorylist.size(); i++) {
                if (categorylist.get(i).getSubtitle().equals(categoryId)) {
                    categoryIndex = i;
                    break;
                }
            }
            // Stays 0, the first tab, when the banner has no sub-category id or none matches. For
            // example, ids ["a", "B"] with banner id "b" give index 1, since the comparison
            // ignores case.
            int subCategoryIndex=0;
            if (categoryIndex!=-1 && !subCategoryId.isEmpty()){
                // categoryIndex indexes categorylist, but the lookup goes through the subclass. Both must
                // use the same ordering.
                ArrayList<ShopCategory> subCategories = getCategoryFromList(categoryIndex).getItems();
                for (int i =0 ;i<subCategories.size();i++){
                    if (subCategories.get(i).getImageUrl().equalsIgnoreCase(subCategoryId)){
                        subCategoryIndex=i;
                        break;
                    }
                }
            }
            if (categoryIndex!=-1) {
                // An item id takes priority: the details screen opens, and the computed
                // subCategoryIndex is not used on this path.
                if (shopItemId != null && !shopItemId.isEmpty()) {
                    launchBannerItemDetailsScreen(categoryId, subCategoryId, shopItemId);
                } else {
                    onSubCategoryClicked(categoryIndex, subCategoryIndex);
                }
            }
        }
    };

    /**
     * Must return the MenuSection at the given position in the same order as categorylist, with a
     * non-null item list.
     */
    public abstract MenuSection getCategoryFromList(int position);

    /**
     * Offline, it only registers a reload listener that repeats this call with the same three ids.
     * Online, it shows a progress dialog, fetches the product using the saved storeId (default
     * empty), and handles the result on the UI thread.
     */
    private void launchBannerItemDetailsScreen(String categoryId, String subCategoryId, String productId) {
        if (NetworkUtils.isConnected(mContext)) {
            showProgressDialog();
            final String storeId = PrefsHelper.getString(mContext, "storeId", "");
            getApp().getFetchService().fetchProductItems(storeId, subCategoryId, productId, 1, new OperationCallback() {
                @Override
                public void operationComplete(final boolean status, final int code, final String message) {
                    mContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (status) {
                                // Reads the results the fetch service stored for this request. The
                                // first entry is shown, so a successful but empty result throws
                                // here.
                                ArrayList<ShopSearchResult> searchItemsList = getApp().getFetchService().getProductItems();
                                // Cart counts and sku quantities are applied to the results before
                                // the details screen receives them.
                                CartHelper.loadCartCounts(mContext, searchItemsList);
                                CartHelper.updateSkuQuantities(mContext, searchItemsList);
                                SubCategoryItemDescriptionFragment mItemDescriptionFragment = new SubCategoryItemDescriptionFragment();
                                ShopSearchResult shopSearchResult = searchItemsList.get(0);
                                mItemDescriptionFragment.setData(shopSearchResult);
                                String screenTitle = shopSearchResult.getName();
                                Bundle mBundle = new Bundle();
                                mBundle.putString("screen_title", screenTitle);
                                mBundle.putInt("selected_item_position", 0);
                                mBundle.putInt("caller", 3);
                                mBundle.putString("category", "");
                                mBundle.putString("subCategory", "");
                                mItemDescriptionFragment.setArguments(mBundle);

                                ToastHelper.logDebug(mBundle.toString());

                                // The transaction tag is this base class's name, not the concrete
                                // subclass's name.
                                String simpleName = BottomBarBaseFragment.class.getSimpleName();
                                ((BaseActivity) mContext).fragmentTransaction(simpleName, mItemDescriptionFragment, true, 1);
                                // Redeem-points data is attached after the transaction call, using
                                // an empty OrderSummary.
                                mItemDescriptionFragment.addRedeemPointsData(new OrderSummary());

                                // logging analytics
                                Map<String, String> analyticEventMap = new HashMap<String, String>();
                                analyticEventMap.put("CategoryId", categoryId);
                                analyticEventMap.put("StoreId", storeId);
                                analyticEventMap.put("SubcatgoryId", subCategoryId);
                                AnalyticsHelper.logEventWithParams("SubCategory Selection", analyticEventMap);
                            } else if (code == -1) {
                                ((MainActivity) mContext).setFragmentPageListener(new MainActivity.ReloadListener() {
                                    @Override
                                    public void reload(View v) {
                                        launchBannerItemDetailsScreen(categoryId, subCategoryId, productId);
                                    }
                                });
                            }
                            // Runs for every outcome, so the dialog always closes and
                            // MainActivity.operationComplete always sees the status, code and
                            // message.
                            dismissProgressDialog();
                            if (mContext != null) {
                                ((MainActivity) mContext).operationComplete(status, code, message);
                            }
                        }
                    });
                }
            });
        } else {
            ((MainActivity) mContext).setFragmentPageListener(new MainActivity.ReloadListener() {
                @Override
                public void reload(View v) {
                    launchBannerItemDetailsScreen(categoryId, subCategoryId, productId);
                }
            });
        }

    }

    public abstract void replaceFragment(Fragment fragment, String simpleName, boolean isTobeAdd, int animID);

    /**
     * Routes a launch by the promo_type intent extra. When extras or the key are missing, getInt
     * returns 0, which takes the default acknowledgements branch.
     */
    public void actionsFromPushNotifications() {
        Bundle bundle = mContext.getIntent().getExtras();
        if (bundle == null) {
            bundle = new Bundle();
        }
        int type = bundle.getInt("promo_type");
        switch (type) {
            case 1:
            case 2:
                // Opens the cart once, then clears the static flag so later calls with type 1 or 2
                // do nothing. This class never sets the flag back to true.
                if (SplashActivity.SHOW_PROMOTIONAL) {
                    ((MainActivity) mContext).openCartFragment();
                    SplashActivity.SHOW_PROMOTIONAL = false;
                }
                break;
            case 3:
                break;
            default:
                // SplashActivity.onCreate sets this flag to true, and it is not cleared here. So
                // acknowledgements can open again on each call while the pending count stays above
                // zero.
                if (SplashActivity.SHOW_ACKNOWLEDGEMENTS) {
                    int count = PrefsHelper.getInt(mContext, "pendingAcknowledgementsCount", 0);
                    if (count > 0) {
                        // Because && binds tighter than ||, this reads (fromNotifications and
                        // ack_type) or not fromNotifications. Only a notification launch without
                        // ack_type is blocked.
                        if (bundle.containsKey("fromNotifications") && bundle.containsKey("ack_type") || !bundle.containsKey("fromNotifications")) {
                            ((MainActivity) mContext).navigatesToAcknowledgements();
                        }
                    }
                }
                break;
        }
    }

    /**
     * Offline, it registers a reload listener that repeats this call. Online, only storeId and
     * localityId are sent with the category request.
     */
    public void fetchDataFromServer() {
        if (NetworkUtils.isConnected(mContext)) {
            showProgressDialog();
            String latitude = PrefsHelper.getString(mContext, "latitude", "0.0");
            String longitude = PrefsHelper.getString(mContext, "longitude", "0.0");
            String storeId = PrefsHelper.getString(mContext, "storeId", "");
            String localityId = PrefsHelper.getString(mContext, "localityId", "");
            getApp().getFetchService().fetchCategories(storeId, localityId, new OperationCallback() {
                @Override
                public void operationComplete(boolean status, int code, String message) {
                    // Forwarded without runOnUiThread, unlike launchBannerItemDetailsScreen.
                    // onApiResponseReceived therefore runs on whatever thread the fetch service
                    // calls back on.
                    onApiResponseReceived(status, code, message);
                }
            });
        } else {
            ((MainActivity) mContext).setFragmentPageListener(new MainActivity.ReloadListener() {
                @Override
                public void reload(View v) {
                    fetchDataFromServer();
                }
            });

        }
    }

    public abstract void onApiResponseReceived(boolean status, int code, String message);

    public void saveStoreAndCartDetails() {
        ProductDetails productDetails = getApp().getFetchService().getCart();

        float cartCount = PrefsHelper.getFloat(mContext, "cartcount", 0.0f);
        float cartPrice = PrefsHelper.getFloat(mContext, "cartPrice", 0.0f);
        // Only when both saved values are exactly zero are they seeded: the cart's getPrice() goes
        // under "cartcount" and its getWeight() under "cartPrice".
        if (cartCount == 0.0f && cartPrice == 0.0f) {
            PrefsHelper.saveFloat(mContext, "cartcount", productDetails.getPrice());
            PrefsHelper.saveFloat(mContext, "cartPrice", (float) productDetails.getWeight());
        } else {

            // Each ternary yields the saved value in both outcomes. For example, saved 2.0 against
            // a price of 5.0 stays 2.0, and saved 5.0 against 5.0 also stays 5.0. A non-zero pair
            // is written back unchanged.
            cartCount = cartCount == productDetails.getPrice() ? productDetails.getPrice() : cartCount;

            cartPrice = cartPrice == (float) productDetails.getWeight() ? (float) productDetails.getWeight() : cartPrice;

            PrefsHelper.saveFloat(mContext, "cartcount", cartCount);
            PrefsHelper.saveFloat(mContext, "cartPrice", cartPrice);

        }

        // Store opening and closing times are read from getCertification and getMaterial. The
        // serving-area flag is set to true on every call.
        PrefsHelper.saveString(mContext, "storeOpenTime", productDetails.getCertification());
        PrefsHelper.saveString(mContext, "storeCloseTime", productDetails.getMaterial());
         PrefsHelper.saveBoolean(mContext, "isAvailableInServingArea", true);

        LinkedHashMap<String, ProductVariant> promoItems = getApp().getFetchService().getPromoItems();
        Collection<ProductVariant> values = promoItems.values();
        // Only variants marked in cart update the per-item counts. An empty quantity counts as 0,
        // "2.5" becomes 2.5f, and non-numeric text throws NumberFormatException.
        for (ProductVariant variant : values) {
            if (variant.isInCart()) {
                String quantity = variant.getQuantity();
                float count = quantity.isEmpty() ? 0 : Float.parseFloat(quantity);
                CartHelper.setCartCount(mContext, variant.getItemId(), count);
            }
        }
        // The cart manager receives the whole promo map, including variants that are not in the
        // cart.
        getApp().getCartManager().setItems(promoItems);
        setStoreName(productDetails.getOrigin());

        // Called last, after preferences, cart counts and the store name are set, so the subclass
        // sees up-to-date values.
        onBannersDataReceived();
    }


    public abstract void onBannersDataReceived();

    public abstract void setStoreName(String name);

}
