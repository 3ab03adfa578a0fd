/*
 * Tests the cart by starting a signed-in customer whose backend cart already holds two lines, then
 * clicking through bottom navigation, cart rows, checkout and the loyalty rewards list. The driver
 * settles after each click so backend replies show before reading. Totals are checked three ways:
 * visible texts, the cartPrice and cartcount values PrefsHelper stores, and the payable amount at
 * checkout.
 */
package com.evvenor.nukkadshops.modules.cart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evvenor.nukkadshops.AppDriver;
import com.evvenor.nukkadshops.services.NukkadShopApplication;
import com.evvenor.nukkadshops.util.PrefsHelper;
import com.ns.arief.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The cart: lines and totals from the backend, +, −, remove, coupon, coins, empty cart. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class CartFragmentTest {

    private final NukkadShopApplication app = (NukkadShopApplication) RuntimeEnvironment.getApplication();

    /**
     * Worked through: two Atta at 55 and the Dal line at 149 make 3 items for 259; two more Atta
     * give 369; one less leaves 3 × 55 = 165, the whole cart once the Dal is deleted.
     */
    @Test
    public void cartFromTheStart() throws Exception {
        AppDriver driver = new AppDriver();
        try {
            Activity a = startWithCart(driver);
            assertTrue(driver.visibleTexts().contains("3 | ₹ 259"));
            a.findViewById(R.id.navigation_cart).performClick();
            a = driver.settle();
            RecyclerView list = a.findViewById(R.id.cart_recycler_view);
            assertEquals(2, list.getAdapter().getItemCount());
            assertTrue(driver.visibleTexts().contains("Free delivery on orders of Rs 300 or more"));
            assertEquals(259f, PrefsHelper.getFloat(app, "cartPrice", 0), 0);

            click(row(list, "Whole Wheat Atta"), R.id.cart_item_add_button, driver);
            click(row(list, "Whole Wheat Atta"), R.id.cart_item_add_button, driver);
            assertEquals(369f, PrefsHelper.getFloat(app, "cartPrice", 0), 0);
            // Green Tea Sample shows at 369 and is gone at 165, also after reopening the cart.
            assertTrue(driver.visibleTexts().contains("Green Tea Sample"));
            list = reopenCart(a, driver);
            click(row(list, "Whole Wheat Atta"), R.id.cart_item_minus_button, driver);
            assertText(row(list, "Whole Wheat Atta"), R.id.cart_item_product_total_price, "₹ 165");
            click(row(list, "Toor Dal"), R.id.cart_item_delete_button, driver);
            assertEquals(1, list.getAdapter().getItemCount());
            assertFalse(driver.visibleTexts().contains("Green Tea Sample"));
            assertEquals(165f, PrefsHelper.getFloat(app, "cartPrice", 0), 0);
            reopenCart(a, driver);
            assertFalse(driver.visibleTexts().contains("Green Tea Sample"));

            a.findViewById(R.id.cart_proceed).performClick();
            a = driver.settle();
            // Payable is 20 above the 165 cart total; FLAT30 takes 30 off to 155 and 50 redeemed
            // coins bring it to 105.
            assertPayable(a, "185");
            a.findViewById(R.id.have_promo_text).performClick();
            ((EditText) a.findViewById(R.id.checkout_promo_code)).setText("NOPE");
            a.findViewById(R.id.checkout_coupon_valid_image).performClick();
            driver.settle();
            assertEquals("Invalid coupon code", ShadowToast.getTextOfLatestToast());
            assertPayable(a, "185");
            ((EditText) a.findViewById(R.id.checkout_promo_code)).setText("FLAT30");
            a.findViewById(R.id.checkout_coupon_valid_image).performClick();
            driver.settle();
            assertPayable(a, "155");
            // parent_redeem is found from the decor view with AppDriver.find; its edit field and
            // apply button are then looked up inside it.
            View redeem = AppDriver.find(a.getWindow().getDecorView(), v -> v.getId() == R.id.parent_redeem);
            redeem.performClick();
            ((EditText) redeem.findViewById(R.id.edittext_redeem)).setText("50");
            redeem.findViewById(R.id.redeem_apply_button).performClick();
            driver.settle();
            assertPayable(a, "105");

            a.onBackPressed();
            a = driver.settle();
            list = a.findViewById(R.id.cart_recycler_view);
            click(row(list, "Whole Wheat Atta"), R.id.cart_item_delete_button, driver);
            assertTrue(driver.visibleTexts().contains("Your cart is empty"));
            a.findViewById(R.id.start_shopping).performClick();
            driver.settle();
            assertTrue(driver.visibleTexts().contains("Atta & Flours"));
            // The default -1 makes a missing key fail, so this proves the count was stored as 0.
            assertEquals(0f, PrefsHelper.getFloat(app, "cartcount", -1), 0);
        } finally {
            driver.stop();
        }
    }

    /**
     * The balance of 150 drops to 90 after the first reward is added, which then sits in the cart
     * as a third line at 60.0 coins.
     */
    @Test
    public void loyaltyRewardFromTheSideMenuGoesToTheCartInCoins() throws Exception {
        AppDriver driver = new AppDriver();
        try {
            Activity a = startWithCart(driver);
            a.findViewById(R.id.loyalty).performClick();
            a = driver.settle();
            assertText(a.getWindow().getDecorView(), R.id.pointsRedeemed, "150");
            RecyclerView rewards = a.findViewById(R.id.sub_category_items_recycler_view);
            click(rewards.getChildAt(0), R.id.cart_item_add_button, driver);
            assertText(a.getWindow().getDecorView(), R.id.pointsRedeemed, "90");
            a.findViewById(R.id.cart_bottom_layout).performClick();
            a = driver.settle();
            RecyclerView list = a.findViewById(R.id.cart_recycler_view);
            assertText(row(list, "Steel Tumbler"), R.id.total_value, "60.0 NS Coins");
            assertEquals(3, list.getAdapter().getItemCount());
        } finally {
            driver.stop();
        }
    }

    /** A returning customer, signed in at store ST1, with two lines put in the cart through the cart's update call. */
    private Activity startWithCart(AppDriver driver) {
        driver.signedIn();
        // The two lists pair by position, quantities 2 and 1, the 3 items shown later; assertTrue
        // stops the test if driver.call returns false.
        assertTrue(driver.call("the cart update", cb -> app.getCartManager().updateCartItems("u1,u7", "2.0,1.0", cb)));
        driver.launch();
        return driver.settle();
    }

    /** Home and back: the cart sends its counts on leaving and shows the backend's cart again. */
    private static RecyclerView reopenCart(Activity a, AppDriver driver) {
        a.findViewById(R.id.navigation_home).performClick();
        a.findViewById(R.id.navigation_cart).performClick();
        driver.settle();
        return a.findViewById(R.id.cart_recycler_view);
    }

    private static View row(RecyclerView list, String name) {
        // Finds the row whose product name text equals name.
        return AppDriver.row(list, R.id.cart_item_product_name, name);
    }

    private static void click(View row, int id, AppDriver driver) {
        row.findViewById(id).performClick();
        // Settling after each click lets the next assertion see updated rows and totals.
        driver.settle();
    }

    private static void assertText(View root, int id, String expected) {
        assertEquals(expected, ((TextView) AppDriver.find(root, v -> v.getId() == id)).getText().toString());
    }

    private static void assertPayable(Activity a, String amount) {
        String shown = ((TextView) a.findViewById(R.id.payable_amount_value)).getText().toString();
        // Accepts any non-digit prefix such as the rupee sign and an optional .00, so ₹ 185 and
        // 185.00 match but 1185 does not.
        assertTrue(shown, shown.matches("\\D*" + amount + "(\\.00)?"));
    }
}
