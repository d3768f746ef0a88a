/*
 * getLowerName gives the lowercased constant, for example onekey or shanyan.
 */
package com.misarel.hei.android.constants;

/**
 * 登录子渠道：OneKey 为 SDK 自己的账号页，ShanYan 为一键登录
 */
public enum HeLoginSubChannel {
    OneKey,
    ShanYan;

    public String getLowerName() {
        return name().toLowerCase();
    }
}
