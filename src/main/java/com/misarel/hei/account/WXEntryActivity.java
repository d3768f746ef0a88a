/*
 * Receives the WeChat OpenSDK callbacks for this app. onCreate and onNewIntent hand each incoming
 * intent to IWXAPI.handleIntent, which calls back onReq or onResp on this activity. onResp routes
 * auth answers to the static AccountAdapterWeChat.loginCallback and share answers to
 * ShareAdapterWeChat.callback. Afterwards the activity finishes, so it closes after each answer it
 * handles.
 */
package com.misarel.hei.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.misarel.hei.adapter.constants.ResultCode;
import com.misarel.hei.android.utils.HeLog;
import com.misarel.hei.basic.SdkConfigWeChat;
import com.misarel.hei.share.ShareAdapterWeChat;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 *@Desc：微信回调Activity
 **/
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // api must be set here, because onNewIntent reuses it for later intents.
        api = WXAPIFactory.createWXAPI(this, SdkConfigWeChat.APP_ID);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest intent when the activity is reused.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        // Requests from WeChat are only logged; nothing is reported to the login or share
        // callbacks.
        HeLog.i("wechat login, onReq, type = " + req.getType() + ", openId = " + req.openId + ", transaction = " + req.transaction);
    }

    /**
     * Type 1 is the auth response. ERR_OK with matching state calls onLogin(code); user cancel
     * reports code 1; anything else reports code 0. Type 2 is the share response, reported through
     * ShareAdapterWeChat.callback. Each clears its pending flag so the resume watchdog stays silent.
     */
    @Override
    public void onResp(BaseResp resp) {
        HeLog.i("wechat login, onResp, errCode = " + resp.errCode + ", errStr = " + resp.errStr);
        if (resp != null) {
            // 1 为登录授权的回调
            if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
                AccountAdapterWeChat.goLogin = false;
                switch (resp.errCode) {
                    case BaseResp.ErrCode.ERR_OK: // 用户同意
                        if (resp instanceof SendAuth.Resp) {
                            SendAuth.Resp sendAuthResp = (SendAuth.Resp) resp;
                            String state = sendAuthResp.state;
                            String code = sendAuthResp.code;
                            // An ERR_OK answer with an empty or different state, or one that is
                            // not a SendAuth.Resp, reports nothing to loginCallback; a match
                            // passes the code with empty second and third arguments.
                            if (!TextUtils.isEmpty(state) && state.equals(SdkConfigWeChat.SENDAUTH_STATE)) {
                                if (AccountAdapterWeChat.loginCallback != null) {
                                    AccountAdapterWeChat.loginCallback.onLogin(code, "", "");
                                }
                            }
                        }
                        break;
                    case BaseResp.ErrCode.ERR_USER_CANCEL: // 用户取消
                        if (AccountAdapterWeChat.loginCallback != null) {
                            AccountAdapterWeChat.loginCallback.onFailed(1, "");
                        }
                        break;
                    default:
                        if (AccountAdapterWeChat.loginCallback != null) {
                            AccountAdapterWeChat.loginCallback.onFailed(0, "");
                        }
                        break;
                }
            } else if (resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) { // 2 为分享的回调
                ShareAdapterWeChat.goShare = false;
                if (ShareAdapterWeChat.callback != null) {
                    // ERR_OK maps to Success, ERR_USER_CANCEL to Cancel and every other code to
                    // Failed, with errStr as the message.
                    ShareAdapterWeChat.callback.onResult(resp.errCode == BaseResp.ErrCode.ERR_OK ? ResultCode.Success
                            : resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL ? ResultCode.Cancel : ResultCode.Failed, resp.errStr);
                }
            }
        } else {
            if (AccountAdapterWeChat.loginCallback != null) {
                AccountAdapterWeChat.loginCallback.onFailed(0, "");
            }
        }
        // finish runs on every path, including response types that neither branch handles.
        finish();
    }
}
