/*
 * Holds one saved login of an account: channel identity, tokens, expiry, device id, last login
 * time and a logged-in flag. Records sort newest first by lastLoginTime and then by channelUid,
 * and that is the order a TreeSet of them keeps. equals and hashCode, however, use channelUid
 * alone. updateInfo copies fields from a UserInfo and marks the record logged in, and
 * getEncryptedAccount masks the account for the mobile channel.
 */
package com.misarel.hei.android.account.history;

import com.misarel.gsp.android.GspMetaInfo;
import com.misarel.hei.adapter.entity.UserInfo;
import com.misarel.hei.android.constants.HeLoginChannel;
import com.misarel.hei.android.helper.HeSDKUtilsHelper;

import java.util.Objects;

public class HeLoginRecord implements Comparable<HeLoginRecord> {
    private String account; //账号，帐户 可能也包含手机号
    /**
     * Whether the record counts as a current login; updateInfo sets it true, and the constructor
     * then resets it to false.
     */
    private boolean isLogin;

    private String channelName;
    private String channelUid;
    private String extraParams;
    private String unionid;
    private long expireTime;
    private String heiToken;
    private String channelToken;
    private String subChannelName;
    private String udid;
    /**
     * Set when the object is created; compareTo calls Long.compareTo on this boxed value, so it
     * must be non-null whenever records are compared.
     */
    private Long lastLoginTime = System.currentTimeMillis();
    //登录时间


    /**
     * 构造函数 构建，实现新账号
     *
     * @param extraParams
     * @param userInfo
     * @param account
     */
    public HeLoginRecord(String extraParams, UserInfo userInfo, String account) {
        this.account = account;
        this.extraParams = extraParams;
        // udid comes from the device's Android id at construction, not from the UserInfo.
        udid = GspMetaInfo.getInstance().getAndroidId();
        updateInfo(userInfo);
        // Must come after updateInfo, which sets isLogin to true; a freshly built record therefore
        // starts as not logged in.
        isLogin = false;
    }

    public void updateInfo(UserInfo userInfo) {
        // Overwrites the channel, uid, expiry, token and unionid fields from userInfo but leaves
        // account, extraParams, udid and lastLoginTime as they were.
        channelName = userInfo.getFrom();
        subChannelName = userInfo.getSubChannelName();
        channelUid = userInfo.getChannelUid();
        expireTime = userInfo.getLongExpireTime();
        heiToken = userInfo.getHeiToken();
        channelToken = userInfo.getChannelToken();
        unionid = userInfo.getUnionid();
        isLogin = true;
    }

    public String getSubChannelName() {
        return subChannelName;
    }

    public void setSubChannelName(String subChannelName) {
        this.subChannelName = subChannelName;
    }

    public String getExtraParams() {
        return extraParams;
    }

    public void setExtraParams(String extraParams) {
        this.extraParams = extraParams;
    }

    public Long getLastLoginTime() {
        return lastLoginTime;
    }

    public void setLastLoginTime(Long lastLoginTime) {
        this.lastLoginTime = lastLoginTime;
    }

    public String getChannelUid() {
        return channelUid;
    }

    public void setChannelUid(String channelUid) {
        this.channelUid = channelUid;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getEncryptedAccount() {
        // Only the mobile channel, matched by the enum constant's name, gets the masked form; any
        // other channel, including a null channelName, returns the account as stored.
        if (HeLoginChannel.mobile.name().equals(channelName)) {
            return HeSDKUtilsHelper.maskPhoneNumber(account);
        } else {
            return account;
        }
    }


    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public String getHeiToken() {
        return heiToken;
    }

    public void setHeiToken(String heiToken) {
        this.heiToken = heiToken;
    }

    public String getChannelToken() {
        return channelToken;
    }

    public void setChannelToken(String channelToken) {
        this.channelToken = channelToken;
    }


    public boolean isExpired() {
        // expireTime is compared with System.currentTimeMillis(), so it has to be an epoch time in
        // milliseconds; a record whose expireTime equals the current millisecond is not yet
        // expired.
        return System.currentTimeMillis() > expireTime;
    }

    public String getUdid() {
        return udid;
    }

    public void setUdid(String udid) {
        this.udid = udid;
    }


    public boolean isLogin() {
        return isLogin;

    }

    public void setLogin(boolean login) {
        isLogin = login;
    }

    public String getUnionid() {
        return unionid;
    }

    public void setUnionid(String unionid) {
        this.unionid = unionid;
    }

    @Override
    public int compareTo(HeLoginRecord other) {
        // 降序排列：时间越新越靠前
        int timeCompare = other.lastLoginTime.compareTo(this.lastLoginTime);
        // For example, times 2000 and 1000 put the 2000 record first; only when the times are
        // equal does channelUid decide, in ascending string order.
        if (timeCompare != 0) return timeCompare;
        return this.channelUid.compareTo(other.getChannelUid());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        HeLoginRecord that = (HeLoginRecord) o;
        // Identity is channelUid only, so two records for the same uid are equal even when their
        // tokens or times differ.
        return Objects.equals(channelUid, that.channelUid);
    }

    @Override
    public int hashCode() {
        return Objects.hash(channelUid);
    }
}
