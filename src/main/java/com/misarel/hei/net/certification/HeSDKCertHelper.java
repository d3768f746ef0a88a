/*
 * Sends real-name and anti-addiction requests as JSON POSTs through HttpRequest and turns each
 * answer into a HeSDKNetCallback result. Every public method only builds the body and names the
 * endpoint. post adds the app and cube ids, sends the request, and maps network errors, server
 * codes and unparsable answers onto result codes. The singleton keeps no state between calls.
 */
package com.misarel.hei.net.certification;

import android.app.Activity;

import com.misarel.hei.android.HeSDKBuilder;
import com.misarel.hei.android.okhttp.HttpRequest;
import com.misarel.hei.android.okhttp.listener.ResponseListener;
import com.misarel.hei.android.utils.HeLog;
import com.misarel.hei.net.callback.HeSDKNetCallback;

import org.json.JSONObject;

/**
 * 实名认证与防沉迷服务：每个方法把 JSON POST 到 &lt;实名服务地址&gt;/&lt;方法名&gt;（配置 gsp_cert_url）。
 * 应答为 {"code":0,"data":{...}}：成功时回调 data，失败时回调服务端错误码的数字文本，网络错误时为 UNKNOWN 与 "-1"。
 */
public class HeSDKCertHelper {
    private static final String TAG = "[HeSDKCertHelper] ";
    private static final HeSDKCertHelper instance = new HeSDKCertHelper();

    public static HeSDKCertHelper getInstance() {
        return instance;
    }

    public void searchForCube(Activity activity, String gameUserId, String originId, HeSDKNetCallback callback) {
        // Both keys are always present, because put sends a null id as an empty string.
        post("searchForCube", put(put(new JSONObject(), "gameUserId", gameUserId), "originId", originId), callback);
    }

    public void searchForCube(Activity activity, String gameUserId, HeSDKNetCallback callback) {
        post("searchForCube", put(new JSONObject(), "gameUserId", gameUserId), callback);
    }

    public void addForCube2(Activity activity, JSONObject body, HeSDKNetCallback callback) {
        post("addForCube2", body, callback);
    }

    public void share2Cube(Activity activity, String gameUserId, String originId, HeSDKNetCallback callback) {
        post("share2Cube", put(put(new JSONObject(), "gameUserId", gameUserId), "originId", originId), callback);
    }

    public void passportForCube(Activity activity, JSONObject body, HeSDKNetCallback callback) {
        post("passportForCube", body, callback);
    }

    public void updateForCube(Activity activity, JSONObject body, HeSDKNetCallback callback) {
        post("updateForCube", body, callback);
    }

    private static JSONObject put(JSONObject json, String key, String value) {
        try {
            // Null becomes an empty string, so the key is never left out. If put fails, the
            // failure is logged and the object is returned unchanged.
            json.put(key, value == null ? "" : value);
        } catch (Exception e) {
            HeLog.e(TAG, "put " + key, e);
        }
        return json;
    }

    private void post(final String method, JSONObject body, final HeSDKNetCallback callback) {
        // The ids are written into the caller's own JSONObject, so a body passed to addForCube2,
        // passportForCube or updateForCube carries them afterwards. Any appId or cubeId already in
        // the body is overwritten.
        put(body, "appId", HeSDKBuilder.getInstance().getAppId());
        put(body, "cubeId", HeSDKBuilder.getInstance().getCubeId());
        HttpRequest.request(HeSDKBuilder.getInstance().getCertUrl() + "/" + method, "application/json", body.toString(), new ResponseListener() {
            @Override
            public void onResponse(String response, Exception e) {
                HeLog.d(TAG + method + " response: " + response + (e == null ? "" : ", error: " + e.getMessage()));
                if (e != null) {
                    callback.onResult(HeSDKNetCallback.ResultCode.UNKNOWN, "-1");
                    return;
                }
                try {
                    JSONObject json = new JSONObject(response);
                    // A missing code counts as -1, not 0, so an answer without a code is a
                    // failure.
                    int code = json.optInt("code", -1);
                    if (code == 0) {
                        JSONObject data = json.optJSONObject("data");
                        // Code 0 without a data object still reports SUCCESS, with an empty
                        // string.
                        callback.onResult(HeSDKNetCallback.ResultCode.SUCCESS, data == null ? "" : data.toString());
                    } else {
                        callback.onResult(HeSDKNetCallback.ResultCode.FAILED, String.valueOf(code));
                    }
                } catch (Exception exception) {
                    // An answer that isn't JSON reports FAILED with "-1". A network error instead
                    // reports UNKNOWN.
                    callback.onResult(HeSDKNetCallback.ResultCode.FAILED, "-1");
                }
            }
        });
    }
}
