/*
 * Holds the code string that identifies the Alipay payment channel.
 */
package com.misarel.hei.basic;

/**
 * 支付宝渠道配置
 */
public class SdkConfigAlipay {
    public static final String CHANNEL_CODE = "Alipay";
}
