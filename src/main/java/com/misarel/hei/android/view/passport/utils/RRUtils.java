/*
 * Every lookup returns the id it was given and ignores the Context. Only stringTo uses the
 * Context, to turn a string id into its text.
 */
package com.misarel.hei.android.view.passport.utils;

import android.content.Context;

/**
 * 资源 id：SDK 的资源都在宿主应用的资源表中，id 直接可用
 */
public class RRUtils {

    public static int layout(Context context, int id) {
        return id;
    }

    public static int style(Context context, int id) {
        return id;
    }

    public static int id(Context context, int id) {
        return id;
    }

    public static int string(Context context, int id) {
        return id;
    }

    public static String stringTo(Context context, int id) {
        return context.getString(id);
    }
}
