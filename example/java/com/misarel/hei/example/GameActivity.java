/*
 * One object serves as the SDK's account, interstitial and video listener, so every callback lands
 * in this activity. Each callback formats its arguments into a single line for print, and users
 * are shown through uid. The lifecycle overrides reach HeSDKBuilder with the same activity that
 * onCreate passed to init.
 */
package com.misarel.hei.example;

import android.app.Activity;
import android.os.Bundle;

import com.misarel.hei.adapter.entity.AntiAddictInfo;
import com.misarel.hei.adapter.entity.UserInfo;
import com.misarel.hei.android.HeSDKBuilder;
import com.misarel.hei.android.callback.HeSDKAccountListener;
import com.misarel.hei.android.callback.InterstitialCallback;
import com.misarel.hei.android.callback.VideoCallback;
import com.misarel.hei.android.open.HeSDKAdvert;
import com.misarel.hei.android.open.HeSDKUserCenter;

/**
 * The host's part of the SDK, as a game does it: init from the first activity and forward
 * onResume, onPause and onDestroy; it listens to its accounts and ads and prints what they report.
 */
public class GameActivity extends Activity implements HeSDKAccountListener, InterstitialCallback, VideoCallback {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HeSDKBuilder.getInstance().init(this);
        // All three listener setters receive this same object, which is why the class implements
        // three callback interfaces.
        HeSDKUserCenter.setListener(this);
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
        // The SDK hears of the destroy before super.onDestroy runs, so the activity is not yet
        // destroyed when the SDK sees it. This is the reverse of resume and pause, where super
        // goes first.
        HeSDKBuilder.getInstance().onDestroy(this);
        super.onDestroy();
    }

    /**
     * Prefixes every line with "[game] " so callback output reads as one log with the lines
     * ExampleRun prints itself.
     */
    private static void print(String event) {
        System.out.println("[game] " + event);
    }

    /**
     * A null user prints as an empty string. Otherwise source and channel uid are joined by a
     * space, e.g. from "guest" and uid "42" give "guest 42", and unset fields print as "null".
     */
    private static String uid(UserInfo user) {
        return user == null ? "" : user.getFrom() + " " + user.getChannelUid();
    }

    public void onLogin(int code, UserInfo user, String source, String msg) { print("onLogin " + code + " " + uid(user) + " " + source + " " + msg); }
    public void onSwitchAccount(int code, UserInfo user, String msg) { print("onSwitchAccount " + code + " " + uid(user) + " " + msg); }
    public void onSwitchSDKAccount(int code, UserInfo user, String msg) { print("onSwitchSDKAccount " + code + " " + uid(user) + " " + msg); }
    public void onBindAccount(int code, String msg, UserInfo user) { print("onBindAccount " + code + " " + msg + " " + uid(user)); }
    /**
     * subChannelName is received but left out of the printed line.
     */
    public void onLogout(int code, String msg, String channelName, String subChannelName) { print("onLogout " + code + " " + msg + " " + channelName); }
    /**
     * Only type and message are printed; url, title and the remaining-time fields are not shown.
     */
    public void onLimitNotify(AntiAddictInfo info) { print("onLimitNotify " + info.getType() + " " + info.getMessage()); }
    /**
     * msg is left out; the cool-down seconds and code length follow the code.
     */
    public void OnFetchMobileCode(int code, String msg, int coolDownSeconds, int codeLength) { print("OnFetchMobileCode " + code + " " + coolDownSeconds + " " + codeLength); }

    /**
     * The ad callbacks print their own name and, for the failure ones, the message they were
     * given.
     */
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
