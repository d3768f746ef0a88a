/*
 * Carries one anti-addiction limit notice as plain fields, set by whoever raises it. It is the
 * argument of both ChannelSDKLoginCallback.onLimitNotify and the game's onLimitNotify listener. No
 * field is checked or converted.
 */
package com.misarel.hei.adapter.entity;

/**
 * 防沉迷限制通知。type: 1 提示消息, 2 提示消息并登出, 3 打开 url
 */
public class AntiAddictInfo {
    private boolean canClose;
    /**
     * Remaining time, remaining payment and restore time are kept as strings, with no unit or
     * parsing applied here.
     */
    private String remainGameTime;
    private String remainPaymentAmount;
    private String gameTimeRestoreTime;
    private String extendInfo;
    /**
     * An unset type is 0, which matches none of the listed kinds.
     */
    private int type;
    /**
     * Nothing here ties url to the open-url type, so a reader checks type before using it.
     */
    private String url;
    private String message;
    private String title;

    public boolean isCanClose() {
        return canClose;
    }

    public void setCanClose(boolean canClose) {
        this.canClose = canClose;
    }

    public String getRemainGameTime() {
        return remainGameTime;
    }

    public void setRemainGameTime(String remainGameTime) {
        this.remainGameTime = remainGameTime;
    }

    public String getRemainPaymentAmount() {
        return remainPaymentAmount;
    }

    public void setRemainPaymentAmount(String remainPaymentAmount) {
        this.remainPaymentAmount = remainPaymentAmount;
    }

    public String getGameTimeRestoreTime() {
        return gameTimeRestoreTime;
    }

    public void setGameTimeRestoreTime(String gameTimeRestoreTime) {
        this.gameTimeRestoreTime = gameTimeRestoreTime;
    }

    public String getExtendInfo() {
        return extendInfo;
    }

    public void setExtendInfo(String extendInfo) {
        this.extendInfo = extendInfo;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
