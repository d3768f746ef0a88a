/*
 * Drives login through WeChat. With the WeChat app installed, it sends an OpenSDK auth request
 * whose answer arrives in WXEntryActivity. Without the app, it fetches an sdkTicket from the
 * channel backend and opens WXQrCodeActivity for QR-code login. login must run before either
 * activity can report a result. getUserDetialInfo later exchanges the channel token and uid for
 * the WeChat profile over HTTP and copies it into the UserInfo.
 */
package com.misarel.hei.account;

import android.app.Activity;
import android.content.Intent;

import com.misarel.hei.adapter.callback.ChannelSDKLoginCallback;
import com.misarel.hei.adapter.callback.ChannelSDKUserDetialCallback;
import com.misarel.hei.adapter.entity.UserInfo;
import com.misarel.hei.adapter.function.AccountAdapterBase;
import com.misarel.hei.android.HeSDKBaseInfo;
import com.misarel.hei.android.okhttp.HttpRequest;
import com.misarel.hei.android.okhttp.listener.ResponseListener;
import com.misarel.hei.android.okhttp.util.Parameter;
import com.misarel.hei.android.utils.HeLog;
import com.misarel.hei.android.utils.UIUtils;
import com.misarel.hei.basic.SdkConfigWeChat;
import com.misarel.hei.net.callback.HeSDKNetCallback;
import com.misarel.hei.net.usercenter.HeSDKUserCenterHelper;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *@Desc：微信登录逻辑
 */

public class AccountAdapterWeChat extends AccountAdapterBase {

    private static final String TAG = "[AccountAdapterWeChat] ";
    /**
     * Set when an auth request is sent and cleared by WXEntryActivity when the auth answer
     * arrives; it is static so that activity can reach it.
     */
    public static boolean goLogin = false;
    /**
     * Static and shared with WXEntryActivity and WXQrCodeActivity, which invoke it; each login
     * call overwrites it, so only the latest caller is answered.
     */
    public static ChannelSDKLoginCallback loginCallback;
    private boolean nativeLogin = false;


    @Override
    public boolean login(Activity act, boolean needLoginCancel, String loginConfig , final ChannelSDKLoginCallback mLoginCallback) {
        // Stored before either branch so that both the app path and the QR path report to this
        // caller.
        loginCallback = mLoginCallback;
        IWXAPI api = WXAPIFactory.createWXAPI(act, SdkConfigWeChat.APP_ID);
        // Without the app installed, login falls back to the QR flow and returns at once; the
        // outcome is reported later through the callback.
        if (!api.isWXAppInstalled()) {
            //如果没有安装微信客户端
            //请求渠道后台，获取二维码
            HeLog.d(TAG + "未安装微信客户端，无法使用微信登录");
            getWxSDKT(act, mLoginCallback);
            return false;
        }
        goLogin = true;
        final SendAuth.Req req = new SendAuth.Req();
        // WXEntryActivity compares the state with SENDAUTH_STATE, and an answer with a different
        // state is dropped there without any callback.
        req.scope = "snsapi_userinfo";
        req.state = SdkConfigWeChat.SENDAUTH_STATE;
        api.sendReq(req);
        nativeLogin = true;
        // Both paths return false; the result is only reported asynchronously through
        // loginCallback.
        return false;
    }

    @Override
    public boolean needGetDetialInfo() {
        return false;
    }

    @Override
    public boolean useLoginCache() {
        return true;
    }

    /**
     * The channel token and uid are used as access_token and openid. An answer with an errcode
     * (an expired token, say) is a failure; otherwise missing keys become empty strings through
     * optString.
     */
    @Override
    public void getUserDetialInfo(final Activity act, final UserInfo userInfo, final ChannelSDKUserDetialCallback callback) {
        final String access_token = userInfo.getChannelToken();
        final String openId = userInfo.getChannelUid();
        Parameter parameter = new Parameter();
        parameter.add("access_token", access_token);
        parameter.add("openid", openId);
        HttpRequest.GET(act, "https://api.weixin.qq.com/sns/userinfo", parameter,new ResponseListener() {
            @Override
            public void onResponse(String response, Exception e) {

                HeLog.d(TAG + "获取用户个人信息  : " +response);
                // A transport failure is reported without the response body.
                if (e != null) {
                    callback.onFailed(TAG + "微信获取用户信息失败");
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.has("errcode")) {
                        callback.onFailed(TAG + "微信获取用户信息失败" + jsonObject.optString("errmsg"));
                        return;
                    }
                    String openid = jsonObject.optString("openid");
                    String nickname = jsonObject.optString("nickname");
                    String sex = jsonObject.optString("sex");
                    String headimgurl = jsonObject.optString("headimgurl");
                    String province = jsonObject.optString("province");
                    String city = jsonObject.optString("city");
                    String country = jsonObject.optString("country");
                    String privilege = jsonObject.optString("privilege");
                    String unionid = jsonObject.optString("unionid");

                    // Fields are written into the passed UserInfo, the same object handed to
                    // onSuccess; the openid from the response replaces the uid that was sent.
                    userInfo.setChannelUid(openid);
                    userInfo.setChannelUserName(nickname);
                    userInfo.setGender(sex);
                    userInfo.setProvince(province);
                    userInfo.setCity(city);
                    userInfo.setCountry(country);
                    userInfo.setHeadimgurl(headimgurl);
                    userInfo.setPrivilege(privilege);
                    userInfo.setUnionid(unionid);
                    callback.onSuccess(userInfo);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                    callback.onFailed(TAG + "微信获取用户信息异常"+e1.getMessage());
                }
            }
        });
    }

    @Override
    public String getChannelAppId() {
        return SdkConfigWeChat.APP_ID;
    }

    /**
     * 从渠道后台获取sdkTicket，并打开微信扫码登录页
     */
    public void getWxSDKT(final Activity act, final ChannelSDKLoginCallback mLoginCallback) {
        // The loading dialog is hidden on every result, success or failure, before the outcome is
        // handled.
        UIUtils.showLoadingDialog(act);
        Parameter parameter = new Parameter();
        parameter.add("platform", HeSDKBaseInfo.getInstance().getDcPlatform());    //平台
        parameter.add("appId", HeSDKBaseInfo.getInstance().getAppId());         //游戏
        parameter.add("channelName", "wechat");            //渠道类型
        parameter.add("channelAppId", SdkConfigWeChat.APP_ID);          //渠道appId
        HeSDKUserCenterHelper.getInstance().getChannelInfo(act, parameter, new HeSDKNetCallback() {
            @Override
            public void onResult(ResultCode code, String result) {
                UIUtils.hideLoadingDialog(act);
                if (code == ResultCode.SUCCESS) {
                    try {
                        // optString yields an empty ticket when the key is missing, so the QR
                        // activity still starts; only a result that is not a JSON object reaches
                        // the catch.
                        String sdkTicket = new JSONObject(result).optString("sdkTicket");
                        Intent intent = new Intent(act, WXQrCodeActivity.class);
                        intent.putExtra("sdkTicket",sdkTicket);
                        act.startActivity(intent);
                    } catch (Exception e) {
                        mLoginCallback.onFailed(0, "token获取失败");
                    }

                } else {
                    // On failure, the backend result text is passed as the message with code 0.
                    mLoginCallback.onFailed(0, result);
                }

            }
        });
    }


}
