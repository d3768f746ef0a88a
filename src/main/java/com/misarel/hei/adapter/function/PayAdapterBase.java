/*
 * Defines the contract for a channel payment adapter: pay receives the order and the logged-in
 * user and reports through ChannelSDKCallback. getChannelAppId defaults to null.
 */
package com.misarel.hei.adapter.function;

import android.app.Activity;

import com.misarel.hei.adapter.callback.ChannelSDKCallback;
import com.misarel.hei.adapter.entity.PaymentInfo;
import com.misarel.hei.adapter.entity.UserInfo;

/**
 * 渠道支付适配器
 */
public abstract class PayAdapterBase {

    public abstract void pay(Activity activity, PaymentInfo payInfo, UserInfo userInfo, ChannelSDKCallback callback);

    public String getChannelAppId() {
        return null;
    }
}
