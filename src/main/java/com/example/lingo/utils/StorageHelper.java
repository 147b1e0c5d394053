/*
 * Reads and writes string and boolean settings in the private "lingo" SharedPreferences file. The
 * file is fetched again from the application context on every call, so nothing is cached here.
 */
package com.example.lingo.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.example.lingo.GettingStartedApp;

/**
 * Key-value settings of the app, kept in its SharedPreferences.
 */
public class StorageHelper {
    private static SharedPreferences preferences() {
        return GettingStartedApp.getAppContext().getSharedPreferences("lingo", Context.MODE_PRIVATE);
    }

    public static String getStorageTrendsTypeString(String key) {
        // A missing key reads as an empty string, which DeviceUtil takes to mean not yet set.
        return preferences().getString(key, "");
    }

    public static void saveStorageTrendsTypeString(String key, String value) {
        // apply updates the in-memory copy at once and writes to disk later, so a read right after
        // sees the new value.
        preferences().edit().putString(key, value).apply();
    }

    public static Boolean getStorageTrendsTypeBool(String key, boolean defaultValue) {
        return preferences().getBoolean(key, defaultValue);
    }

    public static void saveStorageTrendsTypeBool(String key, boolean value) {
        preferences().edit().putBoolean(key, value).apply();
    }
}
