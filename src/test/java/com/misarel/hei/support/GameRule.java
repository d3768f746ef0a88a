package com.misarel.hei.support;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.misarel.hei.android.HeSDKBuilder;
import com.misarel.hei.stubs.HeStandInServer;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Starts the stand-in server and a game activity that initialises the SDK, as a game does.
 */
public class GameRule extends ExternalResource {
    public HeStandInServer server;
    public ActivityController<Activity> controller;
    public Activity activity;

    @Override
    protected void before() {
        server = HeStandInServer.start();
        controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
        HeSDKBuilder.getInstance().init(activity);
    }

    @Override
    protected void after() {
        pause(); // the game leaves the foreground: process-wide watches (screenshots) stop
        HeStandInServer.stop();
    }

    public void resume() {
        HeSDKBuilder.getInstance().onResume(activity);
    }

    public void pause() {
        HeSDKBuilder.getInstance().onPause(activity);
    }

    /** Runs the main looper until the condition holds (network answers arrive from other threads). */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Lets time pass on the main looper (delayed posts). */
    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
