/*
 * Each getter repeats the PackageManager lookup for the app's own package name rather than caching
 * it.
 */
package com.meldaro.onmyoji_voice.b;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Reads this app's version from its own package info, as the manifest declares it.
 */
public class DeviceUtil {

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // A blank PackageInfo is returned when the lookup fails, so getVersionName then gives
            // null and getVersionCode gives 0 instead of throwing.
            return new PackageInfo();
        }
    }

    public static String getVersionName(Context context) {
        return getPackageInfo(context).versionName;
    }

    public static int getVersionCode(Context context) {
        return getPackageInfo(context).versionCode;
    }
}
