/*
 * Loads WeChat app ids from the asset config when the application is created, and registers the
 * app with WeChat when the activity is created. Each resume posts a check that runs 1500 ms later.
 * If the activity is still resumed, any login, payment or share whose in-progress flag is still
 * set on AccountAdapterWeChat, PayAdapterWeChat or ShareAdapterWeChat is reported to its callback
 * as failed. onPause clears isResume, so a check that fires after the activity left the foreground
 * does nothing.
 */
package com.misarel.hei.basic;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.misarel.hei.account.AccountAdapterWeChat;
import com.misarel.hei.adapter.constants.ResultCode;
import com.misarel.hei.adapter.function.BasicAdapterBase;
import com.misarel.hei.android.utils.PropertiesUtils;
import com.misarel.hei.pay.PayAdapterWeChat;
import com.misarel.hei.share.ShareAdapterWeChat;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class BasicAdapterWeChat extends BasicAdapterBase {
    /**
     * Static flag shared by all instances and read by the delayed check posted in onResume.
     */
    private static boolean isResume;

    @Override
    public void attachBaseContextApplication(Application application, Context base) {

    }

    @Override
    public void onCreateApplication(Application application) {
        // Both ids are looked up by key in the basic config read from assets; APP_ID must be set
        // before onCreate registers it.
        SdkConfigWeChat.APP_ID = PropertiesUtils.getInstance().getBasicConfigValueFromAssets(application, SdkConfigWeChat.KEY_WECHAT_APP_ID);
        SdkConfigWeChat.PAYMENT_APP_ID = PropertiesUtils.getInstance().getBasicConfigValueFromAssets(application, SdkConfigWeChat.KEY_WECHAT_PAYMENT_APP_ID);
        if (TextUtils.isEmpty(SdkConfigWeChat.PAYMENT_APP_ID)) {// 支付 APP_ID 为空时，就使用 APP_ID
            SdkConfigWeChat.PAYMENT_APP_ID = SdkConfigWeChat.APP_ID;
        }
    }

    @Override
    public void onCreate(Activity activity) {
        IWXAPI api = WXAPIFactory.createWXAPI(activity, SdkConfigWeChat.APP_ID, false);
        api.registerApp(SdkConfigWeChat.APP_ID);
    }

    @Override
    public void onStart(Activity activity) {

    }

    @Override
    public void onResume(Activity activity) {
        isResume = true;

        // The Handler is created on the thread that calls onResume, so the check runs on that
        // thread's looper after 1500 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isResume) {
                    if (AccountAdapterWeChat.goLogin && AccountAdapterWeChat.loginCallback != null) {
                        // Each flag is cleared before its callback runs, so a later resume cannot
                        // report the same flow twice.
                        AccountAdapterWeChat.goLogin = false;
                        AccountAdapterWeChat.loginCallback.onFailed(0, "登录失败");
                    }

                    if (PayAdapterWeChat.goPay && PayAdapterWeChat.callback != null) {
                        PayAdapterWeChat.goPay = false;
                        PayAdapterWeChat.callback.onResult(1540, 1540, "orderid:" + PayAdapterWeChat.orderId);
                    }

                    if (ShareAdapterWeChat.goShare && ShareAdapterWeChat.callback != null) {
                        ShareAdapterWeChat.goShare = false;
                        ShareAdapterWeChat.callback.onResult(ResultCode.Failed, "分享失败");
                    }
                }
            }
        }, 1500);
    }

    @Override
    public void onRestart(Activity activity) {

    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {

    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onPause(Activity activity) {
        isResume = false;
    }

    @Override
    public void onStop(Activity activity) {

    }

    @Override
    public void onDestroy(Activity activity) {

    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {

    }
}
