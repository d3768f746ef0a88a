/*
 * Attaches a second sign-in method (a third-party channel, e-mail or a mobile number) to the user
 * who is already signed in, and reports outcomes to a single registered listener. Third-party
 * binding runs a chain of callbacks: the channel adapter's login, then getUserInfoFromHei on the
 * Hei server, then an optional detail fetch from the adapter, and only after that onBindListener
 * with code 1. The e-mail and mobile entry points either call HeSDKUserCenterHelper directly or
 * open a passport or mobile dialog and return without calling the listener themselves. Each flow
 * records BIND-category analytics steps in before/after pairs through HeSDKAccountDcHelper, and
 * most flows first store the target channel on HeSDKBuilder. setAccountListener must be called
 * before any flow, or results are only logged as warnings.
 */
package com.misarel.hei.android.account;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import com.misarel.hei.adapter.ChannelAdapterBase;
import com.misarel.hei.adapter.ChannelAdapterFactory;
import com.misarel.hei.adapter.callback.ChannelSDKLoginCallback;
import com.misarel.hei.adapter.callback.ChannelSDKUserDetialCallback;
import com.misarel.hei.adapter.entity.AntiAddictInfo;
import com.misarel.hei.adapter.entity.UserInfo;
import com.misarel.hei.adapter.function.AccountAdapterBase;
import com.misarel.hei.android.HeSDKBuilder;
import com.misarel.hei.android.callback.HeSDKAccountListener;
import com.misarel.hei.android.constants.DcStep;
import com.misarel.hei.android.constants.HeLoginChannel;
import com.misarel.hei.android.helper.HeSDKAnalyticHelper;
import com.misarel.hei.android.okhttp.util.Parameter;
import com.misarel.hei.android.utils.CommonUtils;
import com.misarel.hei.android.utils.HeLog;
import com.misarel.hei.android.utils.NetworkUtils;
import com.misarel.hei.android.utils.RR;
import com.misarel.hei.android.utils.UIUtils;
import com.misarel.hei.android.view.passport.HePassportDialogActivity;
import com.misarel.hei.net.callback.HeSDKNetCallback;
import com.misarel.hei.net.usercenter.HeSDKUserCenterHelper;

import java.util.Objects;

import org.json.JSONObject;

public class HeSDKAccountBindHelper {
    private static final String TAG = "[HeSDKAccountBindHelper] ";
    /**
     * Holds the only listener; it stays null until setAccountListener runs, and both notify
     * helpers drop every result while it is null.
     */
    private HeSDKAccountListener _accountListener;
    /**
     * Taken from the manager singleton when this object is built. Reads tell which channel the
     * current user signed in with and whether anyone is signed in; a code-1 result writes the
     * bound user info back into it.
     */
    private final HeSDKUserInfoManager userInfoManager = HeSDKUserInfoManager.getInstance();

    private HeSDKAccountBindHelper() {
    }

    /**
     * Holder idiom: the JVM initializes this nested class on the first getInstance call, so the
     * single instance is created lazily and thread-safely without explicit locking.
     */
    private static class HeSDKAccountBindHelperHolder {
        private static final HeSDKAccountBindHelper INSTANCE = new HeSDKAccountBindHelper();
    }

    public static HeSDKAccountBindHelper getInstance() {
        return HeSDKAccountBindHelperHolder.INSTANCE;
    }

    /**
     * A later call replaces the earlier listener; there is no list of listeners.
     */
    public void setAccountListener(HeSDKAccountListener accountListener) {
        this._accountListener = accountListener;
    }

    /**
     * 通用的三方账号绑定流程
     */
    public void bindAccount(final Activity activity, final String channelName) {
        // getFrom() gives the channel the current session signed in with; binding that same
        // channel again is refused below.
        String loginType = userInfoManager.getUser().getFrom();
        final String bindType = channelName; //希望去绑定的类型
        // Objects.equals also matches when both values are null. A user who signed in through
        // channel X and asks to bind X gets code 4. Because this check runs before the sign-in
        // check, a matching channel is reported as 4 even when no user is signed in.
        if (Objects.equals(bindType, loginType)) {
            HeLog.d(TAG + "不能绑定当前登录的账号");
            onBindListener(4, "不可绑定当前登录账号", null);
            return;
        }
        // An empty channel uid means nobody is signed in, so the flow stops with code 3.
        if (TextUtils.isEmpty(userInfoManager.getUser().getChannelUid())) {
            HeLog.e(TAG + "当前设备未登录");
            onBindListener(3, "当前设备未登录", null);
            return;
        }
        // The LOGIN_CHANNEL before-step is recorded only after both checks pass, so refused calls
        // leave no BIND analytics.
        HeSDKAccountDcHelper.dcLoginStep(HeSDKAnalyticHelper.DcLoginCategory.BIND, DcStep.LOGIN_CHANNEL.getBefore());
        // The target channel is stored on the builder before the adapter lookup, so it stays set
        // even when the lookup below fails.
        HeSDKBuilder.getInstance().setBindChannelName(bindType);
        // The factory returns null for a channel it has no adapter for. That case ends with code 0
        // and "绑定信息异常".
        final ChannelAdapterBase channelAdapter = ChannelAdapterFactory.getInstance().getChannelAdapter(bindType);
        if (channelAdapter == null) {
            HeLog.e(TAG + "绑定信息异常 loginType：" + userInfoManager.getUser().getFrom() + " bindType:" + bindType);
            onBindListener(0, "绑定信息异常", null);
            return;
        }
        final AccountAdapterBase accountAdapter = channelAdapter.getAccountAdapter();
        if (accountAdapter != null) {
            // The bind reuses the channel's normal login UI. Everything after this point happens
            // inside the callback, so bindAccount itself returns before any result is known.
            accountAdapter.login(activity, false, bindType, new ChannelSDKLoginCallback() {
                @Override
                public void onLogin(String channelUid, String token, String channelId) {
                    HeSDKAccountDcHelper.dcLoginStep(HeSDKAnalyticHelper.DcLoginCategory.BIND, DcStep.LOGIN_CHANNEL.getAfter(), "success", "");
                    // Exchanges the channel's uid, token and channel id with the Hei server. The
                    // anonymous callback carries the flow on to getUserDetailInfoForBind.
                    HeSDKAccountHelper.getInstance().getUserInfoFromHei(activity, channelAdapter,
                            token, channelUid,
                            channelId, bindType, true,
                            new HeSDKNetCallback() {
                                @Override
                                public void onResult(ResultCode code, String description) {
                                    // Hides the loading dialog before branching, so it closes
                                    // whether the reply is used or rejected.
                                    UIUtils.hideLoadingDialog(activity);
                                    // Needs both a SUCCESS code and a non-empty body. An empty
                                    // body with SUCCESS still counts as failure (code 0).
                                    if (!TextUtils.isEmpty(description) && code == ResultCode.SUCCESS) {
                                        try {
                                            // optString returns an empty string for a missing key,
                                            // so a reply with valid JSON but missing fields still
                                            // builds a UserInfo with empty values. Only malformed
                                            // JSON reaches the catch. The channelUid read here
                                            // shadows the SDK's onLogin parameter, so the server's
                                            // value is the one that is kept.
                                            JSONObject jsonObject = new JSONObject(description);
                                            String channelUid = jsonObject.optString("channelUid");
                                            String channelToken = jsonObject.optString("channelToken");
                                            String unionId = jsonObject.optString("unionid");
                                            String nickname = jsonObject.optString("nickname");
                                            String headImgUrl = jsonObject.optString("headImgUrl");
                                            String heiToken = jsonObject.optString("heiToken");
                                            UserInfo userInfo = new UserInfo();
                                            userInfo.setChannelUid(channelUid);
                                            userInfo.setChannelToken(channelToken);
                                            userInfo.setUnionid(unionId);
                                            userInfo.setChannelUserName(nickname);
                                            userInfo.setHeadimgurl(headImgUrl);
                                            userInfo.setHeiToken(heiToken);
                                            // Result reporting moves into
                                            // getUserDetailInfoForBind; nothing else happens here
                                            // after this call.
                                            getUserDetailInfoForBind(activity, bindType, accountAdapter, userInfo);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            onBindListener(0, "绑定出现异常", null);
                                        }
                                    } else {
                                        onBindListener(0, "绑定出现异常", null);
                                    }
                                }
                            });
                }

                @Override
                public void onFailed(int code, String message) {
                    // Channel code 1 is treated as a cancel and becomes listener code 2. Any other
                    // code becomes 0 with the SDK message appended, for example onFailed(5,
                    // "timeout") gives (0, "绑定失败timeout").
                    if (code == 1) {
                        HeSDKAccountDcHelper.dcLoginStep(HeSDKAnalyticHelper.DcLoginCategory.BIND, DcStep.LOGIN_CHANNEL.getAfter(), "cancel", message);
                        onBindListener(2, "绑定取消", null);
                    } else {
                        HeSDKAccountDcHelper.dcLoginStep(HeSDKAnalyticHelper.DcLoginCategory.BIND, DcStep.LOGIN_CHANNEL.getAfter(), "failed", message);
                        onBindListener(0, "绑定失败" + message, null);
                    }
                }

                @Override
                public void onLimitNotify(AntiAddictInfo antiAddictInfo) {
                }

                @Override
                public void onSwitch(String type, String username, String token) {

                }
            });
        } else {
            // Also reached when the channel adapter exists but exposes no account adapter.
            onBindListener(0, "绑定信息异常", null);
        }
    }

    /**
     * Closes the LOGIN_CONFIRM step. If the adapter asks for it, user details are fetched from the
     * channel first; otherwise the server-built UserInfo is reported as is. Both success paths end
     * in code 1, which also stores the info through onBindListener.
     */
    private void getUserDetailInfoForBind(final Activity activity, final String bindType, AccountAdapterBase accountAdapter, final UserInfo userInfo) {
        HeSDKAccountDcHelper.dcLoginStep(HeSDKAnalyticHelper.DcLoginCategory.BIND, DcStep.LOGIN_CONFIRM.getBefore());
        if (accountAdapter.needGetDetialInfo()) {
            accountAdapter.getUserDetialInfo(activity, userInfo, new ChannelSDKUserDetialCallback() {
                @Override
                public void onSuccess(UserInfo userInfo) {
                    HeSDKAccountDcHelper.dcLoginStep(HeSDKAnalyticHelper.DcLoginCategory.BIND, DcStep.LOGIN_CONFIRM.getAfter());
                    // Reports the UserInfo handed back by the adapter. The parameter shadows the
                    // outer userInfo, so the object passed into getUserDetailInfoForBind is not
                    // the one stored.
                    onBindListener(1, "", userInfo);
                }

                @Override
                public void onFailed(String msg) {
                    HeSDKAccountDcHelper.dcLoginStep(HeSDKAnalyticHelper.DcLoginCategory.BIND, DcStep.LOGIN_CONFIRM.getAfter(), "failed", msg);
                    // The adapter's msg goes only to analytics; the listener gets a fixed message.
                    onBindListener(0, "绑定失败，获取用户信息失败", null);
                }
            });
        } else {
            HeSDKAccountDcHelper.dcLoginStep(HeSDKAnalyticHelper.DcLoginCategory.BIND, DcStep.LOGIN_CONFIRM.getAfter());
            onBindListener(1, "", userInfo);
        }
    }

    /**
     * 绑定邮箱--打开邮箱绑定界面
     */
    public void bindByEmail(final Activity activity) {
        // Unlike bindAccount, this path does no sign-in or same-channel check. It only records the
        // step, stores the e-mail channel as the bind target and opens the passport dialog in
        // e-mail mode.
        HeLog.d(TAG + " bindByEmail ");
        HeSDKAccountDcHelper.dcLoginStep(HeSDKAnalyticHelper.DcLoginCategory.BIND, DcStep.LOGIN_CHANNEL.getBefore());
        HeSDKBuilder.getInstance().setBindChannelName(HeLoginChannel.email.name());
        HePassportDialogActivity.openLoginDialog(activity, HeLoginChannel.email.name(), HeSDKAnalyticHelper.DcLoginCategory.BIND, "", false, HeLoginChannel.email.name(), false);
    }

    /**
     * Asks the user center whether the e-mail is already an account, then opens the passport
     * dialog pre-filled with that address. The dialog opens in sign-in mode for an existing
     * account and in register mode otherwise. The listener is only called here on failure.
     */
    public void bindByEmail(final Activity activity, final String email) {
        HeLog.d(TAG + " bindByEmail ");
        // The value returned by the before-step is passed into the matching after-step calls,
        // which link the two analytics records. The before-step itself passes 0.
        final long requestTime = HeSDKAccountDcHelper.dcBind(DcStep.ACCOUNT_EXIST.getBefore(), "success", "", "", "email", 0);
        UIUtils.showLoadingDialog(activity);
        Parameter parameter = new Parameter();
        parameter.add("platform", HeSDKBuilder.getInstance().getDcPlatform());
        parameter.add("channelName", "email");
        parameter.add("appId", HeSDKBuilder.getInstance().getAppId());
        parameter.add("account", email);
        parameter.add("serverNode", HeSDKBuilder.getInstance().getServerNode());

        HeSDKUserCenterHelper.getInstance().accountIsExist(activity, parameter,
                HeSDKBuilder.getInstance().getInitIv(), HeSDKBuilder.getInstance().getInitSecret(), new HeSDKNetCallback() {
                    @Override
                    public void onResult(ResultCode code, String responseBody) {
                        UIUtils.hideLoadingDialog(activity);
                        if (code == ResultCode.SUCCESS && !TextUtils.isEmpty(responseBody)) {
                            HeSDKAccountDcHelper.dcBind(DcStep.ACCOUNT_EXIST.getAfter(), "success", "", "", "email", requestTime);
                            HeLog.d(TAG + "绑定账号： " + responseBody);
                            try {
                                JSONObject jsonObject = new JSONObject(responseBody);
                                // optBoolean gives false when "result" is missing, so such a reply
                                // opens the e-mail screen in its register state.
                                boolean isExist = jsonObject.optBoolean("result");
                                String acco = jsonObject.optString("account");
                                // The reply must echo the same address that was asked about. A
                                // missing or different account value ends with code 0 "response
                                // error", even when the request succeeded.
                                if (!TextUtils.isEmpty(acco) && acco.equals(email)) {
                                    HeLog.d(TAG + "邮箱已注册: " + isExist);
                                    HeSDKBuilder.getInstance().setBindChannelName(HeLoginChannel.email.name());
                                    // The last argument picks the dialog state: "email" when
                                    // isExist is true, "regist" when it is false.
                                    HePassportDialogActivity.openLoginDialog(activity, HeLoginChannel.email.name(), HeSDKAnalyticHelper.DcLoginCategory.BIND, "", false, HeLoginChannel.email.name(), false,
                                            email, isExist ? "email" : "regist");
                                } else {
                                    onBindListener(0, "response error", null);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                onBindListener(0, "response error", null);
                            }
                        } else {
                            HeLog.e(TAG + "绑定邮箱失败 " + responseBody);
                            // The raw response body is recorded as the failure detail in the
                            // ACCOUNT_EXIST after-step.
                            HeSDKAccountDcHelper.dcBind(DcStep.ACCOUNT_EXIST.getAfter(), "failed", responseBody, "", "email", requestTime);
                            onBindListener(0, "response error", null);
                        }
                    }
                });
    }

    /**
     * 绑定短信验证码-发送短信验证码
     *
     * @deprecated
     */
    @Deprecated
    public void bindSendSms(final Activity activity, final String contryCode, String phoneNum) {
        // Sends a verification code to the phone, sent as countryCode + "-" + phoneNum (for
        // example "1" and "5550100" become "1-5550100"), with source "bind". The result goes to
        // OnFetchMobileCode, not to the bind callback.
        HeSDKAccountDcHelper.dcLoginStep(HeSDKAnalyticHelper.DcLoginCategory.BIND, DcStep.BIND_GET_CODE.getBefore());
        final long requestTime = HeSDKAccountDcHelper.dcBind(DcStep.GET_CODE.getBefore(), "success", "", "", HeLoginChannel.mobile.name(), 0);
        UIUtils.showLoadingDialog(activity);
        Parameter parameter = new Parameter();
        parameter.add("platform", HeSDKBuilder.getInstance().getDcPlatform());
        parameter.add("channelName", HeLoginChannel.mobile.name());
        parameter.add("appId", HeSDKBuilder.getInstance().getAppId());
        parameter.add("phone", contryCode + "-" + phoneNum);
        parameter.add("ip", NetworkUtils.getIpAddress(activity));
        parameter.add("source", "bind");
        HeSDKUserCenterHelper.getInstance().getVerifyCode(activity, parameter,
                HeSDKBuilder.getInstance().getInitIv(), HeSDKBuilder.getInstance().getInitSecret(), new HeSDKNetCallback() {
                    @Override
                    public void onResult(ResultCode code, String responseBody) {
                        UIUtils.hideLoadingDialog(activity);
                        // Only the result code is checked here. An empty body makes new JSONObject
                        // throw, so it ends in the catch with "获取验证码解析异常".
                        if (code == ResultCode.SUCCESS) {
                            HeLog.d(TAG + "绑定账号 获取验证码成功");
                            HeSDKAccountDcHelper.dcBind(DcStep.GET_CODE.getAfter(), "success", "success", "", HeLoginChannel.mobile.name(), requestTime);
                            try {
                                JSONObject json = new JSONObject(responseBody);
                                // optInt gives 0 for a missing key. The listener receives the
                                // cooldown before the length, which is the reverse of the order
                                // they are read in.
                                int length = json.optInt("codeLength");
                                int cd = json.optInt("coolDownSeconds");
                                OnFetchMobileCode(1, "", cd, length);
                            } catch (Exception e) {
                                e.printStackTrace();
                                OnFetchMobileCode(0, "获取验证码解析异常", 0, 0);
                            }
                        } else {
                            HeLog.e(TAG + "获取验证码失败 " + responseBody);
                            HeSDKAccountDcHelper.dcBind(DcStep.GET_CODE.getAfter(), "failed", "获取验证码失败：" + responseBody, "", HeLoginChannel.mobile.name(), requestTime);
                            OnFetchMobileCode(0, "获取验证码失败", 0, 0);
                        }
                    }
                });
    }

    /**
     * 绑定短信验证码-检查短信验证码是否正确，此时需要向Hei服务发起请求
     *
     * @deprecated
     */
    @Deprecated
    public void bindMobile(final Activity activity, final String countryCode, final String phoneNum, String msgCode) {
        // Submits the phone and code to bindUserCenter with no sign-in or same-channel check. On
        // success it builds the bound UserInfo from the reply and reports code 1.
        UIUtils.showLoadingDialog(activity);
        Parameter parameter = new Parameter();
        parameter.add("platform", HeSDKBuilder.getInstance().getDcPlatform());
        parameter.add("channelName", HeLoginChannel.mobile.name());
        parameter.add("appId", HeSDKBuilder.getInstance().getAppId());
        parameter.add("phone", countryCode + "-" + phoneNum);
        parameter.add("code", msgCode);
        HeSDKAccountDcHelper.dcLoginStep(HeSDKAnalyticHelper.DcLoginCategory.BIND, DcStep.LOGIN_CHANNEL.getBefore());
        // LOGIN_CHANNEL before is logged alongside LOGIN_CONFIRM before, so both pairs are closed
        // on success and on failure.
        final long requestTime = HeSDKAccountDcHelper.dcBind(DcStep.LOGIN_CONFIRM.getBefore(), "success", "", "", HeLoginChannel.mobile.name(), 0);
        HeSDKUserCenterHelper.getInstance().bindUserCenter(activity, parameter,
                HeSDKBuilder.getInstance().getInitIv(), HeSDKBuilder.getInstance().getInitSecret(), new HeSDKNetCallback() {
                    @Override
                    public void onResult(ResultCode code, String responseBody) {
                        UIUtils.hideLoadingDialog(activity);
                        if (code == ResultCode.SUCCESS) {
                            if (!TextUtils.isEmpty(responseBody)) {
                                try {
                                    HeLog.d(TAG + "账号绑定成功");
                                    JSONObject json = new JSONObject(responseBody);
                                    String channelUid = json.optString("channelUid");
                                    String unionid = json.optString("unionid");
                                    UserInfo userInfo = new UserInfo();
                                    userInfo.setChannelUid(channelUid);
                                    userInfo.setUnionid(unionid);
                                    // The display name comes from unionid through
                                    // CommonUtils.replacePhoneNum, not from a nickname field.
                                    userInfo.setChannelUserName(CommonUtils.replacePhoneNum(unionid, true));
                                    // Both analytics pairs are closed before the listener is
                                    // called, so both records exist when the listener runs.
                                    HeSDKAccountDcHelper.dcBind(DcStep.LOGIN_CONFIRM.getAfter(), "success", "", "", HeLoginChannel.mobile.name(), requestTime);
                                    HeSDKAccountDcHelper.dcLoginStep(HeSDKAnalyticHelper.DcLoginCategory.BIND, DcStep.LOGIN_CHANNEL.getAfter());
                                    onBindListener(1, "", userInfo);
                                } catch (Exception e) {
                                    HeLog.e(TAG, "解析ChannelUid发生异常:", e);
                                    HeSDKAccountDcHelper.dcBind(DcStep.LOGIN_CONFIRM.getAfter(), "failed", "绑定失败，解析ChannelUid发生异常：" + e.getMessage(), "", HeLoginChannel.mobile.name(), requestTime);
                                    HeSDKAccountDcHelper.dcLoginStep(HeSDKAnalyticHelper.DcLoginCategory.BIND, DcStep.LOGIN_CHANNEL.getAfter(), "failed", "绑定失败，解析ChannelUid发生异常：" + e.getMessage());
                                    onBindListener(0, "解析发生异常", null);
                                }
                            } else {
                                HeSDKAccountDcHelper.dcBind(DcStep.LOGIN_CONFIRM.getAfter(), "failed", "绑定失败，返回为空", "", HeLoginChannel.mobile.name(), requestTime);
                                HeSDKAccountDcHelper.dcLoginStep(HeSDKAnalyticHelper.DcLoginCategory.BIND, DcStep.LOGIN_CHANNEL.getAfter(), "failed", "绑定失败，返回为空");
                                onBindListener(0, "绑定出现异常", null);
                            }
                        } else {
                            HeLog.d(TAG + "验证码校验失败，账号绑定失败");
                            // A failed check also shows a short Toast from the "he_login_failed"
                            // string resource, in addition to listener code 0.
                            Toast.makeText(activity, RR.stringTo(activity, "he_login_failed"), Toast.LENGTH_SHORT).show();
                            HeSDKAccountDcHelper.dcBind(DcStep.LOGIN_CONFIRM.getAfter(), "failed", responseBody, "", HeLoginChannel.mobile.name(), requestTime);
                            HeSDKAccountDcHelper.dcLoginStep(HeSDKAnalyticHelper.DcLoginCategory.BIND, DcStep.LOGIN_CHANNEL.getAfter(), "failed", "验证码校验失败，账号绑定失败：" + responseBody);
                            onBindListener(0, "验证码校验失败，无法完成绑定", null);
                        }
                    }
                });
    }

    /**
     * 手机号绑定
     */
    public void bindMobile(Activity activity) {
        // Runs the same two checks as bindAccount, in the same order and with the same codes 4 and
        // 3. It then stores the mobile channel as the bind target and opens the mobile login
        // dialog in BIND mode. The listener is called here only when a check fails.
        HeLog.d(TAG + " bindMobile ");
        String loginType = userInfoManager.getUser().getFrom();
        String type = HeLoginChannel.mobile.name(); //希望去绑定的类型
        if (Objects.equals(type, loginType)) {
            HeLog.d(TAG + "不能绑定当前登录的账号");
            onBindListener(4, "不可绑定当前登录账号", null);
            return;
        }
        if (TextUtils.isEmpty(userInfoManager.getUser().getChannelUid())) {
            HeLog.d(TAG + "当前设备未登录");
            onBindListener(3, "当前设备未登录", null);
            return;
        }
        HeSDKBuilder.getInstance().setBindChannelName(type);
        HeSDKAccountHelper.getInstance().loginMobileDialog(activity, HeSDKAnalyticHelper.DcLoginCategory.BIND);
    }

    /**
     * 手机一键绑定
     */
    public void bindOneKey(Activity activity) {
        HeLog.d(TAG + " bindOneKey ");
        // Only the sign-in check runs here. No same-channel check is made and no bind channel name
        // is stored before handing off to loginByMobile.
        if (TextUtils.isEmpty(userInfoManager.getUser().getChannelUid())) {
            HeLog.d(TAG + "当前设备未登录");
            onBindListener(3, "当前设备未登录", null);
            return;
        }
        HeSDKAccountHelper.getInstance().loginByMobile(activity, HeSDKAnalyticHelper.DcLoginCategory.BIND);
    }

    // code: 0 失败, 1 成功, 2 取消, 3 未登录, 4 不可绑定当前登录账号
    private void onBindListener(int code, String message, UserInfo userInfo) {
        // With no listener set, the return comes before the code-1 store, so a successful bind's
        // UserInfo is not saved to the manager either.
        if (_accountListener == null) {
            HeLog.w(TAG + " 检测到没有设置回调函数，请调用setAccountListener传递有效的回调函数才能收到回调!");
            return;
        }
        // Only a successful result is saved, and it is saved before the listener runs. Failure
        // codes leave the earlier bind info untouched.
        if (code == 1) {
            userInfoManager.setBindUserInfo(userInfo);
        }
        _accountListener.onBindAccount(code, message, userInfo);
    }

    /**
     * Forwards the code result unchanged and keeps no state. Success sends code 1 with the
     * cooldown and length; failure sends code 0 with both values set to 0.
     */
    private void OnFetchMobileCode(int code, String message, int cd, int length) {
        if (_accountListener == null) {
            HeLog.w(TAG + " 检测到没有设置回调函数，请调用setAccountListener传递有效的回调函数才能收到回调!");
            return;
        }
        _accountListener.OnFetchMobileCode(code, message, cd, length);
    }
}
