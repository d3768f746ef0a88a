/*
 * Calls the user center. Each public method names an endpoint and passes its parameters to post,
 * which serialises them to JSON, encrypts them with AES-CBC and sends the ciphertext as
 * text/plain. getChannelInfo uses the init iv and secret from HeSDKBuilder; every other method
 * takes its iv and secret from the caller. Results arrive asynchronously on the callback. On
 * failure the callback gets the raw answer or the exception message rather than a parsed code.
 */
package com.misarel.hei.net.usercenter;

import android.app.Activity;
import android.content.Context;

import com.misarel.hei.android.HeSDKBuilder;
import com.misarel.hei.android.okhttp.HttpRequest;
import com.misarel.hei.android.okhttp.listener.ResponseListener;
import com.misarel.hei.android.okhttp.util.Parameter;
import com.misarel.hei.android.utils.AESCbcUtil;
import com.misarel.hei.android.utils.HeLog;
import com.misarel.hei.android.utils.TinkUtil;
import com.misarel.hei.net.callback.HeSDKNetCallback;

import org.json.JSONObject;

/**
 * 用户中心接口：每个方法 POST 到 &lt;用户中心地址&gt;/&lt;方法名&gt;，请求体为参数 JSON 经 AES-CBC 加密后的文本。
 * 应答为 {"code":0,"data":{...}}：code 为 0 时回调 SUCCESS 与 data，否则回调 FAILED 与完整应答。
 */
public class HeSDKUserCenterHelper {
    private static final String TAG = "[HeSDKUserCenterHelper] ";
    private static final HeSDKUserCenterHelper instance = new HeSDKUserCenterHelper();

    public static HeSDKUserCenterHelper getInstance() {
        return instance;
    }

    /**
     * 获取渠道登录所需信息（如微信扫码登录的 sdkTicket）
     */
    public void getChannelInfo(Activity activity, Parameter parameter, HeSDKNetCallback callback) {
        // The only method here that doesn't take its keys from the caller.
        post("getChannelInfo", parameter, HeSDKBuilder.getInstance().getInitIv(), HeSDKBuilder.getInstance().getInitSecret(), callback);
    }

    public void loginUserCenter(Context context, Parameter parameter, byte[] iv, byte[] secret, HeSDKNetCallback callback) {
        post("loginUserCenter", parameter, iv, secret, callback);
    }

    public void fetchCurrentToken(Context context, Parameter parameter, byte[] iv, byte[] secret, HeSDKNetCallback callback) {
        post("fetchCurrentToken", parameter, iv, secret, callback);
    }

    public void historySafeLogin(Context context, Parameter parameter, byte[] iv, byte[] secret, HeSDKNetCallback callback) {
        post("historySafeLogin", parameter, iv, secret, callback);
    }

    public void regist(Context context, Parameter parameter, byte[] iv, byte[] secret, HeSDKNetCallback callback) {
        post("regist", parameter, iv, secret, callback);
    }

    public void getVerifyCode(Context context, Parameter parameter, byte[] iv, byte[] secret, HeSDKNetCallback callback) {
        post("getVerifyCode", parameter, iv, secret, callback);
    }

    public void getCodeByEmail(Context context, Parameter parameter, byte[] iv, byte[] secret, HeSDKNetCallback callback) {
        post("getCodeByEmail", parameter, iv, secret, callback);
    }

    public void resetPasswd(Context context, Parameter parameter, byte[] iv, byte[] secret, HeSDKNetCallback callback) {
        post("resetPasswd", parameter, iv, secret, callback);
    }

    public void sendCodeByCid(Context context, Parameter parameter, byte[] iv, byte[] secret, HeSDKNetCallback callback) {
        post("sendCodeByCid", parameter, iv, secret, callback);
    }

    public void validCodeByCid(Context context, Parameter parameter, byte[] iv, byte[] secret, HeSDKNetCallback callback) {
        post("validCodeByCid", parameter, iv, secret, callback);
    }

    public void bindUserCenter(Context context, Parameter parameter, byte[] iv, byte[] secret, HeSDKNetCallback callback) {
        post("bindUserCenter", parameter, iv, secret, callback);
    }

    public void accountIsExist(Context context, Parameter parameter, byte[] iv, byte[] secret, HeSDKNetCallback callback) {
        post("accountIsExist", parameter, iv, secret, callback);
    }

    public void passportForAccount(Context context, Parameter parameter, byte[] iv, byte[] secret, HeSDKNetCallback callback) {
        post("passportForAccount", parameter, iv, secret, callback);
    }

    private void post(final String method, Parameter parameter, byte[] iv, byte[] secret, final HeSDKNetCallback callback) {
        String url = HeSDKBuilder.getInstance().getUserCenterUrl() + "/" + method;
        // Both byte arrays go through TinkUtil.decrypt before AESCbcUtil receives them, and only
        // the encrypted text is sent as the body.
        String body = AESCbcUtil.encrypt(new JSONObject(parameter).toString(), TinkUtil.decrypt(iv), TinkUtil.decrypt(secret));
        // Only the URL is logged for the request, not the parameters.
        HeLog.d(TAG + method + " request: " + url);
        HttpRequest.request(url, "text/plain", body, new ResponseListener() {
            @Override
            public void onResponse(String response, Exception e) {
                HeLog.d(TAG + method + " response: " + response + (e == null ? "" : ", error: " + e.getMessage()));
                if (e != null) {
                    // A network error reports FAILED with the exception message, which may be
                    // null. The cert helper reports UNKNOWN with "-1" in this case instead.
                    callback.onResult(HeSDKNetCallback.ResultCode.FAILED, e.getMessage());
                    return;
                }
                try {
                    JSONObject json = new JSONObject(response);
                    // A missing code counts as -1, so only an explicit 0 succeeds.
                    if (json.optInt("code", -1) == 0) {
                        JSONObject data = json.optJSONObject("data");
                        callback.onResult(HeSDKNetCallback.ResultCode.SUCCESS, data == null ? "" : data.toString());
                    } else {
                        // Passes on the whole answer text, not just the code.
                        callback.onResult(HeSDKNetCallback.ResultCode.FAILED, response);
                    }
                } catch (Exception exception) {
                    // An unparsable answer is also passed on unchanged, as FAILED.
                    callback.onResult(HeSDKNetCallback.ResultCode.FAILED, response);
                }
            }
        });
    }
}
