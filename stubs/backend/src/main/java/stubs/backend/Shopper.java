// Stands in for the app's backend: what the stand-in server keeps per customer (or per device
// before sign-up): profile, addresses, loyalty points, one cart per store, and orders.
package stubs.backend;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/** One customer of the stand-in backend; before sign-up, one device (userId still ""). */
final class Shopper {
    String userId = "", authKey = "", mobile = "", name = "", email = "", gstin = "", priceType = "1";
    String familySize = "", language = "en", stateId = "", cityId = "", localityId = "", storeId = "";
    String defaultAddress = "home";
    int points;
    /** type (home / office / other) → { address, landmark, cityId, localityId } */
    JSONObject addresses = new JSONObject();
    final Map<String, Cart> carts = new HashMap<>();
    final List<Order> orders = new ArrayList<>();
    /** ids handed out by generateOrderId, for online payment at checkout */
    final Set<String> paymentOrders = new HashSet<>();

    boolean registered() {
        return !userId.isEmpty();
    }

    Cart cart(String storeId) {
        return carts.computeIfAbsent(storeId, k -> new Cart());
    }

    /** A cart at one store: unit id → quantity, plus the coupon and coins chosen at checkout. */
    static final class Cart {
        final LinkedHashMap<String, Double> lines = new LinkedHashMap<>();
        JSONObject coupon;
        int redeem;
    }

    /** A placed order. status: 1 new, 2 accepted, 3 packed, 4 dispatched, 8 rejected, 9 delivered, 10 cancelled. */
    static final class Order {
        String id, orderId, storeId, placedAt, deliveryType, address, paymentOption, deliveryBy;
        String statusAt;
        int status = 1, pointsSpent, rewardPoints, itemsCount;
        long total, discount;
        JSONArray items;
        JSONObject payables;
        boolean acknowledged;
    }
}
