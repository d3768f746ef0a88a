/*
 * Routes advert requests from the SDK to one advertising network adapter, chosen by the configured
 * advert code. onCreateApplication must run first. It reads the code from HeSDKBuilder, asks
 * AdAdapterFactory for the matching AdvertAdapterBase and stores it in a static field that every
 * later call reads. Load and show requests for interstitial and rewarded-video ads are posted to
 * the activity's UI thread before they reach the adapter, while loaded-state checks run on the
 * caller's thread. Without an adapter, load and show fail at once through their callbacks with
 * code 1, and an error is logged.
 */
package com.misarel.hei.android.helper;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;

import com.misarel.hei.adapter.AdAdapterFactory;
import com.misarel.hei.adapter.callback.AdSDKCallback;
import com.misarel.hei.adapter.callback.AdSDKReloadCallback;
import com.misarel.hei.adapter.function.AdvertAdapterBase;
import com.misarel.hei.android.HeSDKBuilder;
import com.misarel.hei.android.utils.HeLog;

public class HeSDKAdvertHelper {

    public final static int CALLBACK_STATES_FAILED = 0;
    public final static int CALLBACK_STATES_SUCCESS = 1;

    /**
     * Static, so it is shared across all calls. It stays null until onCreateApplication finds an
     * adapter, and remains null if the code is empty or the factory returns no match.
     */
    private static AdvertAdapterBase adapter = null;
    private static String advertCode;
    private static final String TAG = "[HeSDKAdvert]  ";
    public static HeSDKAdvertHelper instance;

    /**
     * Lazily created on first use without any locking.
     */
    public static HeSDKAdvertHelper getInstance() {
        if (instance == null) {
            instance = new HeSDKAdvertHelper();
        }
        return instance;
    }

    public enum AdTypeEnum {
        RewardedVideo, // 激励视频
        Interstitial, // 插页视频
        Unknown
    }

    public enum AdResultEvent {
        OnLoad, OnShow, OnClose, OnReward, OnClick, OnUnKnow
    }

    public void onCreateApplication(Application application){
        // TextUtils.isEmpty treats null and "" alike. Either leaves adapter null, which makes
        // every later load or show an immediate failure callback.
        advertCode = HeSDKBuilder.getInstance().getAdvert();
        if(!TextUtils.isEmpty(advertCode)){
            adapter = AdAdapterFactory.getInstance().getAdAdapter(advertCode);
            if(adapter!=null){
                adapter.onCreateApplication(application);
            }
        }
        HeLog.d(TAG + " 当前引入的广告为：" +advertCode);
    }

    public void initAdvert(Activity activity) {
        // These lifecycle calls do nothing when no adapter was found. No callback exists to report
        // that.
        if (adapter != null) {
            adapter.onCreate(activity);
        }
    }

    public void onDestroy(Activity activity) {
        if (adapter != null) {
            adapter.onDestory(activity);
        }
    }

    public void onAdSettings(Activity activity, String uid, boolean isChild, boolean isOpen) {
        if (adapter != null) {
            adapter.onAdSettings(activity, uid, isChild, isOpen);
        }
    }

    public void loadInterstitialAd(final Activity activity,
                                   final String instanceId, final AdSDKReloadCallback adSDKReloadCallback) {
        if(adapter!=null){
            // runOnUiThread runs the adapter call at once when already on the UI thread and queues
            // it otherwise. So from a background thread, this method can return before the load
            // starts, and the result arrives later through the callback.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.reloadInterstitialAdvert(activity, instanceId, adSDKReloadCallback);
                }
            });
        }else{
            // The failure path calls back synchronously on the caller's thread, unlike the success
            // path. It passes code 1 and 0 for the second value.
            adSDKReloadCallback.onReloadFailed(1, 0, "the network adapter is not exist");
            HeLog.e(TAG+"Try to load ["+ advertCode + "] interstitial ad failed, the network adapter is not exist.");
        }
    }

    public boolean isInterstitialAdLoaded(final Activity activity,
                                          final String instanceId) {
        // Returns false when there is no adapter, so callers can check this before showing without
        // testing for null.
        return adapter!=null && adapter.interstitialAdvertIsLoaded(activity, instanceId);
    }

    public void showInterstitialAd(final Activity activity,
                                   final String instanceId, final AdSDKCallback adSDKCallback) {
        if(adapter!=null){
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.showIntersititalAdvert(activity, instanceId, adSDKCallback);
                }
            });
        }else{
            // The show callbacks report a missing adapter through onAdError with code 1, not
            // through the reload-failure callback the load methods use.
            adSDKCallback.onAdError(1, " the network adapter is not exist");
            HeLog.e(TAG+"Try to show ["+ advertCode + "] interstitial ad failed, the network adapter is not exist.");
        }
    }

    public void loadVideoAd(final Activity activity,
                            final String instanceId, final AdSDKReloadCallback adSDKCallback) {
        if(adapter!=null){
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.reloadVideoAdvert(activity, instanceId, adSDKCallback);
                }
            });
        }else{
            adSDKCallback.onReloadFailed(1, 0,"the network adapter is not exist");
            HeLog.e(TAG+"Try to load ["+ advertCode + "] rewarded video ad failed, the network adapter is not exist.");
        }
    }

    public boolean isVideoAdLoaded(final Activity activity, final String instanceId) {
        return adapter!=null && adapter.videoAdvertIsLoaded(activity, instanceId);
    }

    public void showVideoAd(final Activity activity, final String instanceId,
                            final AdSDKCallback adSDKCallback) {
        // Follows the same pattern as the interstitial show: it hops to the UI thread with an
        // adapter and fails immediately without one.
        if(adapter!=null){
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.showVideoAdvert(activity, instanceId, adSDKCallback);
                }
            });
        }else{
            adSDKCallback.onAdError(1, " the network adapter is not exist");
            HeLog.e(TAG+"Try to show ["+ advertCode + "] video ad failed, the network adapter is not exist.");
        }
    }

}
