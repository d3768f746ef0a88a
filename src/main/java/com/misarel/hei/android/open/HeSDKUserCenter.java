/*
 * Exposes the SDK's account operations (login, account switching, binding, logout, user info and
 * real-name checks) as static calls that forward to singleton helpers cached in static fields when
 * the class loads. Login and switching share one path: record an analytics "before" step, start a
 * temporary user for the chosen type, then dispatch on the type string to the matching helper
 * method. Binding follows the same pattern through the bind helper. The listener given to
 * setListener is handed to the account, real-name, bind and overseas anti-addiction helpers, so it
 * should be set before any call that reports results through it.
 */
package com.misarel.hei.android.open;

import android.app.Activity;

import com.misarel.hei.adapter.callback.ChannelSDKVerifiedCallback;
import com.misarel.hei.adapter.entity.UserInfo;
import com.misarel.hei.android.HeSDKBuilder;
import com.misarel.hei.android.account.HeSDKAbroadAntiAddictionHelper;
import com.misarel.hei.android.account.HeSDKAccountBindHelper;
import com.misarel.hei.android.account.HeSDKAccountDcHelper;
import com.misarel.hei.android.account.HeSDKAccountHelper;
import com.misarel.hei.android.account.HeSDKCubeHelper;
import com.misarel.hei.android.account.HeSDKUserInfoManager;
import com.misarel.hei.android.callback.HeSDKAccountListener;
import com.misarel.hei.android.callback.HeSdkVerifiedCallBack;
import com.misarel.hei.android.constants.DcStep;
import com.misarel.hei.android.constants.HeLoginChannel;
import com.misarel.hei.android.constants.HeLoginSubChannel;
import com.misarel.hei.android.helper.HeSDKAnalyticHelper;
import com.misarel.hei.android.utils.HeLog;

/**
 * MisaRel User Center Module.
 * <p/>
 * 用户中心模块
 *
 */
public class HeSDKUserCenter {
    private static final String TAG = "[HeSDKUserCenter] ";
    /**
     * Helper singletons fetched once here; every static method below works on these same shared
     * instances, or on the same getInstance() results fetched again.
     */
    private static final HeSDKAccountHelper helper = HeSDKAccountHelper.getInstance();
    private static final HeSDKCubeHelper cubeHelper = HeSDKCubeHelper.getInstance();
    private static final HeSDKAbroadAntiAddictionHelper abroadAntiAddictionHelper = HeSDKAbroadAntiAddictionHelper.getInstance();
    private static final HeSDKAccountBindHelper bindHelper = HeSDKAccountBindHelper.getInstance();
    private static final HeSDKUserInfoManager userInfoManager = HeSDKUserInfoManager.getInstance();

    /**
     * Setting account listener.
     * <p/>
     * 设置帐号相关的监听器，同时设置给帐号、实名、绑定和海外防沉迷模块。
     *
     * @param listener The account listener object. reference：{@link  HeSDKAccountListener}
     *                 <br/>
     *                 帐号监听接口，详情参考：{@link  HeSDKAccountListener}
     */
    public static void setListener(HeSDKAccountListener listener) {
        HeLog.d(TAG + "The setListener method is called ...");
        // The same listener goes to all four helpers, so a later call replaces it in each one and
        // results from every module reach a single listener.
        helper.setAccountListener(listener);
        cubeHelper.setAccountListener(listener);
        bindHelper.setAccountListener(listener);
        abroadAntiAddictionHelper.setAccountListener(listener);
    }

    /**
     * 登录<br/>
     * 注意：请在{@link #setListener(HeSDKAccountListener)}方法后调用
     *
     * @param loginType 登录类型：
     *                  "mobile"
     *                  "onekey"
     *                  "email"
     *                  "guest"
     *                  其他登录channel
     */
    public static void login(Activity activity, String loginType) {
        HeLog.d(TAG + "The login method is called, login type: " + loginType);

        // LOGIN tags both the analytics record and the helper call, which is how the helpers tell
        // a first login from a switch that runs the same dispatch.
        HeSDKAnalyticHelper.DcLoginCategory category = HeSDKAnalyticHelper.DcLoginCategory.LOGIN;
        // Records the "before" step of the login flow as a success with empty details, before any
        // login UI runs.
        HeSDKAnalyticHelper.getInstance().dcLogin(category, loginType, "", DcStep.LOGIN.getBefore(), "success", "", "", false, HeSDKBuilder.getInstance().getLogIndex(), 0, 0);

        // Starts a temporary user for this login type before the helper runs, so the login flow
        // has a user to work on.
        HeSDKUserInfoManager.getInstance().initTempUser(loginType);

        // A switch on a String throws NullPointerException for a null loginType, so callers must
        // always pass a type.
        switch (loginType) {
            case "mobile":
            // "mobile" and "onekey" both go through the mobile login; any type not matched here
            // goes to the generic channel login.
            case "onekey":
                helper.loginByMobile(activity, category);
                break;
            case "email":
                helper.loginByEmail(activity, category);
                break;
            case "guest":
                helper.loginByGuest(activity, category);
                break;
            default:
                helper.login(activity, category);
                break;
        }
    }


    /**
     * 绑定新的类型的帐号<br/>
     * <br/>
     * 注意：请在{@link #setListener(HeSDKAccountListener)}方法后调用
     *
     * @param loginType 绑定类型：
     *                  "mobile"
     *                  "onekey"
     *                  "email"
     *                  其他绑定channel
     */
    public static void bindAccount(Activity activity, String loginType) {
        HeLog.d(TAG + "The bindAccount method is called, login type: " + loginType);
        // The temporary user is started before the BIND analytics step and before the bind helper
        // runs.
        HeSDKUserInfoManager.getInstance().initTempUser(loginType);
        HeSDKAccountDcHelper.dcLoginStep(HeSDKAnalyticHelper.DcLoginCategory.BIND, DcStep.BIND.getBefore());
        // Matching uses equals on the constant side, so a null loginType passes every test and
        // reaches the generic bindAccount branch.
        if (HeLoginChannel.mobile.name().equals(loginType)) {
            HeSDKAccountBindHelper.getInstance().bindMobile(activity);
        } else if (HeLoginSubChannel.OneKey.getLowerName().equals(loginType)) {
            HeSDKAccountBindHelper.getInstance().bindOneKey(activity);
        } else if (HeLoginChannel.email.name().equals(loginType)) {
            HeSDKAccountBindHelper.getInstance().bindByEmail(activity);
        } else {
            HeSDKAccountBindHelper.getInstance().bindAccount(activity, loginType);
        }
    }


    /**
     * 绑定新的邮箱帐号<br/>
     * <br/>
     * 注意：请在{@link #setListener(HeSDKAccountListener)}方法后调用
     */
    public static void bindEmailAccount(Activity activity, String email) {
        HeLog.d(TAG + "The bindEmailAccount method is called, email: " + email);
        // Binds the given address directly, unlike bindAccount("email"), which calls bindByEmail
        // with no address.
        HeSDKAccountBindHelper.getInstance().bindByEmail(activity, email);
    }


    /**
     * 返回当前用户的登录状态
     */
    public static boolean isLogin() {
        HeLog.d(TAG + "The isLogin method is called ...");
        return HeSDKUserInfoManager.getInstance().getUser().isLogin();
    }

    /**
     * 切换帐号<br/>
     * <br/>
     * 注意：请在{@link #setListener(HeSDKAccountListener)}方法后调用
     *
     * @param loginType 登录类型：
     *                  "mobile"
     *                  "onekey"
     *                  "email"
     *                  "guest"
     *                  其他登录channel
     */
    public static void switchAccount(Activity activity, String loginType) {
        HeLog.d(TAG + "The changeAccount method is called, login type: " + loginType);

        // Unlike login, the temporary user is started before the analytics record here; the
        // dispatch that follows is the same as in login but tagged SWITCH.
        HeSDKUserInfoManager.getInstance().initTempUser(loginType);

        HeSDKAnalyticHelper.DcLoginCategory category = HeSDKAnalyticHelper.DcLoginCategory.SWITCH;
        HeSDKAnalyticHelper.getInstance().dcLogin(category, loginType, "", DcStep.LOGIN.getBefore(), "success", "", "", false, HeSDKBuilder.getInstance().getLogIndex(), 0, 0);

        switch (loginType) {
            case "mobile":
            case "onekey":
                helper.loginByMobile(activity, category);
                break;
            case "email":
                helper.loginByEmail(activity, category);
                break;
            case "guest":
                helper.loginByGuest(activity, category);
                break;
            default:
                helper.login(activity, category);
                break;
        }
    }

    /**
     * 注销<br/>
     * 注意：请在{@link #setListener(HeSDKAccountListener)}方法后调用
     *
     * @param force    是否强制注销 true为强制注销 false为非强制
     */
    public static void logout(Activity activity, String channelName, boolean force) {
        HeLog.d(TAG + "The logout method is called ..." + channelName);
        // Forwards the channel name and force flag unchanged; which channel is logged out and what
        // force changes is decided by the account helper.
        helper.logout(activity, channelName, force);
    }


    /**
     * 主动调用注销
     */
    public static void logout(Activity activity) {
        HeLog.d(TAG + "The logout method is called ...");
        helper.logout(activity);
    }

    /**
     * 传入用户的基本信息<br/>
     * <br/>
     * 注意：请在{@link #setListener(HeSDKAccountListener)}方法后调用
     */
    public static void submitUserInfo(Activity activity, UserInfo user) {
        // A null user is logged as an empty string but still passed on to submitUser unchanged.
        HeLog.d(TAG + "The sumbitUser method is called, the user information: " + (user == null ? "" : user.toJson()));
        userInfoManager.submitUser(activity, user);
    }

    /**
     * 获取实名制信息
     *
     * @param activity Activity
     * @param listener 回调
     * @param finish   处理回调后的事情
     */
    public static void getVerifiedInfo(final Activity activity, boolean isForce, final ChannelSDKVerifiedCallback listener, HeSdkVerifiedCallBack finish) {
        HeLog.d(TAG + "The getVerifiedInfo ");
        // Both callbacks are passed through unchanged to the real-name helper, which decides when
        // each one runs.
        HeSDKCubeHelper.getInstance().getVerifiedInfo(activity, isForce, listener, finish);
    }

    /**
     * 上报防沉迷执行
     */
    public static void reportAntiAddictExecute() {
        HeLog.d(TAG + "The reportAntiAddictExecute ");
        HeSDKCubeHelper.getInstance().reportAntiAddictExecute();
    }

    /**
     * 获取用户信息
     */
    public static UserInfo getUser() {
        // The null check below covers logging only; the value is returned as is, null included.
        UserInfo user = HeSDKUserInfoManager.getInstance().getUser();
        HeLog.d(TAG + "The getUser method is called, the user information: " + (user == null ? "" : user.toJson()));
        return user;
    }
}
