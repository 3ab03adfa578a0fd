/*
 * Drives the checkout flow end to end against the test backend that AppDriver holds. openCheckout
 * signs a customer in, fills the cart and opens the checkout screen. Each test then taps through
 * views and dialogs and checks what the screens, toasts, saved preferences and backend show. Every
 * tap is followed by driver.settle so queued work finishes before the next lookup, and view
 * searches the fragment now on screen, so lookups follow navigation. A new driver is built before
 * each test and stopped after it, so no test sees another's cart or orders.
 */
package com.evvenor.nukkadshops.modules.cart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.evvenor.nukkadshops.AppDriver;
import com.evvenor.nukkadshops.modules.activity.MainActivity;
import com.evvenor.nukkadshops.services.NukkadShopApplication;
import com.evvenor.nukkadshops.util.PrefsHelper;
import com.ns.arief.R;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

/** Checkout, payment and order confirmation, from the cart of a signed-in customer at store ST1. */
@RunWith(RobolectricTestRunner.class)
public class FragmentCheckOutTest {
    private AppDriver driver;
    private NukkadShopApplication app;
    /**
     * Set only by openCheckout; tests read preferences and strings through it.
     */
    private MainActivity main;

    @Before
    public void start() throws Exception {
        driver = new AppDriver();
        app = NukkadShopApplication.getInstance();
    }

    @After
    public void stop() {
        driver.stop();
    }

    /**
     * Searches the current screen's view, so after navigation the same id resolves inside the new
     * fragment; returns null when that screen has no such id.
     */
    private View view(int id) {
        return driver.screen().getView().findViewById(id);
    }

    /**
     * Settles after the click so whatever the click started is in place before the caller inspects
     * it.
     */
    private void tap(View view) {
        view.performClick();
        driver.settle();
    }

    /**
     * A customer who chose store ST1 and signed in (sign-up answers a known mobile with its
     * account), with the cart filled through the app's cart call; starts the app and opens the cart
     * and its checkout.
     */
    private void openCheckout(String mobile) {
        driver.storeChosen("Ravi");
        // The OTP is requested first because the sign-up call below reads back the pin the backend
        // recorded for this mobile.
        driver.call("sendOTP", cb -> app.getHub().sendOtp(mobile, false, false, cb));
        driver.call("signUp", cb -> app.getHub().signUp(new ArrayList<NameValuePair>(Arrays.asList(new BasicNameValuePair("name", "Ravi"),
                new BasicNameValuePair("storeId", "ST1"), new BasicNameValuePair("mobile", mobile),
                new BasicNameValuePair("OTP", driver.backend.sentPin(mobile)))), cb));
        // Written before launch so the app starts as a verified, signed-in customer; the auth key
        // is the value getIcon returns on the session that sign-up produced.
        PrefsHelper.saveString(app, "mobile", mobile);
        PrefsHelper.saveBoolean(app, "isMobileVerified", true);
        PrefsHelper.saveString(app, "authkey", app.getHub().getUserSession().getIcon());
        // Units and quantities pair by position in the two comma lists: u1 with 2.0 and u3 with
        // 1.0.
        driver.call("the cart", cb -> app.getCartManager().updateCartItems("u1,u3", "2.0,1.0", cb));
        main = (MainActivity) driver.launch();
        tap(main.findViewById(R.id.cart_bottom_layout));
        ((CartFragment) driver.screen()).navigateToCheckout();
        driver.settle();
        assertTrue(driver.screen() instanceof FragmentCheckOut);
    }

    private void choosePayment(String label) {
        // Finds the list row whose label text equals the given label and clicks its
        // payment_item_parent view rather than the text itself.
        tap(AppDriver.row((ViewGroup) view(R.id.listView_store_payments), R.id.payment_item_text, label).findViewById(R.id.payment_item_parent));
    }

    private ArrayList<String> activeOrders() {
        // Fetches active orders and returns at most one id, the first order of the first result,
        // or an empty list when there are no results, so one placed order compares equal to a
        // one-element list.
        driver.call("the orders", cb -> app.getOrdersService().fetchPrimaryOrders("active", cb));
        ArrayList<String> ids = new ArrayList<>();
        if (!app.getOrdersService().getPrimaryOrders().getResults().isEmpty()) {
            ids.add(app.getOrdersService().getPrimaryOrders().getResults().get(0).getOrders().get(0).getOrderId());
        }
        return ids;
    }

    @Test
    public void cashOnDeliveryPlacesTheOrderAndEmptiesTheCart() {
        openCheckout("9000000001");
        // The tab strip's first child holds the tab views; the first tab is chosen.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) view(R.id.sliding_tabs)).getChildAt(0);
        tap(tabs.getChildAt(0));
        tap(view(R.id.checkout_delivery_address_relative));
        // Accepts the address dialog without changing its choice.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.picker_dialoguefamilysize_acceptbutton));
        tap(view(R.id.checkout_date_time));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.picker_dialogue_AccpetButtonLayout));
        // Read before submitting so the summary can be checked against the slot the picker chose.
        String slot = ((TextView) view(R.id.delivery_time)).getText().toString();
        tap(view(R.id.submit));
        // For this cart, with no coupon or points, the payment options screen totals 200.00.
        assertEquals("200.00", ((TextView) view(R.id.paymentoption_total_amount)).getText().toString());
        choosePayment("Cash on delivery");
        tap(view(R.id.submit));

        assertTrue(driver.screen() instanceof FragmentOrderSummary);
        String orderNo = ((TextView) view(R.id.order_number)).getText().toString();
        // The summary's order number must be the one and only active order the backend reports.
        assertEquals(Arrays.asList(orderNo), activeOrders());
        // The summary splits the slot into day and time; joined with ", " they must rebuild the
        // text read before submitting.
        assertEquals(slot, ((TextView) view(R.id.delivery_by_day)).getText() + ", " + ((TextView) view(R.id.estimated_delivery_time)).getText());
        assertEquals("12, 3rd Cross, HAL 2nd Stage, Near the park, Indiranagar, Bengaluru",
                ((TextView) view(R.id.order_delivery_address)).getText().toString());
        tap(view(R.id.order_summery_layout));
        assertTrue(driver.visibleTexts().contains("fresh mart"));
        // The default of -1 makes a missing key fail, so the count must actually be stored as 0.
        assertEquals(0f, PrefsHelper.getFloat(main, "cartcount", -1), 0);
        // Fetched again so the empty cart is confirmed on the backend, not only in the app's saved
        // count.
        driver.call("the cart", cb -> app.getCartManager().fetchCart(cb));
        assertTrue(app.getCartManager().getCartData().getPrimaryOptions().isEmpty());
    }

    @Test
    public void onlinePaymentFailsAndPlacesNoOrder() {
        openCheckout("9000000001");
        // Submitting with the prefilled details goes straight to payment options.
        tap(view(R.id.submit));
        choosePayment("Pay online");
        // Online payment fails at once in this build, so the later submit is refused, the payment
        // screen stays and no active order exists.
        assertEquals("Payment not made: Razorpay checkout is not available in this build", ShadowToast.getTextOfLatestToast());
        tap(view(R.id.submit));
        assertEquals("Please complete payment via Razorpay.", ShadowToast.getTextOfLatestToast());
        assertTrue(driver.screen() instanceof PaymentOptionsFragment);
        assertTrue(activeOrders().isEmpty());
    }

    @Test
    public void checkoutRefusesAShortMobileAndAMissingAddress() {
        openCheckout("9000000002");
        EditText mobile = (EditText) view(R.id.checkout_delivery_mobile);
        // Five digits is too short; this check comes before the address check, which is why fixing
        // the number reveals the second message.
        mobile.setText("90000");
        tap(view(R.id.submit));
        assertEquals(main.getString(R.string.mobile_valid_text), ShadowToast.getTextOfLatestToast());
        mobile.setText("9000000002");
        tap(view(R.id.submit));
        assertEquals(main.getString(R.string.toast_msg_fill_address), ShadowToast.getTextOfLatestToast());
        assertTrue(driver.screen() instanceof FragmentCheckOut);
    }

    private void assertPayable(String amount) {
        String shown = ((TextView) view(R.id.payable_amount_value)).getText().toString();
        // The pattern allows any non-digit prefix such as a currency sign and an optional ".00",
        // so for amount 170 both "₹ 170.00" and "170" match; the shown text is the failure
        // message.
        assertTrue(shown, shown.matches("\\D*" + amount + "(\\.00)?"));
    }

    private View redeemRow() {
        // Looked up again on every call, searching under the current screen each time.
        return AppDriver.find(view(R.id.payment_items_parent), v -> v.getId() == R.id.parent_redeem);
    }

    @Test
    public void couponAndPointsPriceTogether() {
        openCheckout("9000000001");
        // Opening the redeem row reveals its field; 999 points are refused with the validation
        // toast and nothing is applied.
        tap(redeemRow());
        ((EditText) redeemRow().findViewById(R.id.edittext_redeem)).setText("999");
        tap(redeemRow().findViewById(R.id.redeem_apply_button));
        assertEquals(main.getString(R.string.validation_msg), ShadowToast.getTextOfLatestToast());
        tap(view(R.id.have_promo_text));
        ((EditText) view(R.id.checkout_promo_code)).setText("FLAT30");
        // With the FLAT30 coupon the 200 total becomes 170.
        tap(view(R.id.checkout_coupon_valid_image));
        assertPayable("170");
        tap(redeemRow());
        ((EditText) redeemRow().findViewById(R.id.edittext_redeem)).setText("50");
        // Redeeming 50 points on top of the coupon: 170 - 50 = 120.
        tap(redeemRow().findViewById(R.id.redeem_apply_button));
        assertPayable("120");
        // Tapping the coupon icon again drops the coupon while the points stay: 200 - 50 = 150.
        tap(view(R.id.checkout_coupon_valid_image));
        assertPayable("150");
    }

    @Test
    public void deliveryDayStaysWhenTheSlotsAreBuiltAgainAfterClosing() {
        openCheckout("9000000002");
        tap(view(R.id.checkout_date_time));
        Dialog dialog = ShadowDialog.getLatestDialog();
        NumberPicker days = dialog.findViewById(R.id.picker_dialogue_HrsPick);
        int last = days.getMaxValue();
        days.setValue(last);
        // setValue does not fire the change listener, so the test calls it the way a user scroll
        // would, moving from 0 to the last day.
        shadowOf(days).getOnValueChangeListener().onValueChange(days, 0, last);
        // The chosen day's label, compared after the slots are rebuilt.
        String day = days.getDisplayedValues()[last];
        tap(dialog.findViewById(R.id.picker_dialogue_AccpetButtonLayout));
        // The store is past closing when checkout comes back from the address screen.
        PrefsHelper.saveString(app, "storeOpenTime", "00:00");
        PrefsHelper.saveString(app, "storeCloseTime", "00:30");
        // Opening the address screen and coming back makes checkout rebuild its slots under the
        // new closed hours.
        tap(view(R.id.checkout_delivery_address_relative));
        main.onBackPressed();
        driver.settle();
        // With the store closed, the date line reads the day_after text.
        assertEquals(main.getString(R.string.day_after), ((TextView) view(R.id.date_display)).getText().toString());
        tap(view(R.id.checkout_date_time));
        days = ShadowDialog.getLatestDialog().findViewById(R.id.picker_dialogue_HrsPick);
        // Reopening the picker must still select the day chosen before rather than reset to the
        // first.
        assertEquals(day, days.getDisplayedValues()[days.getValue()]);
    }
}
