/*
 * Runs account login, logout, account binding and token refresh for the SDK, and reports every
 * outcome to one shared HeSDKAccountListener. A login reads its channel from the user-info
 * manager's temp user. It may finish from the local login cache; otherwise it asks that channel's
 * account adapter to log in, confirms the channel uid and token with the user center through
 * getUserInfoFromHei, saves the user, and calls onLoginListener. onLoginListener routes the result
 * to onLogin, onSwitchAccount, onSwitchSDKAccount or onBindAccount. Mobile and one-key logins can
 * hand off to the passport dialog, a history dialog or MobileLoginDialog instead, and most steps
 * write before/after analytics records. setAccountListener should be called first, because
 * onLoginListener only logs a warning when no listener is set.
 */
package com.misarel.hei.android.account;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.misarel.gsp.android.GspMetaInfo;
import com.misarel.gsp.android.dc.model.DcServerNode;
import com.misarel.gsp.android.dc.utils.UDIDUtils;
import com.misarel.hei.adapter.ChannelAdapterBase;
import com.misarel.hei.adapter.ChannelAdapterFactory;
import com.misarel.hei.adapter.callback.ChannelSDKCallback;
import com.misarel.hei.adapter.callback.ChannelSDKLoginCallback;
import com.misarel.hei.adapter.callback.ChannelSDKUserDetialCallback;
import com.misarel.hei.adapter.entity.AntiAddictInfo;
import com.misarel.hei.adapter.entity.UserInfo;
import com.misarel.hei.adapter.function.AccountAdapterBase;
import com.misarel.hei.android.HeSDKBaseInfo;
import com.misarel.hei.android.HeSDKBuilder;
import com.misarel.hei.android.callback.HeSDKAccountListener;
import com.misarel.hei.android.constants.DcStep;
import com.misarel.hei.android.constants.HeLoginChannel;
import com.misarel.hei.android.constants.HeLoginSubChannel;
import com.misarel.hei.android.helper.HeSDKAnalyticHelper;
import com.misarel.hei.android.helper.HeSDKAnalyticHelper.DcLoginCategory;
import com.misarel.hei.android.okhttp.util.Parameter;
import com.misarel.hei.android.utils.CommonUtils;
import com.misarel.hei.android.utils.HeLog;
import com.misarel.hei.android.utils.JsonUtils;
import com.misarel.hei.android.utils.NetworkUtils;
import com.misarel.hei.android.utils.PropertiesUtils;
import com.misarel.hei.android.utils.RR;
import com.misarel.hei.android.utils.SysUtils;
import com.misarel.hei.android.utils.UIUtils;
import com.misarel.hei.android.view.MobileLoginDialog;
import com.misarel.hei.android.view.passport.HePassportDialogActivity;
import com.misarel.hei.android.view.passport.PassportLoginType;
import com.misarel.hei.android.view.passport.utils.RRUtils;
import com.misarel.hei.community.HeSDKCommunityHelper;
import com.misarel.hei.core.R;
import com.misarel.hei.net.callback.HeSDKNetCallback;
import com.misarel.hei.net.callback.HeSDKNetCallback.ResultCode;
import com.misarel.hei.net.usercenter.HeSDKUserCenterHelper;

import java.lang.reflect.Type;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Process-wide singleton reached through getInstance. The instance is built when
 * HeSDKAccountHelperHolder is first loaded, and the private constructor keeps other code from
 * creating more.
 */
public class HeSDKAccountHelper {
    private static final String TAG = "[HeSDKAccount]  ";
    public static HeSDKAccountHelper instance;
    /**
     * Holds the temp user, which is the login in progress, and the current user. Almost every flow
     * here reads the channel name from getTempUser().getFrom(), so the temp user must carry the
     * intended channel (for example through initTempUser) before a login starts.
     */
    private final HeSDKUserInfoManager userInfoManager = HeSDKUserInfoManager.getInstance();
    /**
     * Written only by the channel callbacks in loginByPayChannel: false in onLogin, true in
     * onSwitch. login's result handler reads it later so that an account switch made inside the
     * channel SDK goes to onSwitchAccount rather than to the category's callback. It is shared
     * across calls and keeps the value from the most recent channel callback.
     */
    private boolean isChannelSwitch = false;

    public static HeSDKAccountHelper getInstance() {
        return HeSDKAccountHelperHolder.INSTANCE;
    }

    /**
     * Receives every login, logout, bind, switch, code-fetch and anti-addiction result. It is null
     * until setAccountListener runs, and because it is static one listener serves the whole
     * process.
     */
    private static HeSDKAccountListener _listener;

    private HeSDKAccountHelper() {
    }

    /**
     * Replaces any earlier listener. Callbacks of flows already in flight read the field when they
     * fire, so their results go to the listener set last.
     */
    public void setAccountListener(HeSDKAccountListener listener) {
        HeLog.d(TAG + " setAccountListener, call ...");
        _listener = listener;
    }

    /**
     * 账号登录
     *
     * @param activity          调用的activity
     * @param dcLoginCategory   登录的分类
     */
    public boolean login(Activity activity, DcLoginCategory dcLoginCategory) {
        // The channel and sub-channel are captured at call time, so the asynchronous callbacks
        // below log the channel this login started with even if the temp user changes meanwhile.
        final String _loginChannelName = this.userInfoManager.getTempUser().getFrom();
        final String _subChannelName = this.userInfoManager.getTempUser().getSubChannelName();

        HeLog.d(TAG + " login, call ... dcLoginCategory = " + dcLoginCategory + ", channelName = " + _loginChannelName + ", subChannelName = " + _subChannelName);

        // Returns false and reports failure code 0. Because the listener is null, onLoginListener
        // only logs this and nobody is told.
        if (this._listener == null) {
            HeLog.w(TAG + " 检测到没有设置回调函数，请调用setAccountListener传递有效的回调函数才能收到回调!");
            this.onLoginListener(dcLoginCategory, 0, null, "初始化失败");
            return false;
        }

        // An empty or null channel name means no login method was chosen. The result is reported
        // as failure 0 before any adapter lookup.
        if (TextUtils.isEmpty(_loginChannelName)) {
            HeLog.w(TAG + " 未选择登录方式");
            this.onLoginListener(dcLoginCategory, 0, null, "未选择登录方式");
            return false;
        }

        // The adapter is looked up by the temp user's channel name. A null result means that
        // channel is not configured in the factory, which is reported as failure 0.
        ChannelAdapterBase channelAdapter = ChannelAdapterFactory.getInstance().getChannelAdapter(_loginChannelName);

        if (channelAdapter == null) {
            this.onLoginListener(dcLoginCategory, 0, null, "未找到到登录接口，请检查配置信息");
            return false;
        }

        // Only adapters that opt into the login cache try the stored record. A true result means
        // checkLocalUserInfo finished the login itself, so no channel step is recorded. A channel
        // without an account adapter goes on to loginByPayChannel, which reports that.
        if (channelAdapter.getAccountAdapter() != null && channelAdapter.getAccountAdapter().useLoginCache()) {
            if (this.userInfoManager.checkLocalUserInfo(activity, dcLoginCategory, _loginChannelName, _subChannelName)) {
                // 已由本地登录缓存完成登录
                return true;
            }
        }

        // This before-record is written only when a real channel login starts, so a login
        // completed from the cache above has no channel step at all.
        HeSDKAccountDcHelper.dcLoginStep(dcLoginCategory, DcStep.LOGIN_CHANNEL.getBefore());

        // Returning true only means the channel login has started. The outcome arrives later
        // through this callback, which first hides the loading dialog that getUserInfoFromHei
        // showed. Result codes passed to the listener are 1 success, 2 cancel, 5 real-name failure
        // and 0 for any other failure.
        loginByPayChannel(activity, dcLoginCategory, channelAdapter, new HeSDKNetCallback() {
            @Override
            public void onResult(ResultCode resultCode, final String msg) {
                HeLog.d(TAG + " opsLogin, callback, resultCode = " + resultCode + ", channelName = " + _loginChannelName + ", subChannelName = " + _subChannelName);
                UIUtils.hideLoadingDialog(activity);

                switch (resultCode) {
                    case SUCCESS:
                        // On SUCCESS, msg is the user center's response body. It is stored against
                        // this channel before the listener is told about the login.
                        userInfoManager.saveUserInfo(_loginChannelName, msg);

                        // Channels that need no extra detail report the temp user at once. Others
                        // ask the channel SDK for detail first and report the returned user, or
                        // report failure 0 with the SDK's message.
                        if (!channelAdapter.getAccountAdapter().needGetDetialInfo()) {
                            HeSDKAccountDcHelper.dcLoginStep(dcLoginCategory, DcStep.LOGIN_CHANNEL.getAfter(), "success", "");
                            onLoginListener(dcLoginCategory, isChannelSwitch, 1, userInfoManager.getTempUser(), "");
                            break;
                        }

                        channelAdapter.getAccountAdapter().getUserDetialInfo(activity, userInfoManager.getTempUser(), new ChannelSDKUserDetialCallback() {
                            @Override
                            public void onSuccess(UserInfo userInfo) {
                                HeSDKAccountDcHelper.dcLoginStep(dcLoginCategory, DcStep.LOGIN_CHANNEL.getAfter(), "success", "");
                                onLoginListener(dcLoginCategory, isChannelSwitch, 1, userInfo, "");
                            }

                            @Override
                            public void onFailed(String msg) {
                                HeSDKAccountDcHelper.dcLoginStep(dcLoginCategory, DcStep.LOGIN_CHANNEL.getAfter(), "failed", "confirm token success,but get user detial failed from channel");
                                onLoginListener(dcLoginCategory, isChannelSwitch, 0, null, msg);
                            }
                        });
                        break;
                    // CANCEL reports 2 with an empty message, and the analytics record keeps msg.
                    // GAME_SERVER_FAILURE reports 0 with an empty message, so the game never sees
                    // msg; it goes only to analytics.
                    case CANCEL:
                        HeSDKAccountDcHelper.dcLoginStep(dcLoginCategory, DcStep.LOGIN_CHANNEL.getAfter(), "cancel", msg);
                        onLoginListener(dcLoginCategory, isChannelSwitch, 2, null, "");
                        break;
                    case GAME_SERVER_FAILURE:
                        HeSDKAccountDcHelper.dcLoginStep(dcLoginCategory, DcStep.LOGIN_CHANNEL.getAfter(), "failed", msg);
                        onLoginListener(dcLoginCategory, isChannelSwitch, 0, null, "");
                        break;
                    // A real-name check that failed or was cancelled in the channel SDK gets its
                    // own code, 5, and the SDK message is passed through to the game.
                    case LOGIN_REAL_NAME_FAIL:
                        HeSDKAccountDcHelper.dcLoginStep(dcLoginCategory, DcStep.LOGIN_CHANNEL.getAfter(), "failed", msg);
                        onLoginListener(dcLoginCategory, isChannelSwitch, 5, null, msg);
                        break;
                    default:
                        HeSDKAccountDcHelper.dcLoginStep(dcLoginCategory, DcStep.LOGIN_CHANNEL.getAfter(), "failed", msg);
                        onLoginListener(dcLoginCategory, isChannelSwitch, 0, null, msg);
                        break;
                }
            }
        });
        return true;
    }

    /**
     * 渠道登录，先调用渠道SDK登录，再到服务端确认
     */
    public void loginByPayChannel(final Activity activity, final HeSDKAnalyticHelper.DcLoginCategory dcLoginCategory, final ChannelAdapterBase channelAdapter, final HeSDKNetCallback callback) {
        // The channel is read again from the temp user rather than taken from channelAdapter, so
        // the two must refer to the same channel. login satisfies this because it looked up the
        // adapter by that same name.
        final String channelName = userInfoManager.getTempUser().getFrom();
        final String subChannelName = userInfoManager.getTempUser().getSubChannelName();

        HeLog.d(TAG + " loginByPayChannel  " + "dcLoginCategory = " + dcLoginCategory + ", channelName = " + channelName + ", subChannelName = " + subChannelName);

        AccountAdapterBase accountAdapter = channelAdapter.getAccountAdapter();
        // Without an account adapter, FAILED goes straight to the given callback and the channel
        // SDK is never called. login then reports this as failure 0 with the message.
        if (accountAdapter == null) {
            callback.onResult(ResultCode.FAILED, "登录接口引入失败");
            return;
        }

        // The second argument asks the adapter for an account switch only when the category is
        // SWITCH. The channel name itself is passed as the adapter's mode argument.
        accountAdapter.login(activity, dcLoginCategory == DcLoginCategory.SWITCH, channelName, new ChannelSDKLoginCallback() {
            @Override
            public void onLogin(String sessionId, String uid, String extraParams) {
                // Cleared here and set in onSwitch, so login's result handler can tell a normal
                // login from an account switch made inside the channel SDK.
                isChannelSwitch = false;
                HeLog.d(TAG + " " + channelName + "渠道登录成功, uid = " + uid + ", extra = " + extraParams);
                // The before-record is written with 0L, and the value it returns is passed as the
                // last argument of the matching after-record in the callback below.
                final long requestTime = HeSDKAccountDcHelper.dcLoginRequest(dcLoginCategory, DcStep.LOGIN_CONFIRM.getBefore(), uid, channelName, subChannelName, "success", "", 0L);
                getUserInfoFromHei(activity, channelAdapter, uid, sessionId, extraParams, channelName, subChannelName, false, new HeSDKNetCallback() {
                    @Override
                    public void onResult(ResultCode resultCode, String message) {
                        // The confirm step counts as success only when the result is SUCCESS and
                        // the body is non-empty. The uid logged here is read from the temp user,
                        // not the uid the channel returned.
                        HeSDKAccountDcHelper.dcLoginRequest(dcLoginCategory, DcStep.LOGIN_CONFIRM.getAfter(), userInfoManager.getTempUser().getChannelUid(), channelName, subChannelName, !TextUtils.isEmpty(message) && resultCode == ResultCode.SUCCESS ? "success" : "failed", "", requestTime);
                        callback.onResult(resultCode, message);
                    }
                });
            }

            @Override
            public void onSwitch(String sessionId, String uid, String extraParams) {
                isChannelSwitch = true;
                HeLog.d(TAG + " " + channelName + "渠道切换账号成功, uid = " + uid + ", extra = " + extraParams);
                final long requestTime = HeSDKAccountDcHelper.dcLoginRequest(dcLoginCategory, DcStep.LOGIN_CONFIRM.getBefore(), uid, channelName, subChannelName, "success", "", 0L);
                getUserInfoFromHei(activity, channelAdapter, uid, sessionId, extraParams, channelName, subChannelName, false, new HeSDKNetCallback() {
                    @Override
                    public void onResult(ResultCode resultCode, String message) {
                        HeSDKAccountDcHelper.dcLoginRequest(dcLoginCategory, DcStep.LOGIN_CONFIRM.getAfter(), userInfoManager.getTempUser().getChannelUid(), channelName, subChannelName, !TextUtils.isEmpty(message) && resultCode == ResultCode.SUCCESS ? "success" : "failed", "", requestTime);
                        // When a switch confirm fails or returns an empty body, a channel step
                        // marked success is still written before the result is handed on to
                        // login's handler, which writes its own after-record.
                        if (TextUtils.isEmpty(message) || resultCode != ResultCode.SUCCESS) {
                            HeSDKAccountDcHelper.dcLoginStep(dcLoginCategory, DcStep.LOGIN_CHANNEL.getAfter(), "success", "");
                        }
                        callback.onResult(resultCode, message);
                    }
                });
            }

            @Override
            public void onFailed(int errorCode, String msg) {
                // The temp user is marked not logged in before the channel error code is turned
                // into a ResultCode for login's handler. Any code other than 1 or 1001 becomes
                // FAILED and carries the SDK message.
                userInfoManager.getTempUser().setLogin(false);
                // 1: 用户取消登录，1001: 实名认证失败或取消
                switch (errorCode) {
                    case 1:
                        HeLog.d(TAG + " " + "用户取消登录 ... ");
                        callback.onResult(ResultCode.CANCEL, "登录被取消");
                        break;
                    case 1001:
                        HeLog.e(TAG + " " + channelName + "渠道登录 实名认证失败或取消! errorCode = " + errorCode + ", msg = " + msg);
                        callback.onResult(ResultCode.LOGIN_REAL_NAME_FAIL, msg);
                        break;
                    default:
                        HeLog.e(TAG + " " + channelName + "渠道登录失败! errorCode = " + errorCode + ", msg = " + msg);
                        callback.onResult(ResultCode.FAILED, msg);
                        break;

                }
            }

            @Override
            public void onLimitNotify(AntiAddictInfo antiAddictInfo) {
                HeLog.d(TAG + " " + "当前用户命中渠道防沉迷，返回给游戏当前防沉迷信息 ");
                HeSDKAccountDcHelper.dcLoginStep(dcLoginCategory, DcStep.LOGIN_CHANNEL.getAfter(), "failed", "limitNotify");
                // The anti-addiction info goes straight to the listener and the callback is not
                // called, so login's result handler does not run and no login result is reported
                // on this path.
                _listener.onLimitNotify(antiAddictInfo);
            }
        });
    }

    /**
     * 渠道注销，可控制是否清除历史登录记录
     */
    public void logout(final Activity activity, final String channelName, final boolean isClearHistory) {
        // Chooses the channel and sub-channel to close. The one-key name closes the current user's
        // channel with the one-key sub-channel. The current user's own channel keeps the user's
        // sub-channel. Any other name closes that channel with an empty sub-channel. Example: the
        // current user is from "mobile" with sub-channel "a"; channelName "mobile" gives
        // ("mobile", "a"), while channelName "email" gives ("email", "").
        final String toCloseChanelName;
        final String toCloseSubChanelName;
        if (HeLoginSubChannel.OneKey.getLowerName().equals(channelName)) {
            toCloseChanelName = this.userInfoManager.getUser().getFrom();
            toCloseSubChanelName = HeLoginSubChannel.OneKey.getLowerName();
        } else if (channelName.equals(this.userInfoManager.getUser().getFrom())) {
            toCloseChanelName = channelName;
            toCloseSubChanelName = this.userInfoManager.getUser().getSubChannelName();
        } else {
            toCloseChanelName = channelName;
            toCloseSubChanelName = "";
        }

        HeLog.d(HeSDKAccountHelper.TAG + " logout, userId == "
                + this.userInfoManager.getUser().getUserID()
                + ", channelName = " + toCloseChanelName
                + ", subChannelName = " + toCloseSubChanelName
                + ", channelUid = " + this.userInfoManager.getUser().getChannelUid()
                + ", isClearHistory = " + isClearHistory);

        HeSDKAnalyticHelper.getInstance().dcLogout(toCloseChanelName, toCloseSubChanelName, DcStep.LOGOUT.getBefore(), "", "success");

        // The stored login record is deleted only when the caller asks. The local user cache is
        // reset either way before the channel is contacted, whereas resetUserCache runs only when
        // no adapter exists or the channel reports status 1.
        if (isClearHistory) {
            this.userInfoManager.deleteCurrentLoginRecord(activity);
        }

        this.userInfoManager.resetAllUserLocalCache(activity);
        HeSDKCubeHelper.getInstance().onUserLeave();

        ChannelAdapterBase adapter = ChannelAdapterFactory.getInstance().getChannelAdapter(toCloseChanelName);

        // With no adapter for the channel, the logout finishes locally and is reported as success
        // 1, with a message saying no channel logout interface was found.
        if (adapter == null) {
            this.userInfoManager.resetUserCache();
            if (_listener != null) {
                _listener.onLogout(1, "未找到渠道登出接口，本地登出成功", toCloseChanelName, toCloseSubChanelName);
            }
            return;
        }

        HeSDKAnalyticHelper.getInstance().dcLogout(toCloseChanelName, toCloseSubChanelName, DcStep.LOGOUT_CHANNEL.getBefore(), "", "success");

        adapter.getAccountAdapter().logout(activity, new ChannelSDKCallback() {
            @Override
            public void onResult(int status, int errorCode, String msg) {
                HeLog.d(HeSDKAccountHelper.TAG + " logout channel, callback, status = " + status + ", errorCode = " + errorCode + ", params = " + msg);
                // Maps the channel status to the listener code. 1 is success and clears the user
                // cache. 2 is cancel and keeps the cache. Any other status reports 0, and msg is
                // logged as the failure reason.
                int resultCode = 0;
                switch (status) {
                    case 1:
                        userInfoManager.resetUserCache();
                        resultCode = 1;

                        HeSDKAnalyticHelper.getInstance().dcLogout(toCloseChanelName, toCloseSubChanelName, DcStep.LOGOUT_CHANNEL.getAfter(), "", "success");
                        break;
                    case 2:
                        resultCode = 2;
                        HeSDKAnalyticHelper.getInstance().dcLogout(toCloseChanelName, toCloseSubChanelName, DcStep.LOGOUT_CHANNEL.getAfter(), "", "cancel");
                        break;
                    default:
                        HeSDKAnalyticHelper.getInstance().dcLogout(toCloseChanelName, toCloseSubChanelName, DcStep.LOGOUT_CHANNEL.getAfter(), msg, "failed");
                        break;
                }
                if (_listener != null) {
                    _listener.onLogout(resultCode, msg, toCloseChanelName, toCloseSubChanelName);
                }
            }
        });

    }


    /**
     * 渠道注销，传入默认参数
     */
    public void logout(final Activity activity) {
        // Closes the user returned by getLogoutUserInfo and always deletes the stored login
        // record; in the three-argument form that deletion is optional. Apart from that, the cache
        // resets, analytics steps and status-to-code mapping are the same.
        UserInfo logoutUserInfo = userInfoManager.getLogoutUserInfo(activity);
        final String _loginChannelName = logoutUserInfo.getFrom();
        final String _subLoginChannelName = logoutUserInfo.getSubChannelName();

        HeLog.d(HeSDKAccountHelper.TAG + "Leoooo logout, userId == "
                + logoutUserInfo.getUserID()
                + ", channelName = " + _loginChannelName
                + ", subChannelName = " + _subLoginChannelName
                + ", channelUid = " + logoutUserInfo.getChannelUid());

        HeSDKAnalyticHelper.getInstance().dcLogout(_loginChannelName, _subLoginChannelName, DcStep.LOGOUT.getBefore(), "", "success");

        // Runs unconditionally, before the cache reset and before the adapter lookup, so the
        // record is gone even when the channel logout later fails or is cancelled.
        this.userInfoManager.deleteCurrentLoginRecord(activity);

        this.userInfoManager.resetAllUserLocalCache(activity);
        HeSDKCubeHelper.getInstance().onUserLeave();

        ChannelAdapterBase adapter = ChannelAdapterFactory.getInstance().getChannelAdapter(_loginChannelName);

        if (adapter == null) {
            this.userInfoManager.resetUserCache();
            if (_listener != null) {
                _listener.onLogout(1, "未找到渠道登出接口，本地登出成功", _loginChannelName, _subLoginChannelName);
            }
            return;
        }

        HeSDKAnalyticHelper.getInstance().dcLogout(_loginChannelName, _subLoginChannelName, DcStep.LOGOUT_CHANNEL.getBefore(), "", "success");

        adapter.getAccountAdapter().logout(activity, new ChannelSDKCallback() {
            @Override
            public void onResult(int status, int errorCode, String msg) {
                HeLog.d(HeSDKAccountHelper.TAG + " logout channel, callback, status = " + status + ", errorCode = " + errorCode + ", params = " + msg);
                int resultCode = 0;
                switch (status) {
                    case 1:
                        userInfoManager.resetUserCache();
                        resultCode = 1;

                        HeSDKAnalyticHelper.getInstance().dcLogout(_loginChannelName, _subLoginChannelName, DcStep.LOGOUT_CHANNEL.getAfter(), "", "success");
                        break;
                    case 2:
                        resultCode = 2;
                        HeSDKAnalyticHelper.getInstance().dcLogout(_loginChannelName, _subLoginChannelName, DcStep.LOGOUT_CHANNEL.getAfter(), "", "cancel");
                        break;
                    default:
                        HeSDKAnalyticHelper.getInstance().dcLogout(_loginChannelName, _subLoginChannelName, DcStep.LOGOUT_CHANNEL.getAfter(), msg, "failed");
                        break;
                }
                if (_listener != null) {
                    _listener.onLogout(resultCode, msg, _loginChannelName, _subLoginChannelName);
                }
            }
        });

    }


    /**
     * 仅登出渠道，清除渠道登录的缓存
     */
    public void logout2(final Activity activity) {
        // Logs out only the channel SDK of the temp user's channel. No local cache is reset, no
        // login record is deleted and the listener is never called. If the adapter lookup fails,
        // nothing happens at all.
        final String _loginChannelName = this.userInfoManager.getTempUser().getFrom();
        final String _subLoginChannelName = this.userInfoManager.getTempUser().getSubChannelName();
        // Tag carried in both analytics records of this logout. Example: channel "mobile" gives
        // "clear login cache mobile".
        final String _keyBlock = "clear login cache " + _loginChannelName;
        HeLog.d(HeSDKAccountHelper.TAG + "   _loginChannelName：" + _loginChannelName +
                ", _subLoginChannelName = " + _subLoginChannelName);

        ChannelAdapterBase adapter = ChannelAdapterFactory.getInstance().getChannelAdapter(_loginChannelName);

        if (adapter != null) {
            HeSDKAnalyticHelper.getInstance().dcLogout(_loginChannelName, _subLoginChannelName, DcStep.LOGOUT_CHANNEL.getBefore(), _keyBlock, "success");
            adapter.getAccountAdapter().logout(activity, new ChannelSDKCallback() {
                @Override
                public void onResult(int status, int errorCode, String msg) {
                    HeLog.d(HeSDKAccountHelper.TAG + " logout channel, callback, status = " + status + ", errorCode = " + errorCode + ", params = " + msg);
                    // The after-record says success whatever status the channel returns, because
                    // status and errorCode are only logged.
                    HeSDKAnalyticHelper.getInstance().dcLogout(_loginChannelName, _subLoginChannelName, DcStep.LOGOUT_CHANNEL.getAfter(), _keyBlock, "success");
                }
            });
        }
    }

    /**
     * 游客登录
     */
    public void loginByGuest(Activity activity, DcLoginCategory dcLoginCategory) {
        // Completes synchronously, with no channel SDK or server call. It fills the temp user as a
        // guest that is logged in and reports success 1 with that user.
        HeLog.d(HeSDKAccountHelper.TAG + " loginByGuest ");
        HeSDKAccountDcHelper.dcLoginStep(dcLoginCategory, DcStep.LOGIN_CHANNEL.getBefore());
        String channelUid;
        // Test mode draws a new random UUID on each call, so every guest login there is a new
        // user. Otherwise the Android ID ties the guest to the device, and the same value serves
        // as both channel uid and unionid.
        if (HeSDKBaseInfo.getInstance().isTestModule()) {
            channelUid = UUID.randomUUID().toString();
        } else {
            channelUid = UDIDUtils.getAndroidId(activity);
        }
        this.userInfoManager.getTempUser().setChannelUid(channelUid);
        this.userInfoManager.getTempUser().setUnionid(channelUid);
        this.userInfoManager.getTempUser().setLogin(true);
        this.userInfoManager.getTempUser().setFrom(HeLoginChannel.guest.name());
        long currenttimeMillis = System.currentTimeMillis();
        // Expiry is the current time plus 30 days in milliseconds: 30 × 24 × 3600 × 1000 =
        // 2,592,000,000. The 30L keeps the product in long, because it is larger than
        // Integer.MAX_VALUE (2,147,483,647).
        this.userInfoManager.getTempUser().setExpireTime(String.valueOf(currenttimeMillis + 30L * 24 * 3600 * 1000));
        HeSDKAccountDcHelper.dcLoginStep(dcLoginCategory, DcStep.LOGIN_CHANNEL.getAfter());
        onLoginListener(dcLoginCategory, 1, userInfoManager.getTempUser(), "");
    }

    /**
     * 邮箱账号登录
     */
    public void loginByEmail(Activity activity, DcLoginCategory dcLoginCategory) {

        final String loginChannelName = this.userInfoManager.getTempUser().getFrom();
        final String subLoginChannelName = this.userInfoManager.getTempUser().getSubChannelName();

        HeLog.d(HeSDKAccountHelper.TAG + " loginByEmail " + loginChannelName + ", subChannelName = " + subLoginChannelName);

        // Stops with failure 0; with no listener the result is only logged.
        if (this._listener == null) {
            HeLog.w(HeSDKAccountHelper.TAG + " 检测到没有设置回调函数，请调用setAccountListener传递有效的回调函数才能收到回调!");
            this.onLoginListener(dcLoginCategory, 0, null, "初始化失败");
            return;
        }

        // Unlike login, the cache is tried for every email login without asking an adapter whether
        // it uses the cache. A true result means the cache already finished and reported the
        // login.
        if (this.userInfoManager.checkLocalUserInfo(activity, dcLoginCategory, loginChannelName, subLoginChannelName)) {
            return;
        }

        HeSDKAccountDcHelper.dcLoginStep(dcLoginCategory, DcStep.LOGIN_CHANNEL.getBefore());

        // The email flow continues in the passport dialog's email screen, which reports the result.
        goPassport(activity, HeLoginChannel.email.name(), dcLoginCategory, loginChannelName, false);

    }

    /**
     * 手机账号登录
     */
    public void loginByMobile(final Activity activity, final DcLoginCategory dcLoginCategory) {
        // 读取配置 gsp_shanyan_no_use_sdk_mobile；一键登录渠道且有历史登录记录时走历史登录
        String shanyanTag = PropertiesUtils.
                getInstance().
                getBasicConfigValueFromAssets(activity, "gsp_shanyan_no_use_sdk_mobile");
        // Only the exact string "true" turns this on. A missing, empty or any other value means
        // false, and TextUtils.isEmpty also covers null.
        final boolean noUseSdkMobile = !TextUtils.isEmpty(shanyanTag) && shanyanTag.equals("true");

        HeLog.d(HeSDKAccountHelper.TAG + " loginByPhoneNum noUseSdkMobile = " + noUseSdkMobile
                + ", loginChannelName = " + this.userInfoManager.getTempUser().getFrom()
                + ", subChannelName = " + this.userInfoManager.getTempUser().getSubChannelName());

        if (this._listener == null) {
            HeLog.w(HeSDKAccountHelper.TAG + " 检测到没有设置回调函数，请调用setAccountListener传递有效的回调函数才能收到回调!");
            this.onLoginListener(dcLoginCategory, 0, null, "初始化失败");
            return;
        }

        // A bind always goes through the one-key channel name. Every other category uses the temp
        // user's channel.
        final String loginChannelName = (HeSDKAnalyticHelper.DcLoginCategory.BIND == dcLoginCategory) ? HeLoginSubChannel.OneKey.getLowerName() : this.userInfoManager.getTempUser().getFrom();

        // The sub-channel given to the cache check is the one-key name only when the channel is
        // one-key; otherwise it is empty. A true result means the cache completed the login.
        if (this.userInfoManager.checkLocalUserInfo(activity, dcLoginCategory, loginChannelName, Objects.equals(HeLoginSubChannel.OneKey.getLowerName(), loginChannelName) ? HeLoginSubChannel.OneKey.getLowerName() : "")) {
            return;
        }

        // Named for the history check below, but it is just whether the chosen channel is the
        // one-key channel.
        boolean isUseHistoryLogin = Objects.equals(HeLoginSubChannel.OneKey.getLowerName(), loginChannelName);
        
        // The history dialog opens only when a login record exists, the channel is one-key and the
        // category is not BIND. The dialog then owns the flow, so nothing is reported from here.
        if (this.userInfoManager.getLoginHistoryManager().checkLoginRecord() && isUseHistoryLogin && dcLoginCategory != DcLoginCategory.BIND) {
            HePassportDialogActivity.openHistoryLoginDialog(activity, loginChannelName, noUseSdkMobile);
            return;
        }
        loginByShanYan(activity, dcLoginCategory, loginChannelName, noUseSdkMobile, "");
    }

    /**
     * 进行闪验渠道登录
     */
    public void loginByShanYan(final Activity activity,
                               final DcLoginCategory dcLoginCategory,
                               final String originChannelName,
                               final boolean noUseSdkMobile,
                               String mode) {
        // Sets the mobile channel on the user-info manager before the adapter and names are read
        // from the temp user. When binding, mobile also becomes the bind channel name.
        this.userInfoManager.setShanYanChannel(HeLoginChannel.mobile.name());
        if (dcLoginCategory == DcLoginCategory.BIND) {
            HeSDKBuilder.getInstance().setBindChannelName(HeLoginChannel.mobile.name());
        }
        ChannelAdapterBase channelAdapter = ChannelAdapterFactory.getInstance().getChannelAdapter(userInfoManager.getTempUser().getFrom());
        final String _loginChannelName = this.userInfoManager.getTempUser().getFrom();
        final String _subLoginChannelName = this.userInfoManager.getTempUser().getSubChannelName();
        // Without a usable adapter there are three outcomes. A one-key origin opens passport, on
        // mobile for the CN server node and on email for any other node. Otherwise, noUseSdkMobile
        // reports failure 0. Otherwise the built-in MobileLoginDialog opens on a fresh mobile temp
        // user.
        if (channelAdapter == null || !channelAdapter.getAccountAdapter().isLoginAvailable()) {
            if (Objects.equals(HeLoginSubChannel.OneKey.getLowerName(), originChannelName)) {

                HeLoginChannel toStartChannel = HeSDKBuilder.getInstance().getDCServerNode() == DcServerNode.CN ? HeLoginChannel.mobile : HeLoginChannel.email;
                goPassport(activity, toStartChannel.name(), dcLoginCategory, mode, false, originChannelName, noUseSdkMobile);
                return;
            }
            // 不使用SDK手机登录时直接回调失败
            if (noUseSdkMobile) {
                HeSDKAccountDcHelper.dcLoginStep(dcLoginCategory, DcStep.LOGIN_CHANNEL.getAfter(), "failed", "");
                this.onLoginListener(dcLoginCategory, 0, null, "");
                return;
            } else {
                // 使用默认的手机登录对话框
                this.userInfoManager.initTempUser(HeLoginChannel.mobile.name());
                this.loginMobileDialog(activity, dcLoginCategory);
                return;
            }
        }
        // Kept final so the callback below can use it. From here the adapter's login result drives
        // the rest of the flow.
        final AccountAdapterBase accountAdapter = channelAdapter.getAccountAdapter();

        HeSDKAccountDcHelper.dcLoginStep(dcLoginCategory, DcStep.LOGIN_CHANNEL.getBefore());

        // The adapter receives false for switch and mode instead of a channel name; loginByMobile
        // passes an empty mode. A switch callback from this adapter is ignored.
        accountAdapter.login(activity, false, mode, new ChannelSDKLoginCallback() {
            @Override
            public void onLogin(String sessionId, String uid, String extraParams) {
                HeLog.d(TAG + " " + _loginChannelName + "_" + _subLoginChannelName + "渠道登录成功, uid = " + uid + ", extra = " + extraParams);
                // As in loginByPayChannel, the returned value is handed to the after-record. The
                // before-record logs the uid the channel returned.
                final long requestTime = HeSDKAccountDcHelper.dcLoginRequest(dcLoginCategory, DcStep.LOGIN_CONFIRM.getBefore(), uid, _loginChannelName, _subLoginChannelName, "success", "", 0L);
                // A login result has arrived, so the pending-resume flag is cleared and
                // resumeLogin will not report a cancel for this attempt.
                HeSDKBuilder.getInstance().setResumeLogin(false);
                // 登录鉴权
                getUserInfoFromHei(activity, channelAdapter, uid, sessionId, extraParams, _loginChannelName, _subLoginChannelName, false, new HeSDKNetCallback() {
                    @Override
                    public void onResult(ResultCode resultCode, String message) {
                        // The user center's body is not saved through login's handler. On success
                        // it goes to loginSuccessByPassport, which saves the user, reports the
                        // login and adds a login record.
                        UIUtils.hideLoadingDialog(activity);
                        if (!TextUtils.isEmpty(message) && resultCode == ResultCode.SUCCESS) {
                            HeSDKAccountDcHelper.dcLoginRequest(dcLoginCategory, DcStep.LOGIN_CONFIRM.getAfter(), userInfoManager.getTempUser().getChannelUid(), _loginChannelName, _subLoginChannelName, "success", "", requestTime);
                            // 用服务端返回结果完成登录
                            loginSuccessByPassport(message, "", extraParams, dcLoginCategory);
                        } else {
                            HeSDKAccountDcHelper.dcLoginRequest(dcLoginCategory, DcStep.LOGIN_CONFIRM.getAfter(), userInfoManager.getTempUser().getChannelUid(), _loginChannelName, _subLoginChannelName, "failed", "", requestTime);
                            HeSDKAccountDcHelper.dcLoginStep(dcLoginCategory, DcStep.LOGIN_CHANNEL.getAfter(), "failed", "");
                            // Failure is reported as 0 with a null message, after both the confirm
                            // and channel after-records are written as failed.
                            onLoginListener(dcLoginCategory, 0, null, null);
                        }
                    }
                });
            }

            @Override
            public void onSwitch(String sessionId, String uid, String extraParams) {
                // 此处不处理切换账号
            }


            @Override
            public void onFailed(int errorCode, String msg) {
                // The checks run in order. Code 1 is a cancel. The message "showAuthDialog
                // success" means the auth page is showing, so nothing is reported yet. "switch
                // issue" opens the issue page. Anything else clears the resume flag and falls
                // through to the one-key, noUseSdkMobile or dialog handling.
                userInfoManager.getTempUser().setLogin(false);
                if (errorCode == 1) {
                    HeLog.d(TAG + " " + "用户取消登录 ... ");
                    // Reported here, so a later resumeLogin does not report it again.
                    HeSDKBuilder.getInstance().setResumeLogin(false);
                    loginCancel(dcLoginCategory);
                    return;
                }
                if (Objects.equals("showAuthDialog success", msg)) {
                    HeLog.d(TAG + " showAuthDialog success, do nothing");
                    // Arms the resume flag with this category. If the user comes back without a
                    // result, resumeLogin reports a cancel for it.
                    HeSDKBuilder.getInstance().setResumeLogin(true, dcLoginCategory);
                    return;
                }
                // 切换到问题反馈
                if (Objects.equals("switch issue", msg)) {
                    // The resume flag is left as it was, and no login result is reported before
                    // the issue page opens.
                    goIssue(activity);
                    return;
                } else {
                    HeSDKBuilder.getInstance().setResumeLogin(false);
                }
                HeLog.e(TAG + " " + "手机号一键登录失败或切换其他登录方式：" + msg);
                // For a one-key origin, msg is the JSON result of the one-key page, and
                // parsePassportResult uses it to choose the next screen or channel.
                if (Objects.equals(HeLoginSubChannel.OneKey.getLowerName(), originChannelName)) {
                    parsePassportResult(msg, activity, dcLoginCategory, originChannelName, noUseSdkMobile);
                    return;
                }
                // 不使用SDK手机登录时直接回调失败
                if (noUseSdkMobile) {
                    HeSDKAccountDcHelper.dcLoginStep(dcLoginCategory, DcStep.LOGIN_CHANNEL.getAfter(), "failed", msg);
                    onLoginListener(dcLoginCategory, 0, null, msg);
                    return;
                } else {
                    // 使用默认的手机登录对话框
                    HeSDKAccountDcHelper.dcLoginStep(dcLoginCategory, DcStep.LOGIN_CHANNEL.getAfter(), "cancel", msg);
                    // initTempUser is called with the mobile channel before the dialog opens.
                    // loginSuccess later saves the dialog's result under the temp user's channel.
                    userInfoManager.initTempUser(HeLoginChannel.mobile.name());
                    loginMobileDialog(activity, dcLoginCategory);
                }

            }

            @Override
            public void onLimitNotify(AntiAddictInfo antiAddictInfo) {
            }
        });
    }

    /**
     * Parses msg as a JSON map. Unless it holds a non-null loginType and its mode equals "switch",
     * the channel step is marked failed and the mobile passport page opens. Otherwise loginType is
     * the channel the user picked. Mobile or email opens passport for that channel. Any other
     * channel needs the privacy box checked and then runs the general login. Example:
     * {"mode":"switch","loginType":"x","privacy_checked":false} shows the privacy toast and stops.
     */
    private void parsePassportResult(
            String msg, Activity activity, DcLoginCategory dcLoginCategory, String originChannelName, boolean noUseSdkMobile) {
        Type mapType = new TypeToken<Map<String, Object>>() {
        }.getType();
        // 解析一键登录页返回的结果，mode 为 switch 时 loginType 是用户选择的其他登录方式
        Map<String, Object> resultMap = JsonUtils.fromJson(msg, mapType);
        // A null map, for example when parsing yields nothing, makes both flags false and leads to
        // the mobile passport page.
        boolean canUseLoginType = resultMap != null && resultMap.containsKey("loginType") && resultMap.get("loginType") != null;
        boolean switchPassport = canUseLoginType && resultMap.containsKey("mode") && Objects.equals("switch", resultMap.get("mode"));

        if (!switchPassport) {
            HeSDKAccountDcHelper.dcLoginStep(dcLoginCategory, DcStep.LOGIN_CHANNEL.getAfter(), "failed", msg);
            goPassport(activity, HeLoginChannel.mobile.name(), dcLoginCategory, originChannelName, noUseSdkMobile);
            return;
        }

        // The cast expects loginType to be a JSON string.
        String channelName = (String) resultMap.get("loginType");
        // Counts as checked only when the key is present, its value is non-null and the value is
        // true.
        boolean allPrivacyCheckBox = resultMap.containsKey("privacy_checked") && resultMap.get("privacy_checked") != null && (Boolean) resultMap.get("privacy_checked");

        HeSDKAccountDcHelper.dcLoginStep(dcLoginCategory, DcStep.LOGIN_CHANNEL.getAfter(), "cancel", "shanyan click " + channelName);
        HeSDKAccountDcHelper.dcLoginStep(dcLoginCategory, DcStep.LOGIN_CLICK.getBefore(), "success", channelName);

        // The mode tells passport where the user came from: the history type when a login record
        // exists, otherwise the one-key type. A true return means passport took over for mobile or
        // email.
        if (this.goPassport(
                activity, channelName, dcLoginCategory, this.userInfoManager.getLoginHistoryManager().checkLoginRecord() ? PassportLoginType.HISTORY.getChannelName() : PassportLoginType.SHAN_YAN.getChannelName(),
                allPrivacyCheckBox, originChannelName, noUseSdkMobile)) {
            return;
        }

        // A channel other than mobile or email cannot start until privacy is accepted. The user
        // gets a toast, and no login result is reported.
        if (!allPrivacyCheckBox) {
            // 再提示一下勾选隐私协议
            Toast.makeText(activity, RRUtils.stringTo(activity, R.string.he_passport_privacy_error_toast), Toast.LENGTH_SHORT).show();
            return;
        }
        if (dcLoginCategory == DcLoginCategory.BIND) {
            HeSDKBuilder.getInstance().setBindChannelName(channelName);
        }
        this.userInfoManager.setShanYanChannel(channelName);
        // Hands over to the general channel login, which reads its channel from the temp user and
        // reports the result through its own handler.
        this.login(activity, dcLoginCategory);
    }

    /**
     * Short form for callers without a mode or a checked privacy box. It passes an empty mode and
     * false.
     */
    private boolean goPassport(Activity activity, String startChannel, DcLoginCategory dcLoginCategory, String originChannelName, boolean noUseSdkMobile) {
        return goPassport(activity, startChannel, dcLoginCategory, "", false, originChannelName, noUseSdkMobile);
    }

    /**
     * 打开passport登录页，仅支持手机和邮箱
     */
    private boolean goPassport(Activity activity, String startChannel,
                               DcLoginCategory dcLoginCategory, String mode, boolean allPrivacyCheckBox,
                               String originChannelName, boolean noUseSdkMobile) {
        // Only mobile and email are accepted. Any other channel returns false with no side
        // effects, so the caller can take another route.
        if (!(Objects.equals(HeLoginChannel.mobile.name(), startChannel) || Objects.equals(HeLoginChannel.email.name(), startChannel))) {
            return false;
        }

        if (dcLoginCategory == DcLoginCategory.BIND) {
            HeSDKBuilder.getInstance().setBindChannelName(startChannel);
        }
        // The passport channel is recorded on the user-info manager before the dialog opens, so it
        // is set by the time the dialog starts.
        this.userInfoManager.setPassportChannel(startChannel);
        HePassportDialogActivity.openLoginDialog(
                activity, startChannel, dcLoginCategory, mode, allPrivacyCheckBox, originChannelName, noUseSdkMobile);

        return true;
    }

    private void goIssue(Activity activity) {
        // The config key depends on the server node. CN reads the domestic community app ID, and
        // every other node reads the oversea key. A missing key yields whatever PropertiesUtils
        // returns for it.
        String configValue = HeSDKBuilder.getInstance().getDCServerNode() == DcServerNode.CN ? "gsp_android_community_appid" : "gsp_android_community_oversea_appid";
        String appId = PropertiesUtils.
                getInstance().
                getBasicConfigValueFromAssets(activity, configValue);
        // Opens the community page in "issue" mode. The only login value passed is the temp user's
        // channel. The device Android ID, the dc platform and the session UUID identify the
        // caller.
        HeSDKCommunityHelper.goHeCommunity(
                activity,
                appId,
                "",
                "",
                "",
                "",
                UDIDUtils.getAndroidId(activity),
                "0",
                "0",
                "",
                "",
                "0",
                this.userInfoManager.getTempUser().getFrom(),
                "",
                HeSDKBuilder.getInstance().getDcPlatform(),
                UDIDUtils.getAndroidId(activity),
                GspMetaInfo.getInstance().getSessionUuid(),
                false,
                true,
                false, "issue");
    }

    /**
     * 手机账号对话框
     */
    public void loginMobileDialog(Activity activity, final DcLoginCategory dcLoginCategory) {
        // Binding mobile is refused with code 4 when the current user already logged in through
        // mobile, since it would bind the same account. No dialog opens and no analytics step is
        // written.
        if (HeSDKAnalyticHelper.DcLoginCategory.BIND == dcLoginCategory
                && Objects.equals(HeLoginChannel.mobile.name(), this.userInfoManager.getUser().getFrom())) {
            HeLog.d(HeSDKAccountHelper.TAG + "不能绑定当前登录的账号");
            this.onLoginListener(HeSDKAnalyticHelper.DcLoginCategory.BIND, 4, null, "不可绑定当前登录账号");
            return;
        }
        HeSDKAccountDcHelper.dcLoginStep(dcLoginCategory, DcStep.LOGIN_CHANNEL.getBefore());

        final MobileLoginDialog dialog = new MobileLoginDialog(activity);
        // Back-key cancelling is off, so closing goes through the close-button listener, which
        // reports a cancel through loginCancel.
        dialog.setCancelable(false);
        dialog.setDcLoginCategory(dcLoginCategory);
        dialog.setOnCancelClickListener(new MobileLoginDialog.onCancelClickListener() {
            @Override
            public void onCloseClick() {
                HeLog.d(HeSDKAccountHelper.TAG + " loginByPhoneNum cancel");
                dialog.cancel();
                loginCancel(dcLoginCategory);
            }
        });

        dialog.setOnConfirmclickListener(new MobileLoginDialog.onConfrimClickListener() {
            @Override
            public void onConfrimClick(String sessionid, String response) {
                dialog.cancel();
                // The dialog's first value is saved as the user info JSON and its second is used
                // as the unionid.
                loginSuccess(sessionid, response, dcLoginCategory);
            }
        });
        dialog.show();
    }

    /**
     * 检测登录添加取消回掉
     */
    public void resumeLogin() {
        // Reports a cancel only when the auth-page branch of loginByShanYan left a login pending.
        // The flag is cleared first so the cancel is sent once. A pending name step is cancelled
        // separately with code "-1".
        if (HeSDKBuilder.getInstance().isResumeLogin()) {
            HeSDKBuilder.getInstance().setResumeLogin(false);
            loginCancel(HeSDKBuilder.getInstance().getResumeLoginCategory());
        }
        if (HeSDKBuilder.getInstance().isResumeName()) {
            HeSDKCubeHelper.getInstance().onNameCancel("", "", "-1");
        }
    }

    /**
     * Writes the channel after-record as cancel. BIND categories get onBindAccount(2, "绑定取消",
     * null) directly. Every other category reports 2 through onLoginListener, which still routes
     * SWITCH to onSwitchSDKAccount.
     */
    public void loginCancel(DcLoginCategory dcLoginCategory) {
        HeLog.d(HeSDKAccountHelper.TAG + "登录取消");
        HeSDKAccountDcHelper.dcLoginStep(dcLoginCategory, DcStep.LOGIN_CHANNEL.getAfter(), "cancel", "user cancel");
        if (dcLoginCategory == HeSDKAnalyticHelper.DcLoginCategory.BIND) {
            if (_listener != null) {
                _listener.onBindAccount(2, "绑定取消", null);
            }
            return;
        }
        this.onLoginListener(dcLoginCategory, 2, null, "登录取消");
    }

    /**
     * 手机登录成功回调
     *
     * @param userInfoResult 用户内容结果
     * @param unionid        用户ID
     */
    public void loginSuccess(String userInfoResult, String unionid, DcLoginCategory dcLoginCategory, boolean isHistoryLogin) {
        // Saves the result under the temp user's channel before branching. For BIND, the user
        // parsed from userInfoResult takes the given unionid when that is non-empty, gets its
        // display name from CommonUtils.replacePhoneNum, and is stored as the bind user. Other
        // categories report the temp user with source "history" or "default".
        this.userInfoManager.saveUserInfo(this.userInfoManager.getTempUser().getFrom(), userInfoResult);
        HeSDKAccountDcHelper.dcLoginStep(dcLoginCategory, DcStep.LOGIN_CHANNEL.getAfter(), "success", "");
        if (dcLoginCategory == HeSDKAnalyticHelper.DcLoginCategory.BIND) {
            UserInfo userInfo = userInfoManager.getUserInfo(userInfoResult);
            if (!TextUtils.isEmpty(unionid)) {
                userInfo.setUnionid(unionid);
            }
            userInfo.setChannelUserName(CommonUtils.replacePhoneNum(unionid, true));
            userInfoManager.setBindUserInfo(userInfo);
            _listener.onBindAccount(1, "success", userInfo);
        } else {
            String hisSrc = "default";
            if (isHistoryLogin) {
                hisSrc = "history";
            }

            this.onLoginListener(dcLoginCategory, 1, userInfoManager.getTempUser(), hisSrc, "");
        }
    }


    /**
     * 手机登录成功回调
     *
     * @param userInfoResult 用户内容结果
     * @param unionid        用户ID
     */
    public void loginSuccess(String userInfoResult, String unionid, DcLoginCategory dcLoginCategory) {
        // Not a history login, so a non-bind result is reported with source "default".
        this.loginSuccess(userInfoResult, unionid, dcLoginCategory, false);
    }

    /**
     * 闪验登录成功回调
     *
     * @param userInfoResult 用户内容结果
     * @param unionid        用户ID
     * @param extraParams    登录返回的extra参数
     */
    public void loginSuccessByPassport(String userInfoResult, String unionid, String extraParams, DcLoginCategory dcLoginCategory) {
        // Not a history login; see the five-argument form.
        this.loginSuccessByPassport(userInfoResult, unionid, extraParams, dcLoginCategory, false);
    }

    /**
     * 闪验登录成功回调
     *
     * @param userInfoResult 用户内容结果
     * @param unionid        用户ID
     * @param extraParams    登录返回的extra参数
     */
    public void loginSuccessByPassport(String userInfoResult, String unionid, String extraParams, DcLoginCategory dcLoginCategory, boolean isHistoryLogin) {
        // The login is reported first and the login record is added afterwards. The record uses
        // the given unionid or, when that is empty, the temp user's unionid, so it reflects the
        // state after saving.
        this.loginSuccess(userInfoResult, unionid, dcLoginCategory, isHistoryLogin);
        String tempUnionId = TextUtils.isEmpty(unionid) ? this.userInfoManager.getTempUser().getUnionid() : unionid;
        HeSDKUserInfoManager.getInstance().addLoginRecord(this.userInfoManager.getTempUser(), extraParams, dcLoginCategory, tempUnionId);
    }

    /**
     * 发送验证码
     *
     * @param activity
     * @param channelUid
     */
    public void sendSms(final Activity activity, final String channelUid) {
        // Requests a bind verification code for channelUid on the mobile channel, sending the init
        // IV and secret with it. The reply's codeLength and coolDownSeconds go to
        // OnFetchMobileCode with status 1; optInt turns a missing key into 0. A failed request or
        // an unparsable reply reports status 0 with both numbers 0.
        UIUtils.showLoadingDialog(activity);
        Parameter para = new Parameter();
        para.add("platform", HeSDKBuilder.getInstance().getDcPlatform());
        para.add("channelName", HeLoginChannel.mobile.name());
        para.add("appId", HeSDKBuilder.getInstance().getAppId());
        para.add("channelUid", channelUid);
        para.add("ip", NetworkUtils.getIpAddress(activity));
        para.add("source", "bind");

        // The before-record is written with 0L, and its returned value is passed to whichever
        // after-record the callback writes.
        final long reqTime = HeSDKAccountDcHelper.dcBind(DcStep.GET_CID_CODE.getBefore(), "success", "", channelUid, HeLoginChannel.mobile.name(), 0L);

        HeSDKUserCenterHelper.getInstance().sendCodeByCid(activity, para, HeSDKBuilder.getInstance().getInitIv(), HeSDKBuilder.getInstance().getInitSecret(), new HeSDKNetCallback() {
            @Override
            public void onResult(ResultCode resultCode, String msg) {
                UIUtils.hideLoadingDialog(activity);
                if (resultCode == ResultCode.SUCCESS) {
                    HeLog.d(HeSDKAccountHelper.TAG + "绑定账号 获取验证码成功");
                    HeSDKAccountDcHelper.dcBind(DcStep.GET_CID_CODE.getAfter(), "success", "", channelUid, HeLoginChannel.mobile.name(), reqTime);
                    try {
                        JSONObject jo = new JSONObject(msg);
                        int codeLength = jo.optInt("codeLength");
                        int coolDownSeconds = jo.optInt("coolDownSeconds");
                        if (_listener != null) {
                            _listener.OnFetchMobileCode(1, "", coolDownSeconds, codeLength);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        if (_listener != null) {
                            _listener.OnFetchMobileCode(0, "获取验证码解析异常", 0, 0);
                        }
                    }
                } else {
                    HeLog.e(HeSDKAccountHelper.TAG + "绑定账号 获取验证码失败 " + msg);
                    HeSDKAccountDcHelper.dcBind(DcStep.GET_CID_CODE.getAfter(), "failed", msg, channelUid, HeLoginChannel.mobile.name(), reqTime);
                    if (_listener != null) {
                        _listener.OnFetchMobileCode(0, "获取验证码失败", 0, 0);
                    }
                }
            }
        });
    }

    /**
     * 校验验证码
     *
     * @param activity
     * @param code
     */
    public void valuateSms(final Activity activity, final String channelUid, String code) {
        // Checks the code and binds on success, building the bind user from the reply's channelUid
        // and unionid. A successful but empty reply writes analytics only and calls no listener. A
        // failure shows a toast and reports 0.
        UIUtils.showLoadingDialog(activity);
        Parameter para = new Parameter();
        para.add("platform", HeSDKBuilder.getInstance().getDcPlatform());
        para.add("channelName", HeLoginChannel.mobile.name());
        para.add("appId", HeSDKBuilder.getInstance().getAppId());
        para.add("channelUid", channelUid);
        para.add("code", code);

        final long reqTime = HeSDKAccountDcHelper.dcBind(DcStep.BIND_CID.getBefore(), "success", "", channelUid, HeLoginChannel.mobile.name(), 0L);

        HeSDKUserCenterHelper.getInstance().validCodeByCid(activity, para, HeSDKBuilder.getInstance().getInitIv(), HeSDKBuilder.getInstance().getInitSecret(), new HeSDKNetCallback() {
            @Override
            public void onResult(ResultCode resultCode, String msg) {
                UIUtils.hideLoadingDialog(activity);
                if (resultCode == ResultCode.SUCCESS) {
                    HeLog.d(HeSDKAccountHelper.TAG + "账号绑定成功");
                    HeSDKAccountDcHelper.dcBind(DcStep.BIND_CID.getAfter(), "success", "", channelUid, HeLoginChannel.mobile.name(), reqTime);
                    if (!TextUtils.isEmpty(msg)) {
                        try {
                            JSONObject jo = new JSONObject(msg);
                            // This local shadows the channelUid parameter, so the bind user gets
                            // the channel uid returned by the server.
                            String channelUid = jo.optString("channelUid");
                            String unionid = jo.optString("unionid");
                            UserInfo userInfo = new UserInfo();
                            userInfo.setChannelUid(channelUid);
                            userInfo.setUnionid(unionid);
                            userInfo.setChannelUserName(CommonUtils.replacePhoneNum(unionid, true));
                            userInfoManager.setBindUserInfo(userInfo);
                            _listener.onBindAccount(1, "", userInfo);
                        } catch (Exception e) {
                            HeLog.e(HeSDKAccountHelper.TAG, "解析ChannelUid发生异常:", e);
                            _listener.onBindAccount(0, "解析发生异常", null);
                        }
                    }
                } else {
                    HeLog.d(HeSDKAccountHelper.TAG + "验证码校验失败，账号绑定失败");
                    HeSDKAccountDcHelper.dcBind(DcStep.BIND_CID.getAfter(), "failed", msg, channelUid, HeLoginChannel.mobile.name(), reqTime);
                    // The toast uses the he_login_failed string resource even though this is a
                    // bind flow. The listener then gets 0.
                    Toast.makeText(activity, RR.stringTo(activity, "he_login_failed"), Toast.LENGTH_SHORT).show();
                    _listener.onBindAccount(0, "验证码校验失败，无法完成绑定", null);
                }
            }
        });
    }

    /**
     * Public form for callers without a sub-channel. It sends an empty subChannelName.
     */
    public void getUserInfoFromHei(Activity activity, ChannelAdapterBase channelAdapter, String channelUid, String channelToken,
                                   String extraParams, String channelName, boolean isInit, HeSDKNetCallback callback) {
        getUserInfoFromHei(activity, channelAdapter, channelUid, channelToken, extraParams, channelName, "", isInit, callback);
    }

    /**
     * 登录鉴权
     *
     * @param activity
     * @param channelAdapter
     * @param channelUid
     * @param channelToken
     * @param callback
     */
    private void getUserInfoFromHei(Activity activity, ChannelAdapterBase channelAdapter, String channelUid, String channelToken, String extraParams, String channelName, String subChannelName, boolean isInit, HeSDKNetCallback callback) {
        // Builds the confirm request. channelAppId and extraParams are added only when non-empty,
        // and every other field is always sent. It shows a loading dialog, which the callback
        // chain must hide; both login's handler and loginByShanYan's do so.
        Parameter para = new Parameter();

        String channelAppId = channelAdapter.getAccountAdapter().getChannelAppId();
        if (!TextUtils.isEmpty(channelAppId)) {
            para.add("channelAppId", channelAppId);
        }
        if (!TextUtils.isEmpty(extraParams)) {
            para.add("extraParams", extraParams);
        }
        para.add("channelUid", channelUid);
        para.add("channelToken", channelToken);
        para.add("platform", HeSDKBuilder.getInstance().getDcPlatform());
        para.add("channelName", channelName);
        para.add("subChannelName", subChannelName);
        para.add("appId", HeSDKBuilder.getInstance().getAppId());
        para.add("serverNode", HeSDKBuilder.getInstance().getServerNode());
        para.add("deviceModel", SysUtils.getPhoneVersion());
        para.add("deviceBrand", SysUtils.getPhoneBrand());

        UIUtils.showLoadingDialog(activity);
        HeSDKUserCenterHelper.getInstance().loginUserCenter(activity, para, HeSDKBuilder.getInstance().getInitIv(), HeSDKBuilder.getInstance().getInitSecret(), callback);
    }

    /**
     * 登录回调，就是供前面函数登录回调统一使用
     *
     * @param resultCode 结果
     * @param userInfo   用户信息
     * @param msg        消息
     */
    private void onLoginListener(DcLoginCategory category, boolean isSwitchAccount, int resultCode, UserInfo userInfo, String resultSource, String msg) {
        // Routing order: a channel-side switch wins over the category, then SWITCH, then BIND,
        // else onLogin. Only onLogin receives resultSource. Example: category BIND with
        // isSwitchAccount true still goes to onSwitchAccount.
        if (this._listener == null) {
            HeLog.w(HeSDKAccountHelper.TAG + " 检测到没有设置回调函数，请调用setAccountListener传递有效的回调函数才能收到回调!");
            return;
        }
        if (isSwitchAccount) {
            _listener.onSwitchAccount(resultCode, userInfo, msg);
        } else if (HeSDKAnalyticHelper.DcLoginCategory.SWITCH == category) {
            _listener.onSwitchSDKAccount(resultCode, userInfo, msg);
        } else if (HeSDKAnalyticHelper.DcLoginCategory.BIND == category) {
            _listener.onBindAccount(resultCode, msg, userInfo);
        } else {
            _listener.onLogin(resultCode, userInfo, resultSource, msg);
        }
    }

    /**
     * Uses "default" as the result source.
     */
    public void onLoginListener(DcLoginCategory category, boolean isSwitchAccount, int resultCode, UserInfo userInfo, String msg) {
        this.onLoginListener(category, isSwitchAccount, resultCode, userInfo, "default", msg);
    }

    /**
     * For results that are not a channel-side account switch.
     */
    public void onLoginListener(DcLoginCategory category, int resultCode, UserInfo userInfo, String msg) {
        this.onLoginListener(category, false, resultCode, userInfo, msg);
    }

    /**
     * Lets the caller choose the source, such as "history" from loginSuccess or the token type
     * from refreshToken.
     */
    public void onLoginListener(DcLoginCategory category, int resultCode, UserInfo userInfo, String source, String msg) {
        this.onLoginListener(category, false, resultCode, userInfo, source, msg);
    }

    /**
     * 刷新token
     *
     * @param activity
     */
    public void refreshToken(final Activity activity, final DcLoginCategory dcLoginCategory, final UserInfo userInfo) {
        // Sends the user's current channel and hei tokens to fetchCurrentToken. On success the
        // reply's uid, tokens and expiry overwrite userInfo in place, the user is saved, and
        // success 1 is reported with the reply's type as the source. An empty or failed reply, or
        // a parse error, falls back to reLogin.
        Parameter para = new Parameter();
        para.add("appId", HeSDKBuilder.getInstance().getAppId());
        para.add("platform", HeSDKBuilder.getInstance().getDcPlatform());
        para.add("udid", UDIDUtils.getAndroidId(activity));
        para.add("channelName", userInfo.getFrom());
        para.add("subChannelName", userInfo.getSubChannelName());
        para.add("serverNode", HeSDKBuilder.getInstance().getServerNode());
        para.add("channelToken", userInfo.getChannelToken());
        para.add("heiToken", userInfo.getHeiToken());

        final long reqTime = HeSDKAccountDcHelper.dcLoginRequest(dcLoginCategory, DcStep.FETCH_CURRENT_TOKEN.getBefore(), userInfo.getChannelUid(), userInfo.getFrom(), userInfo.getSubChannelName(), "success", "", 0L);

        HeSDKUserCenterHelper.getInstance().fetchCurrentToken(activity, para, HeSDKBuilder.getInstance().getInitIv(), HeSDKBuilder.getInstance().getInitSecret(), new HeSDKNetCallback() {
            @Override
            public void onResult(ResultCode resultCode, String msg) {
                // An empty body is treated like a failed request, because there is nothing to read
                // tokens from.
                if (TextUtils.isEmpty(msg) || resultCode != ResultCode.SUCCESS) {
                    HeLog.d(HeSDKAccountHelper.TAG + " 刷新Token失败，code: " + resultCode.toString() + ":" + resultCode.value() + ", msg: " + msg);
                    HeSDKAccountDcHelper.dcLoginRequest(dcLoginCategory, DcStep.FETCH_CURRENT_TOKEN.getAfter(), userInfo.getChannelUid(), userInfo.getFrom(), userInfo.getSubChannelName(), "failed", msg, reqTime);
                    reLogin(activity, userInfo, dcLoginCategory);
                    return;
                }
                try {
                    JSONObject jo = new JSONObject(msg);
                    // optString returns "" for a missing key, so a reply without one of these
                    // fields blanks that field on userInfo.
                    String channelToken = jo.optString("channelToken");
                    String channelUid = jo.optString("channelUid");
                    String heiToken = jo.optString("heiToken");
                    String expireTime = jo.optString("expireTime");
                    String type = jo.optString("type");
                    userInfo.setChannelUid(channelUid);
                    userInfo.setChannelToken(channelToken);
                    userInfo.setHeiToken(heiToken);
                    userInfo.setExpireTime(expireTime);

                    HeSDKAccountDcHelper.dcLoginRequest(dcLoginCategory, DcStep.FETCH_CURRENT_TOKEN.getAfter(), userInfo.getChannelUid(), userInfo.getFrom(), userInfo.getSubChannelName(), "success", type, reqTime);

                    HeLog.d(HeSDKAccountHelper.TAG + " 刷新Token成功，更新用户信息\n当前用户ChanelUid: " + userInfo.getChannelUid() + ", expireTime: " + expireTime + ", type: " + type);
                    HeSDKUserInfoManager.getInstance().saveUserInfo(userInfo.getFrom(), userInfo, true);
                    // The before and after records are written back to back, because this login
                    // completes here without a channel SDK step.
                    HeSDKAccountDcHelper.dcLoginStep(dcLoginCategory, DcStep.LOGIN_CHANNEL.getBefore());
                    HeSDKAccountDcHelper.dcLoginStep(dcLoginCategory, DcStep.LOGIN_CHANNEL.getAfter());
                    onLoginListener(dcLoginCategory, 1, userInfo, type, "");
                } catch (Exception ex) {
                    HeLog.d(HeSDKAccountHelper.TAG + " 刷新Token解析失败，msg: " + msg + "\n error: " + ex);
                    HeSDKAccountDcHelper.dcLoginRequest(dcLoginCategory, DcStep.FETCH_CURRENT_TOKEN.getAfter(), userInfo.getChannelUid(), userInfo.getFrom(), userInfo.getSubChannelName(), "failed", msg, reqTime);
                    reLogin(activity, userInfo, dcLoginCategory);
                }
            }

            /**
             * 刷新Token失败，清除本地缓存后重新走手机登录
             */
            private void reLogin(Activity activity, UserInfo userInfo, DcLoginCategory dcLoginCategory) {
                // Clears all cached users and starts over on a one-key temp user. loginByMobile
                // then chooses between the cache, the history dialog and the one-key page, and it
                // reports through the same listener.
                HeSDKUserInfoManager.getInstance().resetAllUserLocalCache(activity);
                HeSDKUserInfoManager.getInstance().initTempUser(HeLoginSubChannel.OneKey.getLowerName());
                loginByMobile(activity, dcLoginCategory);
            }
        });
    }

    /**
     * Holder for the singleton. The JVM creates INSTANCE when getInstance first touches this
     * class.
     */
    private static class HeSDKAccountHelperHolder {
        private static final HeSDKAccountHelper INSTANCE = new HeSDKAccountHelper();
    }

}
