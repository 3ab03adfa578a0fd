/*
 * Drives the signed-in app under Robolectric through the profile screen, the address tabs, mobile
 * verification and log out, checking what the screens show, the toasts they raise and what
 * PrefsHelper keeps. Each test builds a fresh AppDriver in the @Before method, launches it and
 * stops it in @After. The helpers look up every view in the shared main activity, which a test
 * reassigns whenever a relaunch or log out changes the current activity. Helpers click a view,
 * then wait through driver.waitFor or driver.settle before reading anything, so backend answers
 * land before an assertion runs.
 */
package com.evvenor.nukkadshops.modules.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.evvenor.nukkadshops.AppDriver;
import com.evvenor.nukkadshops.modules.activity.UserVerificationActivity;
import com.evvenor.nukkadshops.util.LoginChecker;
import com.evvenor.nukkadshops.util.PrefsHelper;
import com.ns.arief.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/** Profile, addresses and log out of a returning customer (mobile 9000000001, store ST1). */
@RunWith(RobolectricTestRunner.class)
public class FragmentProfileTest {
    private AppDriver driver;
    /**
     * The helpers look up all their views in this activity, so tests replace it after a relaunch
     * or log out.
     */
    private Activity main;

    /** A returning customer (9000000001, store ST1), signed in. */
    @Before
    public void signedInCustomer() throws Exception {
        // Sign-in state is set before launch, so the first activity already starts as the
        // returning customer.
        driver = new AppDriver();
        driver.signedIn();
        main = driver.launch();
    }

    @After
    public void stop() {
        // JUnit runs this after each test, whether it passed or failed, so no driver outlives its
        // test.
        driver.stop();
    }

    /**
     * The cast to TextView also reads EditText and other subclasses; any other view type throws
     * ClassCastException.
     */
    private String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private void openProfile(String name) {
        main.findViewById(R.id.navigation_profile).performClick();
        // The null check comes first because the name field exists only once the profile screen is
        // shown; comparing the name also waits for the fetched profile to fill the field, rather
        // than reading an empty one.
        driver.waitFor("the profile of " + name, () -> main.findViewById(R.id.edittext_for_name) != null
                && text(main.findViewById(R.id.edittext_for_name)).equals(name));
    }

    private AddressTabFragment openAddresses() {
        main.findViewById(R.id.menu_my_address).performClick();
        driver.waitFor("the addresses", () -> main.findViewById(R.id.address_house_flat_no) != null);
        // The fragment is found by the tag "AddressTabFragment"; if no fragment carries that tag,
        // the lookup gives null.
        return (AddressTabFragment) ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag("AddressTabFragment");
    }

    /**
     * The position indexes the list of three classes below: 0 is AddressHomeFragment, 1
     * AddressOfficeFragment and 2 AddressOthersFragment. Any other position makes the list throw
     * IndexOutOfBoundsException.
     */
    private View page(AddressTabFragment tabs, int position) {
        tabs.mPager.setCurrentItem(position);
        // Settling lets the pager create the page before its child fragments are searched.
        driver.settle();
        Class<?> type = Arrays.asList(AddressHomeFragment.class, AddressOfficeFragment.class, AddressOthersFragment.class).get(position);
        // The page is matched by class, not by index, because the child list holds whichever pages
        // the pager has created.
        for (Fragment f : tabs.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f.getView();
        }
        // Reached when no child fragment has the expected class; the message names that class.
        throw new AssertionError(type);
    }

    /** Taps the field and picks the value in the picker the app opens. */
    private void pick(View field, String value) {
        field.performClick();
        // The wait needs a showing dialog that has the picker and lists the value, so an older
        // dialog or a picker still without that entry is not used.
        driver.waitFor("a picker with " + value, () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(R.id.picker_dialoguefamilysize_picker) != null
                    && Arrays.asList(((NumberPicker) d.findViewById(R.id.picker_dialoguefamilysize_picker)).getDisplayedValues()).contains(value);
        });
        Dialog d = ShadowDialog.getLatestDialog();
        NumberPicker picker = (NumberPicker) d.findViewById(R.id.picker_dialoguefamilysize_picker);
        // The picker's value is the index of the wanted text in its displayed values; for
        // displayed values "4", "5", "6" and value "6", it sets 2.
        picker.setValue(Arrays.asList(picker.getDisplayedValues()).indexOf(value));
        // Accepting writes the choice into the field, and settling lets the screen update before
        // the next step.
        d.findViewById(R.id.picker_dialoguefamilysize_acceptbutton).performClick();
        driver.settle();
    }

    /**
     * City is picked before locality because the form refuses a locality without a city, as the
     * address form test shows with "Please select a city".
     */
    private void fill(View page, String house, String city, String locality) {
        ((EditText) page.findViewById(R.id.address_house_flat_no)).setText(house);
        pick(page.findViewById(R.id.address_city), city);
        pick(page.findViewById(R.id.address_locality), locality);
    }

    /** Taps save and waits for the toast the backend's answer brings. */
    private void save(int button) {
        // The count is taken before the click, so the wait still sees a new toast when its text
        // repeats an earlier one, such as a second "Profile updated".
        int shown = ShadowToast.shownToastCount();
        main.findViewById(button).performClick();
        driver.waitFor("the save", () -> ShadowToast.shownToastCount() > shown);
        // Only the newest toast is checked, so any other answer toast fails the save.
        assertEquals("Profile updated", ShadowToast.getTextOfLatestToast());
    }

    private List<String> address(View page) {
        // Values come back in the order house, city, locality, which is the order the test's
        // expected lists use.
        return Arrays.asList(text(page.findViewById(R.id.address_house_flat_no)), text(page.findViewById(R.id.address_city)), text(page.findViewById(R.id.address_locality)));
    }

    @Test
    public void customerEditsProfileAndAddressesThenLogsOut() {
        openProfile("Asha Rao");
        EditText name = (EditText) main.findViewById(R.id.edittext_for_name);
        // A single space stands for a blank name. No settle comes before the assertion, so the
        // refusal toast must come straight from the click.
        name.setText(" ");
        main.findViewById(R.id.profile_save).performClick();
        assertEquals("Please enter your name", ShadowToast.getTextOfLatestToast());
        name.setText("Asha Menon");
        pick(main.findViewById(R.id.edittext_for_familysize), "6");
        pick(main.findViewById(R.id.edittext_language), "Hindi");
        save(R.id.profile_save);

        // Finishing and relaunching shows that the saved family size and language come back on a
        // fresh screen, not from the edited fields.
        main.finish();
        driver.settle();
        main = driver.launch();
        openProfile("Asha Menon");
        assertEquals("6", text(main.findViewById(R.id.edittext_for_familysize)));
        assertEquals("Hindi", text(main.findViewById(R.id.edittext_language)));

        AddressTabFragment tabs = openAddresses();
        // Each page is filled and saved on its own, and each save must bring its own "Profile
        // updated" toast.
        fill(page(tabs, 0), "7, Lake View Road", "Bengaluru", "Koramangala");
        save(R.id.addrees_tab_save);
        fill(page(tabs, 1), "4th Floor, Tech Park", "Mysuru", "Gokulam");
        save(R.id.addrees_tab_save);
        // Leaving and reopening the addresses rebuilds the tabs, so the checks below read what was
        // loaded rather than what was typed.
        main.onBackPressed();
        driver.settle();
        tabs = openAddresses();
        assertEquals(Arrays.asList("7, Lake View Road", "Bengaluru", "Koramangala"), address(page(tabs, 0)));
        assertEquals(Arrays.asList("4th Floor, Tech Park", "Mysuru", "Gokulam"), address(page(tabs, 1)));

        main.findViewById(R.id.login_layout).performClick();
        // Log out asks for confirmation, and OK on the latest dialog confirms it.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogButtonOK).performClick();
        // main is replaced with the activity that is current after log out.
        main = driver.settle();
        assertFalse(LoginChecker.isLoggedIn(main));
        assertEquals("Login", text(main.findViewById(R.id.login)));
        // After log out the locale is English again, though Hindi was chosen as the language
        // earlier.
        assertEquals("en", main.getResources().getConfiguration().locale.getLanguage());
        main.findViewById(R.id.navigation_profile).performClick();
        // Once signed out, the profile tab leads to UserVerificationActivity instead of the
        // profile.
        assertTrue(driver.settle() instanceof UserVerificationActivity);
    }

    /** A new mobile is saved only with the PIN the backend sent to it, typed on the verification screen. */
    @Test
    public void aNewMobileIsSavedOnlyWithThePinSentToIt() {
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.RECEIVE_SMS);
        openProfile("Asha Rao");
        // The wrong-PIN attempt comes first, and the stored mobile must still be the old number
        // afterwards.
        assertEquals("Please enter the correct OTP", verifyNewMobile("9000000077", false));
        assertEquals("9000000001", PrefsHelper.getString(main, "mobile", ""));
        // the profile fetches itself again on resume; its answer puts the saved number back in the field
        driver.waitFor("the profile fetched again", () -> text(main.findViewById(R.id.edittext_mobile)).equals("9000000001"));
        // The same number is tried again with the right PIN, and only then does the stored mobile
        // change.
        assertEquals("Profile updated", verifyNewMobile("9000000077", true));
        assertEquals("9000000077", PrefsHelper.getString(main, "mobile", ""));
    }

    /** Saves the profile with that mobile, verifies it with the right or a wrong PIN and answers the profile's toast. */
    private String verifyNewMobile(String mobile, boolean rightPin) {
        ((EditText) main.findViewById(R.id.edittext_mobile)).setText(mobile);
        main.findViewById(R.id.profile_save).performClick();
        // Saving a changed mobile asks for verification, and OK opens the verification activity
        // that settle returns.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogButtonOK).performClick(); // Verify
        Activity verify = driver.settle();
        verify.findViewById(R.id.fp_request_get_pin).performClick();
        // isShown is true only when the PIN layout and all its parents are visible, which happens
        // after the PIN request.
        driver.waitFor("the PIN field", () -> verify.findViewById(R.id.layout_otp).isShown());
        // The test backend reports the PIN it sent to that mobile. The wrong PIN always differs
        // from it: a sent "1000" gives "1001", and any other PIN gives "1000".
        String pin = driver.backend.sentPin(mobile);
        ((EditText) verify.findViewById(R.id.fp_request_phone_otp_no)).setText(rightPin ? pin : pin.equals("1000") ? "1001" : "1000");
        verify.findViewById(R.id.retailer_rbt).performClick();
        int shown = ShadowToast.shownToastCount();
        verify.findViewById(R.id.fp_pin_verify).performClick();
        // The wait needs control back on main and a new toast, so a toast raised on the
        // verification screen itself does not end it.
        driver.waitFor("the profile's answer", () -> driver.current() == main && ShadowToast.shownToastCount() > shown);
        // The newest toast is read after the return to main, so it is the profile's answer.
        return ShadowToast.getTextOfLatestToast();
    }

    /** With no answer from the backend, the profile waits on the retry page instead of asking again at once, without end. */
    @Test
    public void aProfileWithNoAnswerWaitsOnTheRetryPage() {
        // The backend is stopped before the profile opens, so its first fetch already fails.
        driver.backend.stop();
        main.findViewById(R.id.navigation_profile).performClick();
        driver.settle();
        // Both must hold: the retry text is visible and the latest dialog is closed.
        assertTrue(driver.visibleTexts().contains(main.getString(R.string.tap_to_retry)));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void addressFormRefusesIncompleteAddressesAndClosesItsProgressWhenTheSaveFails() {
        // Position 2 is the AddressOthersFragment page.
        View other = page(openAddresses(), 2);
        // Opening the locality picker before any city is chosen only raises a toast.
        other.findViewById(R.id.address_locality).performClick();
        assertEquals("Please select a city", ShadowToast.getTextOfLatestToast());
        ((EditText) other.findViewById(R.id.address_house_flat_no)).setText("7B");
        main.findViewById(R.id.addrees_tab_save).performClick();
        // "7B" has two characters, one short of the three the form requires.
        assertEquals("House / flat number must have at least 3 characters", ShadowToast.getTextOfLatestToast());
        ((EditText) other.findViewById(R.id.address_house_flat_no)).setText("7B, Main Road");
        main.findViewById(R.id.addrees_tab_save).performClick();
        // Once the house passes, the missing city is reported next, so the form checks house, then
        // city, then locality.
        assertEquals("Please select a city", ShadowToast.getTextOfLatestToast());
        pick(other.findViewById(R.id.address_city), "Pune");
        main.findViewById(R.id.addrees_tab_save).performClick();
        assertEquals("Please select a locality", ShadowToast.getTextOfLatestToast());

        pick(other.findViewById(R.id.address_locality), "Kothrud");
        // The backend stops only after the form is complete, so only the save request fails.
        driver.backend.stop();
        main.findViewById(R.id.addrees_tab_save).performClick();
        driver.settle();
        // The failed save's progress dialog must be closed, not left showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void profileRefusesAShortNameAndClosesItsProgressWhenTheSaveFails() {
        openProfile("Asha Rao");
        EditText name = (EditText) main.findViewById(R.id.edittext_for_name);
        name.setText("As");
        main.findViewById(R.id.profile_save).performClick();
        // "As" has two characters, one short of the three a name needs.
        assertEquals("Name must have at least 3 characters", ShadowToast.getTextOfLatestToast());

        name.setText("Asha Menon");
        // The backend stops after the name is valid, so the save passes its checks and only its
        // request fails.
        driver.backend.stop();
        main.findViewById(R.id.profile_save).performClick();
        driver.settle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The typed name stays in the field after the failed save.
        assertEquals("Asha Menon", text(main.findViewById(R.id.edittext_for_name)));
    }
}
