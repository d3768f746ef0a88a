/*
 * The same events for a rewarded video ad, plus onUserEarnedReward, which is reported separately
 * from onRewardedAdClosed.
 */
package com.misarel.hei.android.callback;

/**
 * 激励视频广告监听
 */
public interface VideoCallback {
    void onRewardedAdLoaded();

    void onRewardedAdFailedToLoad(String message);

    void onRewardedAdClicked();

    void onRewardedAdOpened();

    void onRewardedAdClosed();

    void onUserEarnedReward();

    void onRewardedAdFailedToShow(String message);
}
