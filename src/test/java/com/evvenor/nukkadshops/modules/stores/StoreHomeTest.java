/*
 * Walks a customer from the launcher through choosing a locality and a store, the store's home
 * with its banners and tiles, the side menu and bottom tabs, and a move to another store. Further
 * tests check the offline retry bar, locality filtering, banner auto-turning, and that an
 * unreachable server is not asked again and again. Each test builds its own AppDriver, directly or
 * through returningCustomer, and stops it in finally. screen names whatever is on top and is
 * compared after each tap, while goBack returns to the home so every tab or menu row starts from
 * the same place.
 */
package com.evvenor.nukkadshops.modules.stores;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evvenor.nukkadshops.AppDriver;
import com.evvenor.nukkadshops.modules.activity.MainActivity;
import com.evvenor.nukkadshops.services.NukkadShopApplication;
import com.evvenor.nukkadshops.services.model.Locality;
import com.evvenor.nukkadshops.util.PrefsHelper;
import com.ns.arief.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Choosing a store, its home, the side menu and the bottom tabs, from the launcher.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreHomeTest {

    @Test
    public void customerPicksLocalityAndStoreUsesMenuAndTabsAndChangesStore() throws Exception {
        AppDriver driver = new AppDriver();
        try {
            // With no store chosen, the launch lands on the welcome screen, which asks for a name.
            Activity welcome = driver.launch();
            ((EditText) welcome.findViewById(R.id.welcome_name)).setText("Ravi Kumar");
            welcome.findViewById(R.id.welcome_next).performClick();
            MainActivity main = (MainActivity) driver.settle();
            // Granting location permission brings up the prompt to turn on GPS.
            driver.answerPermissions(true);
            // No GPS here: the customer declines to turn it on and picks the locality from the list.
            ShadowDialog.getLatestDialog().findViewById(R.id.dialogButtonCancel).performClick();
            driver.settle();
            main.findViewById(R.id.select_location_drop_down_parent_rl).performClick();
            ListView localities = main.findViewById(R.id.list);
            assertEquals("Koramangala", ((Locality) localities.getAdapter().getItem(2)).getName());
            // The row view is built from the adapter and clicked at position 2, so the list's item
            // handler receives the Koramangala entry checked above.
            localities.performItemClick(localities.getAdapter().getView(2, null, localities), 2, 0);
            driver.settle();
            assertTrue(driver.visibleTexts().containsAll(Arrays.asList("Koramangala daily needs", "Fresh mart")));
            // Picking a locality lists its stores but saves no store id; that happens only when a
            // store is chosen.
            assertEquals("", PrefsHelper.getString(main, "storeId", ""));

            RecyclerView stores = main.findViewById(R.id.gridview_for_otherstores);
            // The info button on the second store opens its details without choosing that store.
            stores.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.info_button).performClick();
            driver.settle();
            assertTrue(driver.visibleTexts().containsAll(Arrays.asList("Fresh mart Info", "Fresh every morning", "Cash on delivery")));
            main.onBackPressed();
            driver.settle();
            ((RecyclerView) main.findViewById(R.id.gridview_for_otherstores)).findViewHolderForAdapterPosition(1).itemView.performClick();
            driver.settle();
            // The toolbar title shows the store name in lower case.
            assertEquals("fresh mart", title(main));
            assertTrue(driver.visibleTexts().containsAll(Arrays.asList("Staples", "Atta & Flours", "Beverages")));
            RecyclerView sections = main.findViewById(R.id.categories_recycler_view);
            // The store's banners on row 0; the first opens Beverages on its Tea tab.
            ViewPager banners = sections.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.pager);
            assertTrue(banners.isShown());
            assertEquals(2, banners.getAdapter().getCount());
            // The fetched offers hold the banner images; the first one's URL ends in banner1.
            assertTrue(NukkadShopApplication.getInstance().getFetchService().getOffers().get(0).getImageUrl().endsWith("/img/banner1.png"));
            ((Fragment) banners.getAdapter().instantiateItem(banners, 0)).getView().findViewById(R.id.network_image).performClick();
            assertEquals("ProductsTabFragment", screen(driver));
            // The products screen opens on its first tab.
            assertEquals(0, ((ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem());
            assertTrue(driver.visibleTexts().toString(), driver.visibleTexts().containsAll(Arrays.asList("Tea", "Red Label Tea")));
            main.onBackPressed();
            driver.settle();
            // Row 0 also holds the category tiles; the first tile opens the products screen too.
            RecyclerView tiles = sections.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.recycler_view_categories_row);
            tiles.findViewHolderForAdapterPosition(0).itemView.performClick();
            assertEquals("ProductsTabFragment", screen(driver));
            main.onBackPressed();
            // A single back returns from products to the home.
            assertEquals("HomeFragment", screen(driver));
            // The side menu's info item opens the store info, with the store name in the title.
            shadowOf(main).clickMenuItem(R.id.info_shop);
            driver.settle();
            assertEquals("fresh mart Info", title(main));
            main.onBackPressed();
            driver.settle();

            // The two arrays pair by index: each tab must open the screen named at the same
            // position.
            int[] tabs = {R.id.navigation_categeries, R.id.navigation_profile, R.id.navigation_cart, R.id.navigation_home};
            String[] tabScreens = {"CategeryFragment", "UserVerificationActivity", "CartFragment", "HomeFragment"};
            for (int i = 0; i < tabs.length; i++) {
                main.findViewById(tabs[i]).performClick();
                assertEquals(tabScreens[i], screen(driver));
                goBack(driver, main);
            }
            // Rows needing a signed-in customer open the sign-in first; no acknowledgement is pending, so that row is hidden.
            int[] rows = {R.id.top_layout_welcome, R.id.menu_my_address, R.id.menu_my_orders, R.id.menu_my_cart, R.id.loyalty,
                    R.id.invite_user, R.id.menu_contact_us, R.id.menu_terms_conditions, R.id.menu_find_return_policy, R.id.login_layout};
            // Ten rows and ten screen names, paired by index; loyalty opens a
            // SubCategoryItemsFragment and the return policy a separate activity.
            String[] rowScreens = {"UserVerificationActivity", "UserVerificationActivity", "UserVerificationActivity", "CartFragment",
                    "SubCategoryItemsFragment", "UserVerificationActivity", "ContactUsFragment", "TermsAndConditionsFragment",
                    "ReturnPolicyWebViewActivity", "UserVerificationActivity"};
            for (int i = 0; i < rows.length; i++) {
                // Each row is clicked from a freshly opened menu.
                driver.openMenu();
                main.findViewById(rows[i]).performClick();
                assertEquals(rowScreens[i], screen(driver));
                goBack(driver, main);
            }
            assertEquals(View.GONE, main.findViewById(R.id.menu_acknowledgement).getVisibility());

            // A cart at this store (as the product list syncs it), then the move to another store.
            NukkadShopApplication.getInstance().getCartManager().updateCartItems("u1", "2", (ok, code, message) -> { });
            driver.settle();
            // Switching to another tab and back rebuilds the home, so the bottom bar and badge
            // read the new cart.
            main.findViewById(R.id.navigation_categeries).performClick();
            main.findViewById(R.id.navigation_home).performClick();
            driver.settle();
            // Two units of u1 total ₹ 110, so 55 each.
            assertEquals("2 | ₹ 110", ((TextView) main.findViewById(R.id.cart_bottom_text)).getText().toString());
            assertEquals("2", ((TextView) main.findViewById(R.id.badge_text_view)).getText().toString());
            // Tapping the toolbar opens the store chooser.
            main.findViewById(R.id.toolbar).performClick();
            driver.settle();
            stores = main.findViewById(R.id.gridview_for_otherstores);
            stores.findViewHolderForAdapterPosition(0).itemView.performClick();
            // With items in the cart, choosing another store first asks for confirmation.
            assertEquals("Do you want to move to Koramangala daily needs?", dialogMessage());
            ShadowDialog.getLatestDialog().findViewById(R.id.dialogButtonCancel).performClick();
            // Cancelling keeps ST1 as the saved store.
            assertEquals("ST1", PrefsHelper.getString(main, "storeId", ""));
            stores.findViewHolderForAdapterPosition(0).itemView.performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.dialogButtonOK).performClick();
            // Confirming moves to the other store; its home shows no cart bar and no badge, and
            // its cart is empty.
            driver.settle();
            assertEquals("koramangala daily needs", title(main));
            assertEquals("HomeFragment", screen(driver));
            assertEquals(View.GONE, main.findViewById(R.id.cart_bottom_layout).getVisibility());
            assertEquals(null, main.findViewById(R.id.badge_text_view));
            main.findViewById(R.id.navigation_cart).performClick();
            driver.settle();
            assertTrue(driver.visibleTexts().contains("Your cart is empty"));
        } finally {
            driver.stop();
        }
    }

    @Test
    public void offlineTabShowsRetryAboveTheTabsAndReloadsWhenTapped() throws Exception {
        AppDriver driver = returningCustomer();
        try {
            MainActivity main = (MainActivity) driver.launch();
            // The real network info is kept so it can be put back later.
            ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo network = connectivity.getActiveNetworkInfo();
            // With no active network the app sees no connection.
            shadowOf(connectivity).setActiveNetworkInfo(null);
            main.findViewById(R.id.navigation_categeries).performClick();
            driver.settle();
            View retry = main.findViewById(R.id.container_body_retry);
            assertEquals(View.VISIBLE, retry.getVisibility());
            assertTrue(driver.visibleTexts().contains("No internet connection. Tap to retry."));
            // The retry bar sits above the bottom tabs, which stay shown.
            assertTrue(main.findViewById(R.id.navigation).isShown());
            retry.performClick();
            // A tap while still offline leaves the retry bar in place.
            assertEquals(View.VISIBLE, retry.getVisibility());

            shadowOf(connectivity).setActiveNetworkInfo(network);
            retry.performClick();
            driver.settle();
            // Once the network is back, a tap hides the bar and the categories load.
            assertEquals(View.GONE, retry.getVisibility());
            assertTrue(driver.visibleTexts().containsAll(Arrays.asList("Staples", "Beverages", "Snacks")));
        } finally {
            driver.stop();
        }
    }

    @Test
    public void typedLettersFilterTheLocalitiesWithoutDroppingAny() throws Exception {
        AppDriver driver = returningCustomer();
        try {
            MainActivity main = (MainActivity) driver.launch();
            // The toolbar tap opens the locality chooser.
            main.findViewById(R.id.toolbar).performClick();
            driver.settle();
            driver.answerPermissions(true);
            EditText field = main.findViewById(R.id.drop_down_tv);
            long now = SystemClock.uptimeMillis();
            // A touch-down reaches the field before typing, as a real tap would give.
            field.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
            field.setText("K");
            ListView localities = main.findViewById(R.id.list);
            // Typing K leaves exactly these two localities, Koramangala then Kothrud.
            assertEquals(2, localities.getAdapter().getCount());
            assertEquals("Koramangala", ((Locality) localities.getAdapter().getItem(0)).getName());
            assertEquals("Kothrud", ((Locality) localities.getAdapter().getItem(1)).getName());
        } finally {
            driver.stop();
        }
    }

    @Test
    public void homeBannersTurnOnlyWhileTheHomeIsShown() throws Exception {
        AppDriver driver = returningCustomer();
        try {
            MainActivity main = (MainActivity) driver.launch();
            RecyclerView sections = main.findViewById(R.id.categories_recycler_view);
            // The pager's adapter is set only once the banners load, so the test waits for it
            // before checking movement.
            driver.waitFor("the banners", () -> sections.findViewHolderForAdapterPosition(0) != null
                    && ((ViewPager) sections.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.pager)).getAdapter() != null);
            View row = sections.findViewHolderForAdapterPosition(0).itemView;
            ViewPager banners = row.findViewById(R.id.pager);
            // On the home the banners turn by themselves.
            assertTrue(turns(driver, banners));
            ((RecyclerView) row.findViewById(R.id.recycler_view_categories_row)).findViewHolderForAdapterPosition(0).itemView.performClick();
            assertEquals("ProductsTabFragment", screen(driver));
            // Once a tile has opened products, the same pager no longer turns.
            assertFalse(turns(driver, banners));
            main.onBackPressed();
            assertEquals("HomeFragment", screen(driver));
            // The pager is looked up again from the row, since coming back may have bound a new
            // one.
            assertTrue(turns(driver, sections.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.pager)));
        } finally {
            driver.stop();
        }
    }

    @Test
    public void aServerThatCantBeReachedIsNotAskedForTheProfileOverAndOver() throws Exception {
        AppDriver driver = returningCustomer();
        AtomicInteger asked = new AtomicInteger();
        // Port 0 lets the system pick a free port; the socket listens on loopback with a backlog
        // of 50.
        ServerSocket unreachable = new ServerSocket(0, 50, InetAddress.getLoopbackAddress()); // closes each connection unanswered
        new Thread(() -> {
            // Counts each accepted connection and closes it at once; the loop ends when closing
            // the server socket makes accept throw.
            while (true) {
                try (Socket s = unreachable.accept()) {
                    asked.incrementAndGet();
                } catch (IOException e) {
                    return;
                }
            }
        }).start();
        try {
            MainActivity main = (MainActivity) driver.launch();
            // With an empty name, the home asks for the profile.
            PrefsHelper.saveString(main, "name", ""); // no name saved, so the home asks for the profile
            System.setProperty(AppDriver.SERVER_PROPERTY, "http://127.0.0.1:" + unreachable.getLocalPort());
            main.findViewById(R.id.navigation_categeries).performClick();
            main.findViewById(R.id.navigation_home).performClick();
            driver.settle();
            // The count after one settle is compared with the count after another; a rising count
            // would mean requests repeating on their own.
            int asks = asked.get();
            driver.settle();
            assertEquals("no request is sent again and again", asks, asked.get());
            // With the real backend restored, tapping retry loads the home again.
            System.setProperty(AppDriver.SERVER_PROPERTY, driver.backend.getAddress());
            main.findViewById(R.id.container_body_retry).performClick();
            driver.settle();
            assertTrue(driver.visibleTexts().containsAll(Arrays.asList("Staples", "Beverages")));
        } finally {
            // Closing the server socket also ends the accepting thread.
            unreachable.close();
            driver.stop();
        }
    }

    /** Whether the banner pager moves on to another page within about six seconds. */
    private static boolean turns(AppDriver driver, ViewPager banners) {
        int page = banners.getCurrentItem();
        // Twelve checks 500 ms apart give about six seconds; returns true as soon as the page
        // differs from the starting one.
        for (int i = 0; i < 12; i++) {
            driver.settle(Duration.ofMillis(500));
            if (banners.getCurrentItem() != page) return true;
        }
        return false;
    }

    /** A customer who chose Fresh mart in Indiranagar earlier. */
    private static AppDriver returningCustomer() throws Exception {
        AppDriver driver = new AppDriver();
        // Not launched here, so each test launches after any setup of its own.
        driver.storeChosen("Ravi Kumar");
        return driver;
    }

    private static String title(MainActivity main) {
        // String.valueOf turns a null title into "null" instead of throwing.
        return String.valueOf(((Toolbar) main.findViewById(R.id.toolbar)).getTitle());
    }

    private static String dialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alert_message)).getText().toString();
    }

    /** The screen on top: another activity, the screen in container_body, or the bottom bar's tab. */
    private static String screen(AppDriver driver) {
        // settle returns the activity on top, which may be another activity than MainActivity.
        Activity activity = driver.settle();
        if (!(activity instanceof MainActivity)) {
            return activity.getClass().getSimpleName();
        }
        Fragment body = driver.screen();
        // A tab hosted in the body's container is named in place of the body itself.
        Fragment tab = body.getChildFragmentManager().findFragmentById(R.id.fragment_container_body);
        return (tab != null ? tab : body).getClass().getSimpleName();
    }

    private static void goBack(AppDriver driver, MainActivity main) {
        // Another activity on top is finished; otherwise a back-stack entry is popped; otherwise
        // the home tab is tapped, which is how a tab reached without the back stack is left.
        if (driver.current() != main) {
            driver.current().finish();
        } else if (main.getSupportFragmentManager().getBackStackEntryCount() > 0) {
            main.onBackPressed();
        } else {
            main.findViewById(R.id.navigation_home).performClick();
        }
        driver.settle();
    }
}
