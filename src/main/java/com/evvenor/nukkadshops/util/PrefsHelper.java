/*
 * Wraps one app-private SharedPreferences file with typed save, read, presence and remove calls.
 * Every method first checks the context. With a null context, saves and removeKey do nothing,
 * reads return the given default and hasKey returns false. Every write is committed at once.
 */
package com.evvenor.nukkadshops.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

public class PrefsHelper {

    /**
     * All values share this one file name; changing it leaves earlier stored values behind in the
     * old file.
     */
    private static String PREF_NAME = "NukkadShopSharedPreferences";

    private static SharedPreferences getPrefs(Context context) {
        // MODE_PRIVATE keeps the file readable only by this app.
        return context.getSharedPreferences(PREF_NAME,
                Context.MODE_PRIVATE);
    }

    public static void saveFloat(Context context, String key, float value) {
        if (context != null) {
            // commit() writes to disk on the calling thread before returning. Its boolean result
            // is dropped here, as in the other save methods.
            getPrefs(context).edit().putFloat(key, value).commit();
        }
    }

    public static void saveInt(Context context, String key, int value) {
        if (context != null) {
            getPrefs(context).edit().putInt(key, value).commit();
        }
    }

    public static void saveString(Context context, String key, String value) {
        if (context != null) {
            getPrefs(context).edit().putString(key, value).commit();
        }
    }

    public static void saveStringSet(Context context, String key, Set<String> value) {
        if (context != null) {
            getPrefs(context).edit().putStringSet(key, value).commit();
        }
    }

    public static void saveBoolean(Context context, String key, boolean value) {
        if (context != null) {
            getPrefs(context).edit().putBoolean(key, value).commit();
        }
    }

    public static boolean hasKey(Context context, String key) {
        if (context != null) {
            // True for a key of any stored type.
            return getPrefs(context).contains(key);
        }
        return false;
    }

    public static float getFloat(Context context, String key, float defaultValue) {
        if (context != null) {
            // A key stored under another type, e.g. an int read here, makes SharedPreferences
            // throw ClassCastException rather than return the default.
            return getPrefs(context).getFloat(key, defaultValue);
        }
        return defaultValue;
    }

    public static int getInt(Context context, String key, int defaultValue) {
        if (context != null) {
            return getPrefs(context).getInt(key, defaultValue);
        }
        return defaultValue;
    }

    public static String getString(Context context, String key, String defaultValue) {
        if (context != null) {
            return getPrefs(context).getString(key, defaultValue);
        }
        return defaultValue;
    }

    public static Set<String> getStringSet(Context context, String key, Set<String> defaultValue) {
        if (context != null) {
            return getPrefs(context).getStringSet(key, defaultValue);
        }
        return defaultValue;
    }

    public static void removeKey(Context context, String key) {
        if (context != null) {
            // Later reads of this key return their defaults.
            getPrefs(context).edit().remove(key).commit();
        }
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        if (context != null) {
            return getPrefs(context).getBoolean(key, defaultValue);
        }
        return defaultValue;
    }
}
