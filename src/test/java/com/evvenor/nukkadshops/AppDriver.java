package com.evvenor.nukkadshops;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.evvenor.nukkadshops.services.NukkadShopApplication;
import com.evvenor.nukkadshops.services.OperationCallback;
import com.evvenor.nukkadshops.services.model.BaseDetails;
import com.evvenor.nukkadshops.util.PrefsHelper;
import com.ns.arief.R;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Predicate;


import stubs.backend.BackendServer;

/**
 * Does the host's part for tests and the start command: starts the backend stand-in, points the
 * app at it through the server setting, launches the manifest's launcher activity and then, as
 * Android would, starts each activity the app asks for, hands results back to the activity that
 * asked for them and lets the clock run while the backend answers.
 */
public class AppDriver {
    /** The app's server setting (see README). */
    public static final String SERVER_PROPERTY = "nukkadshops.server";

    public final BackendServer backend;
    private final Deque<Started> stack = new ArrayDeque<>();

    private static class Started {
        final ActivityController<? extends Activity> controller;
        final int requestCode;
        final Intent intent;

        Started(ActivityController<? extends Activity> controller, Intent intent, int requestCode) {
            this.controller = controller;
            this.intent = intent;
            this.requestCode = requestCode;
        }
    }

    public AppDriver() throws Exception {
        backend = BackendServer.start(0);
        System.setProperty(SERVER_PROPERTY, backend.getAddress());
    }

    public void stop() {
        for (Started s : stack) {
            s.controller.pause().stop().destroy();
        }
        stack.clear();
        backend.stop();
        System.clearProperty(SERVER_PROPERTY);
    }

    /** Launches the app as its launcher icon does, and lets it settle. */
    public Activity launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        start(intent, -1);
        return settle();
    }

    /** The activity on top. */
    public Activity current() {
        return stack.isEmpty() ? null : stack.peek().controller.get();
    }

    /** Lets the app run for about two seconds of its clock. */
    public Activity settle() {
        return settle(Duration.ofSeconds(2));
    }

    public Activity settle(Duration duration) {
        for (long t = 0; t < duration.toMillis(); t += 100) {
            step();
        }
        return current();
    }

    /** Runs the app until the condition holds (at most about 30 s of its clock). */
    public Activity waitFor(String what, BooleanSupplier condition) {
        for (int i = 0; i < 300; i++) {
            if (condition.getAsBoolean()) {
                return current();
            }
            step();
        }
        throw new AssertionError("Timed out waiting for " + what + "; on screen: " + visibleTexts());
    }

    private void step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // the backend answers on its own threads: wait (at most 10 s) for the app's requests in flight
        long end = System.nanoTime() + 10_000_000_000L;
        do {
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        } while (requestInFlight() && System.nanoTime() < end);
        shadowOf(Looper.getMainLooper()).idle();
        followActivities();
    }

    private static boolean requestInFlight() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("HttpClient")) {
                return true;
            }
        }
        return false;
    }

    private void followActivities() {
        Started top = stack.peek();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ShadowActivity.IntentForResult forResult = top == null ? null : shadowOf(top.controller.get()).getNextStartedActivityForResult();
        if (forResult != null) {
            start(forResult.intent, forResult.requestCode);
            return;
        }
        if (next != null) {
            start(next, -1);
            return;
        }
        if (top != null && top.controller.get().isFinishing()) {
            stack.pop();
            ShadowActivity shadow = shadowOf(top.controller.get());
            top.controller.pause().stop().destroy();
            Started below = stack.peek();
            if (below != null) {
                if (top.requestCode >= 0) {
                    shadowOf(below.controller.get()).receiveResult(top.intent, shadow.getResultCode(), shadow.getResultIntent());
                }
                below.controller.resume();
            }
        }
    }

    /** Intents for other apps (dialer, mail, share, browser...), which the host only records. */
    public final List<Intent> external = new ArrayList<>();

    @SuppressWarnings("unchecked")
    private void start(Intent intent, int requestCode) {
        if (intent.getComponent() == null || !intent.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
            external.add(intent);
            return;
        }
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            Started below = stack.peek();
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
                while (!stack.isEmpty()) {
                    stack.pop().controller.pause().stop().destroy();
                }
            } else if (below != null && !below.controller.get().isFinishing()) {
                below.controller.pause();
            }
            stack.push(new Started(Robolectric.buildActivity(cls, intent).setup(), intent, requestCode));
            if (below != null && below.controller.get().isFinishing() && stack.contains(below)) {
                stack.remove(below);
                below.controller.pause().stop().destroy();
            }
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The user leaves the app with the home button and comes back to it. */
    public void background() {
        stack.peek().controller.pause().stop().restart().resume();
        settle();
    }

    /** The screen in the current activity's container_body. */
    public Fragment screen() {
        return ((FragmentActivity) current()).getSupportFragmentManager().findFragmentById(R.id.container_body);
    }

    /** Opens the side menu with the toolbar's menu button. */
    public void openMenu() {
        Toolbar toolbar = current().findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        }
        settle();
    }

    /** The view on the current screen that shows that text, or null. */
    public View find(String text) {
        return find(current().getWindow().getDecorView(), v -> v instanceof TextView && ((TextView) v).getText().toString().equals(text));
    }

    /** The first shown view under root that matches, or null. */
    public static View find(View root, Predicate<View> match) {
        if (!root.isShown()) return null;
        if (match.test(root)) return root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), match);
            if (found != null) return found;
        }
        return null;
    }

    /** Taps the view showing that text (or its clickable parent), as a finger would. */
    public void click(String text) {
        View view = find(text);
        if (view == null) throw new AssertionError(text + " not on screen: " + visibleTexts());
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        view.performClick();
        settle();
    }

    /** The list row showing that text, once it is on screen. */
    public View row(String text) {
        waitFor(text, () -> find(text) != null);
        View view = find(text);
        while (!(view.getParent() instanceof RecyclerView)) view = (View) view.getParent();
        return view;
    }

    /** The row of the list whose text view textId shows that text. */
    public static View row(ViewGroup list, int textId, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text.equals(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString())) return list.getChildAt(i);
        }
        throw new AssertionError(text + " not listed");
    }

    /** Runs an app service call until its OperationCallback answers; answers whether it succeeded. */
    public boolean call(String what, Consumer<OperationCallback> request) {
        Boolean[] result = {null};
        request.accept((success, code, message) -> result[0] = success);
        waitFor(what, () -> result[0] != null);
        return result[0];
    }

    /**
     * A customer who chose store ST1 in Indiranagar (L1) earlier: the name the welcome screen saved,
     * and the store as OtherStoresFragment saves a picked one and leaves is_from_background.
     */
    public void storeChosen(String name) {
        Context app = RuntimeEnvironment.getApplication();
        PrefsHelper.saveString(app, "name", name);
        PrefsHelper.saveString(app, "latitude", "12.971");
        PrefsHelper.saveString(app, "longitude", "77.641");
        PrefsHelper.saveString(app, "storeId", "ST1");
        PrefsHelper.saveBoolean(app, "otherstores", true);
        PrefsHelper.saveBoolean(app, "isStoreFound", true);
        PrefsHelper.saveString(app, "locality", "Indiranagar");
        PrefsHelper.saveString(app, "localityId", "L1");
        PrefsHelper.saveBoolean(app, "name_veryfied", true);
        PrefsHelper.saveBoolean(app, "is_from_background", true);
    }

    /**
     * The registered customer 9000000001 (Asha Rao) returning: store ST1 chosen, then signed in
     * through the app's sendOTP and, with the PIN its SMS brings, updateProfile, with the keys the app
     * reads saved as UserVerificationActivity saves them.
     */
    public void signedIn() {
        NukkadShopApplication app = NukkadShopApplication.getInstance();
        call("sendOTP", cb -> app.getHub().sendOtp("9000000001", false, false, cb));
        BaseDetails login = app.getHub().getLoginState();
        storeChosen(login.getCaption());
        ArrayList<NameValuePair> pin = new ArrayList<>();
        pin.add(new BasicNameValuePair("mobile", "9000000001"));
        pin.add(new BasicNameValuePair("OTP", backend.sentPin("9000000001")));
        String[] reply = {null};
        app.getHub().updateProfile(pin, (success, code, message) -> reply[0] = message);
        waitFor("the sign-in", () -> reply[0] != null);
        PrefsHelper.saveString(app, "mobile", "9000000001");
        PrefsHelper.saveBoolean(app, "isMobileVerified", true);
        PrefsHelper.saveString(app, "userId", login.getTitle());
        try {
            PrefsHelper.saveString(app, "authkey", new JSONObject(reply[0]).getJSONObject("data").getString("authKey"));
        } catch (JSONException e) {
            throw new AssertionError(reply[0], e);
        }
    }

    /** The store's side of the backend (POST /admin/orderStatus, /admin/appVersion); fails unless it is accepted. */
    public void admin(String path, String form) throws Exception {
        String reply = post(path, form, null);
        if (!reply.contains("\"response\":true")) throw new AssertionError(reply);
    }

    /** This device's cart at the saved store, as the backend holds it: item id → quantity. */
    public Map<String, String> backendCart() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        String device = Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID) + "|1";
        JSONArray items = new JSONObject(post("/v1/cart/details", "storeId=" + PrefsHelper.getString(app, "storeId", ""), device))
                .getJSONObject("data").getJSONArray("items");
        Map<String, String> lines = new TreeMap<>();
        for (int i = 0; i < items.length(); i++) {
            lines.put(items.getJSONObject(i).getString("itemId"), items.getJSONObject(i).getString("quantity"));
        }
        return lines;
    }

    private String post(String path, String form, String device) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(backend.getAddress() + path).openConnection();
        c.setDoOutput(true);
        if (device != null) c.setRequestProperty("x-nukkad-device-info", device);
        c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** The user's answer to the app's last permission request (the system dialog's part). */
    public void answerPermissions(boolean grant) {
        Activity activity = current();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        if (grant) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        } else {
            java.util.Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        settle();
    }

    /** The texts a user sees on the current screen, top to bottom. */
    public List<String> visibleTexts() {
        List<String> texts = new ArrayList<>();
        Activity activity = current();
        if (activity != null) {
            collect(activity.getWindow().getDecorView(), texts);
        }
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text.length() == 0) {
                text = ((TextView) view).getHint();
            }
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
