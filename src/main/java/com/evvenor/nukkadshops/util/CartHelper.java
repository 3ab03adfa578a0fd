/*
 * Applies cart and promotion rules to two maps reached through MainActivity: item counts and
 * available stock per SKU. Counts are seeded from search results by loadCartCounts, available
 * stock is stock quantity minus units sold times unit value, and getEligibleItems rebuilds the
 * promotion list by adding free items whose amount range fits the cart total before syncing counts
 * for paid items. resetCart and clearCart empty the counts and zero stored cart preferences.
 */
package com.evvenor.nukkadshops.util;

import android.content.Context;

import com.ns.arief.R;
import com.evvenor.nukkadshops.modules.activity.MainActivity;
import com.evvenor.nukkadshops.services.NukkadShopApplication;
import com.evvenor.nukkadshops.services.model.CartDetails;
import com.evvenor.nukkadshops.services.model.ProductVariant;
import com.evvenor.nukkadshops.services.model.ShopInfo2;
import com.evvenor.nukkadshops.services.model.ShopMenu;
import com.evvenor.nukkadshops.services.model.ShopSearchResult;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Cart counts and SKU quantities live in maps held by MainActivity, reached by casting the
 * context, so callers must pass that activity. Cart-count keys are getItemId() values.
 */
public class CartHelper {

    static HashMap<String, ProductVariant> cartItems = new HashMap<>();
    private static int cartVersion=-1;
    public static double getSkuQuantity(Context context, String sku) {
        // A missing SKU reads as 0; the containsKey check keeps get from unboxing a null Double.
        HashMap<String,Double> skuAvailableQuantity=CartHelper.getSkuQtyMap(context);
        if (skuAvailableQuantity.containsKey(sku))
            return skuAvailableQuantity.get(sku);
        return 0;
    }

    /**
     * Eligible variants not yet counted get a count of 1 and add 1 to currentCount; ineligible
     * free variants that are counted are removed and subtract 1; counted eligible ones are
     * untouched. Starting from 5 with one new eligible item and two stale free items, the result
     * is 4.
     */
    public static float syncFreeItems(Context context,
                                       Collection<ProductVariant> variants,
                                       float currentCount,
                                       Predicate<ProductVariant> isFreeItemEligible) {
        HashMap<String, Float> cartCounts = CartHelper.getCartCountMap(context);
        for (ProductVariant variant : variants) {
            if (isFreeItemEligible.apply(variant)) {
                // Calculate free item
                if (!cartCounts.containsKey(variant.getItemId())) {
                    // Set cart quantity
                    setCartCount(context, variant.getItemId(), 1f);
                    // Show toast as item has been added
                    ToastHelper.showShortToast(context, context.getString(R.string.free_item_added));
                    currentCount += 1;
                }
            } else {
                // Remove cart quantity
                if (cartCounts.containsKey(variant.getItemId()) && variant.isFreeItem()) {
                    CartHelper.removeCartItem(context, variant.getItemId());
                    currentCount -= 1;
                }
            }
        }
        return currentCount;
    }

    /**
     * Sums getDiscountPrice() times cart count over unavailable variants present in products. For
     * example, discount price 20 with count 2 adds 40.
     */
    private static float calculateDiscount(HashMap<String, Float> productqnt, HashMap<String, ProductVariant> products) {
        float discount = 0.0f;
        for (String sku :
                productqnt.keySet()) {
                if(products.containsKey(sku)){
                    // Only skus present in both the count map and products contribute, so a
                    // counted sku missing from products adds nothing.
                    float cartCount = productqnt.get(sku);
                    ProductVariant variant=products.get(sku);
                    if(!variant.isFreeItem()){
                        discount=discount+(variant.getDiscountPrice()*cartCount);
                    }
                }
        }
        // logDebug has an empty body, so this total is not recorded anywhere.
        ToastHelper.logDebug("disounted" + discount);
        return discount;
    }

    /**
     * Accepts exactly the variants whose isFreeItem() is false.
     */
    private static Predicate<ProductVariant> nonFreePredicate(final float discount){
        return new Predicate<ProductVariant>() {
            @Override
            public boolean apply(ProductVariant productVariant) {
                if(productVariant.isFreeItem()){
                    return false;
                }
                return true;
            }
        };
    }
    /**
     * Free items come first in the result, then paid ones; the two predicates split on
     * isFreeItem(), so no variant lands in both.
     */
    public static ArrayList<ProductVariant> getEligibleItems(Context context,
                                                              float totalAmount,
                                                                        HashMap<String, ProductVariant> products) {

        HashMap<String, Float> cartCounts = CartHelper.getCartCountMap(context);
        ArrayList<ProductVariant> eligibleItems = new ArrayList<>();

        // The discount is read from the counts before addFreeItems and selectItems rewrite them.
        float discount = calculateDiscount(cartCounts,products);

       Predicate<ProductVariant> nonFreePredicate = nonFreePredicate(totalAmount- discount);
        // Free-item ranges are tested against totalAmount as passed, without subtracting the
        // discount.
        Predicate<ProductVariant> freePredicate = discountRangePredicate(totalAmount);

        // add free items
        eligibleItems.addAll(addFreeItems(context, products.values(), freePredicate));

        // add paid items
        eligibleItems.addAll(selectItems(context, products.values(), nonFreePredicate));
        return eligibleItems;
    }

    /**
     * Eligible variants with a positive count come back with quantity set to that count as text,
     * so 2f becomes "2.0". Eligible ones without a count get an explicit 0 entry.
     */
    public static ArrayList<ProductVariant> selectItems(Context context,
                                                         Collection<ProductVariant> variants,
                                                         Predicate<ProductVariant> isItemEligible) {
        ArrayList<ProductVariant> eligibleItems = new ArrayList<>();

        HashMap<String, Float> cartCounts = CartHelper.getCartCountMap(context);

        for (ProductVariant variant : variants) {
            String sku = variant.getItemId();
            if (isItemEligible.apply(variant)) {
                // Add to eligible items
                float cartCount = 0;
                // A stored count of 0 or less counts as absent: the variant is not returned and
                // its count is rewritten as 0.
                if (cartCounts.containsKey(sku) && cartCounts.get(sku) > 0) {
                    variant.setQuantity(cartCounts.get(sku) + "");
                    eligibleItems.add(variant);
                    cartCount = cartCounts.get(sku);
                }
                CartHelper.setCartCount(context, sku, cartCount);
            } else {
                // Ineligible paid variants lose their count here; ineligible free ones keep it.
                if (cartCounts.containsKey(sku) && !variant.isFreeItem()) {
                    CartHelper.removeCartItem(context, sku);
                }
            }
        }
        return eligibleItems;
    }
    /**
     * Keeps the input order and checks membership by getItemId() against the cart manager's promo items.
     */
    public static ArrayList<ProductVariant> getItemsNotInCart(ArrayList<ProductVariant> eligibleItems)
    {
        LinkedHashMap<String, ProductVariant> cartItems=NukkadShopApplication.getInstance().getCartManager().getItems();
        ArrayList<ProductVariant> nonCartItems=new ArrayList<>();
        for(ProductVariant variant:eligibleItems)
        {
            if(!cartItems.containsKey(variant.getItemId()))
                nonCartItems.add(variant);
        }
        return nonCartItems;
    }


    /**
     * Returns MainActivity's count map when context is that activity; any other context makes the
     * cast throw, prints the stack trace and returns the new empty map, so writes through it are
     * lost. A null context casts fine and then throws NullPointerException, which is also caught.
     */
    public static HashMap<String, Float> getCartCountMap(Context context){
        HashMap<String, Float> cartItems = new LinkedHashMap<>();
        try {
            MainActivity shopsActivity = (MainActivity) context;
            cartItems = shopsActivity.getMapCartCount();
        }
        catch ( Exception e){
            e.printStackTrace();
        }
        return cartItems ;
    }
    /**
     * Overwrites any stored quantity; with a context that is not MainActivity the value goes into
     * a throwaway map.
     */
    public static void setSkuQuantity(Context context, String sku, Double quantity) {
        getSkuQtyMap(context).put(sku, quantity);
    }

    /**
     * Overwrites any count already stored under the key.
     */
    public static void setCartCount(Context context, String brandName, Float quantity) {
        getCartCountMap(context).put(brandName, quantity);
    }

    public static void loadCartCounts( Context context, ArrayList<ShopSearchResult> list) {
        // A null list is a no-op; existing counts are not cleared first, so loading only adds or
        // overwrites entries.
        if (list == null)
            return;

        HashMap<String, Float> map = getCartCountMap(context);
        for (ShopSearchResult result : list) {
            ArrayList<ShopInfo2> units = result.getUnits();
            for (ShopInfo2 unit : units) {
                float quantity = unit.getQuantity();
                // Only positive quantities are written, keyed by the unit's store item id; zero or
                // negative ones leave any existing entry as it was.
                if (quantity > 0)
                    map.put(unit.getStoreItemId(), quantity);
            }
        }
    }

    /**
     * Takes MainActivity directly, so the cast fallback never applies; the cart manager's options,
     * items, cart info and payment data are emptied along with the counts.
     */
    public static void resetCart(MainActivity context){
        getCartCountMap(context).clear();
        context.getApp().getCartManager().getCartData().primaryOptions.clear();
        context.getApp().getCartManager().getCartItems().clear();
        context.getApp().getCartManager().setCartInfo(new CartDetails());
        context.getApp().getCartManager().setPaymentData(new ShopMenu());

        PrefsHelper.saveBoolean(context, "iscoupon_applied", false);
        PrefsHelper.saveBoolean(context, "redeemApplied", false);
        PrefsHelper.saveInt(context, "redeem_points", 0);
        PrefsHelper.saveFloat(context, "cartPrice", 0);
        PrefsHelper.saveFloat(context, "cartcount", 0);
        // CART_ID is stored as an empty string rather than removed.
        PrefsHelper.saveString(context,"CART_ID","");
    }
    /**
     * Returns the net count change from syncFreeItems starting at 0: with two newly added in-range
     * free items and one counted free item now out of range, it returns 1.
     */
    public static float getTotalDiscount(Context context, float amount, HashMap<String, ProductVariant> products) {
        Predicate<ProductVariant> discountRangePredicate = discountRangePredicate(amount);

        float totalDiscount=syncFreeItems(context, products.values(), 0f, discountRangePredicate);

        return totalDiscount;
    }

    private static Predicate<ProductVariant> discountRangePredicate(final float amount){
        return new Predicate<ProductVariant>() {
            @Override
            public boolean apply(ProductVariant productVariant) {
                // Paid variants never pass, so this predicate selects only free items.
                if(!productVariant.isFreeItem()){
                    return false;
                }
                // Limits come from getMinAmount() and getMaxAmount(). Empty text means 0, and
                // non-numeric text throws NumberFormatException.
                String minlimit = productVariant.getMinAmount();
                String maxlimit = productVariant.getMaxAmount();
                float fminlimit =minlimit.isEmpty() ? 0 : Float.parseFloat(minlimit);
                float fmaxlimit =maxlimit.isEmpty() ? 0 : Float.parseFloat(maxlimit);
                // A max of 0, empty text included, means no upper bound: with min 100 and max 0 an
                // amount of 250 qualifies, with max 200 it does not.
                if((amount >=fminlimit && amount<=fmaxlimit) || (amount>=fminlimit && 0==fmaxlimit)){
                    return true;
                }
                return false;
            }
        };
    }


    /**
     * Eligible variants are returned and their count set from their own quantity text, replacing
     * any count already stored; ineligible free variants that are counted are removed.
     */
    public static ArrayList<ProductVariant> addFreeItems(
             Context context,
             Collection<ProductVariant> variants,
             Predicate<ProductVariant> isFreeItemEligible) {

        ArrayList<ProductVariant> eligibleItems = new ArrayList<>();

        HashMap<String, Float> cartCounts = CartHelper.getCartCountMap(context);

        for (ProductVariant variant : variants) {
            // A quantity of "0" becomes "1", so a free item always enters the cart with at least
            // one unit. The quantity is then parsed as the count.
            if (isFreeItemEligible.apply(variant)) {
                // Add to eligible items
                if(variant.getQuantity().equalsIgnoreCase("0")){
                    variant.setQuantity("1");
                }
                // Only items not yet counted raise the toast, so a repeat pass over the same cart
                // shows none.
                if (!cartCounts.containsKey(variant.getItemId())) {
                    ToastHelper.showShortToast(context, context.getString(R.string.free_item_added));
                }
                eligibleItems.add(variant);
                // Non-numeric quantity text makes the Float constructor throw
                // NumberFormatException; a null quantity already throws at equalsIgnoreCase above.
                CartHelper.setCartCount(context, variant.getItemId(), new Float(variant.getQuantity()));
            }
                    else {
                if (cartCounts.containsKey(variant.getItemId()) && variant.isFreeItem()) {
                    CartHelper.removeCartItem(context, variant.getItemId());
                }
            }
        }
        return eligibleItems;
    }
    /**
     * Keeps the variants whose getItemId() is among the cart manager's promo items.
     */
    public static ArrayList<ProductVariant> getItemsInCart(ArrayList<ProductVariant> eligibleItems)
    {
        LinkedHashMap<String, ProductVariant> cartItems=NukkadShopApplication.getInstance().getCartManager().getItems();
        ArrayList<ProductVariant> inCartItems=new ArrayList<>();
        for(ProductVariant variant:eligibleItems)
        {
            if(cartItems.containsKey(variant.getItemId()))
                inCartItems.add(variant);
        }
        return inCartItems;
    }

    public static HashMap<String, Double> getSkuQtyMap(Context context) {
        // Fallback returned when the cast or lookup fails; values put into it are not kept.
        HashMap<String, Double> skuAvailableQuantity = new LinkedHashMap<String, Double>();
        try {
            MainActivity mainActivity = (MainActivity) context;
            skuAvailableQuantity = mainActivity.getSkuAvailQty();
        }
        catch ( Exception e){
            e.printStackTrace();
        }
        return skuAvailableQuantity;
    }

    public static void removeCartItem(Context context, String sku) {
        // Removing a key that is not present changes nothing.
        getCartCountMap(context).remove(sku);
    }

    public static void updateSkuQuantities(Context context, ArrayList<ShopSearchResult> list) {
        if (list == null)
            return;

        HashMap<String, Double> skuAvailableQuantity = getSkuQtyMap(context);

        for (ShopSearchResult shopSearchResult : list) {
            // Boxed Double, so a null stock quantity throws when unboxed in the comparison below.
            Double actualTotalQuantity = shopSearchResult.getStockQuantity();
            double totalSellingQuantity = 0d;
            ArrayList<ShopInfo2> units = shopSearchResult.getUnits();
            for (ShopInfo2 unit : units) {
                double quantity = unit.getQuantity();
                double uomValue = unit.getUomValue();
                // Each unit's count is weighted by its unit value before being subtracted from
                // stock.
                totalSellingQuantity += quantity * uomValue;
            }
            // A negative getStockQuantity() skips the item and leaves its previous quantity in
            // place.
            if (actualTotalQuantity < 0)
                continue;
            // With max 10 and units (quantity 2, uomValue 3) and (1, 1), this gives 10 - 7 = 3.
            Double availableQuantity = actualTotalQuantity - totalSellingQuantity;
            // An item whose units sell more than its stock gets a negative available quantity,
            // e.g. 5 - 7 = -2.
            skuAvailableQuantity.put(shopSearchResult.getStoreItemId(), availableQuantity);
        }

    }

    /**
     * Missing items read as 0, like getSkuQuantity.
     */
    public static float getCartCount(Context context, String sku) {
        HashMap<String, Float> cartCounts = CartHelper.getCartCountMap(context);
        float cartCount = 0;
        if (cartCounts.containsKey(sku))
            cartCount = cartCounts.get(sku);
        return cartCount;
    }

    /**
     * Unlike resetCart, leaves the cart manager and the coupon, redeem and cart-id preferences
     * untouched; only the counts and the cartcount and cartPrice preferences are reset.
     */
    public static void clearCart(Context context) {
        HashMap<String, Float> cartCounts = CartHelper.getCartCountMap(context);
        cartCounts.clear();
        // Written as 0.0f, the same value resetCart saves as 0.
        PrefsHelper.saveFloat(context, "cartcount", 0.0f);
        PrefsHelper.saveFloat(context, "cartPrice", 0);

    }
}
