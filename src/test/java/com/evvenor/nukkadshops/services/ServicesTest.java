/*
 * Calls the app's services directly through NukkadShopApplication's accessors. Each call is
 * wrapped in driver.call, which yields true when the callback reports success and false otherwise.
 * The first test runs sign-up, catalogue, places, cart, checkout and orders in one sequence
 * against driver.backend, a BackendServer, and reads the sign-up PIN back from that server. The
 * other tests point the app at a local HttpServer instead: reply() creates it on first use and
 * sets AppDriver.SERVER_PROPERTY, and each later reply() only swaps the canned JSON it returns.
 * The @After method stops both servers.
 */
package com.evvenor.nukkadshops.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.evvenor.nukkadshops.AppDriver;
import com.evvenor.nukkadshops.services.model.ShopGroup;
import com.evvenor.nukkadshops.services.model.ShopSearchResult;
import com.evvenor.nukkadshops.util.PrefsHelper;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * The five services, through HttpClient and the server setting, against the backend stand-in:
 * a new customer signs up, the store's categories and the places load, the cart fills, checkout
 * places the order and the orders list shows it. A small local server gives the replies that the
 * stand-in never sends (a field left out).
 */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

    /**
     * A single application object shared by every service this test reaches.
     */
    private final NukkadShopApplication app = NukkadShopApplication.getInstance();
    private AppDriver driver;
    private HttpServer server;
    /**
     * The handler reads this field on each request, so a new reply() changes the next answer
     * without restarting the server.
     */
    private String reply;

    @Before
    public void start() throws Exception {
        driver = new AppDriver();
    }

    @After
    public void stop() {
        // The server exists only in tests that called reply().
        if (server != null) server.stop(0);
        driver.stop();
    }

    /** Points the app at a server that answers every request with this reply. */
    private void reply(String json) throws IOException {
        reply = json;
        // After the first call the server is already running, and only the reply changes.
        if (server != null) return;
        // Port 0 lets the system pick a free port, which is read back when the server setting is
        // built.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = reply.getBytes(StandardCharsets.UTF_8);
            // The declared length is the UTF-8 byte count, which matches the body written next.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // Requests from the app's HttpClient now go to this server, which answers every path with
        // the current reply.
        System.setProperty(AppDriver.SERVER_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
    }

    @Test
    public void signUpFillTheCartCheckOutAndFindTheOrder() {
        assertTrue(driver.call("the answer", cb -> app.getHub().sendOtp("9876500001", false, false, cb)));
        // BackendServer draws PINs from 1000 + nextInt(9000), which is 1000 to 9999, so a PIN
        // always has four digits.
        String pin = driver.backend.sentPin("9876500001");
        assertEquals(4, pin.length());
        ArrayList<NameValuePair> signUp = new ArrayList<>();
        signUp.add(new BasicNameValuePair("mobile", "9876500001"));
        signUp.add(new BasicNameValuePair("name", "Ravi"));
        signUp.add(new BasicNameValuePair("storeId", "ST1"));
        signUp.add(new BasicNameValuePair("priceType", "1"));
        // Sign-up is refused unless OTP equals the PIN last sent to this mobile.
        signUp.add(new BasicNameValuePair("OTP", pin));
        assertTrue(driver.call("the answer", cb -> app.getHub().signUp(signUp, cb)));
        assertEquals("Ravi", app.getHub().getUserSession().getCaption());
        // The session's getIcon() value is stored under "authkey", next to the store and locality,
        // before the calls that follow.
        PrefsHelper.saveString(app, "authkey", app.getHub().getUserSession().getIcon());
        PrefsHelper.saveString(app, "storeId", "ST1");
        PrefsHelper.saveString(app, "localityId", "L1");

        assertTrue(driver.call("the answer", cb -> app.getFetchService().fetchCategories("ST1", "", cb)));
        assertEquals("Staples", app.getFetchService().getCategories().get(0).getDescription());
        assertTrue(driver.call("the answer", cb -> app.getLocationLoader().fetchStates(cb)));
        assertTrue(app.getLocationLoader().stateNames.contains("Karnataka"));

        // The ids and quantities are comma-separated and paired by position: u1 gets 2.0 and u7
        // gets 1.0, which gives the two lines checked below.
        assertTrue(driver.call("the answer", cb -> app.getCartManager().updateCartItems("u1,u7", "2.0,1.0", cb)));
        assertTrue(driver.call("the answer", cb -> app.getCartManager().fetchCart(cb)));
        assertEquals(2, app.getCartManager().getCartItems().size());
        // BackendServer refuses preCheckout on a cart with nothing to pay for, so the cart is
        // filled first.
        assertTrue(driver.call("the answer", cb -> app.getCartManager().preCheckout("ST1", cb)));

        Bundle order = new Bundle();
        order.putString("mobile", "9876500001");
        // Delivery type 2 is delivery, since the backend treats only "1" as pickup.
        order.putString("deliveryType", "2");
        order.putString("address", "12, 3rd Cross");
        assertTrue(driver.call("the answer", cb -> app.getCartManager().checkout(order, 0, cb)));
        // Placing the order removes that store's cart on the backend, so the fetched cart comes
        // back empty.
        assertTrue(driver.call("the answer", cb -> app.getCartManager().fetchCart(cb)));
        assertTrue(app.getCartManager().getCartItems().isEmpty());

        assertTrue(driver.call("the answer", cb -> app.getOrdersService().fetchPrimaryOrders("active", cb)));
        assertFalse(app.getOrdersService().getPrimaryOrders().isOrdersEmpty());
        // Orders come grouped by store, and this one group holds the single order just placed.
        ShopGroup store = app.getOrdersService().getPrimaryOrders().getResults().get(0);
        assertEquals("ST1", store.getStoreId());
        assertEquals(1, store.getOrders().size());
        // A one-element array lets the lambda count callbacks, whether they report success or
        // failure.
        int[] answers = {0};
        app.getOrdersService().fetchSecondaryOrders("past", (success, code, message) -> answers[0]++);
        driver.waitFor("the past orders", () -> answers[0] > 0);
        // After the wait, exactly one callback must have arrived.
        assertEquals(1, answers[0]);
    }

    @Test
    public void theBackendsRefusalAndNoAnswerReachTheCallerAsFailures() {
        // An unknown store is refused by the backend and reaches the caller as a failure.
        assertFalse(driver.call("the answer", cb -> app.getFetchService().fetchCategories("NO-SUCH-STORE", "", cb)));
        // With the backend stopped nothing answers, which must also reach the caller as a failure.
        driver.backend.stop();
        assertFalse(driver.call("the answer", cb -> app.getFetchService().fetchCategories("ST1", "", cb)));
    }

    @Test
    public void repliesWithoutCartCountQuantityOrTheItemsControlsStillLoad() throws Exception {
        // The storeInfo here carries no cartCount.
        reply("{\"response\":true,\"data\":{\"storeInfo\":{\"id\":\"ST1\",\"name\":\"Fresh Mart\"},\"categories\":[]}}");
        assertTrue(driver.call("the categories", cb -> app.getFetchService().fetchCategories("ST1", "", cb)));

        // The order's item has only a name and no quantity.
        reply("{\"response\":true,\"message\":\"Order placed\",\"data\":{\"items\":[{\"name\":\"Atta\"}],\"itemsCount\":1,\"totalAmount\":\"50\"}}");
        Bundle order = new Bundle();
        order.putString("mobile", "9000000001");
        assertTrue(driver.call("the order", cb -> app.getCartManager().checkout(order, 0, cb)));

        reply("{\"response\":true,\"data\":{\"itemsCount\":1,\"pagesCount\":1,\"maxQuantity\":5,\"items\":[{\"name\":\"Atta\",\"units\":"
                + "[{\"storeItemId\":\"u1\",\"weight\":\"1 kg\",\"price\":\"50\",\"discPrice\":\"\",\"pic\":{\"small\":\"\",\"large\":\"\"},\"quantityControls\":false}]}]}}");
        ArrayList<ShopSearchResult> items = new ArrayList<>();
        // fetchItems fills the list passed in, and here it gets the one item.
        assertTrue(driver.call("the items", cb -> app.getFetchService().fetchItems("ST1", "s11", 1, items, cb)));
        assertEquals(1, items.size());
    }

    @Test
    public void repliesMissingARequiredFieldReachTheCallerAsFailuresAndLeaveNoPartList() throws Exception {
        // A successful response that has no data object must still fail the add.
        reply("{\"response\":true,\"message\":\"Added to cart\"}");
        assertFalse(driver.call("the cart", cb -> app.getCartManager().addToCart("u1", 1f, cb)));

        // The second locality has no localityId. The whole call fails, and the first, complete
        // locality is not kept either.
        reply("{\"response\":true,\"data\":{\"localities\":[{\"name\":\"Indiranagar\",\"localityId\":\"L1\"},{\"name\":\"Koramangala\"}]}}");
        assertFalse(driver.call("the places", cb -> app.getFetchService().fetchLocalities("12.97", "77.64", cb)));
        assertTrue(app.getFetchService().getLocalities().isEmpty());

        // The second item has only a name. The search fails, and the first item is not kept in the
        // results.
        reply("{\"response\":true,\"data\":{\"maxQuantity\":5,\"items\":[{\"name\":\"Atta\",\"description\":\"\",\"brand\":\"\",\"units\":[]},{\"name\":\"Dal\"}]}}");
        assertFalse(driver.call("the search", cb -> app.getFetchService().searchStores("ST1", 1, "a", cb)));
        assertTrue(app.getFetchService().getSearchResults().isEmpty());
    }
}
