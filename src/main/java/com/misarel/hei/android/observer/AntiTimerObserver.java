/*
 * Uses one main-thread Handler and one self-rescheduling Runnable as the timer. Each run queries
 * anti-addiction results through HeSDKCubeHelper and then posts itself again one interval later,
 * so it repeats until removed.
 */
package com.misarel.hei.android.observer;

import android.os.Handler;
import android.os.Looper;

import com.misarel.hei.android.account.HeSDKCubeHelper;

/**
 * 未成年用户的防沉迷定时查询：启动后每隔 QUERY_INTERVAL 重新查询一次
 */
public class AntiTimerObserver {
    /**
     * Five minutes in milliseconds: 5 * 60 * 1000 = 300000.
     */
    public static final long QUERY_INTERVAL = 5 * 60 * 1000L;
    private static final AntiTimerObserver instance = new AntiTimerObserver();
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable query = new Runnable() {
        @Override
        public void run() {
            HeSDKCubeHelper.getInstance().queryAntiResult();
            handler.postDelayed(this, QUERY_INTERVAL);
        }
    };

    public static AntiTimerObserver getInstance() {
        return instance;
    }

    /**
     * 重复启动只保留一个定时任务
     */
    public void startBgService() {
        handler.removeCallbacks(query);
        // The first query runs one full interval after starting, not immediately.
        handler.postDelayed(query, QUERY_INTERVAL);
    }
}
