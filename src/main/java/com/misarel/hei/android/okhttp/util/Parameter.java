/*
 * String-to-string request parameters; add returns the map for chaining, and re-adding a key
 * replaces its value without moving its position.
 */
package com.misarel.hei.android.okhttp.util;

import java.util.LinkedHashMap;

/**
 * 请求参数，保持添加顺序
 */
public class Parameter extends LinkedHashMap<String, String> {

    public Parameter add(String key, String value) {
        put(key, value);
        return this;
    }
}
