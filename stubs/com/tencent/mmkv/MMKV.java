// Stand-in for MMKV (Tencent's key-value store): the served package needs a native library that
// cannot load on the JVM. This keeps the same calls over a SharedPreferences file ("mmkv_default")
// of the context given to initialize(Context). Only the members the app uses.
package com.tencent.mmkv;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;

/**
 * Keeps MMKV's calls on one private SharedPreferences file, with no native or memory-mapped
 * storage, so the directory from initialize is never written and only the default instance exists.
 */
public final class MMKV {

    private static final String DEFAULT_ID = "mmkv_default";

    private static volatile Context appContext;
    private static volatile String rootDir;
    private static volatile MMKV defaultInstance;

    private final SharedPreferences prefs;

    private MMKV(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    /** Remembers the application context; returns the (nominal) storage directory. */
    public static String initialize(Context context) {
        Context app = context.getApplicationContext();
        appContext = app != null ? app : context;
        rootDir = new File(appContext.getFilesDir(), "mmkv").getAbsolutePath();
        defaultInstance = null;
        return rootDir;
    }

    public static String getRootDir() {
        return rootDir;
    }

    public static MMKV defaultMMKV() {
        MMKV instance = defaultInstance;
        if (instance == null) {
            synchronized (MMKV.class) {
                instance = defaultInstance;
                if (instance == null) {
                    Context context = appContext;
                    if (context == null) {
                        throw new IllegalStateException("You should Call MMKV.initialize() first.");
                    }
                    instance = new MMKV(context.getSharedPreferences(DEFAULT_ID, Context.MODE_PRIVATE));
                    defaultInstance = instance;
                }
            }
        }
        return instance;
    }

    // ---- encode: a null String removes the key

    public boolean encode(String key, String value) {
        if (value == null) {
            prefs.edit().remove(key).apply();
        } else {
            prefs.edit().putString(key, value).apply();
        }
        // Always true, because apply() writes in the background and reports no failure, while MMKV
        // returns false when a write fails.
        return true;
    }

    public boolean encode(String key, int value) {
        prefs.edit().putInt(key, value).apply();
        return true;
    }

    public boolean encode(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
        return true;
    }

    public boolean encode(String key, long value) {
        prefs.edit().putLong(key, value).apply();
        return true;
    }

    // ---- decode: a missing key, or one stored with another type, gives the default

    public String decodeString(String key) {
        return decodeString(key, null);
    }

    public String decodeString(String key, String defaultValue) {
        Object v = prefs.getAll().get(key);
        return v instanceof String ? (String) v : defaultValue;
    }

    public int decodeInt(String key) {
        return decodeInt(key, 0);
    }

    public int decodeInt(String key, int defaultValue) {
        Object v = prefs.getAll().get(key);
        return (v instanceof Integer || v instanceof Long) ? ((Number) v).intValue() : defaultValue;
    }

    public boolean decodeBool(String key) {
        return decodeBool(key, false);
    }

    public boolean decodeBool(String key, boolean defaultValue) {
        Object v = prefs.getAll().get(key);
        return v instanceof Boolean ? (Boolean) v : defaultValue;
    }

    public long decodeLong(String key) {
        return decodeLong(key, 0L);
    }

    public long decodeLong(String key, long defaultValue) {
        Object v = prefs.getAll().get(key);
        return (v instanceof Long || v instanceof Integer) ? ((Number) v).longValue() : defaultValue;
    }

    // ---- keys

    public boolean containsKey(String key) {
        return prefs.contains(key);
    }

    public void removeValueForKey(String key) {
        prefs.edit().remove(key).apply();
    }

    public void remove(String key) {
        removeValueForKey(key);
    }

    public void clearAll() {
        prefs.edit().clear().apply();
    }
}
