package com.evvenor.nukkadshops.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.evvenor.nukkadshops.AppDriver;
import com.evvenor.nukkadshops.services.model.ShopGroup;
import com.evvenor.nukkadshops.util.PrefsHelper;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/**
 * The five services, through HttpClient and the server setting, against the backend stand-in:
 * a new customer signs up, the store's categories and the places load, the cart fills, checkout
 * places the order and the orders list shows it.
 */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

    private final NukkadShopApplication app = NukkadShopApplication.getInstance();
    private AppDriver driver;

    @Before
    public void start() throws Exception {
        driver = new AppDriver();
    }

    @After
    public void stop() {
        driver.stop();
    }

    @Test
    public void signUpFillTheCartCheckOutAndFindTheOrder() {
        assertTrue(driver.call("the answer", cb -> app.getHub().sendOtp("9876500001", false, false, cb)));
        String pin = driver.backend.sentPin("9876500001");
        assertEquals(4, pin.length());
        ArrayList<NameValuePair> signUp = new ArrayList<>();
        signUp.add(new BasicNameValuePair("mobile", "9876500001"));
        signUp.add(new BasicNameValuePair("name", "Ravi"));
        signUp.add(new BasicNameValuePair("storeId", "ST1"));
        signUp.add(new BasicNameValuePair("priceType", "1"));
        signUp.add(new BasicNameValuePair("OTP", pin));
        assertTrue(driver.call("the answer", cb -> app.getHub().signUp(signUp, cb)));
        assertEquals("Ravi", app.getHub().getUserSession().getCaption());
        PrefsHelper.saveString(app, "authkey", app.getHub().getUserSession().getIcon());
        PrefsHelper.saveString(app, "storeId", "ST1");
        PrefsHelper.saveString(app, "localityId", "L1");

        assertTrue(driver.call("the answer", cb -> app.getFetchService().fetchCategories("ST1", "", cb)));
        assertEquals("Staples", app.getFetchService().getCategories().get(0).getDescription());
        assertTrue(driver.call("the answer", cb -> app.getProfileService().fetchStates(cb)));
        assertTrue(app.getProfileService().stateNames.contains("Karnataka"));

        assertTrue(driver.call("the answer", cb -> app.getCartManager().updateCartItems("u1,u7", "2.0,1.0", cb)));
        assertTrue(driver.call("the answer", cb -> app.getCartManager().fetchCart(cb)));
        assertEquals(2, app.getCartManager().getCartItems().size());
        assertTrue(driver.call("the answer", cb -> app.getCartManager().preCheckout("ST1", cb)));

        Bundle order = new Bundle();
        order.putString("mobile", "9876500001");
        order.putString("deliveryType", "2");
        order.putString("address", "12, 3rd Cross");
        assertTrue(driver.call("the answer", cb -> app.getCartManager().checkout(order, 0, cb)));
        assertTrue(driver.call("the answer", cb -> app.getCartManager().fetchCart(cb)));
        assertTrue(app.getCartManager().getCartItems().isEmpty());

        assertTrue(driver.call("the answer", cb -> app.getConfigStore().fetchPrimaryOrders("active", cb)));
        assertFalse(app.getConfigStore().getPrimaryOrders().isSuccess());
        ShopGroup store = app.getConfigStore().getPrimaryOrders().getResults().get(0);
        assertEquals("ST1", store.getDescription());
        assertEquals(1, store.getItems().size());
    }

    @Test
    public void theBackendsRefusalAndNoAnswerReachTheCallerAsFailures() {
        assertFalse(driver.call("the answer", cb -> app.getFetchService().fetchCategories("NO-SUCH-STORE", "", cb)));
        driver.backend.stop();
        assertFalse(driver.call("the answer", cb -> app.getFetchService().fetchCategories("ST1", "", cb)));
    }
}
