/*
 * Reads the device model, brand and OS release from Build, plus the app's package name and version
 * code.
 */
package com.misarel.hei.android.utils;

import android.content.Context;
import android.os.Build;

/**
 * 设备与应用信息
 */
public class SysUtils {

    /**
     * Returns the device model, not an OS version.
     */
    public static String getPhoneVersion() {
        return Build.MODEL;
    }

    public static String getPhoneBrand() {
        return Build.BRAND;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            // Any failure in the package lookup reports version code 0.
            return 0;
        }
    }
}
