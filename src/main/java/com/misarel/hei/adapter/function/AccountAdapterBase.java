/*
 * Defines the account hooks a channel adapter supplies. Only login is required; every other method
 * has a default that lets the SDK carry on by itself. The defaults pass the given UserInfo
 * straight back as the detail result, report logout as done at once and return false from
 * getVerifiedInfo. A subclass overrides only the steps its channel SDK performs itself.
 */
package com.misarel.hei.adapter.function;

import android.app.Activity;

import com.misarel.hei.adapter.callback.ChannelSDKCallback;
import com.misarel.hei.adapter.callback.ChannelSDKLoginCallback;
import com.misarel.hei.adapter.callback.ChannelSDKUserDetialCallback;
import com.misarel.hei.adapter.callback.ChannelSDKVerifiedCallback;
import com.misarel.hei.adapter.entity.UserInfo;

/**
 * 渠道账号适配器
 */
public abstract class AccountAdapterBase {

    public abstract boolean login(Activity activity, boolean isSwitch, String loginConfig, ChannelSDKLoginCallback callback);

    public boolean needGetDetialInfo() {
        return false;
    }

    /**
     * 只有选择使用的渠道才复用本地缓存的登录信息
     */
    public boolean useLoginCache() {
        return false;
    }

    public void getUserDetialInfo(Activity activity, UserInfo userInfo, ChannelSDKUserDetialCallback callback) {
        // Completes synchronously with the unchanged UserInfo, so the callback fires before this
        // method returns.
        callback.onSuccess(userInfo);
    }

    public String getChannelAppId() {
        return null;
    }

    /**
     * 渠道没有登出接口时，本地登出即为成功
     */
    public void logout(Activity activity, ChannelSDKCallback callback) {
        callback.onResult(1, 0, "");
    }

    public boolean isLoginAvailable() {
        return true;
    }

    public void submitUser(Activity activity, UserInfo userInfo) {
    }

    public void reportAntiAddictExecute() {
    }

    /**
     * @return false 时由 SDK 自己查询实名信息
     */
    public boolean getVerifiedInfo(Activity activity, UserInfo userInfo, ChannelSDKVerifiedCallback callback) {
        return false;
    }
}
