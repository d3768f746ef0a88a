/*
 * Describes the Alipay channel to the adapter framework. Its name is SdkConfigAlipay.CHANNEL_CODE
 * in lower case, and its class name is that code unchanged. It supplies basic and pay adapter
 * classes plus a fixed SDK version string.
 */
package com.misarel.hei.channel;

import com.misarel.hei.adapter.ChannelAdapterBase;
import com.misarel.hei.basic.BasicAdapterAlipay;
import com.misarel.hei.basic.SdkConfigAlipay;
import com.misarel.hei.pay.PayAdapterAlipay;

public class ChannelAdapterAlipay extends ChannelAdapterBase {
    @Override
    public String getChannelName() {
        return SdkConfigAlipay.CHANNEL_CODE.toLowerCase();
    }

    @Override
    public Class<?> getBasicAdapterClass() {
        return BasicAdapterAlipay.class;
    }

    @Override
    public String getClassName() {
        return SdkConfigAlipay.CHANNEL_CODE;
    }

    @Override
    public Class<?> getPayAdapterClass() {
        return PayAdapterAlipay.class;
    }

    @Override
    public String getSDKVersion() {
        return "1.0.14";
    }
}
