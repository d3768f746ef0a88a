/*
 * Single callback carrying a result code, a data payload and a message.
 */
package com.misarel.hei.android.callback;

/**
 * 通用结果回调（游戏实现），code 1 成功、0 失败
 */
public interface HeSDKResultListener {
    void onMessageReceived(int code, String data, String msg);
}
