/*
 * Defines the contract each ad network adapter must implement. It covers application and activity
 * lifecycle hooks, and a settings call carrying the user id, a child flag and an open flag. It
 * also has a reload, loaded-check and show triple for interstitial ads and for rewarded video ads.
 * Within each triple the same instance id names one ad slot, and results come back through
 * AdSDKReloadCallback and AdSDKCallback.
 */
package com.misarel.hei.adapter.function;

import android.app.Activity;
import android.app.Application;

import com.misarel.hei.adapter.callback.AdSDKCallback;
import com.misarel.hei.adapter.callback.AdSDKReloadCallback;

/**
 * 广告网络适配器，由 AdAdapterFactory 按广告网络代码创建。
 */
public abstract class AdvertAdapterBase {

    public abstract void onCreateApplication(Application application);

    public abstract void onCreate(Activity activity);

    public abstract void onDestory(Activity activity);

    public abstract void onAdSettings(Activity activity, String uid, boolean isChild, boolean isOpen);

    public abstract void reloadInterstitialAdvert(Activity activity, String instanceId, AdSDKReloadCallback callback);

    public abstract boolean interstitialAdvertIsLoaded(Activity activity, String instanceId);

    public abstract void showIntersititalAdvert(Activity activity, String instanceId, AdSDKCallback callback);

    public abstract void reloadVideoAdvert(Activity activity, String instanceId, AdSDKReloadCallback callback);

    public abstract boolean videoAdvertIsLoaded(Activity activity, String instanceId);

    public abstract void showVideoAdvert(Activity activity, String instanceId, AdSDKCallback callback);
}
