/*
 * Receives the outcome of a channel login: a first login, an account switch, a failure, or an
 * anti-addiction limit notice.
 */
package com.misarel.hei.adapter.callback;

import com.misarel.hei.adapter.entity.AntiAddictInfo;

/**
 * onLogin/onSwitch: (token 或授权码, uid, 扩展参数); onFailed: 1 取消, 0 失败
 */
public interface ChannelSDKLoginCallback {
    void onLogin(String sessionId, String uid, String extraParams);

    void onSwitch(String sessionId, String uid, String extraParams);

    void onFailed(int code, String msg);

    void onLimitNotify(AntiAddictInfo info);
}
