/*
 * One process-wide background executor backed by a single thread.
 */
package com.misarel.hei.android.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * SDK 后台线程；任务按提交顺序执行（截屏监听的开始与停止不会颠倒）。
 */
public class ThreadPoolUtils {
    private static final ThreadPoolUtils instance = new ThreadPoolUtils();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static ThreadPoolUtils getInstance() {
        return instance;
    }

    public void execute(Runnable runnable) {
        // Tasks run one at a time in submission order, so a long task delays every task queued
        // after it.
        executor.execute(runnable);
    }
}
