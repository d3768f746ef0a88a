/*
 * Defines the contract for an analytics network adapter: forward one named event with its string
 * parameters.
 */
package com.misarel.hei.adapter.function;

import android.app.Activity;

import java.util.Map;

/**
 * 统计网络适配器
 */
public abstract class AnalyticAdapterBase {

    public abstract void onEvent(Activity activity, String eventName, Map<String, String> eventMap);
}
