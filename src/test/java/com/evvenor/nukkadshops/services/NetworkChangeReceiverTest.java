package com.evvenor.nukkadshops.services;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evvenor.nukkadshops.AppDriver;
import com.ns.arief.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Network changes (issue 17): cart counts not yet sent reach the backend when the connection comes back. */
@RunWith(RobolectricTestRunner.class)
public class NetworkChangeReceiverTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

    @Test
    public void cartCountsNotYetSentReachTheBackendWhenTheConnectionComesBack() throws Exception {
        AppDriver driver = new AppDriver();
        try {
            // A returning customer: the welcome screen saved the name, OtherStoresFragment the store.
            context.getSharedPreferences("NukkadShopSharedPreferences", Context.MODE_PRIVATE).edit()
                    .putString("name", "Ravi").putString("storeId", "ST1").putBoolean("isStoreFound", true)
                    .putString("locality", "Indiranagar").putString("localityId", "L1").putString("latitude", "12.971")
                    .putString("longitude", "77.641").putBoolean("name_veryfied", true).putBoolean("otherstores", true).commit();
            Activity main = driver.launch();
            driver.waitFor("the home", () -> driver.visibleTexts().contains("Atta & Flours"));
            clickable(find(main.getWindow().getDecorView(), "Atta & Flours")).performClick();
            driver.waitFor("the atta", () -> driver.visibleTexts().contains("Whole Wheat Atta"));
            View atta = find(main.getWindow().getDecorView(), "Whole Wheat Atta");
            while (!(atta.getParent() instanceof RecyclerView)) atta = (View) atta.getParent();
            atta.findViewById(R.id.cart_item_add_button).performClick();
            atta.findViewById(R.id.cart_item_plus_button).performClick();
            driver.settle();
            assertEquals("", backendCart(driver)); // the list sends its counts only when it is left

            NetworkInfo network = connectivity.getActiveNetworkInfo();
            connection(null, driver);
            connection(network, driver);
            assertEquals("u1=2 ", backendCart(driver));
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

    /** This device's cart at the store as the backend holds it: "itemId=quantity " per line. */
    private String backendCart(AppDriver driver) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(driver.backend.getAddress() + "/v1/cart/details").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("x-nukkad-device-info", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID) + "|1");
        c.getOutputStream().write("storeId=ST1".getBytes(StandardCharsets.UTF_8));
        JSONArray items = new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("data").getJSONArray("items");
        StringBuilder lines = new StringBuilder();
        for (int i = 0; i < items.length(); i++) {
            lines.append(items.getJSONObject(i).getString("itemId")).append('=').append(items.getJSONObject(i).getString("quantity")).append(' ');
        }
        return lines.toString();
    }
}
