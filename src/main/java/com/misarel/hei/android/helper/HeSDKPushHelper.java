/*
 * setAlias records a set_alias push request through the analytics helper, with the given user id
 * and the current time in milliseconds.
 */
package com.misarel.hei.android.helper;

import android.app.Activity;

/**
 * 推送辅助：进服时以游戏用户 id 设置推送别名，记录到数据采集
 */
public class HeSDKPushHelper {
    private static final HeSDKPushHelper instance = new HeSDKPushHelper();

    public static HeSDKPushHelper getInstance() {
        return instance;
    }

    public void setAlias(Activity activity, String userId) {
        HeSDKAnalyticHelper.getInstance().dcPushRequest("set_alias", userId, "", System.currentTimeMillis(), 0);
    }
}
