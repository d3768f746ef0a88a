package com.misarel.hei.example;

import android.app.Activity;
import android.os.Bundle;

import com.misarel.hei.android.HeSDKBuilder;
import com.misarel.hei.android.callback.InterstitialCallback;
import com.misarel.hei.android.callback.VideoCallback;
import com.misarel.hei.android.open.HeSDKAdvert;

/**
 * The host's part of the SDK, as a game does it: init from the first activity and forward
 * onResume, onPause and onDestroy; it listens to its ads and prints what they report.
 */
public class GameActivity extends Activity implements InterstitialCallback, VideoCallback {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HeSDKBuilder.getInstance().init(this);
        HeSDKAdvert.setInterstitialAdListener(this);
        HeSDKAdvert.setVideoAdListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        HeSDKBuilder.getInstance().onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        HeSDKBuilder.getInstance().onPause(this);
    }

    @Override
    protected void onDestroy() {
        HeSDKBuilder.getInstance().onDestroy(this);
        super.onDestroy();
    }

    private static void print(String event) {
        System.out.println("[game] ad " + event);
    }

    public void onInterstitialLoaded() { print("onInterstitialLoaded"); }
    public void onInterstitialFailedToLoad(String message) { print("onInterstitialFailedToLoad " + message); }
    public void onInterstitialClicked() { print("onInterstitialClicked"); }
    public void onInterstitialOpened() { print("onInterstitialOpened"); }
    public void onInterstitialClosed() { print("onInterstitialClosed"); }
    public void onInterstitialFailedToShow(String message) { print("onInterstitialFailedToShow " + message); }
    public void onRewardedAdLoaded() { print("onRewardedAdLoaded"); }
    public void onRewardedAdFailedToLoad(String message) { print("onRewardedAdFailedToLoad " + message); }
    public void onRewardedAdClicked() { print("onRewardedAdClicked"); }
    public void onRewardedAdOpened() { print("onRewardedAdOpened"); }
    public void onRewardedAdClosed() { print("onRewardedAdClosed"); }
    public void onUserEarnedReward() { print("onUserEarnedReward"); }
    public void onRewardedAdFailedToShow(String message) { print("onRewardedAdFailedToShow " + message); }
}
