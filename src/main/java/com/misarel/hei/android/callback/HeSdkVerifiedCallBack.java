/*
 * Single callback for a real-name check; it also carries the age and an error code.
 */
package com.misarel.hei.android.callback;

/**
 * 实名结果。adult：1 成年，0 未成年，-1 未知；popupInfo 为不展示界面时服务端给的弹窗信息
 */
public interface HeSdkVerifiedCallBack {
    void onResult(boolean verified, int adult, int age, String popupInfo, int errorCode);
}
