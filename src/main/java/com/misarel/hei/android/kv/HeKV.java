/*
 * Singleton over the private he_kv SharedPreferences file. The file is looked up through
 * HeSDKBuilder's application on every call, so init must have run first.
 */
package com.misarel.hei.android.kv;

import android.content.Context;
import android.content.SharedPreferences;

import com.misarel.hei.android.HeSDKBuilder;

/**
 * 键值存储，保存在应用的 SharedPreferences 中
 */
public class HeKV {
    private static final HeKV instance = new HeKV();

    public static HeKV getInstance() {
        return instance;
    }

    private SharedPreferences preferences() {
        return HeSDKBuilder.getInstance().getApplication().getSharedPreferences("he_kv", Context.MODE_PRIVATE);
    }

    public String getString(String key) {
        return preferences().getString(key, "");
    }

    public void put(String key, String value) {
        // apply writes to disk asynchronously; getString sees the new value at once.
        preferences().edit().putString(key, value).apply();
    }

    public void remove(String key) {
        preferences().edit().remove(key).apply();
    }
}
