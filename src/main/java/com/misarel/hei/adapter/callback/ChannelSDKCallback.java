/*
 * Single result callback carrying a status, an error code and a message.
 */
package com.misarel.hei.adapter.callback;

/**
 * status: 1 成功, 2 取消, 0 失败, 1540 没有收到渠道结果
 */
public interface ChannelSDKCallback {
    void onResult(int status, int errorCode, String msg);
}
