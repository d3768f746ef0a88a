/*
 * Holds a user's account and game-role data and is what listeners receive and the game submits.
 * toJson writes every field through Gson and getEntry reads it back, so the field names are the
 * storage format. getActionType and getLongExpireTime turn raw strings into numbers for the action
 * type and the expiry. The rest are plain getter and setter pairs. Numeric-looking values such as
 * level, age and power are stored as strings.
 */
package com.misarel.hei.adapter.entity;

import android.text.TextUtils;

import com.google.gson.Gson;

/**
 * 用户信息。字段名即本地保存的 JSON 键（Gson 逐字段读写）。
 */
public class UserInfo {
    private String userID;
    private String userName;
    private String phoneNum;
    private String channelUserName;
    /**
     * GameActivity prints from and channelUid together to show who logged in.
     */
    private String channelUid;
    private String channelToken;
    private String from;
    private String subChannelName;
    /**
     * level, age and power are strings, so no range or number check is applied.
     */
    private String level;
    private String age;
    private String gender;
    /**
     * Server id, zone id and zone name are stored separately and never checked against each other.
     */
    private String gameServerId;
    private String gameZoneId;
    private String gameZoneName;
    private String verified;
    private String partyid;
    private String partyname;
    private String partyroleid;
    private String partyrolename;
    private String power;
    /**
     * Raw action-type name; getActionType maps it to its enum position.
     */
    private String type;
    private String roleCTime;
    private String province;
    private String city;
    private String country;
    private String headimgurl;
    private String privilege;
    private String unionid;
    /**
     * Renaming any field changes its JSON key, so earlier saved data would no longer fill it; the
     * underscore in refresh_token is part of that format.
     */
    private String refresh_token;
    /**
     * heiToken and sign are opaque strings; nothing here checks or derives them.
     */
    private String heiToken;
    private String sign;
    private String sdkUid;
    private String originId;
    /**
     * Kept as text; getLongExpireTime turns it into a long.
     */
    private String expireTime;
    /**
     * The three flags default to false, and saved JSON that lacks them also reads back false.
     */
    private boolean login;
    private boolean newUser;
    private boolean openLimit;

    /**
     * 游戏提交的用户行为类型
     */
    public enum UserActionType {
        /**
         * getActionType returns ordinals, so the order fixes the numbers: enterServer 0, bindUser
         * 1, levelUp 2, exitServer 3, createRole 4, tutorialFinish 5, other 6. Inserting or
         * reordering constants changes them.
         */
        enterServer, bindUser, levelUp, exitServer, createRole, tutorialFinish, other;

        /**
         * 未知类型返回 other，不返回 null，调用方可以直接 switch。
         */
        public static UserActionType getActionType(String type) {
            // Matching is exact and case-sensitive: "levelup" and null both fall through to other.
            for (UserActionType actionType : values()) {
                if (actionType.name().equals(type)) {
                    return actionType;
                }
            }
            return other;
        }
    }

    /**
     * @param json 本地保存的用户 JSON
     * @return 空或无法解析时返回 null
     */
    public static UserInfo getEntry(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        // Unknown keys in the JSON are ignored and missing ones keep their defaults, so saved data
        // with more or fewer fields still loads. Malformed text throws and becomes null.
        try {
            return new Gson().fromJson(json, UserInfo.class);
        } catch (Exception e) {
            return null;
        }
    }

    public String toJson() {
        // Gson leaves out null fields by default, so unset strings are absent from the JSON while
        // the three booleans are always written.
        return new Gson().toJson(this);
    }

    /**
     * @return 用户行为类型的序号，没有类型时为 -1
     */
    public int getActionType() {
        // "enterServer" gives 0 and "levelUp" gives 2. An unknown name such as "login" gives 6
        // through other, and null or empty gives -1 without any lookup.
        return TextUtils.isEmpty(type) ? -1 : UserActionType.getActionType(type).ordinal();
    }

    /**
     * @return 过期时间（毫秒），为空或无法解析时为 0
     */
    public long getLongExpireTime() {
        // "90000" gives 90000. Null, empty, "12.5" or digits too large for a long throw
        // NumberFormatException and give 0.
        try {
            return Long.parseLong(expireTime);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * login is a stored flag only; nothing in this class derives it from a token or the expiry.
     */
    public boolean isLogin() {
        return login;
    }

    public void setLogin(boolean login) {
        this.login = login;
    }

    public boolean isNewUser() {
        return newUser;
    }

    public void setNewUser(boolean newUser) {
        this.newUser = newUser;
    }

    public boolean isOpenLimit() {
        return openLimit;
    }

    public void setOpenLimit(boolean openLimit) {
        this.openLimit = openLimit;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public String getChannelUserName() {
        return channelUserName;
    }

    public void setChannelUserName(String channelUserName) {
        this.channelUserName = channelUserName;
    }

    public String getChannelUid() {
        return channelUid;
    }

    public void setChannelUid(String channelUid) {
        this.channelUid = channelUid;
    }

    public String getChannelToken() {
        return channelToken;
    }

    public void setChannelToken(String channelToken) {
        this.channelToken = channelToken;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getSubChannelName() {
        return subChannelName;
    }

    public void setSubChannelName(String subChannelName) {
        this.subChannelName = subChannelName;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getGameServerId() {
        return gameServerId;
    }

    public void setGameServerId(String gameServerId) {
        this.gameServerId = gameServerId;
    }

    public String getGameZoneId() {
        return gameZoneId;
    }

    public void setGameZoneId(String gameZoneId) {
        this.gameZoneId = gameZoneId;
    }

    public String getGameZoneName() {
        return gameZoneName;
    }

    public void setGameZoneName(String gameZoneName) {
        this.gameZoneName = gameZoneName;
    }

    public String getVerified() {
        return verified;
    }

    public void setVerified(String verified) {
        this.verified = verified;
    }

    public String getPartyid() {
        return partyid;
    }

    public void setPartyid(String partyid) {
        this.partyid = partyid;
    }

    public String getPartyname() {
        return partyname;
    }

    public void setPartyname(String partyname) {
        this.partyname = partyname;
    }

    public String getPartyroleid() {
        return partyroleid;
    }

    public void setPartyroleid(String partyroleid) {
        this.partyroleid = partyroleid;
    }

    public String getPartyrolename() {
        return partyrolename;
    }

    public void setPartyrolename(String partyrolename) {
        this.partyrolename = partyrolename;
    }

    public String getPower() {
        return power;
    }

    public void setPower(String power) {
        this.power = power;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getRoleCTime() {
        return roleCTime;
    }

    public void setRoleCTime(String roleCTime) {
        this.roleCTime = roleCTime;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getHeadimgurl() {
        return headimgurl;
    }

    public void setHeadimgurl(String headimgurl) {
        this.headimgurl = headimgurl;
    }

    public String getPrivilege() {
        return privilege;
    }

    public void setPrivilege(String privilege) {
        this.privilege = privilege;
    }

    public String getUnionid() {
        return unionid;
    }

    public void setUnionid(String unionid) {
        this.unionid = unionid;
    }

    public String getRefresh_token() {
        return refresh_token;
    }

    public void setRefresh_token(String refresh_token) {
        this.refresh_token = refresh_token;
    }

    public String getHeiToken() {
        return heiToken;
    }

    public void setHeiToken(String heiToken) {
        this.heiToken = heiToken;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getSdkUid() {
        return sdkUid;
    }

    public void setSdkUid(String sdkUid) {
        this.sdkUid = sdkUid;
    }

    public String getOriginId() {
        return originId;
    }

    public void setOriginId(String originId) {
        this.originId = originId;
    }

    public String getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(String expireTime) {
        this.expireTime = expireTime;
    }
}
