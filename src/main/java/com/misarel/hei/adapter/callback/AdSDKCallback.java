/*
 * Reports shown-ad events as int codes, and errors with a reason and text.
 */
package com.misarel.hei.adapter.callback;

/**
 * 广告展示回调。event: 2 展示, 4 点击, 5 关闭, 6 获得奖励
 */
public interface AdSDKCallback {
    void onEvent(int event);

    void onAdError(int reason, String errorString);
}
