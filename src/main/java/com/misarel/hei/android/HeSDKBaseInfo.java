/*
 * Singleton view over HeSDKBuilder's configuration plus a stored user id. appId, platform and test
 * mode are read from the builder on every call, so they hold real values only after init has run.
 */
package com.misarel.hei.android;

/**
 * 基础信息：appId 与平台取自 HeSDKBuilder，另记录游戏用户 id。
 */
public class HeSDKBaseInfo {
    private static final HeSDKBaseInfo instance = new HeSDKBaseInfo();
    private String userId;

    public static HeSDKBaseInfo getInstance() {
        return instance;
    }

    public String getAppId() {
        return HeSDKBuilder.getInstance().getAppId();
    }

    public String getDcPlatform() {
        return HeSDKBuilder.getInstance().getDcPlatform();
    }

    public boolean isTestModule() {
        return HeSDKBuilder.getInstance().isTestModule();
    }


    public void setUserId(String userId) {
        this.userId = userId;
    }
}
