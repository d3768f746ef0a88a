package com.misarel.hei.analytic;

import android.app.Activity;

import com.misarel.hei.adapter.function.AnalyticAdapterBase;
import com.misarel.hei.android.utils.HeLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * STAND-IN for an analytics network, which is not part of this SDK: it keeps each event it gets,
 * as "name" or "name {fields}".
 */
public class AnalyticAdapterStandIn extends AnalyticAdapterBase {
    public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    @Override
    public void onEvent(Activity activity, String eventName, Map<String, String> eventMap) {
        String event = eventMap == null ? eventName : eventName + " " + eventMap;
        HeLog.d("[AnalyticAdapterStandIn] " + event);
        events.add(event);
    }
}
