/*
 * Exercises the advert facade HeSDKAdvert under Robolectric, with the activity supplied by the
 * GameRule JUnit rule. Before each test, interstitial and rewarded-video listeners are installed
 * that append one string per callback to the shared events list. Each test drives the facade's
 * static calls, calling GameRule.idleFor(0) between steps, and then compares the whole ordered
 * event list. One test reads the calls recorded by AdvertAdapterStandIn.current, and another swaps
 * the gsp_advert property to an unknown name so that every request fails.
 */
package com.misarel.hei.advert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.misarel.hei.android.HeSDKBuilder;
import com.misarel.hei.android.callback.InterstitialCallback;
import com.misarel.hei.android.callback.VideoCallback;
import com.misarel.hei.android.open.HeSDKAdvert;
import com.misarel.hei.android.utils.PropertiesUtils;
import com.misarel.hei.support.GameRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

@RunWith(RobolectricTestRunner.class)
public class AdvertTest {
    @Rule
    public GameRule game = new GameRule();
    /**
     * Each test asserts the exact list, so an extra, missing or reordered callback fails it; JUnit
     * builds a new test instance per method, so the list starts empty each time.
     */
    private final List<String> events = new ArrayList<>();

    /**
     * The listeners are held statically by HeSDKAdvert, so they are set again here to point at
     * this instance's list; a listener left from an earlier test would fill a list nobody checks.
     */
    @Before
    public void setListeners() {
        HeSDKAdvert.setInterstitialAdListener(new InterstitialCallback() {
            public void onInterstitialLoaded() { events.add("loaded"); }
            public void onInterstitialFailedToLoad(String message) { events.add("failedToLoad " + message); }
            public void onInterstitialClicked() { events.add("clicked"); }
            public void onInterstitialOpened() { events.add("opened"); }
            public void onInterstitialClosed() { events.add("closed"); }
            public void onInterstitialFailedToShow(String message) { events.add("failedToShow " + message); }
        });
        // Video events carry a "video" prefix so they stay apart from interstitial ones in the
        // single list.
        HeSDKAdvert.setVideoAdListener(new VideoCallback() {
            public void onRewardedAdLoaded() { events.add("video loaded"); }
            public void onRewardedAdFailedToLoad(String message) { events.add("video failedToLoad " + message); }
            public void onRewardedAdClicked() { events.add("video clicked"); }
            public void onRewardedAdOpened() { events.add("video opened"); }
            public void onRewardedAdClosed() { events.add("video closed"); }
            public void onUserEarnedReward() { events.add("video reward"); }
            public void onRewardedAdFailedToShow(String message) { events.add("video failedToShow " + message); }
        });
    }

    @Test
    public void initSettingsAndDestroyReachTheAdapter() {
        Activity act = game.activity;
        HeSDKAdvert.initAdvert(act);
        HeSDKAdvert.onAdSettings(act, "uid-7", true, false);
        HeSDKBuilder.getInstance().onDestroy(act);
        // initAdvert yields both onCreateApplication and onCreate, onAdSettings passes the uid and
        // both flags as text, and the builder's onDestroy arrives as the adapter's onDestory
        // entry, in this order.
        assertEquals(Arrays.asList("onCreateApplication", "onCreate", "onAdSettings uid-7 true false", "onDestory"),
                AdvertAdapterStandIn.current.calls);
    }

    @Test
    public void interstitialLoadsShowsOnceAndFailsToShowUnloaded() {
        Activity act = game.activity;
        // Showing before any load reports failedToShow with the placement name and leaves nothing
        // loaded.
        HeSDKAdvert.showInterstitialAd(act, "inter");
        assertFalse(HeSDKAdvert.isInterstitialAdLoaded(act, "inter"));
        HeSDKAdvert.loadInterstitialAd(act, "inter");
        GameRule.idleFor(0);
        assertTrue(HeSDKAdvert.isInterstitialAdLoaded(act, "inter"));
        HeSDKAdvert.showInterstitialAd(act, "inter");
        GameRule.idleFor(0);
        // A completed show uses up the ad, so the placement reads as not loaded again.
        assertFalse(HeSDKAdvert.isInterstitialAdLoaded(act, "inter"));
        assertEquals(Arrays.asList("failedToShow no ad loaded for inter", "loaded", "opened", "closed"), events);
    }

    @Test
    public void rewardedVideoLoadsShowsWithRewardAndFailsToShowUnloaded() {
        Activity act = game.activity;
        HeSDKAdvert.showVideoAd(act, "video");
        HeSDKAdvert.loadVideoAd(act, "video");
        GameRule.idleFor(0);
        assertTrue(HeSDKAdvert.isVideoAdLoaded(act, "video"));
        HeSDKAdvert.showVideoAd(act, "video");
        GameRule.idleFor(0);
        // The reward is reported between opened and closed.
        assertEquals(Arrays.asList("video failedToShow no ad loaded for video", "video loaded",
                "video opened", "video reward", "video closed"), events);
    }

    @Test
    public void adCodeNamingNoNetworkReportsEveryFailure() {
        Properties config = PropertiesUtils.getPropertiesFromAssets(game.activity);
        String code = config.getProperty("gsp_advert");
        // The Properties object is changed in place, and the old value is restored in finally so
        // later tests see the configured network again.
        config.setProperty("gsp_advert", "NoSuchNetwork");
        try {
            Activity act = game.activity;
            // The builder is initialised again after the change, before any advert call.
            HeSDKBuilder.getInstance().init(act);
            HeSDKAdvert.initAdvert(act);
            HeSDKAdvert.onAdSettings(act, "uid-7", false, true);
            HeSDKAdvert.loadInterstitialAd(act, "inter");
            HeSDKAdvert.showInterstitialAd(act, "inter");
            HeSDKAdvert.loadVideoAd(act, "video");
            HeSDKAdvert.showVideoAd(act, "video");
            assertFalse(HeSDKAdvert.isInterstitialAdLoaded(act, "inter") || HeSDKAdvert.isVideoAdLoaded(act, "video"));
            // No idle step is taken, so these failures are delivered during the calls themselves;
            // the show messages carry two spaces, which the expected text fixes exactly.
            assertEquals(Arrays.asList("failedToLoad the network adapter is not exist",
                    "failedToShow  the network adapter is not exist",
                    "video failedToLoad the network adapter is not exist",
                    "video failedToShow  the network adapter is not exist"), events);
        } finally {
            config.setProperty("gsp_advert", code);
        }
    }
}
