/*
 * Events of one interstitial ad, from load through open, click and close; load and show failures
 * carry a message.
 */
package com.misarel.hei.android.callback;

/**
 * 插屏广告监听
 */
public interface InterstitialCallback {
    void onInterstitialLoaded();

    void onInterstitialFailedToLoad(String message);

    void onInterstitialClicked();

    void onInterstitialOpened();

    void onInterstitialClosed();

    void onInterstitialFailedToShow(String message);
}
