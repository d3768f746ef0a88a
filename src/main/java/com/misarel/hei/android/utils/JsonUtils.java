/*
 * Wraps one shared Gson instance for converting objects to JSON text and back.
 */
package com.misarel.hei.android.utils;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * JSON 转换（Gson）。无法解析时返回 null，不抛异常
 */
public class JsonUtils {
    private static final Gson gson = new Gson();

    public static String toJson(Object object) {
        return gson.toJson(object);
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        return fromJson(json, (Type) clazz);
    }

    public static <T> T fromJson(String json, Type type) {
        // Null or empty input short-circuits to null without reaching Gson.
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return gson.fromJson(json, type);
        } catch (Exception e) {
            HeLog.e("[JsonUtils] ", "fromJson failed", e);
            return null;
        }
    }
}
