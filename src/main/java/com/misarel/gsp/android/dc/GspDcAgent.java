/*
 * Sends data-collection events. initDcSDK2 marks the agent ready in HeSDKBuilder, and dcLvlUp is a
 * ready-made level-up event. record merges an event map with app, platform, device and session
 * fields into one JSON body and posts it. Until initDcSDK2 has run with a configured url, record
 * only logs and drops.
 */
package com.misarel.gsp.android.dc;

import android.text.TextUtils;

import com.misarel.gsp.android.GspMetaInfo;
import com.misarel.hei.android.HeSDKBuilder;
import com.misarel.hei.android.okhttp.HttpRequest;
import com.misarel.hei.android.okhttp.listener.ResponseListener;
import com.misarel.hei.android.utils.HeLog;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * 数据采集：初始化后，每条记录以 JSON POST 到数据采集服务器（配置 gsp_dc_url）。
 */
public class GspDcAgent {
    private static final String TAG = "[GspDcAgent] ";
    private static final GspDcAgent instance = new GspDcAgent();

    public static GspDcAgent getInstance() {
        return instance;
    }

    /**
     * Ready means only that a dc url is set; no request is made to check the server.
     */
    public void initDcSDK2() {
        HeSDKBuilder.getInstance().setInitDcSuccess(!TextUtils.isEmpty(HeSDKBuilder.getInstance().getDcUrl()));
        HeLog.d(TAG + "initDcSDK2 " + HeSDKBuilder.getInstance().isInitDcSuccess());
    }

    public void dcLvlUp(String level, String userId) {
        HashMap<String, String> map = new HashMap<>();
        map.put("user_level", level);
        map.put("game_user_id", userId);
        record("lvl_up", map);
    }

    public void record(final String acType, HashMap<String, String> eventMap) {
        if (!HeSDKBuilder.getInstance().isInitDcSuccess()) {
            HeLog.d(TAG + "not initialised, drop " + acType);
            return;
        }
        // The event map goes in first, so the fixed fields below overwrite any event key of the
        // same name, such as "udid".
        JSONObject body = new JSONObject(eventMap);
        try {
            body.put("ac_type", acType);
            body.put("app_id", HeSDKBuilder.getInstance().getAppId());
            body.put("platform", HeSDKBuilder.getInstance().getDcPlatform());
            body.put("udid", GspMetaInfo.getInstance().getAndroidId());
            body.put("session_id", GspMetaInfo.getInstance().getSessionUuid());
            body.put("client_time", System.currentTimeMillis());
        } catch (Exception e) {
            // A failed put drops the whole event rather than sending it half filled.
            HeLog.e(TAG, "record failed", e);
            return;
        }
        // Posted once with no retry; an error is only logged and the response body is ignored.
        HttpRequest.request(HeSDKBuilder.getInstance().getDcUrl(), "application/json", body.toString(), new ResponseListener() {
            @Override
            public void onResponse(String response, Exception e) {
                if (e != null) {
                    HeLog.w(TAG + acType + " not sent: " + e.getMessage());
                }
            }
        });
    }
}
