/*
 * Names each reported operation step; the step's two report values are its lowercased name with
 * _before or _after appended.
 */
package com.misarel.hei.android.constants;

/**
 * 数据上报的步骤（op_step），每步有开始与结束两个值
 */
public enum DcStep {
    ACCOUNT_EXIST,
    BIND,
    BIND_CID,
    BIND_GET_CODE,
    CUBE_QUERY_REALNAMES,
    CUBE_REALNAMES,
    CUBE_RELATIONS,
    CUBE_SHARE_REALNAMES,
    CUBE_STATUSES,
    FETCH_CURRENT_TOKEN,
    GET_CID_CODE,
    GET_CODE,
    HISTORY_CLEAR,
    HISTORY_LOGIN,
    HISTORY_SELECTED,
    INPUT_FOCUS,
    LOGIN,
    LOGIN_CHANNEL,
    LOGIN_CLICK,
    LOGIN_CONFIRM,
    LOGOUT,
    LOGOUT_CHANNEL,
    REGISTER_CONFIRM,
    RESET_PASSWORD;

    /**
     * Example: BIND_CID gives bind_cid_before. toLowerCase here uses the device's default locale.
     */
    public String getBefore() {
        return name().toLowerCase() + "_before";
    }

    public String getAfter() {
        return name().toLowerCase() + "_after";
    }
}
