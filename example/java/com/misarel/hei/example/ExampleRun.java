package com.misarel.hei.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.misarel.hei.adapter.ChannelAdapterBase;
import com.misarel.hei.adapter.ChannelAdapterFactory;
import com.misarel.hei.adapter.entity.UserInfo;
import com.misarel.hei.android.open.HeSDKAdvert;
import com.misarel.hei.android.open.HeSDKUserCenter;
import com.misarel.hei.stubs.HeStandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Runs the example game under Robolectric against the stand-in server:
 * mvn -B test -Dtest=ExampleRun -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    @Test
    public void run() throws Exception {
        HeStandInServer.start();
        try {
            // setup() runs create, start and resume, so the init and listener registration in
            // onCreate are done before the first call below.
            GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
            for (ChannelAdapterBase channel : ChannelAdapterFactory.getInstance().getChannelAdapters()) {
                System.out.println("[game] channel " + channel.getChannelName() + " " + channel.getSDKVersion());
            }
            HeSDKUserCenter.login(game, "guest");
            UserInfo role = new UserInfo();
            role.setUserID("role-1");
            role.setType("enterServer");
            HeSDKUserCenter.submitUserInfo(game, role);
            System.out.println("[game] isLogin " + HeSDKUserCenter.isLogin());
            HeSDKUserCenter.logout(game);
            HeSDKUserCenter.login(game, "wechat");
            // Waits for the second login to start an activity. Each round drains the main looper
            // and then sleeps 10 ms, and the loop gives up after 200 rounds, about 2 s.
            for (int i = 0; i < 200 && shadowOf(game).peekNextStartedActivity() == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            // This consumes the recorded start; qr stays null if none came in time, and the line
            // then prints null.
            Intent qr = shadowOf(game).getNextStartedActivity();
            System.out.println("[game] WeChat not installed: QR login page opened with ticket " + (qr == null ? null : qr.getStringExtra("sdkTicket")));
            HeSDKAdvert.initAdvert(game);
            // Show is called once before any load and once after one, so both orders reach the
            // listener.
            HeSDKAdvert.showInterstitialAd(game, "level-end");
            HeSDKAdvert.loadInterstitialAd(game, "level-end");
            HeSDKAdvert.showInterstitialAd(game, "level-end");
            HeSDKAdvert.loadVideoAd(game, "extra-life");
            System.out.println("[game] rewarded video loaded: " + HeSDKAdvert.isVideoAdLoaded(game, "extra-life"));
            HeSDKAdvert.showVideoAd(game, "extra-life");
        } finally {
            HeStandInServer.stop();
        }
    }
}
