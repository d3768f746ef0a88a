/*
 * Singleton that stores the game's HeSDKAccountListener for the overseas anti-addiction flow. Each
 * setAccountListener call replaces the previous listener, and passing null clears it.
 */
package com.misarel.hei.android.account;

import com.misarel.hei.android.callback.HeSDKAccountListener;

/**
 * 海外防沉迷：保存游戏的账号回调
 */
public class HeSDKAbroadAntiAddictionHelper {
    private static final HeSDKAbroadAntiAddictionHelper instance = new HeSDKAbroadAntiAddictionHelper();
    private HeSDKAccountListener listener;

    public static HeSDKAbroadAntiAddictionHelper getInstance() {
        return instance;
    }

    public void setAccountListener(HeSDKAccountListener listener) {
        this.listener = listener;
    }
}
