/*
 * Each public method names a fixed event id and passes it to logEvent. logEvent scans every dc
 * config entry and, for each entry with that eventId, passes the entry's networkMap to the
 * analytics helper.
 */
package com.misarel.hei.android.helper;

import android.app.Activity;

import com.misarel.hei.android.config.DcConfigManager;
import com.misarel.hei.android.constants.HeDcConfigInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * 游戏事件（登录、注册、新手引导完成、付费）按 dc 配置转发给其中指定的统计网络
 */
public class HeSDKEventHelper {
    private static final HeSDKEventHelper instance = new HeSDKEventHelper();

    public static HeSDKEventHelper getInstance() {
        return instance;
    }

    public void onLoginEventUpdate(Activity activity) {
        logEvent(activity, "login", null);
    }

    public void onRegisterEventUpdate(Activity activity) {
        logEvent(activity, "register", null);
    }

    public void onTutorialFinishEventUpdate(Activity activity) {
        logEvent(activity, "tutorial_finish", null);
    }

    /**
     * Only purchase carries parameters, and they reach the analytics helper only for entries whose
     * eventExtra is true.
     */
    public void onPurchaseEventUpdate(Activity activity, String amount, String currency) {
        Map<String, String> eventMap = new HashMap<>();
        eventMap.put("amount", amount);
        eventMap.put("currency", currency);
        logEvent(activity, "purchase", eventMap);
    }

    private void logEvent(Activity activity, String eventId, Map<String, String> eventMap) {
        for (HeDcConfigInfo info : DcConfigManager.getConfigList()) {
            // Several entries may share one eventId, so one game event can be logged more than
            // once; a null eventId in the config never matches.
            if (eventId.equals(info.getEventId())) {
                HeSDKAnalyticHelper.getInstance().logEvent(activity, info.getNetworkMap(), info.isEventExtra() ? eventMap : null);
            }
        }
    }
}
