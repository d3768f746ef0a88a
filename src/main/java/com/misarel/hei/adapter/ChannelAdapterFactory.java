/*
 * Holds the channels named in the configuration. loadChannels turns each code into an adapter by
 * reflection and keys it by the name the adapter reports. The getters read from that map.
 */
package com.misarel.hei.adapter;

import android.text.TextUtils;

import com.misarel.hei.android.utils.HeLog;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 按配置中的渠道代码加载 com.misarel.hei.channel.ChannelAdapter&lt;代码&gt;，以 getChannelName() 为键。
 */
public class ChannelAdapterFactory {
    private static final String TAG = "[ChannelAdapterFactory] ";
    private static final String CHANNEL_PACKAGE = "com.misarel.hei.channel.ChannelAdapter";
    private static final ChannelAdapterFactory instance = new ChannelAdapterFactory();
    /**
     * Insertion order follows the codes, so getChannelAdapters lists channels as configured. A
     * later channel with the same name replaces the earlier one but keeps its place.
     */
    private final Map<String, ChannelAdapterBase> channelAdapters = new LinkedHashMap<>();

    private ChannelAdapterFactory() {
    }

    public static ChannelAdapterFactory getInstance() {
        return instance;
    }

    /**
     * @param channelCodes 逗号分隔的渠道代码，如 "WeChat,Alipay"
     */
    public void loadChannels(String channelCodes) {
        // Cleared first, so each call replaces the previous set and an empty string leaves none.
        channelAdapters.clear();
        if (TextUtils.isEmpty(channelCodes)) {
            return;
        }
        for (String code : channelCodes.split(",")) {
            try {
                // A code that fails to load is logged and skipped while the rest still load, e.g.
                // "A, B" with no ChannelAdapterB keeps only A's channel.
                ChannelAdapterBase adapter = (ChannelAdapterBase) Class.forName(CHANNEL_PACKAGE + code.trim()).getDeclaredConstructor().newInstance();
                channelAdapters.put(adapter.getChannelName(), adapter);
                HeLog.d(TAG + "load channel " + adapter.getChannelName() + " " + adapter.getSDKVersion());
            } catch (Exception e) {
                HeLog.e(TAG + "channel not found: " + code);
            }
        }
    }

    public Collection<ChannelAdapterBase> getChannelAdapters() {
        return channelAdapters.values();
    }

    public ChannelAdapterBase getChannelAdapter(String channelName) {
        if (TextUtils.isEmpty(channelName)) {
            return null;
        }
        // The name is lowercased before lookup, so "Foo" finds a channel that reports "foo".
        return channelAdapters.get(channelName.toLowerCase());
    }
}
