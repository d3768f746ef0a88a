/*
 * Collects a name and an ID number, posts them through HeSDKCertHelper.addForCube2, and turns the
 * reply into a HeSDKCubeHelper success or failure call before finishing. The resume-name flag is
 * set in onCreate and cleared in reportResult, and the loading dialog is shown before the request
 * and hidden when its reply arrives. reportResult is static and package-visible, so other code in
 * this package can report a cert result the same way.
 */
package com.misarel.hei.android.view.account;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.misarel.hei.android.HeSDKBuilder;
import com.misarel.hei.android.account.HeSDKCubeHelper;
import com.misarel.hei.android.account.HeSDKUserInfoManager;
import com.misarel.hei.android.utils.UIUtils;
import com.misarel.hei.core.R;
import com.misarel.hei.net.callback.HeSDKNetCallback;
import com.misarel.hei.net.certification.HeSDKCertHelper;

import org.json.JSONObject;

/**
 * 实名认证：输入姓名与身份证号提交到实名服务，结果经 HeSDKCubeHelper 回调给游戏。
 * 显示期间 resumeName 为 true，未完成就离开时游戏 onResume 回调取消。
 */
public class HeSDKNameActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.he_activity_name);
        HeSDKBuilder.getInstance().setResumeName(true);
        // Optional extra; when it holds {"popupInfo":{"content":...}}, that content replaces the
        // tips text.
        String tips = getIntent().getStringExtra("he_name_tips");
        JSONObject popupInfo = TextUtils.isEmpty(tips) ? null : parse(tips).optJSONObject("popupInfo");
        if (popupInfo != null) {
            ((TextView) findViewById(R.id.he_name_tv_tips)).setText(popupInfo.optString("content"));
        }
        // Closing finishes the activity without clearing the resume-name flag; only reportResult
        // clears it.
        findViewById(R.id.he_name_btn_close).setOnClickListener(v -> finish());
        findViewById(R.id.he_name_btn_submit).setOnClickListener(v -> submit());
    }

    /**
     * Malformed or null input gives an empty object, so later opt calls return defaults instead of
     * failing.
     */
    private static JSONObject parse(String json) {
        try {
            return new JSONObject(json);
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    private void submit() {
        String name = ((EditText) findViewById(R.id.he_name_et_name)).getText().toString().trim();
        String idCard = ((EditText) findViewById(R.id.he_name_et_idcard)).getText().toString().trim();
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(idCard)) {
            // The name is checked first, so when both fields are empty the name hint is shown.
            Toast.makeText(this, TextUtils.isEmpty(name) ? R.string.he_name_hint_name : R.string.he_name_hint_idcard, Toast.LENGTH_SHORT).show();
            return;
        }
        JSONObject body = new JSONObject();
        try {
            body.put("gameUserId", HeSDKUserInfoManager.getInstance().getGameUserId());
            body.put("originId", HeSDKUserInfoManager.getInstance().getUser().getOriginId());
            // Upper-casing turns a trailing x in the ID number into X.
            body.put("idCard", idCard.toUpperCase());
            body.put("name", name);
            body.put("agreeToShare", true);
        } catch (Exception e) {
            // If building the body fails, the submit is dropped without any message.
            return;
        }
        UIUtils.showLoadingDialog(this);
        HeSDKCertHelper.getInstance().addForCube2(this, body, (code, result) -> {
            // Hidden before reporting, because reportResult finishes the activity.
            UIUtils.hideLoadingDialog(this);
            reportResult(this, code, result);
        });
    }

    /**
     * 实名服务的结果：成功时 onNameConfirm，失败时以服务端错误码 onNameFailed，然后关闭页面
     */
    static void reportResult(Activity activity, HeSDKNetCallback.ResultCode code, String result) {
        HeSDKBuilder.getInstance().setResumeName(false);
        JSONObject json = parse(result);
        // A missing status reads as 0, which counts as a failure.
        int status = json.optInt("status");
        // Only a successful request with status 1 or 2 confirms; the age is 0 when the field is
        // absent.
        if (code == HeSDKNetCallback.ResultCode.SUCCESS && (status == 1 || status == 2)) {
            HeSDKCubeHelper.getInstance().onNameConfirm(true, json.optInt("age"), json);
        } else {
            // On a request failure, the result text itself is read as the error code, so "1003"
            // gives 1003; on a successful request with any other status, that status is passed
            // instead.
            HeSDKCubeHelper.getInstance().onNameFailed(code == HeSDKNetCallback.ResultCode.SUCCESS ? status : Integer.parseInt(result));
        }
        activity.finish();
    }
}
