/*
 * Wraps one private SharedPreferences file named "config" with typed get, put and remove helpers.
 * Every write uses apply(), so it returns before the change reaches disk.
 */
package com.ralvidor.forever.free.vpn.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralvidor.forever.free.vpn.AppLoader;

/** The app's settings, kept in one SharedPreferences file. */
public class SPUtil {

    private static SharedPreferences sp() {
        // Each call looks the file up again through AppLoader.applicationContext, which
        // AppLoader.onCreate sets. Android caches the instance, so repeated lookups are cheap.
        return AppLoader.applicationContext.getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    public static void putInt(String key, int value) {
        sp().edit().putInt(key, value).apply();
    }

    public static int getInt(String key, int defValue) {
        return sp().getInt(key, defValue);
    }

    public static void putString(String key, String value) {
        sp().edit().putString(key, value).apply();
    }

    public static String getString(String key, String defValue) {
        return sp().getString(key, defValue);
    }

    public static void remove(String key) {
        sp().edit().remove(key).apply();
    }
}
