/*
 * Writes to Android's Log under one fixed tag; String.valueOf turns a null message into the text
 * "null" instead of failing.
 */
package com.misarel.hei.android.utils;

import android.util.Log;

/**
 * SDK 日志
 */
public class HeLog {
    private static final String TAG = "HeSDK";

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void w(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable t) {
        // The caller's tag is prefixed to the message text, since the log tag itself always stays
        // fixed.
        Log.e(TAG, tag + msg, t);
    }
}
