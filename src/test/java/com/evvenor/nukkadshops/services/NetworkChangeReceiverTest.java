/*
 * Puts two Whole Wheat Atta in the cart through the app's screens, then makes the connection drop
 * and return, and checks which counts the backend holds after each step. The connection() helper
 * changes the active network on Robolectric's shadow ConnectivityManager and then sends the
 * connectivity broadcast. The tests cover three cases: a plain reconnect, a reconnect while the
 * backend is down, and a main screen reopened by signing out. Each test reads the active
 * NetworkInfo before going offline, because that object is what gets restored.
 */
package com.evvenor.nukkadshops.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.evvenor.nukkadshops.AppDriver;
import com.evvenor.nukkadshops.modules.activity.MainActivity;
import com.ns.arief.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.backend.BackendServer;


/** Network changes: cart counts not yet sent reach the backend when the connection comes back. */
@RunWith(RobolectricTestRunner.class)
public class NetworkChangeReceiverTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * This is the same system service that shadowOf changes in connection(), so the app's own
     * reads of the network see the change.
     */
    private final ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

    @Test
    public void cartCountsNotYetSentReachTheBackendWhenTheConnectionComesBack() throws Exception {
        AppDriver driver = new AppDriver();
        try {
            driver.storeChosen("Ravi"); // a returning customer
            driver.launch();
            twoAtta(driver);
            assertEquals("{}", driver.backendCart().toString()); // the list sends its counts only when it is left

            // Read before connection(null) clears it, so the second call can restore this exact
            // network.
            NetworkInfo network = connectivity.getActiveNetworkInfo();
            // The drop and then the return each broadcast and settle, and only after that is the
            // backend cart checked.
            connection(null, driver);
            connection(network, driver);
            // One add click and one plus click give a count of 2 on unit u1.
            assertEquals("{u1=2}", driver.backendCart().toString());
        } finally {
            driver.stop();
        }
    }

    @Test
    public void countsTheDownBackendMissedGoOutOnTheNextChangeNotInALoop() throws Exception {
        AppDriver driver = new AppDriver();
        try {
            driver.storeChosen("Ravi");
            driver.launch();
            twoAtta(driver);
            NetworkInfo network = connectivity.getActiveNetworkInfo();
            driver.backend.stop(); // the backend is down when the connection comes back
            connection(null, driver);
            connection(network, driver);
            // Reusing the stopped server's port keeps the address the app already sends to.
            BackendServer backend = BackendServer.start(driver.backend.getPort()); // and up again
            try {
                // With no further network change, nothing is sent again, so the backend's cart
                // stays empty.
                driver.settle();
                assertEquals("{}", driver.backendCart().toString());
                // Only the next drop-and-return cycle sends the counts the down backend missed.
                connection(null, driver);
                connection(network, driver);
                assertEquals("{u1=2}", driver.backendCart().toString());
            } finally {
                // The restarted server is a separate instance from driver.backend, so it is
                // stopped here.
                backend.stop();
            }
        } finally {
            driver.stop();
        }
    }

    @Test
    public void countsAddedOnTheMainScreenOpenedBySigningOutAreSent() throws Exception {
        AppDriver driver = new AppDriver();
        try {
            driver.signedIn();
            Activity first = driver.launch();
            driver.waitFor("the home", () -> driver.visibleTexts().contains("Atta & Flours"));
            first.findViewById(R.id.login_layout).performClick(); // the side menu's Logout
            driver.settle();
            // Confirms the sign-out dialog that the Logout click showed.
            ShadowDialog.getLatestDialog().findViewById(R.id.dialogButtonOK).performClick();
            // The first activity is compared by identity, so only a newly created MainActivity
            // ends the wait.
            driver.waitFor("a new main screen", () -> driver.current() instanceof MainActivity && driver.current() != first);
            twoAtta(driver);

            NetworkInfo network = connectivity.getActiveNetworkInfo();
            connection(null, driver);
            connection(network, driver);
            assertEquals("{u1=2}", driver.backendCart().toString());
        } finally {
            driver.stop();
        }
        assertNull(NukkadShopApplication.getInstance().getMainActivity()); // released with the screen
    }

    /** From the home, two Whole Wheat Atta go into the cart, which the list keeps until it is left. */
    private void twoAtta(AppDriver driver) {
        driver.waitFor("the home", () -> driver.visibleTexts().contains("Atta & Flours"));
        driver.click("Atta & Flours");
        View atta = driver.row("Whole Wheat Atta");
        // The add button puts one unit in the cart and the plus button raises it to two.
        atta.findViewById(R.id.cart_item_add_button).performClick();
        atta.findViewById(R.id.cart_item_plus_button).performClick();
        // Lets the clicks' work finish before the caller checks anything or changes the network.
        driver.settle();
    }

    /** The connection changes, and the system tells the app. */
    private void connection(NetworkInfo network, AppDriver driver) {
        // A null network means no connection.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Waits for the receiver and any requests it starts, so the assertions that follow see
        // their effect.
        driver.settle();
    }
}
