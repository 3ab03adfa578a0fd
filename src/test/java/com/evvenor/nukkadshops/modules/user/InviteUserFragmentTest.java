/*
 * Opens the menu rows of the signed-in app and checks where each leads: the contact screen's call
 * and mail intents, the pages its web screens load, the invite share flow, the ambassador page and
 * the return policy activity. Intents sent to other apps are read from driver.external, and
 * started picks the last one with a given action. Permission prompts are answered through
 * driver.answerPermissions. The second test covers a refused call permission and an invite fetch
 * made with an expired auth key.
 */
package com.evvenor.nukkadshops.modules.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.text.Html;
import android.webkit.WebView;
import android.widget.GridView;

import com.evvenor.nukkadshops.AppDriver;
import com.evvenor.nukkadshops.modules.activity.ReturnPolicyWebViewActivity;
import com.evvenor.nukkadshops.util.PrefsHelper;
import com.ns.arief.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/** Contact us, terms, return policy, invite friends and the ambassador page. */
@RunWith(RobolectricTestRunner.class)
public class InviteUserFragmentTest {
    private AppDriver driver;
    private Activity main;

    /** A returning customer (9000000001, store ST1), signed in. */
    @Before
    public void signedInCustomer() throws Exception {
        driver = new AppDriver();
        driver.signedIn();
        main = driver.launch();
    }

    @After
    public void stop() {
        driver.stop();
    }

    /**
     * Clicks a row by id and settles, so the screen it opens is in place before any check.
     */
    private void open(int row) {
        main.findViewById(row).performClick();
        driver.settle();
    }

    private void back() {
        main.onBackPressed();
        driver.settle();
    }

    /** The last intent for another app with that action, or null. */
    private Intent started(String action) {
        // found is overwritten on every match, so the latest matching intent is returned, or null
        // if none matches.
        Intent found = null;
        for (Intent i : driver.external) {
            // equals is called on the action argument, so an intent with no action is skipped
            // rather than throwing.
            if (action.equals(i.getAction())) found = i;
        }
        return found;
    }

    private String loaded(WebView web) {
        // Robolectric's WebView shadow records the last URL loaded, which is what the checks
        // compare.
        return shadowOf(web).getLastLoadedUrl();
    }

    @Test
    public void eachRowOpensItsScreenAndContactAndInviteReachOtherApps() {
        open(R.id.menu_contact_us);
        assertTrue(driver.visibleTexts().containsAll(Arrays.asList("Contact Us", "9000012345", "help@store.example")));
        main.findViewById(R.id.texticon_for_contact_nukad).performClick();
        // The call intent appears only after the permission is granted.
        driver.answerPermissions(true);
        assertEquals("tel:9000012345", started(Intent.ACTION_CALL).getDataString());
        main.findViewById(R.id.texticon_for_mail_nukkad).performClick();
        driver.settle();
        // Mail goes through a chooser, so the mail intent itself is the chooser's EXTRA_INTENT.
        Intent mail = started(Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("help@store.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        back();

        open(R.id.menu_terms_conditions);
        assertEquals("http://store.example/privacy-policy.html", loaded(main.findViewById(R.id.terms_and_conditions_webview)));
        assertTrue(driver.visibleTexts().contains("Terms & Conditions"));
        back();

        // Registers a fake app with a styled label that accepts image shares, so the share grid
        // has exactly one entry.
        ResolveInfo messenger = new ResolveInfo();
        messenger.activityInfo = new ActivityInfo();
        messenger.activityInfo.packageName = messenger.activityInfo.name = "com.example.messenger";
        messenger.activityInfo.applicationInfo = new ApplicationInfo();
        messenger.nonLocalizedLabel = Html.fromHtml("<b>Messenger</b>"); // a styled label
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("image/*"), messenger);
        open(R.id.invite_user);
        // The wait ends once the latest dialog has closed.
        driver.waitFor("the invite image", () -> !ShadowDialog.getLatestDialog().isShowing());
        driver.settle();
        assertTrue(driver.visibleTexts().containsAll(Arrays.asList("Invite Friends", "NK101", "Invite friends and both of you get 50 coins")));
        main.findViewById(R.id.invite).performClick();
        driver.answerPermissions(true);
        GridView apps = ShadowDialog.getLatestDialog().findViewById(R.id.grid_share);
        // The first grid cell is built through the adapter and clicked, which picks the registered
        // app.
        apps.getAdapter().getView(0, null, apps).performClick();
        driver.settle();
        Intent share = started(Intent.ACTION_SEND);
        // The share intent is aimed at the chosen app's package.
        assertEquals("com.example.messenger", share.getPackage());
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith("Order groceries from your nukkad store. Use my code NK101 on sign-up.\nhttps://app.link"));
        assertTrue(text, text.contains("referralCode=NK101"));

        // The share dialog is closed before the next row is opened.
        ShadowDialog.getLatestDialog().dismiss();
        open(R.id.ambassador);
        Object ambassador = driver.screen();
        assertTrue(ambassador instanceof AmbassadorFragment);
        // The cast shows that AmbassadorFragment's root view is the WebView itself.
        assertEquals("http://store.example/ambassador.html", loaded((WebView) ((AmbassadorFragment) ambassador).getView()));
        // Two backs are needed: one leaves the ambassador page and one leaves the invite screen.
        back();
        back();

        open(R.id.menu_find_return_policy);
        // Unlike the other rows, the return policy opens a separate activity that loads a bundled
        // asset page.
        assertTrue(driver.current() instanceof ReturnPolicyWebViewActivity);
        assertEquals("file:///android_asset/DigiMart.html", loaded(driver.current().findViewById(R.id.webview)));
    }

    @Test
    public void aRefusedPhonePermissionDialsNothingAndAFailedInviteFetchClosesItsProgress() {
        open(R.id.menu_contact_us);
        // The whole contact row, not its icon, is tapped here.
        main.findViewById(R.id.layout_for_contact_nukkad).performClick();
        driver.answerPermissions(false);
        // With the permission refused, no call intent is started.
        assertEquals(null, started(Intent.ACTION_CALL));
        back();

        // An expired auth key makes the invite fetch fail.
        PrefsHelper.saveString(main, "authkey", "expired");
        open(R.id.invite_user);
        Dialog progress = ShadowDialog.getLatestDialog();
        // The failed fetch's progress dialog is closed, and the referral code never appears.
        assertFalse(progress.isShowing());
        assertFalse(driver.visibleTexts().contains("NK101"));
    }
}
