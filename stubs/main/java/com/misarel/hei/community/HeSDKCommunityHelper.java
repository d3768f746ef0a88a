package com.misarel.hei.community;

import android.app.Activity;

import com.misarel.hei.android.utils.HeLog;

/**
 * STAND-IN for the community (issue feedback) module, which is not part of this SDK: it records
 * that the community page was asked for, and with which app id and entry.
 */
public class HeSDKCommunityHelper {
    private static String lastAppId;
    private static String lastEntry;

    public static void goHeCommunity(Activity activity, String appId, String roleId, String roleName, String serverId,
                                     String serverName, String userId, String level, String vipLevel, String partyName,
                                     String extra, String payAmount, String channelName, String subChannelName,
                                     String platform, String udid, String sessionId, boolean landscape, boolean fullScreen,
                                     boolean debug, String entry) {
        lastAppId = appId;
        lastEntry = entry;
        HeLog.d("[HeSDKCommunityHelper] open community " + entry + " for app " + appId + ", channel " + channelName);
    }

    public static String getLastAppId() {
        return lastAppId;
    }

    public static String getLastEntry() {
        return lastEntry;
    }
}
