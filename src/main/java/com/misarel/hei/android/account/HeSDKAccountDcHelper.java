/*
 * Builds analytics events for account flows and forwards them to HeSDKAnalyticHelper. Login and
 * bind events go through dcLogin: dcLoginRequest and its wrappers dcBind and dcRequest stamp each
 * event with the current time and an elapsed duration. dcLoginStep reports intermediate steps
 * using the temporary user and zero timing. dcUserInfo and dcScanCode instead fill a string map
 * that includes a category key and send it through dcUserInfo. User data comes from the shared
 * HeSDKUserInfoManager: dcBind and dcScanCode read the current user, and dcLoginStep reads the
 * temporary user.
 */
package com.misarel.hei.android.account;

import android.text.TextUtils;

import com.misarel.hei.android.HeSDKBuilder;
import com.misarel.hei.android.helper.HeSDKAnalyticHelper;

import java.util.HashMap;
import java.util.Map;

public class HeSDKAccountDcHelper {

    /**
     * Singleton reference shared by every static method here; getUser() and getTempUser() are read
     * at call time, so reported values reflect the state when each method runs.
     */
    private static final HeSDKUserInfoManager userInfoManager = HeSDKUserInfoManager.getInstance();

    public static void dcUserInfo(byte[] heiToken, byte[] signature, String channelName,
                                  String subChannelName, String channelUid, String unionid, String op_type) {
        // The map keys are the field names the analytics side receives; a null argument is stored
        // as a null value, since nothing here checks the arguments.
        Map<String, String> extraData = new HashMap<>();
        extraData.put("channel_name", channelName);
        extraData.put("sub_channel_name", subChannelName);
        extraData.put("open_id", channelUid);
        // gid is read from the user info manager at call time rather than passed in by the caller.
        extraData.put("gid", HeSDKUserInfoManager.getInstance().getGameUserId());
        extraData.put("union_id", unionid);
        extraData.put("category", "hei_userinfo");
        extraData.put("op_type", op_type);

        // The cast cannot fail because extraData was created as a HashMap just above.
        HeSDKAnalyticHelper.getInstance().dcUserInfo((HashMap<String, String>) extraData);
    }

    /**
     * Reports a BIND event whose channel uid, channel name and sub-channel come from the current
     * user, not the temporary one; of the parameters, only entrance, result, errorCode and
     * requestTime reach the event.
     */
    public static long dcBind(String entrance, String result, String errorCode, String refreshToken, String oaid, long requestTime) {
        return dcLoginRequest(
                HeSDKAnalyticHelper.DcLoginCategory.BIND,
                entrance,
                userInfoManager.getUser().getChannelUid(),
                userInfoManager.getUser().getFrom(),
                userInfoManager.getUser().getSubChannelName(),
                result,
                errorCode,
                requestTime
        );
    }

    public static long dcLoginRequest(
            HeSDKAnalyticHelper.DcLoginCategory category,
            String entrance,
            String channelUid,
            String channelName,
            String subChannelName,
            String result,
            String errorCode,
            long requestTime) {
        // end is both the event timestamp sent to dcLogin and the value returned to the caller.
        long end = System.currentTimeMillis();
        long duration = 0;
        // A non-positive requestTime means no start time is known, so duration stays 0; for
        // example, requestTime 1000 and end 1500 give a duration of 500 ms.
        if (requestTime > 0) {
            duration = end - requestTime;
        }
        // The bind flag is derived from the category, and the uid sent is the given channelUid.
        HeSDKAnalyticHelper.getInstance().dcLogin(
                category,
                channelName,
                subChannelName,
                entrance,
                result,
                errorCode,
                channelUid,
                category == HeSDKAnalyticHelper.DcLoginCategory.BIND,
                HeSDKBuilder.getInstance().getLogIndex(),
                end,
                duration);

        return end;
    }

    public static void dcLoginStep(HeSDKAnalyticHelper.DcLoginCategory category, String entrance) {
        // Shorthand that reports a successful step with an empty error message.
        dcLoginStep(category, entrance, "success", "");
    }

    public static long dcRequest(HeSDKAnalyticHelper.DcLoginCategory category,
                                 String entrance,
                                 String channelUid,
                                 String channelName,
                                 String subChannelName,
                                 String result,
                                 String error,
                                 long requestTime) {

        // Pure pass-through to dcLoginRequest with the same arguments in the same order.
        return dcLoginRequest(category, entrance, channelUid, channelName, subChannelName, result, error, requestTime);

    }

    /**
     * 通用的上报方法
     *
     * @param category     登录类别
     * @param entrance     阶段
     * @param result       结果
     * @param errorMessage 错误信息
     */
    public static void dcLoginStep(HeSDKAnalyticHelper.DcLoginCategory category, String entrance, String result, String errorMessage) {
        // uid starts as an empty string and is replaced only when the temporary user's channel uid
        // is non-empty, so the event never carries a null uid.
        String uid = "";
        if (!TextUtils.isEmpty(userInfoManager.getTempUser().getChannelUid())) {
            uid = userInfoManager.getTempUser().getChannelUid();
        }
        // Timestamp and duration are sent as 0 because a step has no request start time; unlike
        // dcLoginRequest, nothing is returned.
        HeSDKAnalyticHelper.getInstance().dcLogin(
                category,
                userInfoManager.getTempUser().getFrom(),
                userInfoManager.getTempUser().getSubChannelName(),
                entrance,
                result,
                errorMessage,
                uid,
                category == HeSDKAnalyticHelper.DcLoginCategory.BIND,
                HeSDKBuilder.getInstance().getLogIndex(),
                0,
                0
        );
    }

    /**
     * Sent through the same user-info path as dcUserInfo, under category hei_scancode. The uid is
     * the current user's; the refresh token is a credential and is not reported.
     */
    public static void dcScanCode(
            String entrance,
            String result,
            String errorMessage,
            String refreshToken,
            String oaid,
            String ipPort
    ) {
        // channelUid and open_id both carry the current user's channel uid, and oaid is reported
        // under the deviceUdid key.
        Map<String, String> extraData = new HashMap<>();
        extraData.put("op_step", entrance);
        extraData.put("op_result", result);
        extraData.put("op_message", errorMessage);
        extraData.put("channelUid", userInfoManager.getUser().getChannelUid());
        extraData.put("open_id", userInfoManager.getUser().getChannelUid());
        extraData.put("category", "hei_scancode");
        extraData.put("deviceUdid", oaid);
        extraData.put("ip_port", ipPort);

        HeSDKAnalyticHelper.getInstance().dcUserInfo((HashMap<String, String>) extraData);
    }

}
