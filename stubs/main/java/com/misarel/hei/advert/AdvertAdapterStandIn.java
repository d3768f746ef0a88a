package com.misarel.hei.advert;

import android.app.Activity;
import android.app.Application;

import com.misarel.hei.adapter.callback.AdSDKCallback;
import com.misarel.hei.adapter.callback.AdSDKReloadCallback;
import com.misarel.hei.adapter.function.AdvertAdapterBase;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * STAND-IN for an ad network (no real ad network is part of this SDK). Ad code "StandIn".
 * A load always succeeds; a show of a loaded ad reports event 2 (shown) then 5 (closed), a rewarded
 * video also 6 (reward) before 5, and uses the ad up; a show with nothing loaded reports onAdError.
 * It keeps the lifecycle and settings calls it gets in {@link #calls}.
 */
public class AdvertAdapterStandIn extends AdvertAdapterBase {
    /** The adapter that onCreateApplication was last called on. */
    public static AdvertAdapterStandIn current;
    public final List<String> calls = new ArrayList<>();
    private final Set<String> interstitials = new HashSet<>();
    private final Set<String> videos = new HashSet<>();

    @Override
    public void onCreateApplication(Application application) {
        current = this;
        calls.add("onCreateApplication");
    }

    @Override
    public void onCreate(Activity activity) {
        calls.add("onCreate");
    }

    @Override
    public void onDestory(Activity activity) {
        calls.add("onDestory");
        interstitials.clear();
        videos.clear();
    }

    @Override
    public void onAdSettings(Activity activity, String uid, boolean isChild, boolean isOpen) {
        calls.add("onAdSettings " + uid + " " + isChild + " " + isOpen);
    }

    @Override
    public void reloadInterstitialAdvert(Activity activity, String instanceId, AdSDKReloadCallback callback) {
        interstitials.add(instanceId);
        callback.onReloadSuccess();
    }

    @Override
    public boolean interstitialAdvertIsLoaded(Activity activity, String instanceId) {
        return interstitials.contains(instanceId);
    }

    @Override
    public void showIntersititalAdvert(Activity activity, String instanceId, AdSDKCallback callback) {
        show(interstitials, instanceId, callback, false);
    }

    @Override
    public void reloadVideoAdvert(Activity activity, String instanceId, AdSDKReloadCallback callback) {
        videos.add(instanceId);
        callback.onReloadSuccess();
    }

    @Override
    public boolean videoAdvertIsLoaded(Activity activity, String instanceId) {
        return videos.contains(instanceId);
    }

    @Override
    public void showVideoAdvert(Activity activity, String instanceId, AdSDKCallback callback) {
        show(videos, instanceId, callback, true);
    }

    private static void show(Set<String> loaded, String instanceId, AdSDKCallback callback, boolean reward) {
        if (!loaded.remove(instanceId)) {
            callback.onAdError(1, "no ad loaded for " + instanceId);
            return;
        }
        callback.onEvent(2);
        if (reward) {
            callback.onEvent(6);
        }
        callback.onEvent(5);
    }
}
