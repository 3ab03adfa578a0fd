/*
 * Covers browsing a store's items and filling the cart. Setup starts the app for a returning
 * customer with store ST1 and waits until the home lists a category. Each test then taps rows in
 * the item lists and the detail screen through AppDriver and checks quantities, toasts, the cart
 * badge and the backend's cart. The helpers below walk view trees: find searches down from a view
 * for a type, parentOf climbs up, and choose clicks an entry in the newest popup window.
 */
package com.evvenor.nukkadshops.modules.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.evvenor.nukkadshops.AppDriver;
import com.ns.arief.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** Browsing a store's categories and items and filling the cart from the lists and an item's detail. */
@RunWith(RobolectricTestRunner.class)
public class ProductsTabFragmentTest {
    private AppDriver driver;

    /** A returning customer with store ST1 chosen. */
    @Before
    public void openHome() throws Exception {
        driver = new AppDriver();
        driver.storeChosen("Ravi");
        driver.launch();
        driver.waitFor("the home", () -> driver.visibleTexts().contains("Atta & Flours"));
    }

    @After
    public void stop() {
        driver.stop();
    }

    @Test
    public void customerFillsTheCartFromTheListsAndAnItemsDetail() throws Exception {
        driver.click("Atta & Flours");
        View atta = driver.row("Whole Wheat Atta");
        atta.findViewById(R.id.cart_item_add_button).performClick();
        atta.findViewById(R.id.cart_item_plus_button).performClick();
        // One add and one plus give 2.
        assertEquals("2", text(atta, R.id.cart_item_product_quantity));

        driver.click("Dals & Pulses");
        View oil = driver.row("Sunflower Oil");
        oil.findViewById(R.id.cart_item_add_button).performClick();
        oil.findViewById(R.id.cart_item_plus_button).performClick();
        // Settled, and the row is looked up again because the list redraws after the change and
        // the old row view may no longer show this item.
        driver.settle();
        oil = driver.row("Sunflower Oil");
        assertEquals("2", text(oil, R.id.cart_item_product_quantity));
        // At 2 the plus button is disabled and the maximum limit toast has been shown.
        assertFalse(oil.findViewById(R.id.cart_item_plus_button).isEnabled());
        assertTrue(ShadowToast.showedToast(driver.current().getString(R.string.maximum_limit_reached)));

        driver.click("Atta & Flours");
        driver.click("Whole Wheat Atta");
        Activity main = driver.waitFor("the detail", () -> driver.visibleTexts().contains("Stone-ground whole wheat flour"));
        main.findViewById(R.id.layoutWeightSpinner).performClick();
        // The weight is picked from the popup that the spinner layout opened.
        choose("5 kg");
        main.findViewById(R.id.cart_item_add_button).performClick();
        // With the 5 kg weight chosen, one add on the detail screen gives 1.
        assertEquals("1", text(main.getWindow().getDecorView(), R.id.cart_item_product_quantity));

        main.onBackPressed();
        driver.settle();
        // Two backs leave the detail and the list; the badge view exists only once the home is
        // back, hence the wait.
        main.onBackPressed();
        driver.waitFor("the cart badge", () -> main.findViewById(R.id.badge_text_view) != null);
        assertEquals("4", text(main.getWindow().getDecorView(), R.id.badge_text_view));
        // the free gift comes with a cart of Rs 300 or more
        assertEquals("{fu1=1, u1=2, u2=1, u8=2}", driver.backendCart().toString());
    }

    @Test
    public void categoriesTabListPagesOnScrollAndAnItemsStockLimitsItsQuantity() {
        driver.current().findViewById(R.id.navigation_categeries).performClick();
        driver.waitFor("the categories", () -> parentOf(driver.find("Snacks"), ListView.class) != null);
        ((ListView) parentOf(driver.find("Snacks"), ListView.class)).performItemClick(driver.find("Snacks"), 2, 2);
        driver.waitFor("the biscuits", () -> driver.visibleTexts().contains("Marie Gold"));
        RecyclerView biscuits = (RecyclerView) parentOf(driver.find("Marie Gold"), RecyclerView.class);
        biscuits.smoothScrollToPosition(3);
        // Scrolling to position 3 reaches the end of the first page and loads the next, raising
        // the count to 5.
        driver.waitFor("page 2", () -> biscuits.getAdapter().getItemCount() == 5);
        driver.background(); // the list is kept as it was, not loaded again from page 1
        // After the app returns from the background the count is still 5.
        assertEquals(5, biscuits.getAdapter().getItemCount());
        biscuits.smoothScrollToPosition(4);
        // Scrolled to position 4 so the Bourbon row is laid out.
        View bourbon = driver.row("Bourbon");
        bourbon.findViewById(R.id.cart_item_add_button).performClick();
        bourbon.findViewById(R.id.cart_item_plus_button).performClick();
        bourbon.findViewById(R.id.cart_item_plus_button).performClick();
        // An add and two pluses ask for 3, but the count stops at 2 and the last plus shows the
        // available quantity toast.
        assertEquals("2", text(bourbon, R.id.cart_item_product_quantity));
        assertEquals(driver.current().getString(R.string.available_qty_exceeded), ShadowToast.getTextOfLatestToast());
    }

    /** Picks an entry of the open popup menu. */
    private void choose(String entry) throws Exception {
        // Reads the window manager's private list of root views by reflection; the popup menu is
        // taken to be the last one added.
        List<View> windows = ReflectionHelpers.getField(ReflectionHelpers.callStaticMethod(
                Class.forName("android.view.WindowManagerGlobal"), "getInstance"), "mViews");
        ListView menu = find(windows.get(windows.size() - 1), ListView.class);
        for (int i = 0; i < menu.getCount(); i++) {
            // Compares each adapter item's toString with the entry; every match is clicked, and
            // with no match nothing is clicked.
            if (menu.getItemAtPosition(i).toString().equals(entry)) {
                menu.performItemClick(menu.getChildAt(i), i, menu.getItemIdAtPosition(i));
            }
        }
        driver.settle();
    }

    private static <T extends View> T find(View view, Class<T> type) {
        // Depth-first from the view itself, returning the first match in child order, or null when
        // none is found.
        if (type.isInstance(view)) return type.cast(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    private static View parentOf(View view, Class<?> type) {
        // Starts at the view itself and climbs while the parent is a View; returns null when the
        // view is null or no ancestor has the type.
        while (view != null && !type.isInstance(view)) {
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        return view;
    }

    private static String text(View parent, int id) {
        // Throws when the id is missing under parent or its view is not a TextView.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
