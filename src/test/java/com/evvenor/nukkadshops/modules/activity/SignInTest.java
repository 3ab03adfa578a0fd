/*
 * Drives sign-in flows end to end through AppDriver: each test launches from the launcher and
 * moves through welcome, main and UserVerificationActivity by clicking real views. After clicks it
 * calls settle or waitFor so backend replies land before asserting. PINs are never typed from
 * memory: pin reads the one the driver's backend recorded for that number, and wrongPin derives a
 * different one. Outcomes are read from the latest toast or dialog, LoginChecker and views of the
 * main activity, which the tests hold across the sign-in screen; driver.stop runs in finally
 * whether assertions pass or not.
 */
package com.evvenor.nukkadshops.modules.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evvenor.nukkadshops.AppDriver;
import com.evvenor.nukkadshops.services.NukkadShopApplication;
import com.evvenor.nukkadshops.services.model.BaseDetails;
import com.evvenor.nukkadshops.util.LoginChecker;
import com.ns.arief.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


/** Start, welcome and sign-in, from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    /**
     * A fresh start shows welcome; after a name, the side menu's login entry opens verification,
     * and Retailer plus the right PIN registers the number and returns to the same main activity.
     */
    @Test
    public void freshStartWelcomesThenNewCustomerSignsUpFromSideMenu() throws Exception {
        AppDriver driver = new AppDriver();
        try {
            Activity main = welcome(driver, "Ravi Kumar");
            assertTrue(main instanceof MainActivity);

            Activity verify = openSignIn(driver, main, R.id.login_layout);
            requestPin(driver, verify, "9876543210");
            enterPin(verify, pin(driver, "9876543210"));
            // A role must be chosen before verifying; without one the app toasts, as
            // emptyFieldsAndWrongPinAreRefused shows.
            verify.findViewById(R.id.retailer_rbt).performClick();
            verify.findViewById(R.id.fp_pin_verify).performClick();

            // Comparing waitFor's result with main checks that the original main activity, not a
            // new one, is current once sign-in ends.
            assertEquals(main, driver.waitFor("back on the main screen", () -> driver.current() instanceof MainActivity));
            assertEquals("Registered successfully", ShadowToast.getTextOfLatestToast());
            assertTrue(LoginChecker.isLoggedIn(main));
            // The side menu's login entry reading Logout is the visible sign of the signed-in
            // state.
            assertEquals("Logout", ((TextView) main.findViewById(R.id.login)).getText().toString());
        } finally {
            driver.stop();
        }
    }

    /**
     * With minVersion above the app's version the prompt hides Not now and Update opens the store
     * page; with minVersion met but latestVersion higher, Not now leads on to welcome.
     */
    @Test
    public void forcedUpdateHasNoWayOnOptionalHasNotNow() throws Exception {
        AppDriver driver = new AppDriver();
        try {
            // The version settings go to the backend before launch, so the launched activity is
            // already the update prompt.
            driver.admin("/admin/appVersion", "minVersion=2.0");
            Activity prompt = driver.launch();
            assertTrue(prompt instanceof UpdateApplicationActivity);
            assertEquals(View.GONE, prompt.findViewById(R.id.not_now).getVisibility());
            prompt.findViewById(R.id.start_update).performClick();
            driver.settle();
            // The click leaves the app; the driver records the outgoing intent in external, and
            // its data is the market URI for the app's package.
            assertEquals("market://details?id=com.ns.arief", driver.external.get(0).getData().toString());
            prompt.onBackPressed();
            // Backing out of the forced prompt leaves no activity, so settle returns null.
            assertNull(driver.settle());

            driver.admin("/admin/appVersion", "minVersion=1.0&latestVersion=2.0");
            prompt = driver.launch();
            assertTrue(prompt instanceof UpdateApplicationActivity);
            prompt.findViewById(R.id.not_now).performClick();
            assertTrue(driver.settle() instanceof WelcomeScreenActivity);

            // Started with no extras at all, it is the optional prompt.
            prompt = Robolectric.buildActivity(UpdateApplicationActivity.class).setup().get();
            assertEquals(View.VISIBLE, prompt.findViewById(R.id.not_now).getVisibility());
        } finally {
            driver.stop();
        }
    }

    /**
     * Guards are hit in the order the screens check them: short name, missing number, missing PIN,
     * then no Retailer or Wholesaler choice, and last a PIN the backend refuses.
     */
    @Test
    public void emptyFieldsAndWrongPinAreRefused() throws Exception {
        AppDriver driver = new AppDriver();
        try {
            Activity welcome = driver.launch();
            // Next with an empty name toasts and leaves welcome up; welcome() below then reuses
            // that running activity.
            welcome.findViewById(R.id.welcome_next).performClick();
            assertEquals("Name must have at least 3 characters", ShadowToast.getTextOfLatestToast());
            Activity main = welcome(driver, "Ravi Kumar");

            Activity verify = openSignIn(driver, main, R.id.login_layout);
            verify.findViewById(R.id.fp_request_get_pin).performClick();
            assertEquals("Please enter a valid 10-digit mobile number", ShadowToast.getTextOfLatestToast());
            requestPin(driver, verify, "9876543210");
            verify.findViewById(R.id.fp_pin_verify).performClick();
            assertEquals("Please enter the OTP", ShadowToast.getTextOfLatestToast());
            enterPin(verify, pin(driver, "9876543210"));
            verify.findViewById(R.id.fp_pin_verify).performClick();
            assertEquals("Please select Retailer or Wholesaler", ShadowToast.getTextOfLatestToast());
            verify.findViewById(R.id.retailer_rbt).performClick();
            enterPin(verify, wrongPin(driver, "9876543210"));
            verify.findViewById(R.id.fp_pin_verify).performClick();
            // settle lets the verification call finish before the toast is read.
            driver.settle();
            assertEquals("Please enter the correct OTP", ShadowToast.getTextOfLatestToast());

            // The screen stays on verification and no session is stored.
            assertEquals(verify, driver.settle());
            assertFalse(LoginChecker.isLoggedIn(verify));
        } finally {
            driver.stop();
        }
    }

    /** A refused PIN spends nothing: the right one then registers the customer under the welcome name. */
    @Test
    public void newCustomerKeepsTheWelcomeNameAfterAWrongPin() throws Exception {
        AppDriver driver = new AppDriver();
        try {
            // storeChosen starts the app past welcome with the name already held, so launch lands
            // on the main screen.
            driver.storeChosen("Vikram Sethi");
            Activity main = driver.launch();
            Activity verify = openSignIn(driver, main, R.id.login_layout);
            requestPin(driver, verify, "9812345670");
            verify.findViewById(R.id.retailer_rbt).performClick();
            enterPin(verify, wrongPin(driver, "9812345670"));
            verify.findViewById(R.id.fp_pin_verify).performClick();
            assertEquals(verify, driver.settle());
            assertEquals("Please enter the correct OTP", ShadowToast.getTextOfLatestToast());
            enterPin(verify, pin(driver, "9812345670"));
            verify.findViewById(R.id.fp_pin_verify).performClick();

            assertEquals(main, driver.waitFor("back on the main screen", () -> driver.current() instanceof MainActivity));
            // The menu is opened before menu_user_name is read.
            driver.openMenu();
            assertEquals("Vikram Sethi", ((TextView) main.findViewById(R.id.menu_user_name)).getText().toString());
        } finally {
            driver.stop();
        }
    }

    /**
     * A registered customer with a store signs in from the profile tab: the consumer check, then the profile,
     * which the backend takes only with the PIN it sent; the app holds neither that PIN nor the account's key before.
     */
    @Test
    public void registeredCustomerSignsInFromProfileTab() throws Exception {
        AppDriver driver = new AppDriver();
        try {
            driver.storeChosen("Asha");
            Activity main = driver.launch();
            assertTrue(main instanceof MainActivity);

            Activity verify = openSignIn(driver, main, R.id.navigation_profile);
            requestPin(driver, verify, "9000000001");
            BaseDetails login = NukkadShopApplication.getInstance().getHub().getLoginState();
            assertEquals("", login.getSubtitle());
            assertEquals("", login.getIcon());
            enterPin(verify, pin(driver, "9000000001"));
            // Wholesaler is refused for this store through an alert dialog, dismissed with its OK
            // button before Retailer is chosen.
            verify.findViewById(R.id.wholesaler_rbt).performClick();
            verify.findViewById(R.id.fp_pin_verify).performClick();
            driver.settle();
            Dialog alert = ShadowDialog.getLatestDialog();
            assertEquals("Wholesale prices are not offered by this store", ((TextView) alert.findViewById(R.id.alert_message)).getText().toString());
            alert.findViewById(R.id.dialogButtonOK).performClick();
            verify.findViewById(R.id.retailer_rbt).performClick();
            enterPin(verify, wrongPin(driver, "9000000001"));
            verify.findViewById(R.id.fp_pin_verify).performClick();
            assertEquals(verify, driver.settle());
            assertEquals("Please enter the correct OTP", ShadowToast.getTextOfLatestToast());
            assertFalse(LoginChecker.isLoggedIn(verify));
            enterPin(verify, pin(driver, "9000000001"));
            verify.findViewById(R.id.fp_pin_verify).performClick();

            driver.waitFor("back on the main screen", () -> driver.current() instanceof MainActivity);
            // The extra settle lets the main screen finish loading after return, so its mobile
            // field holds the signed-in number.
            driver.settle();
            assertTrue(LoginChecker.isLoggedIn(main));
            assertEquals("9000000001", ((EditText) main.findViewById(R.id.edittext_mobile)).getText().toString());
        } finally {
            driver.stop();
        }
    }

    /** The missed-call way: the customer types the PIN the call brings and verifies as with an SMS. */
    @Test
    public void registeredCustomerSignsInWithTheMissedCallPin() throws Exception {
        // Same as the SMS flow except that try_m_otp requests the PIN; after the permission answer
        // the same PIN field appears.
        AppDriver driver = new AppDriver();
        try {
            driver.storeChosen("Asha");
            Activity main = driver.launch();
            Activity verify = openSignIn(driver, main, R.id.navigation_profile);
            ((EditText) verify.findViewById(R.id.fp_request_phone_no)).setText("9000000001");
            verify.findViewById(R.id.try_m_otp).performClick();
            driver.answerPermissions(true);
            driver.waitFor("the PIN field", () -> verify.findViewById(R.id.layout_otp).isShown());
            enterPin(verify, pin(driver, "9000000001"));
            verify.findViewById(R.id.retailer_rbt).performClick();
            verify.findViewById(R.id.fp_pin_verify).performClick();

            driver.waitFor("back on the main screen", () -> driver.current() instanceof MainActivity);
            assertTrue(LoginChecker.isLoggedIn(main));
        } finally {
            driver.stop();
        }
    }

    /**
     * Reuses the running activity when there is one, so a test that already launched to welcome
     * can call it; expects welcome, fills the name, clicks Next and returns what settles.
     */
    private static Activity welcome(AppDriver driver, String name) {
        Activity welcome = driver.current() != null ? driver.current() : driver.launch();
        assertTrue(welcome instanceof WelcomeScreenActivity);
        ((EditText) welcome.findViewById(R.id.welcome_name)).setText(name);
        welcome.findViewById(R.id.welcome_next).performClick();
        return driver.settle();
    }

    /**
     * Clicks the given entry point on main, the side menu login or the profile tab, and insists
     * the result is the verification screen.
     */
    private static Activity openSignIn(AppDriver driver, Activity main, int id) {
        main.findViewById(id).performClick();
        Activity verify = driver.settle();
        assertTrue(verify instanceof UserVerificationActivity);
        return verify;
    }

    /**
     * Types the number, requests a PIN, answers the permission prompt with a grant, then waits
     * until layout_otp is shown before the caller types the PIN.
     */
    private static void requestPin(AppDriver driver, Activity verify, String mobile) {
        ((EditText) verify.findViewById(R.id.fp_request_phone_no)).setText(mobile);
        verify.findViewById(R.id.fp_request_get_pin).performClick();
        driver.answerPermissions(true);
        driver.waitFor("the PIN field", () -> verify.findViewById(R.id.layout_otp).isShown());
    }

    /** The PIN the backend sent (the SMS's part). */
    private static String pin(AppDriver driver, String mobile) {
        // Tests never assume a fixed PIN; each reads the one recorded for that number.
        return driver.backend.sentPin(mobile);
    }

    /** A PIN other than the one the backend sent. */
    private static String wrongPin(AppDriver driver, String mobile) {
        // Returns 1000 unless the sent PIN is 1000, then 1001, so it always differs; a sent 4821
        // gives 1000.
        return pin(driver, mobile).equals("1000") ? "1001" : "1000";
    }

    /**
     * Only fills the PIN field; callers click fp_pin_verify themselves so a guard can be checked
     * in between.
     */
    private static void enterPin(Activity verify, String pin) {
        ((EditText) verify.findViewById(R.id.fp_request_phone_otp_no)).setText(pin);
    }
}
