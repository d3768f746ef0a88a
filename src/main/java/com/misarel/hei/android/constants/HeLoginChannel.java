/*
 * Lists login channels whose constant names double as channel name strings.
 */
package com.misarel.hei.android.constants;

/**
 * 登录渠道，名称即渠道名
 */
public enum HeLoginChannel {
    mobile,
    email,
    guest,
    qq,
    wechat;

    /**
     * 未知名称返回 mobile
     */
    public static HeLoginChannel fromName(String name) {
        // Matching is exact and case sensitive, so both "WeChat" and null fall through to mobile.
        for (HeLoginChannel channel : values()) {
            if (channel.name().equals(name)) {
                return channel;
            }
        }
        return mobile;
    }
}
