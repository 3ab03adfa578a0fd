// Stands in for the app's backend: a small HTTP server on the loopback address that answers every
// request the app's services send, with its state in memory, seeded from seed.json.
package stubs.backend;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TreeSet;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the app's backend. It routes on the request path alone: the app's HttpClient puts
 * this server's address in place of the scheme and host of its five backend hosts when the
 * nukkadshops.server property is set. Requests are form-encoded POSTs; every reply is HTTP 200 with
 * a JSON body: "response" true with the endpoint's "data", or false with "status_code" and
 * "message" (401 sign in again, 456 store not available, 400 anything else the data cannot serve).
 * The store's side, which no screen drives, is the admin request POST /admin/orderStatus.
 */
public final class BackendServer {

    /** A request the data cannot serve: answered response:false with this status_code and message. */
    static final class Refused extends RuntimeException {
        final int code;

        Refused(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    static Refused no(int code, String message) {
        return new Refused(code, message);
    }

    private interface Route {
        JSONObject answer(Req r) throws JSONException;
    }

    /** One request: its form and query parameters and its headers. */
    private static final class Req {
        final Map<String, String> params;
        final Headers headers;

        Req(Map<String, String> params, Headers headers) {
            this.params = params;
            this.headers = headers;
        }

        boolean has(String key) {
            return params.containsKey(key);
        }

        String p(String key) {
            return params.getOrDefault(key, "").trim();
        }

        String header(String name) {
            String value = headers.getFirst(name);
            return value == null ? "" : value.trim();
        }

        double num(String key, double empty) {
            try {
                return p(key).isEmpty() ? empty : Double.parseDouble(p(key));
            } catch (NumberFormatException e) {
                throw no(400, "Invalid " + key + ": " + p(key));
            }
        }

        int pageNo() {
            int page = (int) num("pageNo", 1);
            if (page < 1) throw no(400, "Invalid pageNo: " + page);
            return page;
        }
    }

    private static final byte[] PICTURE = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");
    private static final Map<Integer, String> STATUS = Map.of(1, "Order placed", 2, "Accepted", 3, "Packed",
            4, "Out for delivery", 8, "Rejected", 9, "Delivered", 10, "Cancelled");
    private static final Map<String, Integer> STATUS_NAMES = Map.of("new", 1, "accepted", 2, "packed", 3,
            "dispatched", 4, "rejected", 8, "delivered", 9, "cancelled", 10);

    private final HttpServer server;
    private final Catalog cat;
    private final Map<String, Route> routes = new HashMap<>();
    private final Map<String, Shopper> byAuthKey = new HashMap<>(), byMobile = new LinkedHashMap<>();
    private final Map<String, Shopper> devices = new HashMap<>();
    private final Map<String, String> pins = new HashMap<>();
    private final Random random = new Random();
    private int nextUser = 101, nextOrder = 1001;
    private String latestVersion, minVersion;

    /** Binds 127.0.0.1 on that port (0 = a free port), starts serving and returns. */
    public static BackendServer start(int port) throws IOException, JSONException {
        return new BackendServer(port);
    }

    private BackendServer(int port) throws IOException, JSONException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        cat = new Catalog(getAddress());
        latestVersion = cat.app.getString("latestVersion");
        minVersion = cat.app.getString("minVersion");
        for (int i = 0; i < cat.seed.getJSONArray("consumers").length(); i++) {
            JSONObject c = cat.seed.getJSONArray("consumers").getJSONObject(i);
            Shopper s = register(c.getString("mobile"), c.getString("name"), c.getString("storeId"));
            s.email = c.optString("email");
            s.familySize = c.optString("familySize");
            setLocality(s, c.getString("localityId"));
            s.addresses = c.getJSONObject("addresses");
        }
        routes.put("/v1/store/categories", this::categories);
        routes.put("/v1/store/subcategories", this::subcategories);
        routes.put("/v1/store/items", this::items);
        routes.put("/v1/store/search", this::search);
        routes.put("/v1/store/localities", this::localities);
        routes.put("/v1/store/otherStores", this::otherStores);
        routes.put("/v1/store/redeemableItems", this::redeemableItems);
        routes.put("/v1/store/appConfig", this::appConfig);
        routes.put("/v1/consumer/sendOTP", this::sendOtp);
        routes.put("/v1/consumer/signup", this::signup);
        routes.put("/v1/consumer/consumercheck", this::consumerCheck);
        routes.put("/v1/consumer/updateProfile", this::updateProfile);
        routes.put("/v1/consumer/details", this::details);
        routes.put("/v1/consumer/inviteFriends", this::inviteFriends);
        routes.put("/v1/orders/pendingAcknowledgements", this::pendingAcknowledgements);
        routes.put("/v1/orders/acknowledge", this::acknowledge);
        routes.put("/v1/cart/details", r -> ok(cartData(shopper(r), cat.store(r.p("storeId")), r.p("localityId")), ""));
        routes.put("/v1/cart/updateCart", this::updateCart);
        routes.put("/v1/cart/preCheckout", this::preCheckout);
        routes.put("/v1/cart/applyCoupon", this::applyCoupon);
        routes.put("/v1/cart/redeemPoints", this::redeemPoints);
        routes.put("/v1/cart/generateOrderId", this::generateOrderId);
        routes.put("/v1/cart/checkout", this::checkout);
        routes.put("/v1/orders/repeatOrder", this::repeatOrder);
        routes.put("/v1/orders/ordersList", this::ordersList);
        routes.put("/v1/orders/orderDetails", this::orderDetails);
        routes.put("/v1/orders/cancelOrder", this::cancelOrder);
        routes.put("/v1/locations/consumer", this::locations);
        routes.put("/admin/orderStatus", this::adminOrderStatus);
        routes.put("/admin/appVersion", this::adminAppVersion);
        server.createContext("/", this::serve);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getAddress() {
        return "http://127.0.0.1:" + getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Starts on args[0] (or a free port), prints the address and serves until killed. */
    public static void main(String[] args) throws IOException, JSONException {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 0).getAddress());
    }

    // ---- HTTP --------------------------------------------------------------------------------

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] body = PICTURE;
        if (!path.startsWith("/img/")) {
            JSONObject reply;
            try {
                Req r = new Req(form(ex), ex.getRequestHeaders());
                Route route = routes.get(path);
                if (route == null) throw no(404, "Unknown request " + path);
                synchronized (this) {
                    reply = route.answer(r);
                }
            } catch (Refused e) {
                reply = new JSONObject(Map.of("response", false, "status_code", e.code, "message", e.getMessage()));
            } catch (RuntimeException | JSONException e) {
                reply = new JSONObject(Map.of("response", false, "status_code", 500, "message", "Server error: " + e));
            }
            body = reply.toString().getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", body == PICTURE ? "image/png" : "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> form(HttpExchange ex) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        String query = ex.getRequestURI().getRawQuery();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String text : new String[] {query == null ? "" : query, body}) {
            for (String pair : text.split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private static JSONObject ok(Object data, String message) throws JSONException {
        JSONObject reply = new JSONObject().put("response", true).put("status_code", 200).put("message", message);
        return data == null ? reply : reply.put("data", data);
    }

    // ---- who is asking -----------------------------------------------------------------------

    /** The customer of the x-nukkad-authentication-key header; without a key, the device of x-nukkad-device-info. */
    private Shopper shopper(Req r) {
        String key = r.header("x-nukkad-authentication-key");
        if (key.isEmpty()) return devices.computeIfAbsent(deviceInfo(r, 0), k -> new Shopper());
        Shopper s = byAuthKey.get(key);
        if (s == null) throw no(401, "Your session has expired, please sign in again");
        return s;
    }

    private Shopper customer(Req r) {
        Shopper s = shopper(r);
        if (!s.registered()) throw no(401, "Please sign in first");
        return s;
    }

    /** A field of "ANDROID_ID|1|appVersion|device|osRelease|25". */
    private static String deviceInfo(Req r, int field) {
        String[] fields = r.header("x-nukkad-device-info").split("\\|");
        return field < fields.length ? fields[field] : "";
    }

    private static String mobile(Req r) {
        String mobile = r.p("mobile");
        if (!mobile.matches("[6-9]\\d{9}")) throw no(400, "Enter a valid 10-digit mobile number");
        return mobile;
    }

    private Shopper register(String mobile, String name, String storeId) throws JSONException {
        Shopper s = new Shopper();
        s.userId = String.valueOf(nextUser++);
        s.authKey = UUID.randomUUID().toString().replace("-", "");
        s.mobile = mobile;
        s.name = name;
        s.points = cat.loyalty.getInt("welcomePoints");
        if (!storeId.isEmpty()) {
            s.storeId = cat.store(storeId).getString("id");
            setLocality(s, home(cat.store(storeId)).getString("id"));
        }
        byMobile.put(mobile, s);
        byAuthKey.put(s.authKey, s);
        return s;
    }

    private void setLocality(Shopper s, String localityId) throws JSONException {
        JSONObject locality = cat.localities.get(localityId);
        if (locality == null) throw no(400, "Unknown locality " + localityId);
        s.localityId = localityId;
        s.cityId = locality.getString("cityId");
        s.stateId = cat.cities.get(s.cityId).getString("stateId");
    }

    private static String name(Map<String, JSONObject> places, String id) throws JSONException {
        return places.containsKey(id) ? places.get(id).getString("name") : "";
    }

    private JSONObject account(Shopper s, JSONObject into) throws JSONException {
        return into.put("userId", s.userId).put("userName", s.name).put("userEmail", s.email).put("authKey", s.authKey)
                .put("stateId", s.stateId).put("cityId", s.cityId).put("localityId", s.localityId)
                .put("locality", name(cat.localities, s.localityId)).put("storeId", s.storeId)
                .put("gstin", s.gstin).put("priceType", Integer.parseInt(s.priceType));
    }

    // ---- places and stores -------------------------------------------------------------------

    private JSONObject home(JSONObject store) throws JSONException {
        return cat.localities.get(store.getJSONArray("localities").getString(0));
    }

    private static boolean serves(JSONObject store, String localityId) throws JSONException {
        return store != null && Catalog.contains(store.getJSONArray("localities"), localityId);
    }

    private static JSONObject idName(JSONObject place) throws JSONException {
        return new JSONObject().put("id", place.getString("id")).put("name", place.getString("name"));
    }

    private JSONObject localities(Req r) throws JSONException {
        double lat = r.num("latitude", 0), lon = r.num("longitude", 0);
        List<JSONObject> list = new ArrayList<>(cat.localities.values());
        if (lat > 0 && lon > 0) {
            list.sort(Comparator.comparingDouble(l -> Catalog.km(lat, lon, l.optDouble("latitude"), l.optDouble("longitude"))));
        }
        JSONArray out = new JSONArray();
        for (JSONObject l : list) {
            out.put(new JSONObject().put("name", l.getString("name")).put("localityId", l.getString("id"))
                    .put("latitude", String.valueOf(l.getDouble("latitude"))).put("longitude", String.valueOf(l.getDouble("longitude")))
                    .put("cityId", l.getString("cityId")));
        }
        return ok(new JSONObject().put("localities", out), "");
    }

    private JSONObject otherStores(Req r) throws JSONException {
        double lat = r.num("latitude", 0), lon = r.num("longitude", 0);
        JSONObject locality = cat.localities.get(r.p("localityId"));
        if (locality == null && !r.p("localityId").isEmpty()) throw no(400, "Unknown locality " + r.p("localityId"));
        if (locality == null && (lat <= 0 || lon <= 0)) throw no(400, "Choose your locality first");
        if (locality == null) {
            locality = cat.localities.values().stream().min(Comparator.comparingDouble(
                    l -> Catalog.km(lat, lon, l.optDouble("latitude"), l.optDouble("longitude")))).get();
        }
        double fromLat = lat > 0 && lon > 0 ? lat : locality.getDouble("latitude");
        double fromLon = lat > 0 && lon > 0 ? lon : locality.getDouble("longitude");
        List<JSONObject> stores = new ArrayList<>();
        for (JSONObject store : cat.stores.values()) {
            if (serves(store, locality.getString("id"))) stores.add(store);
        }
        stores.sort(Comparator.comparingDouble(st -> Catalog.km(fromLat, fromLon, st.optDouble("latitude"), st.optDouble("longitude"))));
        JSONArray out = new JSONArray();
        for (JSONObject store : stores) out.put(cat.storeJson(store, fromLat, fromLon));
        return ok(new JSONObject().put("stores", out).put("location", idName(locality)), "");
    }

    private JSONObject locations(Req r) throws JSONException {
        Map<String, JSONObject> places = cat.states;
        String key = "states", parent = null;
        if (r.has("stateId")) {
            // The address screens send an empty stateId: every city.
            if (!r.p("stateId").isEmpty() && !cat.states.containsKey(r.p("stateId"))) throw no(400, "Unknown state " + r.p("stateId"));
            places = cat.cities;
            key = "cities";
            parent = r.p("stateId").isEmpty() ? null : "stateId";
        } else if (r.has("cityId")) {
            if (!cat.cities.containsKey(r.p("cityId"))) throw no(400, "Unknown city " + r.p("cityId"));
            places = cat.localities;
            key = "localities";
            parent = "cityId";
        }
        JSONArray out = new JSONArray();
        for (JSONObject place : places.values()) {
            if (parent == null || place.getString(parent).equals(r.p(parent))) out.put(idName(place));
        }
        return ok(new JSONObject().put(key, out), "");
    }

    // ---- catalogue ---------------------------------------------------------------------------

    private JSONObject categories(Req r) throws JSONException {
        JSONObject store = cat.store(r.p("storeId"));
        Shopper s = shopper(r);
        Bill bill = new Bill(s.cart(store.getString("id")));
        JSONObject home = home(store), locality = cat.localities.getOrDefault(r.p("localityId"), home);
        JSONObject info = cat.storeJson(store, locality.getDouble("latitude"), locality.getDouble("longitude"))
                .put("cartCount", Catalog.money(bill.count)).put("cartAmount", Catalog.money(bill.subtotal))
                .put("availablePoints", s.points).put("balancePoints", s.points - bill.points).put("pointsUsing", bill.points)
                .put("cityId", home.getString("cityId")).put("stateId", cat.cities.get(home.getString("cityId")).getString("stateId"))
                .put("cin", store.getString("cin")).put("latitude", String.valueOf(store.getDouble("latitude")))
                .put("longitude", String.valueOf(store.getDouble("longitude"))).put("customLabelSp", store.getString("customLabelSp"))
                .put("supportMobile", store.getString("supportMobile")).put("supportEmail", store.getString("supportEmail"))
                .put("negativeBilling", 0);
        JSONArray categories = new JSONArray();
        for (JSONObject c : cat.categories.values()) {
            if (!cat.carries(store, c)) continue;
            JSONArray subs = new JSONArray();
            for (int i = 0; i < c.getJSONArray("subcategories").length(); i++) {
                Object o = c.getJSONArray("subcategories").get(i);
                subs.put(idName((JSONObject) o).put("pic", cat.url(((JSONObject) o).getString("pic"))));
            }
            categories.put(idName(c).put("iconCode", c.getString("iconCode")).put("pic", cat.url(c.getString("pic"))).put("subcategories", subs));
        }
        JSONArray pics = new JSONArray(), bannersInfo = new JSONArray();
        for (int i = 0; i < cat.seed.getJSONArray("banners").length(); i++) {
            JSONObject b = cat.seed.getJSONArray("banners").getJSONObject(i);
            if (!cat.carries(store, cat.categories.get(b.getString("category")))) continue;
            String pic = cat.url(b.getString("pic"));
            pics.put(pic);
            bannersInfo.put(new JSONObject().put("category", b.getString("category")).put("subCategory", b.getString("subCategory"))
                    .put("shopItemId", b.getString("shopItemId"))
                    .put("pics", new JSONObject().put("mdpi", pic).put("hdpi", pic).put("xhdpi", pic).put("xxhdpi", pic)));
        }
        return ok(new JSONObject().put("storeInfo", info).put("location", idName(locality))
                .put("pendingAcknowledgements", s.orders.stream().filter(o -> o.status == 9 && !o.acknowledged).count())
                .put("categories", categories).put("promoItems", cat.promoItems(store, s.cart(store.getString("id")).lines))
                .put("banners", new JSONObject().put("mdpi", pics).put("hdpi", pics).put("xhdpi", pics).put("xxhdpi", pics))
                .put("bannersInfo", bannersInfo), "");
    }

    private JSONObject subcategories(Req r) throws JSONException {
        JSONObject store = cat.store(r.p("storeId")), category = cat.categories.get(r.p("categoryId"));
        if (category == null || !cat.carries(store, category)) throw no(400, "This category is not available at this store");
        Map<String, Double> cart = shopper(r).cart(store.getString("id")).lines;
        JSONArray subs = new JSONArray();
        for (int i = 0; i < category.getJSONArray("subcategories").length(); i++) {
            JSONObject sub = category.getJSONArray("subcategories").getJSONObject(i);
            subs.put(cat.page(cat.items(store, sub.getString("id")), 1, cart).put("id", sub.getString("id")).put("name", sub.getString("name")));
        }
        return ok(idName(category).put("subcategories", subs), "");
    }

    private JSONObject items(Req r) throws JSONException {
        JSONObject store = cat.store(r.p("storeId"));
        Map<String, Double> cart = shopper(r).cart(store.getString("id")).lines;
        if (r.has("productId")) {
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject item : cat.items(store, null)) {
                boolean unit = false;
                for (int i = 0; i < item.getJSONArray("units").length(); i++) {
                    unit |= item.getJSONArray("units").getJSONObject(i).get("id").equals(r.p("productId"));
                }
                if (unit || item.getString("id").equals(r.p("productId"))) found.add(item);
            }
            if (found.isEmpty()) throw no(400, "This product is not available at this store");
            return ok(cat.page(found, 1, cart), "");
        }
        String sub = r.p("subcategoryId");
        if (!cat.subcategories.containsKey(sub) || !cat.carries(store, cat.categoryOf.get(sub))) {
            throw no(400, "This sub-category is not available at this store");
        }
        return ok(cat.page(cat.items(store, sub), r.pageNo(), cart), "");
    }

    private JSONObject search(Req r) throws JSONException {
        JSONObject store = cat.store(r.p("storeId"));
        String text = r.p("searchText").toLowerCase(Locale.ROOT);
        if (text.isEmpty()) throw no(400, "Type something to search for");
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject item : cat.items(store, null)) {
            if (item.getString("name").toLowerCase(Locale.ROOT).contains(text)) found.add(item);
        }
        return ok(cat.page(found, r.pageNo(), shopper(r).cart(store.getString("id")).lines), "");
    }

    private JSONObject redeemableItems(Req r) throws JSONException {
        JSONObject store = cat.store(r.p("storeId"));
        Shopper s = shopper(r);
        if (!s.registered()) throw no(400, "Sign in to collect and redeem coins");
        Shopper.Cart cart = s.cart(store.getString("id"));
        Bill bill = new Bill(cart);
        List<JSONObject> rewards = new ArrayList<>();
        for (int i = 0; i < cat.seed.getJSONArray("rewards").length(); i++) rewards.add(cat.seed.getJSONArray("rewards").getJSONObject(i));
        int min = cat.loyalty.getInt("minPointsToRedeem");
        return ok(cat.page(rewards, r.pageNo(), cart.lines).put("availablePoints", s.points).put("balancePoints", s.points - bill.points)
                .put("minPointsToRedeem", min).put("cartCount", (int) Math.round(bill.count)).put("rewardEnabled", true)
                .put("rewardEnabledMsg", "Redeem your coins for these rewards").put("minPointsMsg", "Collect at least " + min + " coins to redeem")
                .put("cartAmount", Catalog.money(bill.subtotal)), "");
    }

    // ---- app config --------------------------------------------------------------------------

    private JSONObject appConfig(Req r) throws JSONException {
        if (r.p("isVersionCheck").equals("1")) {
            String version = deviceInfo(r, 2);
            String code = older(version, minVersion) ? "3" : older(version, latestVersion) ? "2" : "1";
            return ok(new JSONObject().put("isForceUpdate", code).put("latestVersion", latestVersion)
                    .put("updateMessage", cat.app.getString("updateMessage")), "");
        }
        cat.store(r.p("storeId"));
        return ok(null, "Link saved");
    }

    /** Whether a dotted version such as "1.0.2" is older than another; unreadable versions are not. */
    private static boolean older(String version, String than) {
        if (!version.matches("\\d+(\\.\\d+)*") || !than.matches("\\d+(\\.\\d+)*")) return false;
        String[] a = version.split("\\."), b = than.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? Integer.parseInt(a[i]) : 0, y = i < b.length ? Integer.parseInt(b[i]) : 0;
            if (x != y) return x < y;
        }
        return false;
    }

    private JSONObject adminAppVersion(Req r) throws JSONException {
        if (!r.p("latestVersion").isEmpty()) latestVersion = r.p("latestVersion");
        if (!r.p("minVersion").isEmpty()) minVersion = r.p("minVersion");
        return ok(new JSONObject().put("latestVersion", latestVersion).put("minVersion", minVersion), "App versions set");
    }

    // ---- consumer ----------------------------------------------------------------------------

    private JSONObject sendOtp(Req r) throws JSONException {
        String mobile = mobile(r);
        String pin = r.p("resendOTP").equals("1") && pins.containsKey(mobile) ? pins.get(mobile) : String.valueOf(1000 + random.nextInt(9000));
        pins.put(mobile, pin);
        Shopper s = byMobile.get(mobile);
        JSONObject data = new JSONObject().put("accountStatus", s != null);
        if (s != null) account(s, data);
        // The PIN goes only by SMS (or call), and the key only once the PIN is checked (signup, updateProfile):
        // the app reads both fields, so they come empty.
        data.put("OTP", "").put("authKey", "");
        return ok(data, (r.p("mOTP").equals("1") ? "You will get a call with your PIN on " : "PIN sent by SMS to ") + mobile);
    }

    private JSONObject signup(Req r) throws JSONException {
        String mobile = verified(r);
        Shopper s = byMobile.get(mobile);
        if (s == null) {
            s = register(mobile, r.p("name"), r.p("storeId"));
            s.gstin = r.p("gstin");
            if (r.p("priceType").equals("2")) s.priceType = "2";
            Shopper device = devices.remove(deviceInfo(r, 0));
            if (device != null) s.carts.putAll(device.carts);
        }
        return ok(account(s, new JSONObject()), "Registered");
    }

    /** The request's mobile, once its OTP is the PIN last sent there. */
    private String verified(Req r) {
        String mobile = mobile(r);
        if (!pins.containsKey(mobile)) throw no(400, "Verify your mobile number first");
        if (!pins.get(mobile).equals(r.p("OTP"))) throw no(400, "Please enter the correct OTP");
        return mobile;
    }

    /** The PIN last sent to that mobile, as its SMS (or call) tells the customer; null before any. */
    public synchronized String sentPin(String mobile) {
        return pins.get(mobile);
    }

    private JSONObject consumerCheck(Req r) throws JSONException {
        mobile(r);
        // Only the store is checked, not the GSTIN.
        if (r.p("priceType").equals("2") && !r.p("storeId").isEmpty() && !cat.store(r.p("storeId")).getBoolean("wholesale")) {
            throw no(400, "Wholesale prices are not offered by this store");
        }
        return ok(null, "");
    }

    private JSONObject updateProfile(Req r) throws JSONException {
        // Signing in, the app has no key yet: the PIN sent to the mobile shows who is asking.
        Shopper s = r.has("OTP") && r.header("x-nukkad-authentication-key").isEmpty() ? byMobile.get(verified(r)) : customer(r);
        if (s == null) throw no(401, "Please sign in first");
        JSONObject languages = cat.app.getJSONObject("supportedLanguages");
        if (r.has("language") && !Catalog.contains(languages.toJSONArray(languages.names()), r.p("language"))) {
            throw no(400, "Unsupported language " + r.p("language"));
        }
        JSONObject addresses = new JSONObject();
        if (r.has("addresses")) {
            try {
                addresses = new JSONObject(r.p("addresses"));
                for (Iterator<String> types = addresses.keys(); types.hasNext(); ) {
                    String localityId = addresses.getJSONObject(types.next()).optString("localityId");
                    if (!localityId.isEmpty() && !cat.localities.containsKey(localityId)) throw no(400, "Unknown locality " + localityId);
                }
            } catch (JSONException e) {
                throw no(400, "Invalid addresses");
            }
        }
        if (!r.p("localityId").isEmpty()) setLocality(s, r.p("localityId"));
        if (r.p("updateMobile").equals("1") && !r.p("mobile").equals(s.mobile)) {
            String mobile = verified(r);
            if (byMobile.containsKey(mobile)) throw no(400, "This mobile number belongs to another account");
            byMobile.remove(s.mobile);
            byMobile.put(mobile, s);
            s.mobile = mobile;
        }
        // Only the types sent change: the address screen uploads the address of the tab it shows.
        for (Iterator<String> types = addresses.keys(); types.hasNext(); ) {
            String type = types.next();
            s.addresses.put(type, addresses.getJSONObject(type));
        }
        if (r.has("name")) s.name = r.p("name");
        if (r.has("familySize")) s.familySize = r.p("familySize");
        if (r.has("language")) s.language = r.p("language");
        if (r.has("gstin")) s.gstin = r.p("gstin");
        if (r.p("priceType").matches("[12]")) s.priceType = r.p("priceType");
        if (r.has("defaultAddress")) s.defaultAddress = r.p("defaultAddress").toLowerCase(Locale.ROOT);
        if (!r.p("address").isEmpty()) {
            s.addresses.put("home", new JSONObject().put("address", r.p("address")).put("landmark", "")
                    .put("cityId", s.cityId).put("localityId", s.localityId));
        }
        boolean storeRefresh = r.has("storeId") && !serves(cat.stores.get(r.p("storeId")), s.localityId);
        return ok(new JSONObject().put("storeRefresh", storeRefresh).put("authKey", s.authKey), "Profile updated");
    }

    private JSONObject details(Req r) throws JSONException {
        Shopper s = customer(r);
        JSONObject addresses = new JSONObject();
        for (Iterator<String> types = s.addresses.keys(); types.hasNext(); ) {
            String type = types.next();
            JSONObject a = s.addresses.getJSONObject(type);
            addresses.put(type.toLowerCase(Locale.ROOT), new JSONObject().put("address", a.optString("address"))
                    .put("landmark", a.optString("landmark")).put("cityId", a.optString("cityId"))
                    .put("city", name(cat.cities, a.optString("cityId"))).put("localityId", a.optString("localityId"))
                    .put("locality", name(cat.localities, a.optString("localityId"))));
        }
        return ok(new JSONObject().put("name", s.name).put("mobile", s.mobile).put("email", s.email)
                .put("defaultAddress", s.defaultAddress).put("familySize", s.familySize)
                .put("locality", name(cat.localities, s.localityId)).put("localityId", s.localityId)
                .put("city", name(cat.cities, s.cityId)).put("cityId", s.cityId)
                .put("state", name(cat.states, s.stateId)).put("stateId", s.stateId)
                .put("profilePic", "").put("language", s.language).put("regFrom", "android")
                .put("addresses", addresses).put("supportedLanguages", cat.app.getJSONObject("supportedLanguages")), "");
    }

    private JSONObject inviteFriends(Req r) throws JSONException {
        Shopper s = customer(r);
        JSONObject invite = cat.seed.getJSONObject("invite");
        String code = "NK" + s.userId;
        return ok(new JSONObject().put("referralCode", code).put("inAppMessage", invite.getString("inAppMessage"))
                .put("inviteImage", cat.url(invite.getString("inviteImage")))
                .put("sharingMessage", String.format(invite.getString("sharingMessage"), code))
                .put("messageTitle", invite.getString("messageTitle")).put("mailSubject", invite.getString("mailSubject"))
                .put("ambassadorUrl", invite.getString("ambassadorUrl")).put("appUrl", invite.getString("appUrl"))
                .put("codePosition", invite.getString("codePosition")), "");
    }

    // ---- cart --------------------------------------------------------------------------------

    /** A cart priced: value of the paid lines, units, coins its reward lines take, and the lines as the app reads them. */
    private final class Bill {
        double subtotal, count;
        int points;
        final JSONArray lines = new JSONArray();

        /** Also takes out of the cart the free gifts whose window the cart's value misses. */
        Bill(Shopper.Cart cart) throws JSONException {
            for (Map.Entry<String, Double> line : cart.lines.entrySet()) {
                JSONObject unit = cat.units.get(line.getKey());
                if (!unit.has("points") && !unit.has("minAmount")) subtotal += Catalog.price(unit) * line.getValue();
            }
            for (Iterator<Map.Entry<String, Double>> it = cart.lines.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry<String, Double> line = it.next();
                JSONObject unit = cat.units.get(line.getKey());
                if (unit.has("minAmount") && !Catalog.giftApplies(unit, subtotal)) {
                    it.remove();
                    continue;
                }
                count += line.getValue();
                if (unit.has("points")) points += (int) Math.round(unit.getInt("points") * line.getValue());
                lines.put(cat.line(line.getKey(), line.getValue()));
            }
        }
    }

    private JSONObject cartData(Shopper s, JSONObject store, String localityId) throws JSONException {
        Shopper.Cart cart = s.cart(store.getString("id"));
        Bill bill = new Bill(cart);
        int freeAbove = store.getInt("freeDeliveryAbove");
        return new JSONObject().put("minOrderAmount", store.getInt("minOrderPrice")).put("totalPrice", Catalog.money(bill.subtotal))
                .put("cartCount", Catalog.money(bill.count)).put("items", bill.lines)
                .put("location", idName(cat.localities.getOrDefault(localityId, home(store))))
                .put("maxQuantity", cat.app.getInt("maxQuantity")).put("availablePoints", s.points)
                .put("balancePoints", s.points - bill.points).put("pointsUsing", bill.points)
                .put("deliveryFreeAmount", String.valueOf(freeAbove)).put("deliverySuccessMsg", "You get free delivery")
                .put("deliveryFailMsg", "Free delivery on orders of Rs " + freeAbove + " or more")
                .put("deliveryCharge", String.valueOf(sums(bill, cart, store)[3]))
                .put("promoItems", cat.promoItems(store, cart.lines));
    }

    private static double quantity(String text) {
        try {
            double q = Double.parseDouble(text.trim());
            if (q >= 0) return q;
        } catch (NumberFormatException e) {
            // refused below
        }
        throw no(400, "Invalid quantity: " + text);
    }

    private JSONObject updateCart(Req r) throws JSONException {
        JSONObject store = cat.store(r.p("storeId"));
        Shopper s = shopper(r);
        Shopper.Cart cart = s.cart(store.getString("id"));
        Map<String, Double> changes = new LinkedHashMap<>();
        if (r.has("itemIds")) {
            String[] ids = r.p("itemIds").split(","), quantities = r.p("itemQuantities").split(",");
            if (r.p("itemIds").isEmpty() || ids.length != quantities.length) throw no(400, "itemIds and itemQuantities do not match");
            for (int i = 0; i < ids.length; i++) changes.put(ids[i].trim(), quantity(quantities[i]));
        } else {
            changes.put(r.p("itemId"), quantity(r.p("quantity")));
        }
        Shopper.Cart next = new Shopper.Cart();
        next.lines.putAll(cart.lines);
        for (Map.Entry<String, Double> change : changes.entrySet()) {
            if (!cat.sells(store, change.getKey())) throw no(400, "Item " + change.getKey() + " is not sold at this store");
            JSONObject item = cat.itemOf.get(change.getKey());
            if (change.getValue() > cat.maxQuantity(item)) {
                throw no(400, "You can order at most " + cat.maxQuantity(item) + " of " + item.getString("name"));
            }
            if (change.getValue() == 0) next.lines.remove(change.getKey());
            else next.lines.put(change.getKey(), change.getValue());
        }
        Bill bill = new Bill(next);
        if (bill.points > s.points) throw no(400, "You do not have enough coins for these rewards");
        cart.lines.clear();
        cart.lines.putAll(next.lines);
        return ok(new JSONObject().put("cartCount", (int) Math.round(bill.count)).put("totalPrice", Catalog.money(bill.subtotal)),
                r.has("itemIds") ? "Cart updated" : "Added to cart");
    }

    /** The cart at the request's store; refused when it holds nothing to pay for. */
    private Shopper.Cart filledCart(Shopper s, JSONObject store) throws JSONException {
        Shopper.Cart cart = s.cart(store.getString("id"));
        if (new Bill(cart).subtotal <= 0) throw no(400, "Your cart is empty");
        return cart;
    }

    private static long couponOff(JSONObject coupon, double subtotal) throws JSONException {
        if (coupon == null || subtotal < coupon.getDouble("minOrder")) return 0;
        double off = coupon.has("flat") ? coupon.getDouble("flat")
                : Math.min(subtotal * coupon.getDouble("percent") / 100, coupon.getDouble("maxDiscount"));
        return Math.round(Math.min(off, subtotal));
    }

    /** { sub-total, coupon discount, coins, delivery charge }, whole rupees. */
    private static long[] sums(Bill bill, Shopper.Cart cart, JSONObject store) throws JSONException {
        long sub = Math.round(bill.subtotal), off = couponOff(cart.coupon, bill.subtotal);
        long delivery = sub >= store.getInt("freeDeliveryAbove") ? 0 : store.getInt("deliveryCharge");
        return new long[] {sub, off, Math.min(cart.redeem, sub - off), delivery};
    }

    /** code → "label>amount"; 200 and 201 are the amounts payable for delivery and for pickup. */
    private static JSONObject payables(Bill bill, Shopper.Cart cart, JSONObject store) throws JSONException {
        long[] x = sums(bill, cart, store);
        JSONObject p = new JSONObject().put("110", "Sub total>" + x[0]);
        if (x[1] > 0) p.put("120", "Coupon discount>-" + x[1]);
        if (x[2] > 0) p.put("130", "Coins used>" + x[2]);
        return p.put("140", "Delivery charge>" + (x[3] == 0 ? "Free" : String.valueOf(x[3])))
                .put("200", "Amount payable>" + (x[0] - x[1] - x[2] + x[3])).put("201", "Amount payable>" + (x[0] - x[1] - x[2]));
    }

    /** Coins to redeem on this cart: within the balance the reward lines leave, at least the minimum, at most the amount due. */
    private int coins(Shopper s, Bill bill, Shopper.Cart cart, String text) throws JSONException {
        int n = (int) quantity(text.isEmpty() ? "0" : text);
        int balance = s.points - bill.points, min = cat.loyalty.getInt("minPointsToRedeem");
        long due = Math.round(bill.subtotal) - couponOff(cart.coupon, bill.subtotal);
        if (n > balance) throw no(400, "You have only " + balance + " coins");
        if (n > 0 && n < min) throw no(400, "Redeem at least " + min + " coins");
        if (n > due) throw no(400, "You can use at most " + due + " coins on this order");
        return n;
    }

    private JSONObject preCheckout(Req r) throws JSONException {
        Shopper s = customer(r);
        JSONObject store = cat.store(r.p("storeId"));
        Shopper.Cart cart = filledCart(s, store);
        cart.coupon = null;
        cart.redeem = 0;
        Bill bill = new Bill(cart);
        JSONArray cities = new JSONArray(), localities = new JSONArray();
        TreeSet<String> cityIds = new TreeSet<>();
        for (int i = 0; i < store.getJSONArray("localities").length(); i++) {
            Object id = store.getJSONArray("localities").get(i);
            localities.put(idName(cat.localities.get((String) id)));
            if (cityIds.add(cat.localities.get((String) id).getString("cityId"))) {
                cities.put(idName(cat.cities.get(cat.localities.get((String) id).getString("cityId"))));
            }
        }
        return ok(new JSONObject().put("addresses", addresses(s)).put("defaultAddress", s.defaultAddress)
                .put("couponsEnabled", true).put("rewardEnabled", true).put("pickupEnabled", store.getBoolean("pickup"))
                .put("rewardInfoText", cat.loyalty.getString("rewardInfoText")).put("redeemInfoText", cat.loyalty.getString("redeemInfoText"))
                .put("availablePoints", String.valueOf(s.points)).put("balancePoints", String.valueOf(s.points - bill.points))
                .put("minPointsToRedeem", cat.loyalty.getInt("minPointsToRedeem")).put("slotMinutes", cat.app.getString("slotMinutes"))
                .put("paymentOptions", store.getJSONObject("paymentOptions"))
                .put("storeServingAreas", new JSONObject().put("cities", cities).put("localities", localities))
                .put("getChange", cat.app.getJSONObject("getChange")).put("newPayables", payables(bill, cart, store)), "");
    }

    /** type (lowercase) → the address as one line: address, landmark, locality, city. */
    private JSONObject addresses(Shopper s) throws JSONException {
        JSONObject addresses = new JSONObject();
        for (Iterator<String> types = s.addresses.keys(); types.hasNext(); ) {
            String type = types.next();
            JSONObject a = s.addresses.getJSONObject(type);
            StringBuilder text = new StringBuilder(a.optString("address"));
            for (String part : new String[] {a.optString("landmark"), name(cat.localities, a.optString("localityId")), name(cat.cities, a.optString("cityId"))}) {
                if (!part.isEmpty()) text.append(", ").append(part);
            }
            addresses.put(type.toLowerCase(Locale.ROOT), text.toString());
        }
        return addresses;
    }

    private JSONObject applyCoupon(Req r) throws JSONException {
        Shopper s = customer(r);
        JSONObject store = cat.store(r.p("storeId"));
        Shopper.Cart cart = filledCart(s, store);
        Bill bill = new Bill(cart);
        JSONObject coupon = cat.coupons.get(r.p("couponCode").toUpperCase(Locale.ROOT));
        if (coupon == null) throw no(400, "Invalid coupon code");
        if (couponOff(coupon, bill.subtotal) == 0) throw no(400, "This coupon needs an order of Rs " + coupon.getInt("minOrder") + " or more");
        cart.coupon = coupon;
        cart.redeem = Math.min(cart.redeem, (int) (Math.round(bill.subtotal) - couponOff(coupon, bill.subtotal)));
        if (!r.p("redeemPoints").isEmpty()) cart.redeem = coins(s, bill, cart, r.p("redeemPoints"));
        return ok(new JSONObject().put("couponId", coupon.getString("id")).put("getChange", cat.app.getJSONObject("getChange"))
                .put("newPayables", payables(bill, cart, store)).put("paymentOptions", store.getJSONObject("paymentOptions")),
                "Coupon applied, you save Rs " + couponOff(coupon, bill.subtotal));
    }

    private JSONObject redeemPoints(Req r) throws JSONException {
        Shopper s = customer(r);
        JSONObject store = cat.store(r.p("storeId"));
        Shopper.Cart cart = filledCart(s, store);
        Bill bill = new Bill(cart);
        JSONObject coupon = cat.coupons.get(r.p("couponCode").toUpperCase(Locale.ROOT));
        cart.coupon = couponOff(coupon, bill.subtotal) > 0 ? coupon : null;
        cart.redeem = coins(s, bill, cart, r.p("redeemPoints"));
        return ok(new JSONObject().put("newPayables", payables(bill, cart, store))
                .put("balancePoints", String.valueOf(s.points - bill.points - cart.redeem)).put("availablePoints", String.valueOf(s.points))
                .put("pointsUsing", String.valueOf(cart.redeem)).put("couponApplicable", cart.coupon != null), "");
    }

    private JSONObject generateOrderId(Req r) throws JSONException {
        Shopper s = customer(r);
        JSONObject store = cat.store(r.p("storeId"));
        filledCart(s, store);
        if (!store.getJSONObject("paymentOptions").has("razorpay")) throw no(400, "Online payment is not available at this store");
        String id = "order_" + Long.toString(random.nextLong() & Long.MAX_VALUE, 36);
        s.paymentOrders.add(id);
        return ok(new JSONObject().put("orderId", id).put("rzrPayKey", cat.app.getString("razorpayKey"))
                .put("rzrPaySecret", cat.app.getString("razorpaySecret")), "");
    }

    private static String now() {
        return new SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.US).format(new Date());
    }

    private JSONObject checkout(Req r) throws JSONException {
        Shopper s = customer(r);
        JSONObject store = cat.store(r.p("storeId"));
        Shopper.Cart cart = filledCart(s, store);
        Bill bill = new Bill(cart);
        if (bill.subtotal < store.getInt("minOrderPrice")) throw no(400, "The minimum order at this store is Rs " + store.getInt("minOrderPrice"));
        boolean pickup = r.p("deliveryType").equals("1");
        if (pickup && !store.getBoolean("pickup")) throw no(400, "This store does not offer pickup");
        String payment = r.p("paymentOption").isEmpty() ? "cod" : r.p("paymentOption");
        if (!store.getJSONObject("paymentOptions").has(payment)) throw no(400, "This payment option is not available at this store");
        if (payment.equals("razorpay") && (!s.paymentOrders.contains(r.p("rzrOrderId")) || r.p("rzrPayId").isEmpty())) {
            throw no(400, "The online payment was not completed");
        }
        if (r.p("couponId").isEmpty()) cart.coupon = null;
        else if (cart.coupon == null || !cart.coupon.getString("id").equals(r.p("couponId")) || couponOff(cart.coupon, bill.subtotal) == 0) {
            throw no(400, "The coupon is not valid for this order");
        }
        cart.redeem = coins(s, bill, cart, r.p("redeemPoints"));
        String slot = "Within 60 minutes";
        if (!r.p("deliveryDateTime").isEmpty()) {
            slot = new SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.US).format(new Date((long) r.num("deliveryDateTime", 0) * 1000));
        }
        long[] x = sums(bill, cart, store);
        Shopper.Order o = new Shopper.Order();
        o.id = String.valueOf(nextOrder++);
        o.orderId = "NK" + o.id;
        o.storeId = store.getString("id");
        o.placedAt = o.statusAt = now();
        o.deliveryType = pickup ? "1" : "2";
        o.address = addresses(s).optString(r.p("address"), r.p("address")); // the app sends the address's type
        o.paymentOption = payment;
        o.deliveryBy = slot;
        o.items = bill.lines;
        o.itemsCount = o.items.length();
        o.total = x[0] - x[1] - x[2] + (pickup ? 0 : x[3]);
        o.discount = x[1] + x[2];
        o.payables = payables(bill, cart, store);
        o.payables.put("200", "Amount payable>" + o.total).remove("201"); // the summary shows 200 as the total, others as rows
        if (pickup) o.payables.remove("140");
        o.pointsSpent = bill.points + cart.redeem;
        s.points -= o.pointsSpent;
        s.orders.add(0, o);
        s.carts.remove(o.storeId);
        s.paymentOrders.remove(r.p("rzrOrderId"));
        String[] when = slot.split(", ", 2); // the slot's day, then its time
        JSONObject data = new JSONObject().put("items", o.items).put("itemsCount", o.itemsCount).put("totalAmount", String.valueOf(o.total))
                .put("address", o.address).put("estimateTime", when[when.length - 1]).put("mobile", r.p("mobile")).put("orderId", o.orderId)
                .put(pickup ? "pickupBy" : "deliveryBy", when[0]).put("newPayables", o.payables)
                .put("newPayablesKeys", o.payables.names());
        return ok(data, "Your order " + o.orderId + " has been placed").put("pointsUsing", String.valueOf(cart.redeem));
    }

    // ---- orders ------------------------------------------------------------------------------

    private static Shopper.Order order(Shopper s, String id) {
        for (Shopper.Order o : s.orders) {
            if (o.orderId.equals(id) || o.id.equals(id)) return o;
        }
        throw no(400, "Unknown order " + id);
    }

    /** Moves an order on: rejecting or cancelling gives the coins back, delivering earns reward coins. */
    private void setStatus(Shopper s, Shopper.Order o, int status) throws JSONException {
        o.status = status;
        o.statusAt = now();
        if (status == 8 || status == 10) s.points += o.pointsSpent;
        if (status == 9) {
            o.rewardPoints = (int) (o.total / cat.loyalty.getInt("rupeesPerPoint"));
            s.points += o.rewardPoints;
        }
    }

    private JSONObject ordersList(Req r) throws JSONException {
        Shopper s = customer(r);
        String status = r.p("status");
        if (!status.equals("active") && !status.equals("past")) throw no(400, "Unknown order status " + status);
        Map<String, JSONObject> groups = new LinkedHashMap<>();
        for (Shopper.Order o : s.orders) {
            if ((o.status <= 4) != status.equals("active")) continue;
            JSONObject group = groups.get(o.storeId);
            if (group == null) {
                groups.put(o.storeId, group = new JSONObject().put("storeId", o.storeId)
                        .put("storeName", cat.stores.get(o.storeId).getString("name")).put("storeErrorMessage", "")
                        .put("isStoreActive", true).put("orders", new JSONArray()));
            }
            group.getJSONArray("orders").put(new JSONObject().put("dateTime", o.placedAt).put("orderId", o.orderId)
                    .put("statusText", STATUS.get(o.status)).put("totalAmount", String.valueOf(o.total)).put("orderStatus", String.valueOf(o.status))
                    .put("statusIcon", "").put("itemsCount", String.valueOf(o.itemsCount)));
            group.put("ordersCount", String.valueOf(group.getJSONArray("orders").length()));
        }
        return ok(new JSONObject().put("orders", new JSONArray(groups.values())), "");
    }

    private JSONObject orderDetails(Req r) throws JSONException {
        Shopper.Order o = order(customer(r), r.p("orderId"));
        if (!o.storeId.equals(r.p("storeId"))) throw no(400, "Unknown order " + r.p("orderId") + " at store " + r.p("storeId"));
        JSONArray items = new JSONArray();
        for (int i = 0; i < o.items.length(); i++) {
            JSONObject item = o.items.getJSONObject(i);
            items.put(new JSONObject(item.toString()).put("qty", item.getString("quantity")).put("status", o.status == 8 ? 2 : 1));
        }
        return ok(new JSONObject().put("storeName", cat.stores.get(o.storeId).getString("name")).put("totalItemsCount", String.valueOf(o.itemsCount))
                .put("deliveryType", o.deliveryType).put("statusDateTime", o.statusAt).put("totalPrice", String.valueOf(o.total))
                .put("orderId", o.orderId).put("id", o.id).put("rewardPointsEarned", o.status == 9 ? String.valueOf(o.rewardPoints) : "")
                .put("paymentOption", o.paymentOption).put("orderStatus", String.valueOf(o.status)).put("canOrderCancel", o.status == 1)
                .put("confMsg", cat.app.getJSONObject("cancel")).put("items", items), "");
    }

    private JSONObject cancelOrder(Req r) throws JSONException {
        Shopper s = customer(r);
        Shopper.Order o = order(s, r.p("orderId"));
        if (o.status != 1) throw no(400, "This order can no longer be cancelled");
        int reason = (int) r.num("reason", 0);
        if (reason < 0 || reason >= cat.app.getJSONObject("cancel").getJSONArray("options").length()) throw no(400, "Choose a reason");
        setStatus(s, o, 10);
        return ok(null, "Your order " + o.orderId + " has been cancelled");
    }

    private JSONObject repeatOrder(Req r) throws JSONException {
        Shopper s = customer(r);
        Shopper.Order o = order(s, r.p("orderId"));
        JSONObject store = cat.store(o.storeId);
        Shopper.Cart cart = s.cart(o.storeId);
        for (int i = 0; i < o.items.length(); i++) {
            Object line = o.items.get(i);
            String id = ((JSONObject) line).getString("itemId");
            JSONObject unit = cat.units.get(id);
            if (unit.has("points") || unit.has("minAmount") || !cat.sells(store, id)) continue;
            double q = cart.lines.getOrDefault(id, 0.0) + Double.parseDouble(((JSONObject) line).getString("quantity"));
            cart.lines.put(id, Math.min(q, cat.maxQuantity(cat.itemOf.get(id))));
        }
        return ok(cartData(s, store, r.p("localityId")), "");
    }

    private JSONObject pendingAcknowledgements(Req r) throws JSONException {
        JSONArray orders = new JSONArray();
        for (Shopper.Order o : customer(r).orders) {
            if (o.status != 9 || o.acknowledged) continue;
            String[] at = o.statusAt.split(", ");
            orders.put(new JSONObject().put("id", o.id).put("orderId", o.orderId).put("deliveryDate", at[0]).put("deliveryTime", at[1])
                    .put("itemsCount", String.valueOf(o.itemsCount)).put("totalAmount", String.valueOf(o.total))
                    .put("rewardPoints", String.valueOf(o.rewardPoints)).put("discAmount", String.valueOf(o.discount)));
        }
        return ok(new JSONObject().put("orders", orders), "");
    }

    private JSONObject acknowledge(Req r) throws JSONException {
        Shopper.Order o = order(customer(r), r.p("orderId"));
        if (o.status != 9 || o.acknowledged) throw no(400, "Order " + o.orderId + " has no pending acknowledgement");
        if (!r.p("status").matches("[01]")) throw no(400, "Invalid status: " + r.p("status"));
        o.acknowledged = true;
        return ok(null, r.p("status").equals("1") ? "Thank you for your feedback" : "Sorry to hear that, the store will look into it");
    }

    /** Admin request for the store's side: orderId (NK1001 or 1001) and status (a name or its code). */
    private JSONObject adminOrderStatus(Req r) throws JSONException {
        String name = r.p("status").toLowerCase(Locale.ROOT);
        int status = STATUS_NAMES.containsKey(name) ? STATUS_NAMES.get(name) : name.matches("\\d+") ? Integer.parseInt(name) : 0;
        if (!STATUS.containsKey(status)) {
            throw no(400, "Unknown status; use new, accepted, packed, dispatched, rejected, delivered or cancelled (or 1-4, 8-10)");
        }
        for (Shopper s : byMobile.values()) {
            for (Shopper.Order o : s.orders) {
                if (!o.orderId.equals(r.p("orderId")) && !o.id.equals(r.p("orderId"))) continue;
                if (o.status >= 8) throw no(400, "Order " + o.orderId + " is already " + STATUS.get(o.status).toLowerCase(Locale.ROOT));
                setStatus(s, o, status);
                return ok(new JSONObject().put("orderId", o.orderId).put("orderStatus", String.valueOf(status))
                        .put("statusText", STATUS.get(status)).put("rewardPoints", o.rewardPoints).put("points", s.points),
                        "Order " + o.orderId + " is now " + STATUS.get(status).toLowerCase(Locale.ROOT));
            }
        }
        throw no(400, "Unknown order " + r.p("orderId"));
    }
}
