/*
 * Supplies one device id per install and a few device facts. The id is a random UUID string, made
 * on the first call and then kept through StorageHelper's string settings. The app's version name
 * comes from the package manager, and the OS release, brand and model come from Build.
 */
package com.example.lingo.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.UUID;

/**
 * This install's device id and the device's version and model.
 */
public enum DeviceUtil {
    INSTANCE;

    private static final String DEVICE_ID_KEY = "lingo_device_id";

    /**
     * One id per install: made on first use and kept in StorageHelper.
     */
    public synchronized String getDeviceId() {
        String deviceId = StorageHelper.getStorageTrendsTypeString(DEVICE_ID_KEY);
        // StorageHelper answers an absent key with an empty string, so emptiness marks the first
        // call. synchronized keeps two first calls from saving two different ids.
        if (deviceId.isEmpty()) {
            deviceId = UUID.randomUUID().toString();
            StorageHelper.saveStorageTrendsTypeString(DEVICE_ID_KEY, deviceId);
        }
        return deviceId;
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // The package always looks up its own name, and a failed lookup gives an empty version
            // rather than an exception.
            return "";
        }
    }

    public static String getBuildVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getPhoneBrand() {
        return Build.BRAND;
    }

    public static String getPhoneModel() {
        return Build.MODEL;
    }
}
