/*
 * Counts down whole seconds on a single-thread scheduler, calling onTick with the seconds left and
 * onFinish when the count reaches zero, after which the scheduler shuts itself down. The remaining
 * time persists across stop and start, so a restart resumes from it unless setTime is called
 * first.
 */
package com.misarel.hei.pay;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

public class PayCountDownTimer {
    // Written by setTime on the caller's thread and counted down on the scheduler's.
    private final AtomicLong remainingTime = new AtomicLong();
    private ScheduledExecutorService scheduler;
    private final TimerCallback callback;

    public PayCountDownTimer(long totalTime, TimerCallback timerCallback) {
        scheduler = Executors.newScheduledThreadPool(1);
        // Nothing counts until start, which makes its own scheduler.
        scheduler.shutdown();
        remainingTime.set(totalTime * 1000);
        this.callback = timerCallback;
    }

    public void start() {
        stop();
        scheduler = Executors.newScheduledThreadPool(1);
        // The first run fires at once and subtracts a second before reporting: for totalTime 3,
        // ticks report 2 and 1, and onFinish comes on the third run, two seconds after start.
        scheduler.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                long left = remainingTime.addAndGet(-1000);
                if (left > 0) {
                    if (callback != null)
                        callback.onTick(left / 1000);
                } else {
                    if (callback != null)
                        callback.onFinish();
                    stop();
                }
            }
        }, 0, 1, TimeUnit.SECONDS);
    }

    public void stop() {
        if (!scheduler.isShutdown()) {
            scheduler.shutdownNow();
        }
    }

    public void setTime(long time) {
        remainingTime.set(time * 1000);
    }

    public boolean isRunning() {
        return !scheduler.isShutdown();
    }

    public interface TimerCallback {
        void onTick(long remainingTime);

        void onFinish();
    }
}
