/*
 * A JUnit rule that gives each test a fresh SDK, a running test server and a resumed activity on
 * which the SDK is initialised. before() resets the SDK's singletons first, so state from earlier
 * tests in the same sandbox can't leak, and then starts the server and the activity. after()
 * pauses the SDK and stops the server. The static await and idleFor drive Robolectric's main
 * looper, on which the SDK delivers its callbacks.
 */
package com.misarel.hei.support;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.misarel.hei.android.HeSDKBuilder;
import com.misarel.hei.android.account.HeSDKAccountBindHelper;
import com.misarel.hei.android.account.HeSDKAccountHelper;
import com.misarel.hei.android.account.HeSDKCubeHelper;
import com.misarel.hei.android.account.HeSDKUserInfoManager;
import com.misarel.hei.stubs.HeStandInServer;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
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
    protected void before() throws Exception {
        resetSingletons();
        server = HeStandInServer.start();
        // setup() creates, starts and resumes the activity.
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

    /**
     * The SDK's singletons outlive a test in Robolectric's sandbox: give each test fresh ones, as a
     * new process would.
     */
    private static void resetSingletons() throws Exception {
        // HeSDKBuilder gets a new instance outright. The other four keep the object getInstance
        // already returned and have their fields reset in place.
        HeSDKBuilder.instance = fresh(HeSDKBuilder.class);
        for (Object singleton : new Object[]{HeSDKUserInfoManager.getInstance(), HeSDKAccountHelper.getInstance(),
                HeSDKCubeHelper.getInstance(), HeSDKAccountBindHelper.getInstance()}) {
            // A freshly constructed instance supplies the default values to copy.
            Object fresh = fresh(singleton.getClass());
            for (Field field : singleton.getClass().getDeclaredFields()) {
                field.setAccessible(true);
                if (Modifier.isStatic(field.getModifiers())) {
                    // Static fields are nulled except for finals, primitives (which Field.set
                    // can't set to null) and a field of the singleton's own type, so the instance
                    // held there stays the one getInstance returns.
                    if (!Modifier.isFinal(field.getModifiers()) && !field.getType().isPrimitive() && field.getType() != singleton.getClass()) {
                        field.set(null, null);
                    }
                } else if (!Modifier.isFinal(field.getModifiers())) {
                    // a final field keeps its value: a runnable there is bound to its own instance
                    field.set(singleton, field.get(fresh));
                }
            }
        }
    }

    private static <T> T fresh(Class<T> type) throws Exception {
        // Constructors may be private, so access is forced.
        Constructor<T> constructor = type.getDeclaredConstructor();
        constructor.setAccessible(true);
        return constructor.newInstance();
    }

    /** Runs the main looper until the condition holds (network answers arrive from other threads). */
    public static void await(BooleanSupplier condition) {
        // Gives up after 10 s of real time; the final assert then fails with "timed out".
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            // Runs the posted tasks now due, then sleeps 10 ms of real time so other threads can
            // deliver their answers.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Restores the interrupt flag; the loop keeps polling until its deadline.
                Thread.currentThread().interrupt();
            }
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Lets time pass on the main looper (delayed posts). */
    public static void idleFor(long millis) {
        // Advances the looper clock and runs the tasks posted with a delay inside that window;
        // zero runs only those already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
