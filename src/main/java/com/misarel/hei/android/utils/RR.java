/*
 * Looks up string resources by name at runtime in the app's own package.
 */
package com.misarel.hei.android.utils;

import android.content.Context;

/**
 * 按名称取资源
 */
public class RR {

    public static int string(Context context, String name) {
        // Yields 0 when no string resource has that name.
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }

    public static String stringTo(Context context, String name) {
        return context.getString(string(context, name));
    }
}
