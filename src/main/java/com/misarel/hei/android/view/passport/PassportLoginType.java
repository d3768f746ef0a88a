/*
 * Lists every passport screen and login channel, each with a channel name, an icon drawable, a
 * name string and a flag telling whether it is a login channel. getLoginType maps a channel name
 * back to a constant, so stored records and server data can pick icons and screens. Screens that
 * are not channels (NONE, the two history screens and the email code, register and forget screens)
 * have the flag false; every other constant has it true.
 */
package com.misarel.hei.android.view.passport;

import com.misarel.hei.core.R;

//    登录渠道：email   mobile   wechat  qq  weibo   google    googleplay   facebook  twitter
//    游客登录类型：
//    guest: 游客登录
//
//            邮箱登录类型:
//    email_code: 登录验证码
//    email: 邮箱登录
//    email_register: 邮箱注册
//    email_forget: 忘记密码
//
//            手机登录类型:
//    mobile: 手机登录
//    shanyan: 一键登录
public enum PassportLoginType {
    /**
     * -1 is used in place of a resource id where a constant has no icon or name.
     */
    NONE("", -1, -1, false),
    EMAIL("email", R.drawable.onekey_email, R.string.he_passport_login_name_email, true),
    MOBILE("mobile", R.drawable.onekey_mobile, R.string.he_passport_login_name_mobile, true),
    WECHAT("wechat", R.drawable.onekey_wechat, R.string.he_passport_login_name_wechat, true),
    QQ("qq", R.drawable.onekey_qq, R.string.he_passport_login_name_qq, true),
    WEIBO("weibo", R.drawable.onekey_weibo, R.string.he_passport_login_name_weibo, true),
    GOOGLE("google", R.drawable.onekey_google, R.string.he_passport_login_name_google, true),
    /**
     * GOOGLE_PLAY reuses GOOGLE's icon and name, and SHAN_YAN reuses MOBILE's; each still has its
     * own channel name.
     */
    GOOGLE_PLAY("googleplay", R.drawable.onekey_google, R.string.he_passport_login_name_google, true),
    FACEBOOK("facebook", R.drawable.onekey_facebook, R.string.he_passport_login_name_facebook, true),
    TWITTER("twitter", R.drawable.onekey_twitter, R.string.he_passport_login_name_twitter, true),
    SHAN_YAN("shanyan", R.drawable.onekey_mobile, R.string.he_passport_login_name_mobile, true),
    HISTORY("history", R.drawable.onekey_email, -1, false),
    /**
     * HISTORY_CLEAR shares the channel name "history" with HISTORY, so getLoginType can only ever
     * return HISTORY for it; the two are told apart as enum values, such as the origin passed when
     * switching screens.
     */
    HISTORY_CLEAR("history", R.drawable.onekey_email, -1, false),
    EMAIL_CODE("email_code", R.drawable.onekey_email, R.string.he_passport_login_name_email, false),
    GUEST("guest", R.drawable.onekey_guest, R.string.he_passport_login_name_guest, true),
    EMAIL_REGISTER("email_register", R.drawable.onekey_email, R.string.he_passport_login_name_email, false),
    EMAIL_FORGET("email_forget", R.drawable.onekey_email, R.string.he_passport_login_name_email, false),
    TAP_TAP("taptap", R.drawable.onekey_taptap, R.string.taptap, true),
    HYKB("hykb", R.drawable.onekey_hykb, R.string.hykb, true),
    ;

    private final String channelName;
    private final int loginIcon;
    private final int loginName;
    private final boolean isLoginChannel;

    PassportLoginType(String channel, int icon, int name, boolean _isLoginChannel) {
        this.channelName = channel;
        this.loginIcon = icon;
        this.loginName = name;
        this.isLoginChannel = _isLoginChannel;
    }

    public String getChannelName() {
        return channelName;
    }

    public int getLoginIcon() {
        return loginIcon;
    }

    public int getLoginName() {
        return loginName;
    }

    public boolean isLoginChannel() {
        return isLoginChannel;
    }

    /**
     * Scans the constants in declaration order, compares case-insensitively and returns the first
     * match, or null if none matches; for example, "Email" gives EMAIL and "history" gives
     * HISTORY.
     */
    public static PassportLoginType getLoginType(String channel) {
        for (PassportLoginType value : PassportLoginType.values()) {
            if (channel.equalsIgnoreCase(value.getChannelName())) {
                return value;
            }
        }
        return null;
    }

}
