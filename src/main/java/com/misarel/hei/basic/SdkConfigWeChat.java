/*
 * Constants and app ids for the WeChat login and payment channel.
 */
package com.misarel.hei.basic;

/**
 * 微信渠道配置。APP_ID 与 PAYMENT_APP_ID 由 BasicAdapterWeChat.onCreateApplication 从配置读取。
 */
public class SdkConfigWeChat {
    public static final String CHANNEL_NAME = "wechat";
    public static final String CHANNEL_CODE = "WeChat";
    public static final String KEY_WECHAT_APP_ID = "gsp_wechat_app_id";
    public static final String KEY_WECHAT_PAYMENT_APP_ID = "gsp_wechat_payment_app_id";
    /**
     * 微信授权请求的 state，回调时校验
     */
    public static final String SENDAUTH_STATE = "he_wechat_sdk_login";
    /**
     * Mutable statics: both are null until assigned at startup, and every reader shares the same
     * values.
     */
    public static String APP_ID;
    public static String PAYMENT_APP_ID;
}
