/*
 * Describes the WeChat channel to the adapter framework, naming it from SdkConfigWeChat and
 * supplying its pay, account, share and basic adapter classes together with a fixed SDK version
 * string.
 */
package com.misarel.hei.channel;

import com.misarel.hei.account.AccountAdapterWeChat;
import com.misarel.hei.adapter.ChannelAdapterBase;
import com.misarel.hei.adapter.constants.ShareType;
import com.misarel.hei.basic.BasicAdapterWeChat;
import com.misarel.hei.basic.SdkConfigWeChat;
import com.misarel.hei.pay.PayAdapterWeChat;
import com.misarel.hei.share.ShareAdapterWeChat;

public class ChannelAdapterWeChat extends ChannelAdapterBase {
    @Override
    public String getChannelName() {
        // Unlike the Alipay channel, the name comes from CHANNEL_NAME rather than from a
        // lower-cased code.
        return SdkConfigWeChat.CHANNEL_NAME;
    }

    @Override
    public String getClassName() {
        return SdkConfigWeChat.CHANNEL_CODE;
    }

    @Override
    public String getShareTypes() {
        // Share types are enum names joined by a comma, giving "WeChatMoments,WeChatFriends".
        return ShareType.WeChatMoments.name() + "," + ShareType.WeChatFriends.name();
    }

    @Override
    public Class<?> getPayAdapterClass() {
        return PayAdapterWeChat.class;
    }

    @Override
    public Class<?> getAccountAdapterClass() {
        return AccountAdapterWeChat.class;
    }

    @Override
    public Class<?> getShareAdapterClass() {
        return ShareAdapterWeChat.class;
    }

    @Override
    public Class<?> getBasicAdapterClass() {
        return BasicAdapterWeChat.class;
    }

    @Override
    public String getSDKVersion() {
        return "1.0.24";
    }
}
