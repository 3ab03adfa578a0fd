package com.evvenor.nukkadshops.services;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evvenor.nukkadshops.AppDriver;
import com.ns.arief.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


/** Network changes (issue 17): cart counts not yet sent reach the backend when the connection comes back. */
@RunWith(RobolectricTestRunner.class)
public class NetworkChangeReceiverTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

    @Test
    public void cartCountsNotYetSentReachTheBackendWhenTheConnectionComesBack() throws Exception {
        AppDriver driver = new AppDriver();
        try {
            driver.storeChosen("Ravi"); // a returning customer
            Activity main = driver.launch();
            driver.waitFor("the home", () -> driver.visibleTexts().contains("Atta & Flours"));
            clickable(find(main.getWindow().getDecorView(), "Atta & Flours")).performClick();
            driver.waitFor("the atta", () -> driver.visibleTexts().contains("Whole Wheat Atta"));
            View atta = find(main.getWindow().getDecorView(), "Whole Wheat Atta");
            while (!(atta.getParent() instanceof RecyclerView)) atta = (View) atta.getParent();
            atta.findViewById(R.id.cart_item_add_button).performClick();
            atta.findViewById(R.id.cart_item_plus_button).performClick();
            driver.settle();
            assertEquals("{}", driver.backendCart().toString()); // the list sends its counts only when it is left

            NetworkInfo network = connectivity.getActiveNetworkInfo();
            connection(null, driver);
            connection(network, driver);
            assertEquals("{u1=2}", driver.backendCart().toString());
        } finally {
            driver.stop();
        }
    }

    /** The connection changes, and the system tells the app. */
    private void connection(NetworkInfo network, AppDriver driver) {
        shadowOf(connectivity).setActiveNetworkInfo(network);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        driver.settle();
    }

    private static View clickable(View view) {
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        return view;
    }

    private static View find(View view, String text) {
        if (!view.isShown()) return null;
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }
}
