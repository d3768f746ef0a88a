/*
 * Exposes a static facade for interstitial and rewarded video ads. The game registers one listener
 * per ad kind, calls onAdSettings or initAdvert, then loads, checks and shows ads by id. Each load
 * and show call is forwarded to the HeSDKAdvertHelper singleton with an anonymous callback that
 * logs the outcome and relays it to the stored listener. All state lives in static fields, so each
 * setter replaces the previous listener for every later result, and advertCode only tags log
 * lines.
 */
package com.misarel.hei.android.open;

import android.app.Activity;

import com.misarel.hei.adapter.callback.AdSDKCallback;
import com.misarel.hei.adapter.callback.AdSDKReloadCallback;
import com.misarel.hei.android.HeSDKBuilder;
import com.misarel.hei.android.callback.InterstitialCallback;
import com.misarel.hei.android.callback.VideoCallback;
import com.misarel.hei.android.helper.HeSDKAdvertHelper;
import com.misarel.hei.android.utils.HeLog;

public class HeSDKAdvert {
    private static final String TAG = "[HeSDKAdvert]  ";
    /**
     * Set from HeSDKBuilder's getAdvert value by onAdSettings and initAdvert. Before either call
     * it is null, which string concatenation prints as "null" in every log line below.
     */
    private static String advertCode;

    /**
     * Read when a callback fires, not when load or show is called, so it must be set before any
     * interstitial result arrives; the callbacks use it without a null check.
     */
    private static InterstitialCallback _interListener;
    /**
     * Same rule as the interstitial listener: it must be set before any video load or show result
     * is delivered, because the callbacks dereference it directly.
     */
    private static VideoCallback _videoListener;

    /**
     * 设置插屏广告监听事件
     *
     * @param callback 回调
     */
    public static void setInterstitialAdListener(InterstitialCallback callback) {
        _interListener = callback;
        HeLog.d(TAG + "挂载插屏广告回调");
    }

    /**
     * 设置激励视频广告监听事件
     *
     * @param callback 回调
     */
    public static void setVideoAdListener(VideoCallback callback) {
        _videoListener = callback;
        HeLog.d(TAG + "挂载视频广告回调");
    }

    /**
     * 广告设置
     *
     * @param activity 安卓页面对象
     * @param uid      CP游戏用户id
     * @param isChild  是否是儿童
     * @param isOpen   是否开启广告推荐
     */
    public static void onAdSettings(Activity activity, String uid, boolean isChild, boolean isOpen) {
        // Refreshes advertCode before delegating, so log lines from later ad calls carry the code
        // current at this point.
        advertCode = HeSDKBuilder.getInstance().getAdvert();
        HeSDKAdvertHelper.getInstance().onAdSettings(activity, uid, isChild, isOpen);
    }

    /**
     * 初始化广告服务
     *
     * @param activity 安卓页面对象
     */
    public static void initAdvert(Activity activity) {
        advertCode = HeSDKBuilder.getInstance().getAdvert();
        HeSDKAdvertHelper.getInstance().initAdvert(activity);
    }

    /**
     * 加载插页广告
     *
     * @param activity 安卓页面对象
     * @param adId     广告id
     */
    public static void loadInterstitialAd(Activity activity, String adId) {
        // On success the listener gets onInterstitialLoaded. On failure only the message reaches
        // the listener, while adType and errorCode appear in the debug log alone.
        HeSDKAdvertHelper.getInstance().loadInterstitialAd(activity, adId, new AdSDKReloadCallback() {
            @Override
            public void onReloadSuccess() {
                HeLog.d(TAG + "Load [" + advertCode + "] interstitial ad successfully");
                _interListener.onInterstitialLoaded();
            }

            @Override
            public void onReloadFailed(int adType, int errorCode, String message) {
                HeLog.d(TAG + "Load [" + advertCode + "] interstitial ad failed, ErrorCode: " + adType + ", AdErrorCode: " + errorCode + ", AdErrorMessage: " + message);
                _interListener.onInterstitialFailedToLoad(message);
            }
        });
    }

    /**
     * 判断是否加载完了插屏广告
     *
     * @param activity 安卓页面对象
     * @param adId     广告id
     * @return 是否已加载
     */
    public static boolean isInterstitialAdLoaded(Activity activity, String adId) {
        // Pure pass-through: the answer comes from the helper, and no listener is notified.
        return HeSDKAdvertHelper.getInstance().isInterstitialAdLoaded(activity, adId);
    }

    /**
     * 显示插屏广告
     *
     * @param activity 安卓页面对象
     * @param adId     广告id
     */
    public static void showInterstitialAd(Activity activity, String adId) {
        HeSDKAdvertHelper.getInstance().showInterstitialAd(activity, adId, new AdSDKCallback() {
            @Override
            public void onEvent(int event) {
                HeLog.d(TAG + "showInterstitialAd onEvent, [" + advertCode + "] event code: " + event);
                // 4: 点击, 2: 展示, 5: 关闭
                if (event == 4) {
                    _interListener.onInterstitialClicked();
                } else if (event == 2) {
                    _interListener.onInterstitialOpened();
                } else if (event == 5) {
                    _interListener.onInterstitialClosed();
                }
            }

            @Override
            public void onAdError(int reason, String errorString) {
                HeLog.d(TAG + "showInterstitialAd onAdError, [" + advertCode + "] interstitial ad failed, ErrorCode: " + reason + ", ErrorMessage: " + errorString);
                // The numeric reason is logged, but only errorString is passed to the listener.
                _interListener.onInterstitialFailedToShow(errorString);
            }
        });
    }


    /**
     * 加载激励视频广告
     *
     * @param activity 安卓页面对象
     * @param adId     广告id
     */
    public static void loadVideoAd(Activity activity, String adId) {
        // Mirrors loadInterstitialAd, but results go to the video listener.
        HeSDKAdvertHelper.getInstance().loadVideoAd(activity, adId, new AdSDKReloadCallback() {
            @Override
            public void onReloadSuccess() {
                HeLog.d(TAG + "Load [" + advertCode + "] rewarded video ad successfully");
                _videoListener.onRewardedAdLoaded();
            }

            @Override
            public void onReloadFailed(int adType, int errorCode, String message) {
                // Logged at error level, unlike the interstitial load failure, which uses debug.
                // Here errorCode is logged and adType is not.
                HeLog.e(TAG + "Load [" + advertCode + "] rewarded video ad failed, ErrorCode: " + errorCode + ", ErrorMessage: " + message);
                _videoListener.onRewardedAdFailedToLoad(message);
            }
        });
    }


    /**
     * 判断是否加载完了激励广告
     *
     * @param activity 安卓页面对象
     * @param adId     广告id
     * @return 是否已加载
     */
    public static boolean isVideoAdLoaded(Activity activity, String adId) {
        // Pure pass-through to the helper; no listener is notified.
        return HeSDKAdvertHelper.getInstance().isVideoAdLoaded(activity, adId);
    }

    /**
     * 显示激励视频广告
     *
     * @param activity 安卓页面对象
     * @param adId     广告id
     */
    public static void showVideoAd(Activity activity, String adId) {
        HeSDKAdvertHelper.getInstance().showVideoAd(activity, adId, new AdSDKCallback() {
            @Override
            public void onEvent(int event) {
                HeLog.d(TAG + "showVideoAd onEvent, [" + advertCode + "] event code: " + event);
                // 4: 点击, 2: 展示, 5: 关闭, 6: 获得奖励
                if (event == 4) {
                    _videoListener.onRewardedAdClicked();
                } else if (event == 2) {
                    _videoListener.onRewardedAdOpened();
                } else if (event == 5) {
                    _videoListener.onRewardedAdClosed();
                } else if (event == 6) {
                    _videoListener.onUserEarnedReward();
                }
            }

            @Override
            public void onAdError(int reason, String errorString) {
                HeLog.e(TAG + "showVideoAd onAdError, [" + advertCode + "] video ad failed, ErrorCode: " + reason + ", ErrorMessage: " + errorString);
                // As with interstitials, the numeric reason is logged only, and the listener
                // receives just errorString.
                _videoListener.onRewardedAdFailedToShow(errorString);
            }
        });
    }
}
