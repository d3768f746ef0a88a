package com.misarel.hei.adapter.callback;

/**
 * 游戏传给渠道实名接口的回调，SDK 只负责透传给渠道账号适配器。
 */
public interface ChannelSDKVerifiedCallback {
}
