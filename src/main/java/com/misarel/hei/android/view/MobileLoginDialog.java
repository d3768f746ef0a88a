/*
 * Runs a phone login or bind in two server calls. getCode checks the number and asks the user
 * center to send an SMS code; confirm checks the number again, sends it with the code, and hands
 * the server result to the confirm listener. Both calls take the app id, platform, init iv and
 * secret from HeSDKBuilder, and send the number as 86-13812345678. After a code is sent, the
 * get-code button stays disabled for a countdown that cancel stops. dcLoginCategory only changes
 * the source field of the code request.
 */
package com.misarel.hei.android.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.misarel.gsp.android.GspMetaInfo;
import com.misarel.hei.android.HeSDKBuilder;
import com.misarel.hei.android.account.HeSDKUserInfoManager;
import com.misarel.hei.android.constants.HeLoginChannel;
import com.misarel.hei.android.helper.HeSDKAnalyticHelper;
import com.misarel.hei.android.okhttp.util.Parameter;
import com.misarel.hei.android.utils.HeLog;
import com.misarel.hei.android.utils.NetworkUtils;
import com.misarel.hei.android.utils.RegexUtils;
import com.misarel.hei.android.utils.SysUtils;
import com.misarel.hei.core.R;
import com.misarel.hei.net.callback.HeSDKNetCallback;
import com.misarel.hei.net.usercenter.HeSDKUserCenterHelper;

import org.json.JSONObject;

/**
 * 默认的手机号登录/绑定对话框：手机号 + 短信验证码，用户中心确认后回调 onConfrimClick(服务端用户信息, "86-手机号")。
 */
public class MobileLoginDialog extends Dialog {
    private static final String COUNTRY_CODE = "86";
    private final Activity activity;
    private HeSDKAnalyticHelper.DcLoginCategory dcLoginCategory = HeSDKAnalyticHelper.DcLoginCategory.LOGIN;
    private onCancelClickListener cancelClickListener;
    private onConfrimClickListener confirmClickListener;
    private final EditText phoneEt;
    private final EditText codeEt;
    private final TextView getCodeBtn;
    /**
     * Null until the first code is sent, which is why cancel checks it before stopping.
     */
    private CountDownTimer countDownTimer;

    public interface onCancelClickListener {
        void onCloseClick();
    }

    public interface onConfrimClickListener {
        /**
         * Receives the user center's result text as its first argument and the 86-prefixed phone
         * as its second.
         */
        void onConfrimClick(String sessionid, String response);
    }

    public MobileLoginDialog(Activity activity) {
        super(activity);
        this.activity = activity;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.he_dialog_mobile_login);
        phoneEt = findViewById(R.id.he_mobile_et_phone);
        codeEt = findViewById(R.id.he_mobile_et_code);
        getCodeBtn = findViewById(R.id.he_mobile_btn_getcode);
        // The close button only notifies the listener and does not dismiss the dialog itself.
        findViewById(R.id.he_mobile_btn_close).setOnClickListener(v -> {
            if (cancelClickListener != null) {
                cancelClickListener.onCloseClick();
            }
        });
        getCodeBtn.setOnClickListener(v -> getCode());
        findViewById(R.id.he_mobile_btn_confirm).setOnClickListener(v -> confirm());
    }

    public void setDcLoginCategory(HeSDKAnalyticHelper.DcLoginCategory dcLoginCategory) {
        this.dcLoginCategory = dcLoginCategory;
    }

    public void setOnCancelClickListener(onCancelClickListener listener) {
        this.cancelClickListener = listener;
    }

    public void setOnConfirmclickListener(onConfrimClickListener listener) {
        this.confirmClickListener = listener;
    }

    /**
     * Shows a toast and returns null when the field is empty or does not match the mobile pattern;
     * otherwise " 13812345678 " is trimmed and becomes "86-13812345678".
     */
    private String checkedPhone() {
        String phone = phoneEt.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            toast(R.string.he_login_inputnum);
            return null;
        }
        if (!RegexUtils.isMobile(phone)) {
            toast(R.string.he_login_phonenum_error);
            return null;
        }
        return COUNTRY_CODE + "-" + phone;
    }

    private void getCode() {
        String phone = checkedPhone();
        if (phone == null) {
            return;
        }
        Parameter parameters = new Parameter();
        parameters.add("platform", HeSDKBuilder.getInstance().getDcPlatform());
        parameters.add("channelName", HeLoginChannel.mobile.name());
        parameters.add("appId", HeSDKBuilder.getInstance().getAppId());
        parameters.add("phone", phone);
        // Sent as an empty string when no non-loopback IPv4 address is found.
        parameters.add("ip", NetworkUtils.getIpAddress(activity));
        parameters.add("source", dcLoginCategory == HeSDKAnalyticHelper.DcLoginCategory.BIND ? "bind" : "login");
        HeSDKUserCenterHelper.getInstance().getVerifyCode(activity, parameters, HeSDKBuilder.getInstance().getInitIv(),
                HeSDKBuilder.getInstance().getInitSecret(), (code, result) -> {
                    // A failure only shows a toast, and the button stays enabled so the user can
                    // try again.
                    if (code != HeSDKNetCallback.ResultCode.SUCCESS) {
                        toast(R.string.he_login_error_common);
                        return;
                    }
                    // The server may override the 60-second default: {"coolDownSeconds":30} gives
                    // 30, while a missing field or an unparseable result keeps 60.
                    int coolDownSeconds = 60;
                    try {
                        coolDownSeconds = new JSONObject(result).optInt("coolDownSeconds", coolDownSeconds);
                    } catch (Exception e) {
                        HeLog.e("[MobileLoginDialog] ", "getVerifyCode", e);
                    }
                    startCountDown(coolDownSeconds);
                });
    }

    private void startCountDown(int seconds) {
        // Disabled first so no second code request can start while the timer runs.
        getCodeBtn.setEnabled(false);
        // The long multiply builds the total time without int overflow; 60 seconds becomes a 60000
        // ms timer that ticks every 1000 ms.
        countDownTimer = new CountDownTimer(seconds * 1000L, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division floors the remaining time, so 59800 ms shows "59 s".
                getCodeBtn.setText(String.format("%s s", millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                getCodeBtn.setEnabled(true);
                // The resend label's format argument is passed empty.
                getCodeBtn.setText(activity.getString(R.string.he_passport_code_resend, ""));
            }
        }.start();
    }

    private void confirm() {
        final String phone = checkedPhone();
        if (phone == null) {
            return;
        }
        // The code is only checked for being non-empty; its format is left to the server.
        String code = codeEt.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            toast(R.string.he_mobile_tip_content_null);
            return;
        }
        Parameter parameters = new Parameter();
        parameters.add("platform", HeSDKBuilder.getInstance().getDcPlatform());
        parameters.add("channelName", HeLoginChannel.mobile.name());
        // The sub channel comes from the temporary user held by HeSDKUserInfoManager.
        parameters.add("subChannelName", HeSDKUserInfoManager.getInstance().getTempUser().getSubChannelName());
        parameters.add("appId", HeSDKBuilder.getInstance().getAppId());
        parameters.add("phone", phone);
        parameters.add("code", code);
        parameters.add("serverNode", HeSDKBuilder.getInstance().getServerNode());
        parameters.add("deviceModel", SysUtils.getPhoneVersion());
        parameters.add("deviceBrand", SysUtils.getPhoneBrand());
        parameters.add("udid", GspMetaInfo.getInstance().getAndroidId());
        HeSDKUserCenterHelper.getInstance().loginUserCenter(activity, parameters, HeSDKBuilder.getInstance().getInitIv(),
                HeSDKBuilder.getInstance().getInitSecret(), (resultCode, result) -> {
                    // A failure only shows a toast, and the dialog stays open for another attempt.
                    if (resultCode != HeSDKNetCallback.ResultCode.SUCCESS) {
                        toast(R.string.he_login_error_common);
                        return;
                    }
                    if (confirmClickListener != null) {
                        // The phone passed here is the prefixed form that checkedPhone built.
                        confirmClickListener.onConfrimClick(result, phone);
                    }
                });
    }

    private void toast(int message) {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void cancel() {
        // Runs on back press or an explicit cancel; a plain dismiss does not pass through here.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.cancel();
    }
}
