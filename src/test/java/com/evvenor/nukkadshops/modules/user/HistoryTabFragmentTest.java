/*
 * Places orders for the signed-in customer through the cart manager's service calls, then drives
 * the Orders screen, order details, cancel, repeat and acknowledgements under Robolectric. Each
 * test builds a fresh AppDriver and signs in without launching, and most place orders or set prefs
 * before driver.launch, so the first screen reads them from the backend. Order status changes go
 * to the backend through driver.admin, and one test delivers a push by calling
 * GCMUpdates.onReceive directly. The helpers find the Orders lists and layouts among the pager
 * children of the HistoryTabFragment, since the Active and History pages each have their own
 * views.
 */
package com.evvenor.nukkadshops.modules.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.evvenor.nukkadshops.AppDriver;
import com.evvenor.nukkadshops.modules.acknowledgement.FragmentAcknowledgement;
import com.evvenor.nukkadshops.modules.cart.CartFragment;
import com.evvenor.nukkadshops.services.NukkadShopApplication;
import com.evvenor.nukkadshops.services.gcm.GCMUpdates;
import com.evvenor.nukkadshops.util.PrefsHelper;
import com.ns.arief.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


/** Orders (active and past, detail, cancel, repeat) and acknowledgements. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTabFragmentTest {

    /**
     * The application context serves PrefsHelper and string lookups, so these checks do not depend
     * on which activity is current.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * placeOrder uses the application's cart manager to call the services without any screen open.
     */
    private final NukkadShopApplication app = NukkadShopApplication.getInstance();
    /** MainActivity's retry page. */
    private static final String NO_ANSWER = "No internet connection.\nTap to try again.";
    private AppDriver driver;

    @Before
    public void returningCustomer() throws Exception {
        driver = new AppDriver();
        // Unlike the other test classes, this one does not launch here, so tests can place orders
        // or change the store before the first screen starts.
        driver.signedIn(); // Asha, store ST1
    }

    @After
    public void stop() {
        driver.stop();
    }

    @Test
    public void placedOrdersAreFollowedCancelledRepeatedAndAcknowledged() throws Exception {
        placeOrder("u1"); // NK1001
        placeOrder("u3"); // NK1002
        Activity main = driver.launch();
        driver.openMenu();
        main.findViewById(R.id.menu_my_orders).performClick();
        driver.settle();
        // The Active page's list holds both placed orders as children of group 0.
        ExpandableListView active = orders(R.id.lvExp);
        assertEquals(2, active.getExpandableListAdapter().getChildrenCount(0));
        // pageShown checks every pager child, so the History page's empty layout counts even while
        // the Active tab is selected.
        assertTrue(pageShown(R.id.history_no_order_history_layout)); // History: none yet

        active.expandGroup(0);
        driver.settle();
        // Flat position 0 is the group header, so position 1 is the group's first child; the note
        // names it as the newest order.
        active.performItemClick(active.getChildAt(1), 1, 0); // the newest, NK1002
        driver.settle();
        assertTrue(driver.screen() instanceof HistoryOrderItemDetails);
        assertTrue(driver.visibleTexts().containsAll(java.util.Arrays.asList("NK1002", "Besan", "500 g")));

        main.findViewById(R.id.cancel_order).performClick();
        driver.settle();
        ((RadioGroup) main.findViewById(R.id.feedback_question)).getChildAt(2).performClick();
        ((EditText) main.findViewById(R.id.improve_Et)).setText("cheaper elsewhere");
        // Submitting the filled feedback form raises a confirmation, and only OK on it cancels the
        // order and returns to the Orders tabs.
        main.findViewById(R.id.submit_Bttn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogButtonOK).performClick();
        driver.settle();
        assertEquals("Your order NK1002 has been cancelled", ShadowToast.getTextOfLatestToast());
        assertTrue(driver.screen() instanceof HistoryTabFragment);
        // The cancelled order now belongs on the History tab, at position 1.
        tab(main, 1);
        ExpandableListView past = orders(R.id.lvExp1);
        past.expandGroup(0);
        driver.settle();
        assertTrue(driver.visibleTexts().contains("Cancelled"));

        // The cancelled order's details offer the place-order button as Repeat Order. It fills the
        // cart with the item at the quantity 2 that placeOrder used.
        past.performItemClick(past.getChildAt(1), 1, 0);
        driver.settle();
        main.findViewById(R.id.cart_layout_place_order_tv).performClick(); // Repeat Order
        driver.settle();
        assertTrue(driver.screen() instanceof CartFragment);
        assertTrue(driver.visibleTexts().containsAll(java.util.Arrays.asList("Besan", "2")));

        // Marking NK1001 delivered makes it wait for an acknowledgement.
        driver.admin("/admin/orderStatus", "orderId=NK1001&status=delivered");
        // Back is pressed and settled until the back stack is empty, so the loop reads the count
        // only after each pop finishes.
        while (((FragmentActivity) main).getSupportFragmentManager().getBackStackEntryCount() > 0) {
            main.onBackPressed();
            driver.settle();
        }
        for (Fragment page : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            assertFalse(page instanceof HistoryFragment); // the Orders pages went with their screen
        }
        driver.openMenu(); // home has fetched the pending count
        // The menu badge shows the one delivered order.
        assertEquals("1", ((TextView) main.findViewById(R.id.menu_acknowledgement_count)).getText().toString());
        main.findViewById(R.id.menu_acknowledgement).performClick();
        driver.settle();
        ListView acks = (ListView) main.findViewById(R.id.ack_list_view);
        // Tapping the first row opens that order's reply dialog.
        acks.performItemClick(acks.getChildAt(0), 0, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("NK1001", ((TextView) dialog.findViewById(R.id.ack_item_order_id)).getText().toString());
        // Submitting without a smiley is refused with a toast, and the dialog stays open.
        dialog.findViewById(R.id.ack_item_reply_submit).performClick();
        assertEquals(context.getString(R.string.select_smiley), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        ((RadioButton) dialog.findViewById(R.id.ack_item_reply_happy)).setChecked(true);
        ((EditText) dialog.findViewById(R.id.ack_item_reply_edittext)).setText("quick delivery");
        dialog.findViewById(R.id.ack_item_reply_submit).performClick();
        driver.settle();
        assertEquals("Thank you for your feedback", ShadowToast.getTextOfLatestToast());
        assertEquals(0, acks.getAdapter().getCount());
        // The default of -1 makes a missing key fail the check instead of passing as 0.
        assertEquals(0, PrefsHelper.getInt(context, "pendingAcknowledgementsCount", -1));
    }

    @Test
    public void anOrderFromAnotherStoreOpensWithItsItemsAndRepeatsThereAfterAsking() throws Exception {
        // The order is placed while ST2 is the saved store, then the store is set back to ST1, so
        // the order belongs to a store other than the current one.
        PrefsHelper.saveString(context, "storeId", "ST2");
        placeOrder("u1");
        PrefsHelper.saveString(context, "storeId", "ST1");
        // A rejected order shows on the History tab, position 1.
        driver.admin("/admin/orderStatus", "orderId=NK1001&status=rejected");
        Activity main = driver.launch();
        driver.openMenu();
        main.findViewById(R.id.menu_my_orders).performClick();
        driver.settle();
        tab(main, 1);
        ExpandableListView past = orders(R.id.lvExp1);
        past.expandGroup(0);
        driver.settle();
        past.performItemClick(past.getChildAt(1), 1, 0);
        driver.settle();
        assertTrue(driver.visibleTexts().containsAll(java.util.Arrays.asList("NK1001", "Rejected", "1 kg")));

        // Repeating an order from another store first asks to change store. Confirming opens the
        // cart with that order's item and makes ST2 the saved store.
        main.findViewById(R.id.cart_layout_place_order_tv).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals(context.getString(R.string.change_store_hint), ((TextView) ask.findViewById(R.id.alert_message)).getText().toString());
        ask.findViewById(R.id.dialogButtonOK).performClick();
        driver.settle();
        assertTrue(driver.screen() instanceof CartFragment);
        assertTrue(driver.visibleTexts().contains("1 kg"));
        assertEquals("ST2", PrefsHelper.getString(context, "storeId", ""));
    }

    @Test
    public void pendingAcknowledgementsOpenAtStartAndOnTheirPush() throws Exception {
        placeOrder("u1");
        placeOrder("u3");
        // Only NK1001 is delivered before launch, so one acknowledgement is pending at start.
        driver.admin("/admin/orderStatus", "orderId=NK1001&status=delivered");
        Activity main = driver.launch();
        // With an acknowledgement pending, the app opens straight on FragmentAcknowledgement.
        assertTrue(driver.screen() instanceof FragmentAcknowledgement);
        ListView acks = (ListView) main.findViewById(R.id.ack_list_view);
        driver.waitFor("the pending acknowledgement", () -> acks.getAdapter().getCount() == 1);

        // Leaving the acknowledgements first means the later return to them can only come from the
        // push.
        main.onBackPressed();
        driver.settle();
        driver.admin("/admin/orderStatus", "orderId=NK1002&status=delivered");
        // The push is a RECEIVE intent whose message extra is JSON; its message text becomes the
        // alert, and it carries an acknowledge flag of 1.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE");
        push.putExtra("message", "{\"message\":\"NK1002 was delivered, how was it?\",\"acknowledge\":1}");
        new GCMUpdates().onReceive(context, push);
        driver.settle();
        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals("NK1002 was delivered, how was it?", ((TextView) alert.findViewById(R.id.alert_message)).getText().toString());
        alert.findViewById(R.id.dialogButtonOK).performClick();
        driver.settle();
        assertTrue(driver.screen() instanceof FragmentAcknowledgement);
        // The list is looked up again because the acknowledgement screen was opened anew after the
        // alert.
        ListView both = (ListView) main.findViewById(R.id.ack_list_view);
        driver.waitFor("both acknowledgements", () -> both.getAdapter().getCount() == 2);
        assertEquals(2, PrefsHelper.getInt(context, "pendingAcknowledgementsCount", -1));
    }

    /** With no answer from the backend, an order's details wait on the retry page instead of asking again at once, without end. */
    @Test
    public void orderDetailsWithNoAnswerWaitOnTheRetryPage() throws Exception {
        placeOrder("u1");
        Activity main = driver.launch();
        driver.openMenu();
        main.findViewById(R.id.menu_my_orders).performClick();
        driver.settle();
        ExpandableListView active = orders(R.id.lvExp);
        active.expandGroup(0);
        driver.settle();
        // The backend stops only after the list is loaded and expanded, so only the detail fetch
        // fails.
        driver.backend.stop();
        active.performItemClick(active.getChildAt(1), 1, 0);
        driver.settle();
        assertTrue(driver.visibleTexts().contains(NO_ANSWER));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** A failed acknowledgements fetch is no empty list: the retry page shows and the saved count stays. */
    @Test
    public void acknowledgementsWithNoAnswerWaitOnTheRetryPage() throws Exception {
        Activity main = driver.launch();
        // A saved count of 1 is set after launch; the failed fetch must leave it as it is.
        PrefsHelper.saveInt(context, "pendingAcknowledgementsCount", 1);
        driver.backend.stop();
        driver.openMenu();
        main.findViewById(R.id.menu_acknowledgement).performClick();
        driver.settle();
        assertTrue(driver.visibleTexts().contains(NO_ANSWER));
        assertEquals(1, PrefsHelper.getInt(context, "pendingAcknowledgementsCount", -1));
    }

    /** Two of the unit into the saved store's cart, then cash on delivery (the checkout screens' service calls). */
    private void placeOrder(String unitId) {
        // Adds quantity "2.0" of the unit to the cart, and each driver.call must report true.
        assertTrue(driver.call("updateCart", cb -> app.getCartManager().updateCartItems(unitId, "2.0", cb)));
        // The bundle carries the customer's mobile, delivery type and address for checkout.
        Bundle bundle = new Bundle();
        bundle.putString("mobile", "9000000001");
        bundle.putString("deliveryType", "2");
        bundle.putString("address", "12, 3rd Cross, HAL 2nd Stage");
        assertTrue(driver.call("checkout", cb -> app.getCartManager().checkout(bundle, 0, cb)));
    }

    /** A tab of the Orders screen (0 Active, 1 History). */
    private void tab(Activity main, int position) {
        ((ViewGroup) ((ViewGroup) main.findViewById(R.id.sliding_tabs)).getChildAt(0)).getChildAt(position).performClick();
        // The tab strip's first child holds one view per tab, so the position picks the tab by
        // index; settling lets the pager show that page.
        driver.settle();
    }

    /** The Orders list (R.id.lvExp on the Active page, R.id.lvExp1 on the History page) that its page filled. */
    private ExpandableListView orders(int id) {
        // Every created pager child is searched because both pages can exist at once; a list
        // without an adapter has not been filled by its page and is skipped.
        ViewGroup pager = ((HistoryTabFragment) driver.screen()).mPager;
        for (int i = 0; i < pager.getChildCount(); i++) {
            // If a pager child lacks that id, findViewById gives null and the adapter call throws
            // NullPointerException.
            ExpandableListView list = (ExpandableListView) pager.getChildAt(i).findViewById(id);
            if (list.getExpandableListAdapter() != null) return list;
        }
        // The failure lists the visible texts to show which screen was up instead.
        throw new AssertionError("No orders list " + id + " on screen: " + driver.visibleTexts());
    }

    private boolean pageShown(int id) {
        // True if any pager child shows the view. A child without that id gives null, and the
        // visibility call then throws NullPointerException.
        ViewGroup pager = ((HistoryTabFragment) driver.screen()).mPager;
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).findViewById(id).getVisibility() == View.VISIBLE) return true;
        }
        return false;
    }
}
