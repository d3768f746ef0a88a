/*
 * Decides, from the channel adapters, whether online and offline status is reported to the
 * real-name service.
 */
package com.misarel.hei.android.constants;

import com.misarel.hei.adapter.ChannelAdapterBase;
import com.misarel.hei.adapter.ChannelAdapterFactory;

/**
 * 防沉迷规则
 */
public class HeAntiAddict {

    /**
     * 发行渠道的账号 SDK 自行处理防沉迷时，不向实名服务上报上下线
     */
    public static boolean upGameInfo(String channelName) {
        // Returns true only when the channel is unknown or its adapter has no account adapter.
        ChannelAdapterBase adapter = ChannelAdapterFactory.getInstance().getChannelAdapter(channelName);
        return adapter == null || adapter.getAccountAdapter() == null;
    }
}
