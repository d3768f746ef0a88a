/*
 * Runs real-name verification and minor-protection (anti-addiction) limits for the logged-in game
 * user through one shared instance. A query to the cert server returns a status and an age. Status
 * 1 or 2 counts as verified. Other statuses open a verification screen, and a failed request opens
 * a retry dialog. Screens report back through onNameConfirm, onNameFailed and onNameCancel, which
 * reach the caller through the static nameCallBack. For users under 18, antiInfo turns the
 * server's popup data into an AntiAddictInfo and notifies the account listener, either at once or
 * from a main-thread countdown. Each step is also logged as an analytics event through
 * dcUserPassPortInfo, with dcCubeRequest timing before/after pairs.
 */
package com.misarel.hei.android.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.misarel.gsp.android.dc.utils.UDIDUtils;
import com.misarel.hei.adapter.ChannelAdapterBase;
import com.misarel.hei.adapter.ChannelAdapterFactory;
import com.misarel.hei.adapter.callback.ChannelSDKVerifiedCallback;
import com.misarel.hei.adapter.entity.AntiAddictInfo;
import com.misarel.hei.adapter.entity.UserInfo;
import com.misarel.hei.android.HeSDKBuilder;
import com.misarel.hei.android.callback.HeSDKAccountListener;
import com.misarel.hei.android.callback.HeSdkVerifiedCallBack;
import com.misarel.hei.android.constants.DcStep;
import com.misarel.hei.android.constants.HeAntiAddict;
import com.misarel.hei.android.constants.HeiNameCode;
import com.misarel.hei.android.helper.HeSDKAnalyticHelper;
import com.misarel.hei.android.observer.AntiTimerObserver;
import com.misarel.hei.android.okhttp.util.Parameter;
import com.misarel.hei.android.utils.HeLog;
import com.misarel.hei.android.utils.HeSharedPreferences;
import com.misarel.hei.android.utils.RR;
import com.misarel.hei.android.utils.SysUtils;
import com.misarel.hei.android.utils.UIUtils;
import com.misarel.hei.android.view.RetryNameVarifyDialog;
import com.misarel.hei.android.view.account.HeSDKNameActivity;
import com.misarel.hei.android.view.account.HeSDKNameAyncActivity;
import com.misarel.hei.net.callback.HeSDKNetCallback;
import com.misarel.hei.net.certification.HeSDKCertHelper;
import com.misarel.hei.net.usercenter.HeSDKUserCenterHelper;

import java.util.HashMap;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class HeSDKCubeHelper {
    private static final String TAG = "[HeSDKCubeHelper] ";
    /**
     * Receives every limit notice from onLimitNotify; while it is null, notices are dropped
     * without error.
     */
    private HeSDKAccountListener _listener;
    /**
     * Non-null only while a countdown is scheduled on the main looper; cancelHandler removes the
     * pending runnable and resets it to null.
     */
    private Handler handler = null;
    private final HeSDKUserInfoManager userInfoManager = HeSDKUserInfoManager.getInstance(); //用户信息类
    private final HeSDKAccountHelper helper = HeSDKAccountHelper.getInstance();
    /**
     * The latest limit info built by antiInfo; the countdown runnable reads it later, so a newer
     * antiInfo call changes what a pending countdown reports.
     */
    private AntiAddictInfo antiAddictInfo;


    /**
     * The only instance is created by the holder class when getInstance first loads it.
     */
    private HeSDKCubeHelper() {
    }

    public static HeSDKCubeHelper getInstance() {
        return HeRealNameHelperHolder.INSTANCE;
    }

    public void setAccountListener(HeSDKAccountListener listener) {
        _listener = listener;
    }

    private UserInfo getUserInfo() {
        return userInfoManager.getUser();
    }
    /**
     * 获取用户实名状态
     *
     * @param activity 上下文
     * @param isShowUi 是否展示强制认证UI
     * @param callback 回调
     */
    public void getHeVerifiedInfo(Activity activity, boolean isShowUi, HeSdkVerifiedCallBack callback) {

        UIUtils.showLoadingDialog(activity); //显示等待框
        String gid = HeSDKUserInfoManager.getInstance().getGameUserId();
        String originId = HeSDKUserInfoManager.getInstance().getUser().getOriginId();
        HeLog.d(TAG + "quaryNameInfoFromCube  gameUserId: " + gid + " originId: " + originId);

        // The returned timestamp is passed back as loadStart with the matching after-event, so
        // that event logs the elapsed milliseconds.
        final long requestTime = dcCubeRequest(DcStep.CUBE_QUERY_REALNAMES.getBefore(), null, 0);

        HeSDKCertHelper.getInstance().searchForCube(activity, gid, originId, new HeSDKNetCallback() {
            @Override
            public void onResult(final HeSDKNetCallback.ResultCode code, final String retStr) {
                // The loading dialog is hidden before any branch, so it closes whatever the result
                // code.
                UIUtils.hideLoadingDialog(activity); //隐藏等待框

                // A non-success code logs the error text and shows the retry dialog; the caller's
                // callback waits until the user closes that dialog or a retry finishes.
                if (code != HeSDKNetCallback.ResultCode.SUCCESS) {
                    dcCubeRequest(DcStep.CUBE_QUERY_REALNAMES.getAfter(), retStr, requestTime);

                    retryNameVerifyed(activity, isShowUi, callback);
                    return;
                }
                dcCubeRequest(DcStep.CUBE_QUERY_REALNAMES.getAfter(), null, requestTime);
                try {
                    final JSONObject json = new JSONObject(retStr);
                    // optInt yields 0 for a missing field, so a missing age is treated as a minor
                    // and a missing status takes the verification path.
                    int age = json.optInt("age");
                    int status = json.optInt("status");
                    final boolean shareNameInfo = json.optBoolean("agreeToShare");//是否同步
                    if (status == 1 || status == 2) {
                        // The adult flag uses the same boundary as the age < 18 check below: age
                        // 17 gives 0 and age 18 gives 1.
                        int adult = age > 17 ? 1 : 0;
                        dcUserPassPortInfo(HeiNameCode.SUCCESS.getValue(), "true", adult + "", age + "", "", "", "");

                        // The caller is answered first; the first-login dialog and the limit
                        // handling for minors follow afterwards.
                        callback.onResult(true, adult, age, null, 0);
                        if (age < 18) {
                            // The underage flag is what queryAntiResult requires before it will
                            // query limits again.
                            HeSDKBuilder.getInstance().setUnderage(true);
                            AntiTimerObserver.getInstance().startBgService();//查询成功时才开启定时任务

                            firstLoginAntiDialog(activity, json, "anti_quary");
                        }
                        // If the server says the info is not yet shared, a share request is sent;
                        // its outcome is only logged and never reaches the callback.
                        if (!shareNameInfo) {
                            final long shareRequestTime = dcCubeRequest(DcStep.CUBE_SHARE_REALNAMES.getBefore(), null, 0);
                            HeSDKCertHelper.getInstance().share2Cube(activity, gid, originId, new HeSDKNetCallback() {
                                @Override
                                public void onResult(ResultCode code, String result) {
                                    // An UNKNOWN code logs nothing. Success logs an empty error
                                    // string, which dcUserPassPortInfo marks as "success". Any
                                    // other code logs the result text as the error.
                                    if (code == ResultCode.UNKNOWN) return;
                                    result = code == ResultCode.SUCCESS ? "" : result;
                                    dcCubeRequest(DcStep.CUBE_SHARE_REALNAMES.getAfter(), result, shareRequestTime);
                                }
                            });
                        }

                    } else {
                        //资料获取失败
                        HeLog.e(TAG + "addForCube realnames  failed status ： " + status);
                        dcUserPassPortInfo(HeiNameCode.FAILED.getValue(), "false", "0", "0", "", "", "");
                        // Any other status hands the whole response to goRealNameVerify together
                        // with the caller's isShowUi.
                        goRealNameVerify(activity, json, isShowUi, callback);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A response that cannot be parsed is answered with code 4.
                    callback.onResult(false, -1, 0, null, 4);
                }
            }
        });
    }

    /**
     * Static, and overwritten by each goRealNameVerify call, so onNameConfirm, onNameFailed and
     * onNameCancel answer the callback of the most recent flow; nothing here clears it.
     */
    private static HeSdkVerifiedCallBack nameCallBack; //实名认证回调


    /**
     * 进入实名认证流程
     *
     * @param activity
     * @param json
     * @param isShowUi
     * @param callback
     */
    private void goRealNameVerify(Activity activity, JSONObject json, boolean isShowUi, final HeSdkVerifiedCallBack callback) {
        nameCallBack = callback;
        if (json == null) {
            // A null response is answered with code 3 and no screen opens.
            callback.onResult(false, -1, 0, null, 3);
            return;
        }

        JSONObject jsonObject = json.optJSONObject("otherRealNameInfo");

        // When the response carries info from another source, the sync screen opens even if
        // isShowUi is false; the flag is passed to that screen in an extra.
        if (jsonObject != null) {
            dcUserPassPortInfo(HeiNameCode.SHOW_NAMEASYNC_UI.getValue(), null, null, null, "", "", "");
            Intent intent = new Intent(activity, HeSDKNameAyncActivity.class);
            intent.putExtra("he_namesync_nameinfo", json.toString());
            intent.putExtra("he_names_isshowui", isShowUi);
            activity.startActivity(intent);
            return;
        }

        // When isShowUi is false, callBackNoUi answers here and no screen opens.
        if (callBackNoUi(json, isShowUi, callback)) {
            return;
        }

        dcUserPassPortInfo(HeiNameCode.SHOW_NAME_UI.getValue(), null, null, null, "", "", "");
        Intent intent = new Intent(activity, HeSDKNameActivity.class);
        // The verification screen gets the full server response as a JSON string.
        intent.putExtra("he_name_tips", json.toString());
        activity.startActivity(intent);
    }

    /**
     * Returns true whenever isShowUi is false, after reporting the popup info once. If copying
     * the JSON fails, nothing reaches the callback.
     */
    private boolean callBackNoUi(JSONObject json, boolean isShowUi, HeSdkVerifiedCallBack callback) {
        if (!isShowUi) {
            try {
                JSONObject js = new JSONObject(json.toString());
                JSONObject popupInfo = js.optJSONObject("popupInfo");
                // The popupInfo text, or null when it is absent, reaches the caller as the content
                // argument so the game can show its own message.
                String content = popupInfo == null ? null : popupInfo.toString();
                dcUserPassPortInfo(HeiNameCode.SHOW_NAME_UI.getValue(), "false", "0", "0", "", "", "");

                callback.onResult(false, -1, 0, content, 0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return true;
        }
        return false;
    }

    /**
     * 失败回调
     *
     * @param code
     */
    public void onNameFailed(int code) {
        HeLog.d(TAG + " getHeVerifiedInfo failed  " + code);
        if (nameCallBack != null) {
            nameCallBack.onResult(false, -1, 0, null, code);
        }

        // ""+code is never empty, so this event is always logged with op_result "failed", even for
        // code 0.
        dcUserPassPortInfo(HeiNameCode.FAILED.getValue(), "false", "0", "0", "", "", "" + code);

    }

    /**
     * 成功回调
     *
     * @param verifiedSuccess 是否实名成功
     * @param age             回传年龄
     * @param jsonObject      服务器回传值
     */
    public void onNameConfirm(boolean verifiedSuccess, int age, JSONObject jsonObject) {
        int adult = age > 17 ? 1 : 0;

        if (nameCallBack != null) {
            nameCallBack.onResult(verifiedSuccess, adult, age, null, 0);
        }

        // When verification did not succeed, the event logs adult and age as "0", although the
        // callback above received the computed values.
        dcUserPassPortInfo(HeiNameCode.SUCCESS.getValue(), String.valueOf(verifiedSuccess)
                , verifiedSuccess ? adult + "" : "0", verifiedSuccess ? age + "" : "0", "", "", "");

        // This branch depends only on age, not on verifiedSuccess.
        if (age < 18) {
            HeSDKBuilder.getInstance().setUnderage(true);
            AntiTimerObserver.getInstance().startBgService();//查询成功时才开启定时任务

            // These callbacks arrive without an Activity, so the dialog uses the one held by the
            // builder.
            Activity activity = HeSDKBuilder.instance.getActivity();
            firstLoginAntiDialog(activity, jsonObject, "anti_varify");
        }

    }

    /**
     * 取消实名认证回调
     */
    public void onNameCancel(String name, String idcard, String desc) {
        HeLog.d(TAG + " getHeVerifiedInfo cancel");
        // Clears the resume-name flag; realName clears it too, but only on success.
        HeSDKBuilder.getInstance().setResumeName(false);
        if (nameCallBack != null) {

            nameCallBack.onResult(false, -1, 0, null, 0);
        }
        // Name and ID go into the input-length fields, so only their lengths are logged.
        dcUserPassPortInfo(HeiNameCode.CANCEL.getValue(), "false", "0", "0", name, idcard, desc);
    }


    /**
     * 第一次登陆时未成年弹窗
     *
     * @param activity
     * @param json
     * @param step
     */
    private void firstLoginAntiDialog(final Activity activity, final JSONObject json, final String step) {
        // The key is tied to the channel uid and is stored once the dialog is acknowledged, so
        // each channel account on the device sees the dialog only once.
        final String key = "anti_" + getUserInfo().getChannelUid();
        boolean isFirst = HeSharedPreferences.getBoolean(activity, key);
        if (isFirst) {
            // An account that has already seen the dialog gets its limits applied at once.
            antiInfo(json, step, false);
            return;
        }
        HeSDKAnalyticHelper.getInstance().dcAnit("anti_quary_dialog", json.toString());

        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(RR.stringTo(activity, "he_login_name_antititle"));
        builder.setMessage(RR.string(activity, "he_login_name_tips2"));
        builder.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // The flag is saved only on the button tap. The dialog cannot be cancelled, so the
                // limits apply only after that tap.
                HeSharedPreferences.put(activity, key, true);
                antiInfo(json, step, false);
            }
        });
        builder.setCancelable(false);
        builder.show();
    }


    /**
     * 实名认证网络错误
     *
     * @param activity
     * @param isShowUi
     * @param callback
     */
    private void retryNameVerifyed(final Activity activity, final boolean isShowUi, final HeSdkVerifiedCallBack callback) {

        // Called after a failed query. The dialog cannot be cancelled, so the user must choose
        // close or retry.
        dcUserPassPortInfo(HeiNameCode.SHOW_NETERROR_UI.getValue(), null, null, null, "", "", "");

        final RetryNameVarifyDialog dialog = new RetryNameVarifyDialog(activity);

        dialog.setCancelable(false);
        dialog.setOnCancelClickListener(new RetryNameVarifyDialog.onCancelClickListener() {
            @Override
            public void onCloseClick() {
                dcUserPassPortInfo(HeiNameCode.SHOW_NETERROR_CANCEL.getValue(), null, null, null, "", "", "");

                dialog.cancel();
                // Closing answers with the same shape as a cancel: not verified, code 0.
                callback.onResult(false, -1, 0, null, 0);
            }
        });
        dialog.setOnConfirmclickListener(new RetryNameVarifyDialog.onConfrimClickListener() {
            @Override
            public void onConfrimClick() {
                dcUserPassPortInfo(HeiNameCode.SHOW_NETERROR_COMFIRM.getValue(), null, null, null, "", "", "");

                // A retry runs the whole query again with the same callback, so the caller is
                // answered once, by the final outcome; another failure opens a new dialog.
                getHeVerifiedInfo(activity, isShowUi, callback);
                dialog.cancel();
            }
        });

        dialog.show();
    }

    /**
     * Runs only for the CN server node with the anti-addiction switch on. It always builds a fresh
     * info object with canClose false. canClose true, passed by the timer re-query, only
     * suppresses the playable popup.
     */
    public void antiInfo(JSONObject json, String step, boolean canClose) {
        if (!HeSDKBuilder.getInstance().getServerNode().equals("CN")) {
            HeLog.d(TAG + "非国服处理数据");
            return;
        }

        if (!HeSDKBuilder.getInstance().isAntiSwitch()) {
            HeLog.d(TAG + "防沉迷开关关闭");
            return;
        }
        HeLog.d(TAG + "AntiAddictInfo:" + json.toString());

        // Remaining time is in seconds, and a missing field reads as 0. In the popupInfo block a
        // value of 0 notifies at once instead of starting a countdown.
        int remainGameTime = json.optInt("remainGameTime");//剩余游戏时间
        String remainPaymentAmount = json.optString("remainPaymentAmount");//剩余可付费金额

        String gameTimeRestoreTime = json.optString("gameTimeRestoreTime");

        antiAddictInfo = new AntiAddictInfo();
        antiAddictInfo.setCanClose(false);
        antiAddictInfo.setRemainGameTime(remainGameTime + "");
        antiAddictInfo.setRemainPaymentAmount(remainPaymentAmount);
        antiAddictInfo.setGameTimeRestoreTime(gameTimeRestoreTime);
        antiAddictInfo.setExtendInfo(json.toString());

        // do/while(false) runs exactly once; each break skips the rest of the block without
        // leaving the method.
        do {
            JSONObject playable = json.optJSONObject("playablePopupInfo");
            if (playable == null) {
                break;

            }
            if (!playable.optBoolean("popup")) break;
            // The timer re-query passes canClose true, so this popup appears only after the first
            // query or a verification.
            if (canClose) break;
            String mode = playable.optString("mode");
            String title = playable.optString("title");
            String message = playable.optString("content");
            String url = playable.optString("url");

            // Mode "url" gives type 3 with the url. Any other mode gives type 1 with title and
            // message.
            if ("url".equals(mode)) {
                antiAddictInfo.setType(3);
                antiAddictInfo.setUrl(url);

            } else {
                antiAddictInfo.setMessage(message);
                antiAddictInfo.setTitle(title);
                antiAddictInfo.setType(1);
            }
            // Notifies with the shared object; the popupInfo block below may then change the same
            // instance's fields and notify again.
            onLimitNotify();
        } while (false);


        // Runs even after the playable popup notified, mutating the same antiAddictInfo.
        do {
            JSONObject jsonObject = json.optJSONObject("popupInfo");
            if (jsonObject == null) {
                break;

            }
            if (!jsonObject.optBoolean("popup")) break;

            String mode = jsonObject.optString("mode");//url,logout
            String title = jsonObject.optString("title");
            String message = jsonObject.optString("content");
            String url = jsonObject.optString("url");

            String clickAction = jsonObject.optString("btnClickAction");
            if ("url".equals(mode)) {
                antiAddictInfo.setType(3);
                antiAddictInfo.setUrl(url);
            } else {
                antiAddictInfo.setMessage(message);
                antiAddictInfo.setTitle(title);
                // A message popup whose button action is "logout" gets type 2; any other action
                // gets type 1.
                final int type = Objects.equals("logout", clickAction) ? 2 : 1;
                antiAddictInfo.setType(type);

            }

            //这里启动倒计时操作
            if (remainGameTime > 0) {
                // One countdown at most: the one of an earlier query is dropped.
                cancelHandler();
                handler = new Handler(Looper.getMainLooper());
                // A value of 90 schedules the runnable after 90 000 ms; the long literal keeps
                // large second counts from overflowing int.
                handler.postDelayed(runnable, remainGameTime * 1000L);
            } else {
                // A remaining time of zero or less means play time is already used up, so the
                // listener is notified immediately.
                onLimitNotify();

            }
        } while (false);
        // Logged after both blocks, even when no popup applied; the early region and switch
        // returns skip it.
        HeSDKAnalyticHelper.getInstance().dcAnit(step, json.toString());
    }

    /**
     * Passes the shared antiAddictInfo by reference, so later changes to it are visible to a
     * listener that keeps it.
     */
    private void onLimitNotify() {
        if (_listener != null) {
            _listener.onLimitNotify(antiAddictInfo);
        }
    }

    /**
     * A final field, so removeCallbacks in cancelHandler matches the same instance that
     * postDelayed scheduled.
     */
    private final Runnable runnable = new Runnable() {
        @Override
        public void run() {
            //游戏时间已耗尽,通知限制

            if (antiAddictInfo != null) {
                // Marks the latest info as out of time before notifying; if no info exists yet,
                // nothing happens.
                antiAddictInfo.setRemainGameTime("0");
                onLimitNotify();

            }
        }
    };

    /**
     * Calling it with no countdown pending does nothing.
     */
    public void cancelHandler() {
        if (handler != null) {
            handler.removeCallbacks(runnable);
            handler = null;
        }
    }

    /**
     * The game user leaves (exitServer, logout): the next one starts with no countdown or limits.
     */
    public void onUserLeave() {
        cancelHandler();
        // Resetting underage makes queryAntiResult stop at its underage check until a new minor is
        // verified.
        HeSDKBuilder.getInstance().setUnderage(false);
    }

    /**
     * 重新查询防沉迷信息
     */
    public void queryAntiResult() {
        // Four gates, in order: CN node, anti-addiction switch, logged in, underage. Any one
        // failing ends the call with only a log line.
        if (!HeSDKBuilder.getInstance().getServerNode().equals("CN")) {
            HeLog.d(TAG + "非国服处理数据");
            return;
        }
        if (!HeSDKBuilder.getInstance().isAntiSwitch()) {
            HeLog.d(TAG + "防沉迷开关关闭");
            return;
        }
        if (!HeSDKBuilder.getInstance().isLogin()) {
            HeLog.d(TAG + "用户未登录");
            return;
        }
        if (!HeSDKBuilder.getInstance().isUnderage()) {
            HeLog.d(TAG + "用户为成年人");
            return;
        }
        final Activity activity = HeSDKBuilder.instance.getActivity();
        String gameUserId = HeSDKUserInfoManager.getInstance().getGameUserId();

        final long requestTime = dcCubeRequest(DcStep.CUBE_QUERY_REALNAMES.getBefore(), null, 0);

        // This overload of searchForCube gets only the game user id, with no originId.
        HeSDKCertHelper.getInstance().searchForCube(HeSDKBuilder.getInstance().getActivity(), gameUserId, new HeSDKNetCallback() {
            @Override
            public void onResult(ResultCode code, String result) {
                if (code != ResultCode.SUCCESS) {
                    HeLog.e(TAG + "防沉迷查询失败,使用之前的配置回调游戏");
                    dcCubeRequest(DcStep.CUBE_QUERY_REALNAMES.getAfter(), result, requestTime);

                    // On failure the existing limits and countdown stay as they are, and a dialog
                    // offers to query again.
                    showProgressDialog(activity);
                    return;
                }
                dcCubeRequest(DcStep.CUBE_QUERY_REALNAMES.getAfter(), null, requestTime);

                try {
                    JSONObject jsonObject = new JSONObject(result);

                    // canClose true suppresses the playable popup, and the result is logged under
                    // step "anti_timer".
                    antiInfo(jsonObject, "anti_timer", true);
                } catch (Exception e) {
                    HeLog.e(TAG, "防沉迷查询失败", e);
                    showProgressDialog(activity);
                }
            }
        });
    }


    /**
     * Confirming calls queryAntiResult again, which rechecks all gates; a further failure opens
     * another dialog, so this repeats until a query succeeds or a gate stops it.
     */
    private void showProgressDialog(final Activity activity) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("温馨提示");
        builder.setMessage("您的网络状态异常，请修改您的网络设置");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                queryAntiResult();//再次查询一遍
            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    private static class HeRealNameHelperHolder {
        private static final HeSDKCubeHelper INSTANCE = new HeSDKCubeHelper();
    }

    /**
     * 实名认证
     *
     * @param activity
     * @param name
     * @param idcard   passport点击提交实名信息时回调
     */

    public void realName(final Activity activity, final String name, final String idcard, final HeSdkVerifiedCallBack callback) {

        UIUtils.showLoadingDialog(activity);
        // Name and ID are passed as the input-length arguments, so only their lengths are logged.
        dcUserPassPortInfo(HeiNameCode.CUBE_QUERY.getValue(), null, null, null, name, idcard, "");

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("gameUserId", HeSDKUserInfoManager.getInstance().getGameUserId());
            jsonObject.put("originId", HeSDKUserInfoManager.getInstance().getUser().getOriginId());
            // The ID is upper-cased before sending, so idcard must be non-null.
            jsonObject.put("idCard", idcard.toUpperCase());
            jsonObject.put("name", name);
            // This submission always sends agreeToShare true.
            jsonObject.put("agreeToShare", true);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        final long requestTime = dcCubeRequest(DcStep.CUBE_REALNAMES.getBefore(), null, 0);
        //当用户实名认证
        HeSDKCertHelper.getInstance().addForCube2(activity, jsonObject, new HeSDKNetCallback() {
            @Override
            public void onResult(final HeSDKNetCallback.ResultCode code, final String retStr) {
                // Logged for every result code, with the raw response as error_code, so this event
                // is marked "failed" whenever the response text is non-empty.
                dcUserPassPortInfo(HeiNameCode.CUBE_QUERY_RESPONSE.getValue(), null, null, null, name, idcard, retStr);
                UIUtils.hideLoadingDialog(activity);
                if (code == HeSDKNetCallback.ResultCode.SUCCESS) {

                    dcCubeRequest(DcStep.CUBE_REALNAMES.getAfter(), null, requestTime);

                    try {
                        final JSONObject json = new JSONObject(retStr);
                        int status = json.optInt("status");
                        if (status == 1 || status == 2) {
                            int age = json.optInt("age");
                            boolean isShare = json.optBoolean("agreeToShare");
                            HeLog.d(TAG + "实名成功 " + retStr);
                            int adult = age > 17 ? 1 : 0;
                            dcUserPassPortInfo(HeiNameCode.SUCCESS.getValue(), "true", adult + "", age + "", "", "", "");

                            callback.onResult(true, adult, age, null, 0);
                            // The resume-name flag is cleared only when the submission verifies.
                            HeSDKBuilder.getInstance().setResumeName(false);

                            if (age < 18) {
                                HeSDKBuilder.getInstance().setUnderage(true);
                                AntiTimerObserver.getInstance().startBgService();//查询成功时才开启定时任务

                                firstLoginAntiDialog(activity, json, "anti_quary");
                            }
                            if (!isShare) {
                                final long shareRequestTime = dcCubeRequest(DcStep.CUBE_SHARE_REALNAMES.getBefore(), null, 0);
                                HeSDKCertHelper.getInstance().share2Cube(activity, HeSDKUserInfoManager.getInstance().getGameUserId(),
                                        HeSDKUserInfoManager.getInstance().getUser().getOriginId(),

                                        new HeSDKNetCallback() {
                                            @Override
                                            public void onResult(ResultCode code, String result) {
                                                if (code == ResultCode.UNKNOWN) return;
                                                result = code == ResultCode.SUCCESS ? "" : result;
                                                dcCubeRequest(DcStep.CUBE_SHARE_REALNAMES.getAfter(), result, shareRequestTime);
                                            }
                                        });
                            }
                        } else {
                            //资料获取失败
                            HeLog.e(TAG + "addForCube realnames  failed status ： " + status);
                            dcUserPassPortInfo(HeiNameCode.FAILED.getValue(), "false", "0", "0", "", "", "");
                            // isShowUi is false here, so unless the response carries
                            // otherRealNameInfo, callBackNoUi answers the caller with the
                            // popupInfo text.
                            goRealNameVerify(activity, json, false, callback);

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Here a parse failure reports age -1, whereas getHeVerifiedInfo reports 0
                        // for the same code 4.
                        callback.onResult(false, -1, -1, null, 4);
                    }
                } else {
                    HeLog.d(TAG + "实名失败  " + retStr);
                    dcCubeRequest(DcStep.CUBE_REALNAMES.getAfter(), retStr, requestTime);
                    // The response text, read as an integer, becomes the error code passed to the
                    // caller.
                    callback.onResult(false, -1, -1, null, Integer.parseInt(retStr));
                }
            }
        });

    }

    public void passportUserInfo(final Activity activity, final UserInfo userInfo, String from) {

        // The account passport is sent for every server node; only the bind request below is
        // limited to CN.
        passportForAccount(activity, userInfo, from);
        if (!HeSDKBuilder.getInstance().getServerNode().equals("CN")) {
            HeLog.d(TAG + "非国服不同步数据");
            return;
        }

        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("loginChannel", from);
            jsonObject.put("thirdPartyAppUserId", userInfo.getChannelUid());
            jsonObject.put("gameUserId", HeSDKUserInfoManager.getInstance().getGameUserId());
            // Binds the third-party channel identity to the game user.
            jsonObject.put("operation", "bind");
            jsonObject.put("thirdPartyUnionId", userInfo.getUnionid());
            jsonObject.put("originId", userInfo.getOriginId());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        HeLog.d(TAG + "passportUserInfo : " + jsonObject.toString());
        final long requestTime = dcCubeRequest(DcStep.CUBE_RELATIONS.getBefore(), null, 0);
        HeSDKCertHelper.getInstance().passportForCube(activity, jsonObject, new HeSDKNetCallback() {
            @Override
            public void onResult(ResultCode code, String result) {
                // Same logging rule as the share request: UNKNOWN is skipped and success logs an
                // empty error.
                if (code == ResultCode.UNKNOWN) return;
                result = code == ResultCode.SUCCESS ? "" : result;
                dcCubeRequest(DcStep.CUBE_RELATIONS.getAfter(), result, requestTime);
            }
        });
    }


    public void passportForAccount(final Activity activity, final UserInfo userInfo, String from) {
        Parameter param = new Parameter();
        param.add("sdkUid", userInfo.getSdkUid());

        String gid = HeSDKUserInfoManager.getInstance().getGameUserId();
        param.add("gameUserId", gid);
        param.add("originId", userInfo.getOriginId());
        param.add("appId", HeSDKBuilder.getInstance().getAppId());
        param.add("loginChannel", from);
        param.add("os", SysUtils.getOsVersion());
        // A null or empty nickname or avatar is sent as an empty string.
        param.add("nickname", TextUtils.isEmpty(userInfo.getUserName()) ? "" : userInfo.getUserName());
        param.add("headImg", TextUtils.isEmpty(userInfo.getHeadimgurl()) ? "" : userInfo.getHeadimgurl());
        param.add("platform", HeSDKBuilder.getInstance().getDcPlatform());
        param.add("channelUid", userInfo.getChannelUid());
        String udid = UDIDUtils.getAndroidId(activity);
        param.add("udid", udid);
        // An action type of -1 is sent as an empty string; any other value is sent as its decimal
        // text.
        param.add("type", userInfo.getActionType() != -1 ? userInfo.getActionType() + "" : "");
        param.add("serverNode", HeSDKBuilder.getInstance().getServerNode());
        param.add("heiToken", getUserInfo().getHeiToken());
        // The request gets the init IV and secret from the builder; its result is ignored.
        HeSDKUserCenterHelper.getInstance().passportForAccount(activity, param, HeSDKBuilder.getInstance().getInitIv(), HeSDKBuilder.getInstance().getInitSecret(),
                new HeSDKNetCallback() {
                    @Override
                    public void onResult(HeSDKNetCallback.ResultCode code, String retStr) {
                        // 结果无需处理
                    }
                });
    }

    /**
     * 防沉迷日志上报
     */
    public void reportAntiAddictExecute() {
        HeLog.d(TAG + " reportAntiAddictExecute ");
        String channelName = HeSDKBuilder.getInstance().getChannelName();

        // Looks up the adapter by the current channel name; if there is no adapter, nothing is
        // reported.
        ChannelAdapterBase adapterBase = ChannelAdapterFactory.getInstance().getChannelAdapter(channelName);

        if (adapterBase != null) {
            adapterBase.getAccountAdapter().reportAntiAddictExecute();
        }
    }

    /**
     * 上下线行为通知
     *
     * @param activity
     * @param status   上下线状态
     */
    public void updateForCube(final Activity activity, String status) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("gameUserId", HeSDKUserInfoManager.getInstance().getGameUserId());
            jsonObject.put("originId", HeSDKUserInfoManager.getInstance().getUser().getOriginId());
            jsonObject.put("status", status);
            String channelName = HeSDKBuilder.getInstance().getChannelName();
            jsonObject.put("releaseChannel", channelName);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Channel values are read once, so the before-event and after-event carry the same channel
        // even if the user changes in between.
        final String from = HeSDKUserInfoManager.getInstance().getUser().getFrom();
        final String subChannelName = HeSDKUserInfoManager.getInstance().getUser().getSubChannelName();

        // An empty error code marks the before-event as "success".
        final long requestTime = dcCubeRequest(DcStep.CUBE_STATUSES.getBefore(), "", from, subChannelName, 0);


        HeSDKCertHelper.getInstance().updateForCube(activity, jsonObject, new HeSDKNetCallback() {
            @Override
            public void onResult(ResultCode code, String result) {
                if (code == ResultCode.UNKNOWN) return;
                result = code == ResultCode.SUCCESS ? "" : result;

                dcCubeRequest(DcStep.CUBE_STATUSES.getAfter(), result, from, subChannelName, requestTime);

            }
        });
    }


    public void getVerifiedInfo(Activity activity, boolean isShowUi, ChannelSDKVerifiedCallback sdkCallback, HeSdkVerifiedCallBack callback) {
        HeLog.d(TAG + " getVerifiedInfo ");

        String channelName = HeSDKBuilder.getInstance().getChannelName();
        ChannelAdapterBase adapterBase = ChannelAdapterFactory.getInstance().getChannelAdapter(channelName);
        boolean hasVerify = false;
        if (adapterBase != null) {
            // The channel adapter gets the first chance; when it returns true it handles
            // verification and answers through sdkCallback, and callback is never used.
            hasVerify = adapterBase.getAccountAdapter().getVerifiedInfo(activity, getUserInfo(), sdkCallback);
        }
        if (!hasVerify) {
            getHeVerifiedInfo(activity, isShowUi, callback);
        }
    }

    /**
     * Time of the last accepted call. A call at 5000 ms is accepted, a call at 5600 is dropped,
     * and a call at 6000 is accepted again, since 1000 is not less than 1000.
     */
    long callTime = 0;// 间隔 >1000ms 才能调用

    /**
     * 游戏上下线行为上报
     *
     * @param activity
     * @param status   上下线状态
     */
    public void updateGameDate(Activity activity, String status) {

        if (!HeSDKBuilder.getInstance().isLogin()) {
            HeLog.d(TAG + "当前用户未登录时调用上报" );
            return;
        }
        if (System.currentTimeMillis() - callTime < 1000) {
            return;
        }
        // Set before the region, channel and cube-id checks, so a call rejected by those checks
        // still starts the one-second window; the login check comes first and does not.
        callTime = System.currentTimeMillis();

        if (!HeSDKBuilder.getInstance().getServerNode().equals("CN")) {
            HeLog.d(TAG + "非国服不上报用户行为");
            return;
        }

        if (!HeAntiAddict.upGameInfo(HeSDKBuilder.getInstance().getChannelName())) {
            HeLog.d(TAG + "当前渠道不上报用户上下线行为");
            return;
        }


        if (TextUtils.isEmpty(HeSDKBuilder.getInstance().getCubeId())) {
            HeLog.d(TAG + "CubeId 未配置,不上报上下线行为");
            return;
        }

        HeSDKCubeHelper.getInstance().updateForCube(activity, status);
    }


    /**
     * Uses the current user's channel names.
     */
    public long dcCubeRequest(String step, String errorCode, long loadStart) {
        String from = HeSDKUserInfoManager.getInstance().getUser().getFrom();
        String subChannelName = HeSDKUserInfoManager.getInstance().getUser().getSubChannelName();
        return dcCubeRequest(step, errorCode, from, subChannelName, loadStart);
    }

    public long dcCubeRequest(String step, String errorCode, String channelName, String subChannelName, long loadStart) {
        long end = System.currentTimeMillis();
        // A loadStart of 0 logs a duration of 0. A before-event at 1000 ms and an after-event at
        // 1350 ms log 350.
        dcUserPassPortInfo(step, null, null, null, "", "", errorCode, channelName, subChannelName, end, loadStart > 0 ? end - loadStart : 0);
        return end;
    }

    public void dcUserPassPortInfo(int op_step, String verified, String adult, String age, String input_length, String input_length_idcard, String error_code) {
        String from = HeSDKUserInfoManager.getInstance().getUser().getFrom();
        String subChannelName = HeSDKUserInfoManager.getInstance().getUser().getSubChannelName();
        // Converts the int step to text and logs a request time and duration of 0.
        dcUserPassPortInfo(op_step + "", verified, adult, age, input_length, input_length_idcard, error_code, from, subChannelName, 0, 0);
    }

    public void dcUserPassPortInfo(String op_step, String verified, String adult, String age, String input_length, String input_length_idcard, String error_code, String channelName, String subChannelName, long request_time, long duration_time) {

        HashMap<String, String> extra = new HashMap<>();

        extra.put("channel_name", channelName);
        extra.put("sub_channel_name", subChannelName);
        extra.put("op_step", op_step);
        // Only the lengths of these two values are logged, so callers pass "" when there is no
        // input, which logs "0".
        extra.put("input_length", input_length.length() + "");
        extra.put("input_length_idcard", input_length_idcard.length() + "");
        extra.put("error_code", error_code);
        // A null or empty error_code marks the event as "success"; any other text marks it
        // "failed".
        String opResult = TextUtils.isEmpty(error_code) ? "success" : "failed";
        extra.put("op_result", opResult);//"success":成功，"failed":失败
        // verified, adult and age are added only when non-empty, so callers pass null to omit
        // them.
        if (!TextUtils.isEmpty(verified))
            extra.put("verified", verified);
        if (!TextUtils.isEmpty(adult))
            extra.put("adult", adult);
        if (!TextUtils.isEmpty(age))
            extra.put("age", age);
        extra.put("category", "hei_passport");//固定
        extra.put("inter_time", request_time + "");//请求的时间:毫秒值
        extra.put("load_duration_all", duration_time + "");//请求耗时,单位毫秒
        HeSDKAnalyticHelper.getInstance().dcUserInfo(extra);
    }
}
