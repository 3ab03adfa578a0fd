// Stands in for the app's backend: the stand-in server's seed data (seed.json: places, stores,
// categories, items, free items, rewards, coupons) with its look-ups and the JSON shapes of
// stores, items, units and cart lines that the app's parsers read.
package stubs.backend;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** The seed catalogue of the stand-in backend, read once from seed.json. */
final class Catalog {
    final JSONObject seed, app, loyalty;
    final Map<String, JSONObject> states = new LinkedHashMap<>(), cities = new LinkedHashMap<>();
    final Map<String, JSONObject> localities = new LinkedHashMap<>(), stores = new LinkedHashMap<>();
    final Map<String, JSONObject> categories = new LinkedHashMap<>(), subcategories = new LinkedHashMap<>();
    /** sub-category id → its category */
    final Map<String, JSONObject> categoryOf = new LinkedHashMap<>();
    /** unit id → unit, and unit id → the item (catalogue, free or reward item) it belongs to */
    final Map<String, JSONObject> units = new LinkedHashMap<>(), itemOf = new LinkedHashMap<>();
    final Map<String, JSONObject> coupons = new LinkedHashMap<>();
    private final String base;

    Catalog(String base) throws IOException, JSONException {
        this.base = base;
        try (InputStream in = Catalog.class.getResourceAsStream("/seed.json")) {
            seed = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        app = seed.getJSONObject("app");
        loyalty = seed.getJSONObject("loyalty");
        index("states", states);
        index("cities", cities);
        index("localities", localities);
        index("categories", categories);
        JSONObject defaults = seed.getJSONObject("storeDefaults");
        for (int i = 0; i < seed.getJSONArray("stores").length(); i++) {
            JSONObject o = seed.getJSONArray("stores").getJSONObject(i), store = new JSONObject(defaults.toString());
            for (Iterator<String> keys = o.keys(); keys.hasNext(); ) {
                String key = keys.next();
                store.put(key, o.get(key));
            }
            stores.put(store.getString("id"), store);
        }
        for (JSONObject c : categories.values()) {
            for (int i = 0; i < c.getJSONArray("subcategories").length(); i++) {
                Object s = c.getJSONArray("subcategories").get(i);
                subcategories.put(((JSONObject) s).getString("id"), (JSONObject) s);
                categoryOf.put(((JSONObject) s).getString("id"), c);
            }
        }
        for (String list : new String[] {"items", "freeItems", "rewards"}) {
            for (int i = 0; i < seed.getJSONArray(list).length(); i++) {
                JSONObject o = seed.getJSONArray(list).getJSONObject(i);
                for (int j = 0; j < o.getJSONArray("units").length(); j++) {
                    Object u = o.getJSONArray("units").get(j);
                    units.put(((JSONObject) u).getString("id"), (JSONObject) u);
                    itemOf.put(((JSONObject) u).getString("id"), o);
                }
            }
        }
        for (int i = 0; i < seed.getJSONArray("coupons").length(); i++) {
            Object o = seed.getJSONArray("coupons").get(i);
            coupons.put(((JSONObject) o).getString("code").toUpperCase(), (JSONObject) o);
        }
    }

    private void index(String key, Map<String, JSONObject> into) throws JSONException {
        for (int i = 0; i < seed.getJSONArray(key).length(); i++) {
            Object o = seed.getJSONArray(key).get(i);
            into.put(((JSONObject) o).getString("id"), (JSONObject) o);
        }
    }

    String url(String path) {
        return path.startsWith("/") ? base + path : path;
    }

    /** The store with that id, or a refusal the app treats as "store not available". */
    JSONObject store(String id) {
        JSONObject store = stores.get(id == null ? "" : id);
        if (store == null) throw BackendServer.no(456, "This store is not available");
        return store;
    }

    boolean carries(JSONObject store, JSONObject category) throws JSONException {
        return contains(store.getJSONArray("categories"), category.getString("id"));
    }

    /** Whether the array holds that value. */
    static boolean contains(JSONArray array, Object value) {
        for (int i = 0; i < array.length(); i++) {
            if (value.equals(array.opt(i))) return true;
        }
        return false;
    }

    /** Whether the store sells that unit: catalogue units by the store's categories; free and reward units everywhere. */
    boolean sells(JSONObject store, String unitId) throws JSONException {
        JSONObject item = itemOf.get(unitId);
        if (item == null) return false;
        return !item.has("sub") || carries(store, categoryOf.get(item.getString("sub")));
    }

    /** Catalogue items of the store, optionally of one sub-category only. */
    List<JSONObject> items(JSONObject store, String subcategoryId) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < seed.getJSONArray("items").length(); i++) {
            JSONObject item = seed.getJSONArray("items").getJSONObject(i);
            String sub = item.getString("sub");
            if ((subcategoryId == null || sub.equals(subcategoryId)) && carries(store, categoryOf.get(sub))) list.add(item);
        }
        return list;
    }

    /** The price a unit sells at: its discount price when it has one, else its price (MRP). */
    static double price(JSONObject unit) {
        double disc = unit.optDouble("discPrice", 0);
        return disc > 0 ? disc : unit.optDouble("price", 0);
    }

    /** The most of an item a cart takes, as the app's item lists allow: a promo item's own maxQuantity, 100 of any other catalogue item. */
    int maxQuantity(JSONObject item) throws JSONException {
        if (item.has("sub") && !item.optBoolean("promoItem")) return 100;
        return item.optInt("maxQuantity", app.getInt("maxQuantity"));
    }

    /** Amounts go out as numeric text (the app reads some with getString): whole numbers as such, others to two decimals. */
    static String money(double amount) {
        double cents = Math.round(amount * 100) / 100.0;
        return cents == Math.rint(cents) ? String.valueOf((long) cents) : String.valueOf(cents);
    }

    private static String discPrice(JSONObject unit) throws JSONException {
        return unit.optString("discPrice").isEmpty() ? "" : money(unit.getDouble("discPrice"));
    }

    static String qty(double q) {
        return q == Math.rint(q) ? String.valueOf((long) q) : String.valueOf(q);
    }

    /** A unit's size in grams, millilitres or pieces ("5 kg" is 5000): what one of it takes from its item's stock (skuQty). */
    static double uomValue(String weight) {
        String[] parts = weight.split(" ");
        double value = Double.parseDouble(parts[0]);
        return parts[1].equalsIgnoreCase("kg") || parts[1].equalsIgnoreCase("L") ? value * 1000 : value;
    }

    static double km(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 12742 * Math.asin(Math.sqrt(a));
    }

    /** A unit as the item lists read it (storeItemId, weight, price, discPrice, pic, quantity in cart, uomValue). */
    JSONObject unitJson(JSONObject item, JSONObject unit, Map<String, Double> cart) throws JSONException {
        String id = unit.getString("id"), pic = url(item.getString("pic"));
        JSONObject json = new JSONObject().put("storeItemId", id).put("weight", unit.getString("weight"))
                .put("price", money(unit.getDouble("price"))).put("discPrice", discPrice(unit))
                .put("pic", new JSONObject().put("small", pic).put("large", pic))
                .put("quantity", (int) Math.round(cart.getOrDefault(id, 0.0))).put("uomValue", uomValue(unit.getString("weight")));
        if (unit.has("points")) json.put("points", unit.getInt("points"));
        return json;
    }

    /** An item with its units and its stock (skuQty, in the units' uomValue measure) as the store, search and loyalty lists read it. */
    JSONObject itemJson(JSONObject item, Map<String, Double> cart) throws JSONException {
        JSONArray units = new JSONArray();
        for (int i = 0; i < item.getJSONArray("units").length(); i++) units.put(unitJson(item, item.getJSONArray("units").getJSONObject(i), cart));
        String sub = item.optString("sub", "rewards");
        JSONObject json = new JSONObject().put("baseItemId", item.getString("id"))
                .put("storeItemId", units.getJSONObject(0).getString("storeItemId"))
                .put("name", item.getString("name")).put("description", item.getString("description"))
                .put("brand", item.getString("brand")).put("subcategory", sub)
                .put("categoryId", categoryOf.containsKey(sub) ? categoryOf.get(sub).getString("id") : sub)
                .put("category", categoryOf.containsKey(sub) ? categoryOf.get(sub).getString("id") : sub)
                .put("units", units).put("skuQty", item.optDouble("skuQty", 100000));
        if (item.optBoolean("promoItem")) json.put("promoItem", true).put("maxQuantity", item.getInt("maxQuantity"));
        return json;
    }

    /** A cart line, promo entry or order line of one unit (itemId is the unit's storeItemId). */
    JSONObject line(String unitId, double quantity) throws JSONException {
        JSONObject unit = units.get(unitId), item = itemOf.get(unitId);
        JSONObject json = new JSONObject().put("itemId", unitId).put("storeItemId", unitId)
                .put("baseItemId", item.getString("id")).put("brand", item.getString("brand"))
                .put("name", item.getString("name")).put("pic", url(item.getString("pic")))
                .put("weight", unit.getString("weight")).put("quantity", qty(quantity))
                .put("price", money(unit.getDouble("price"))).put("discPrice", discPrice(unit))
                .put("maxQuantity", maxQuantity(item)).put("itemAvailable", true).put("isAvailableInCart", quantity > 0)
                .put("isFreeItem", unit.has("minAmount")).put("promoItem", item.optBoolean("promoItem"));
        if (unit.has("points")) json.put("points", String.valueOf(unit.getInt("points")));
        if (unit.has("minAmount")) {
            json.put("minAmount", String.valueOf(unit.getInt("minAmount"))).put("maxAmount", String.valueOf(unit.getInt("maxAmount")));
        }
        return json;
    }

    /** The store's promotions: its deal items and the free gifts, each with its quantity in the cart. */
    JSONObject promoItems(JSONObject store, Map<String, Double> cart) throws JSONException {
        JSONArray deals = new JSONArray(), gifts = new JSONArray();
        for (JSONObject item : items(store, null)) {
            if (!item.optBoolean("promoItem")) continue;
            for (int i = 0; i < item.getJSONArray("units").length(); i++) {
                String id = item.getJSONArray("units").getJSONObject(i).getString("id");
                deals.put(line(id, cart.getOrDefault(id, 0.0)));
            }
        }
        for (int i = 0; i < seed.getJSONArray("freeItems").length(); i++) {
            JSONObject o = seed.getJSONArray("freeItems").getJSONObject(i);
            for (int j = 0; j < o.getJSONArray("units").length(); j++) {
                String id = o.getJSONArray("units").getJSONObject(j).getString("id");
                gifts.put(line(id, cart.getOrDefault(id, 0.0)));
            }
        }
        return new JSONObject().put("Deals", deals).put("Free gifts", gifts);
    }

    /** A free gift counts when the cart's value lies inside its window (a max of 0 means no upper limit). */
    static boolean giftApplies(JSONObject unit, double amount) throws JSONException {
        int max = unit.getInt("maxAmount");
        return amount >= unit.getInt("minAmount") && (max == 0 || amount <= max);
    }

    /** One page (from 1) of items, as the item lists read it. */
    JSONObject page(List<JSONObject> items, int pageNo, Map<String, Double> cart) throws JSONException {
        int size = app.getInt("pageSize");
        JSONArray page = new JSONArray();
        for (int i = (pageNo - 1) * size; i >= 0 && i < Math.min(items.size(), pageNo * size); i++) {
            page.put(itemJson(items.get(i), cart));
        }
        return new JSONObject().put("itemsCount", items.size()).put("pagesCount", (items.size() + size - 1) / size)
                .put("maxQuantity", app.getInt("maxQuantity")).put("items", page);
    }

    /** A store as the store list and store information read it; distance from the given point. */
    JSONObject storeJson(JSONObject store, double lat, double lon) throws JSONException {
        JSONObject home = localities.get(store.getJSONArray("localities").getString(0));
        return new JSONObject().put("id", store.getString("id")).put("name", store.getString("name"))
                .put("openingTime", store.getString("openingTime")).put("closingTime", store.getString("closingTime"))
                .put("minOrderPrice", String.valueOf(store.getInt("minOrderPrice")))
                .put("locality", home.getString("name")).put("localityId", home.getString("id"))
                .put("distance", String.format(Locale.ROOT, "%.1f km", km(lat, lon, store.getDouble("latitude"), store.getDouble("longitude"))))
                .put("tagLine", store.getString("tagLine")).put("paymentOptions", store.getJSONObject("paymentOptions"))
                .put("logo", url(store.getString("logo")));
    }
}
