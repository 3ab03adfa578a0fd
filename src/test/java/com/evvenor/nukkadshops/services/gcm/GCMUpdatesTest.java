/*
 * Sends the broadcast that GCM delivers to the app, with the push's JSON in the "message" extra.
 * It then finds the notification the app posts by its text in the shadow NotificationManager,
 * sends that notification's content intent and waits for a new MainActivity. The @Before method
 * opens the home screen for a returning customer with store ST1 chosen, and each test checks where
 * the tap lands. A separate test counts the answers DeviceRegistrar gives, the first of them from
 * the constructor alone.
 */
package com.evvenor.nukkadshops.services.gcm;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.evvenor.nukkadshops.AppDriver;
import com.evvenor.nukkadshops.modules.activity.MainActivity;
import com.evvenor.nukkadshops.modules.cart.CartFragment;
import com.evvenor.nukkadshops.modules.product.ProductsTabFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

/** Push notifications: a push posts a notification whose tap opens the app where the push points. */
@RunWith(RobolectricTestRunner.class)
public class GCMUpdatesTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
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
    public void textAndPromotionPushesOpenTheAppAndThePromotionItsSubCategory() {
        tap(push("{\"message\":\"Fresh mangoes today\"}", "Fresh mangoes today"));
        driver.waitFor("the home", () -> driver.visibleTexts().contains("Atta & Flours"));

        // A promotion naming a store, a category and subcategory s12, with promo_type 3, must open
        // that subcategory's product list.
        tap(push("{\"message\":\"Rice week\",\"promotion\":{\"promo_store\":\"ST1\",\"promo_category\":\"c1\","
                + "\"promo_subcategory\":\"s12\",\"promo_type\":3}}", "Rice week"));
        driver.waitFor("the rice", () -> driver.visibleTexts().containsAll(Arrays.asList("Sona Masoori Rice", "Basmati Rice")));
        assertTrue(driver.screen() instanceof ProductsTabFragment);
    }

    @Test
    public void aCartPromotionWithAPictureOpensTheCart() {
        // The picture URL is on driver.backend, which answers any /img/ path with an image, so the
        // notification carries a picture.
        Notification promotion = push("{\"message\":\"Free delivery today\",\"image\":\"" + driver.backend.getAddress()
                + "/img/i1.png\",\"promotion\":{\"promo_type\":1}}", "Free delivery today");
        assertNotNull(promotion.extras.get(Notification.EXTRA_PICTURE));
        tap(promotion);
        driver.waitFor("the cart", () -> driver.screen() instanceof CartFragment);
    }

    /** Registration fails on a device without the GCM service; a later register() tries again and answers. */
    @Test
    public void aFailedRegistrationIsTriedAgain() {
        AtomicInteger answers = new AtomicInteger();
        // The first answer comes without calling register(), so constructing the registrar already
        // makes an attempt.
        DeviceRegistrar registrar = new DeviceRegistrar(context, "GCM_SENDER_ID", id -> answers.incrementAndGet());
        driver.waitFor("the first answer", () -> answers.get() == 1);
        registrar.register();
        driver.waitFor("the second answer", () -> answers.get() == 2);
    }

    /** A push as GCM hands it to the app; answers the notification it posts with that text. */
    private Notification push(String message, String text) {
        // setPackage sends the broadcast only to this app's receivers.
        context.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(context.getPackageName())
                .putExtra("message", message));
        Notification[] posted = new Notification[1];
        driver.waitFor("the notification", () -> {
            for (Notification n : shadowOf(notifications).getAllNotifications()) {
                // String.valueOf turns a missing text into "null" instead of throwing, and the
                // last matching notification is the one kept.
                if (text.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))) posted[0] = n;
            }
            return posted[0] != null;
        });
        return posted[0];
    }

    /** The user taps the notification: the system sends its content intent, and a new main screen opens. */
    private void tap(Notification notification) {
        // Recorded so that only a newly opened activity counts.
        Activity before = driver.current();
        try {
            // PendingIntent.send throws a checked exception, which is rethrown as an
            // AssertionError.
            notification.contentIntent.send();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        driver.waitFor("the app", () -> driver.current() instanceof MainActivity && driver.current() != before);
    }
}
