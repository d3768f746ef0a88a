/*
 * Reads the ANDROID_ID secure setting and returns an empty string rather than null when none is
 * stored.
 */
package com.misarel.gsp.android.dc.utils;

import android.content.Context;
import android.provider.Settings;

/**
 * 设备标识
 */
public class UDIDUtils {

    public static String getAndroidId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return androidId == null ? "" : androidId;
    }
}
