/*
 * Process-wide singleton with two ids. The device id is read fresh from the application on every
 * call, and the session id is fixed once when the class loads.
 */
package com.misarel.gsp.android;

import com.misarel.gsp.android.dc.utils.UDIDUtils;
import com.misarel.hei.android.HeSDKBuilder;

import java.util.UUID;

/**
 * 设备与会话信息：设备 id 与 UDIDUtils 相同，会话 id 每次启动生成一次。
 */
public class GspMetaInfo {
    private static final GspMetaInfo instance = new GspMetaInfo();
    private final String sessionUuid = UUID.randomUUID().toString();

    public static GspMetaInfo getInstance() {
        return instance;
    }

    public String getAndroidId() {
        return UDIDUtils.getAndroidId(HeSDKBuilder.getInstance().getApplication());
    }

    public String getSessionUuid() {
        return sessionUuid;
    }
}
