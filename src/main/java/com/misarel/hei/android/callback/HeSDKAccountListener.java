/*
 * Callbacks the game implements to receive account results. Each method carries one of the shared
 * result codes, the affected user where there is one, and a message. onLimitNotify delivers
 * anti-addiction limits, and OnFetchMobileCode reports the cool-down and code length for a phone
 * verification code.
 */
package com.misarel.hei.android.callback;

import com.misarel.hei.adapter.entity.AntiAddictInfo;
import com.misarel.hei.adapter.entity.UserInfo;

/**
 * 游戏实现的账号回调。code：0 失败，1 成功，2 取消，3 未登录，4 不可绑定当前登录账号，5 实名失败
 */
public interface HeSDKAccountListener {
    /**
     * @param resultSource "default"、"history" 或服务端给的登录类型
     */
    void onLogin(int code, UserInfo user, String resultSource, String msg);

    /**
     * 渠道内切换账号
     */
    void onSwitchAccount(int code, UserInfo user, String msg);

    /**
     * 游戏调用 switchAccount 的结果
     */
    void onSwitchSDKAccount(int code, UserInfo user, String msg);

    void onBindAccount(int code, String msg, UserInfo user);

    void onLogout(int code, String msg, String channelName, String subChannelName);

    void onLimitNotify(AntiAddictInfo info);

    void OnFetchMobileCode(int code, String msg, int coolDownSeconds, int codeLength);
}
