/*
 * Watches for a lost Alipay payment result using the activity lifecycle and a countdown. When the
 * activity resumes while PayAdapterAlipay still holds a callback and has not consumed an Alipay
 * message, a PayCountDownTimer starts. Each tick checks whether the message has arrived and, if
 * so, clears the shared state and stops. If the countdown ends while the activity is resumed and
 * no message came, the pending callback gets a failure result and is cleared. onPause stops the
 * timer, and onDestroy also drops it.
 */
package com.misarel.hei.basic;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.misarel.hei.adapter.function.BasicAdapterBase;
import com.misarel.hei.android.utils.HeLog;
import com.misarel.hei.pay.PayAdapterAlipay;
import com.misarel.hei.pay.PayCountDownTimer;

public class BasicAdapterAlipay extends BasicAdapterBase {
    private static final String TAG = "[BasicAlipay] ";
    private static final long PAY_COUNTDOWN_TIME = 5L;
    /**
     * Static, so every instance shares it; the timer callbacks read it to tell whether the
     * activity is in the foreground.
     */
    private static boolean isResume;
    private PayCountDownTimer payCountDownTimer;

    /**
     * Both branches reset isConsumeAliPayMessage and null out channelSDKCallback, so a later
     * resume will not start the countdown again for the same payment, because onResume requires a
     * non-null callback.
     */
    private final PayCountDownTimer.TimerCallback timerCallback = new PayCountDownTimer.TimerCallback() {
        @Override
        public void onTick(long millisUntilFinished) {
            HeLog.d(TAG + "支付宝检查倒计时：" + millisUntilFinished);

            boolean isAliPayResume = isResume;
            boolean isConsumeMsg = PayAdapterAlipay.isConsumeAliPayMessage;
            if (isAliPayResume && isConsumeMsg) { // 支付宝正常支付到超时前回调了消息
                HeLog.d(TAG + "支付宝检查倒计时，收到支付宝回调消息，停止计时...");
                PayAdapterAlipay.isConsumeAliPayMessage = false;
                PayAdapterAlipay.channelSDKCallback = null;
                payCountDownTimer.stop();
            }
        }

        @Override
        public void onFinish() {
            HeLog.d(TAG + "支付宝检查倒计时，结束");

            boolean isAliPayResume = isResume;
            boolean isConsumeMsg = PayAdapterAlipay.isConsumeAliPayMessage;
            if (isAliPayResume && !isConsumeMsg && PayAdapterAlipay.channelSDKCallback != null) {
                // 此时支付宝遇到异常情况超时而且之前未收到支付宝消息，则补发支付失败回调给游戏
                HeLog.d(TAG + "支付宝检查倒计时，" + PAY_COUNTDOWN_TIME + "秒未收到支付宝回调消息，补发支付失败回调给游戏");

                // Reports result code 1540 with the stored order id; for example, orderId 42 gives
                // the message "orderid:42".
                PayAdapterAlipay.channelSDKCallback.onResult(1540, 0, "orderid:" + PayAdapterAlipay.orderId);
                PayAdapterAlipay.isConsumeAliPayMessage = false;
                PayAdapterAlipay.channelSDKCallback = null;
            }
        }
    };

    @Override
    public void attachBaseContextApplication(Application application, Context base) {

    }

    @Override
    public void onCreateApplication(Application application) {

    }

    @Override
    public void onCreate(Activity activity) {

    }

    @Override
    public void onStart(Activity activity) {

    }

    @Override
    public void onResume(Activity activity) {
        // Set before the check below so the timer callbacks see the activity as resumed.
        isResume = true;

        HeLog.d(TAG + "onResume " + PayAdapterAlipay.isConsumeAliPayMessage + " " + PayAdapterAlipay.channelSDKCallback);

        if (!PayAdapterAlipay.isConsumeAliPayMessage && PayAdapterAlipay.channelSDKCallback != null) {
            if (payCountDownTimer == null) {
                payCountDownTimer = new PayCountDownTimer(PAY_COUNTDOWN_TIME, timerCallback);
            }
            // The duration is set again before every start, so each resume counts from
            // PAY_COUNTDOWN_TIME rather than relying on the previous run.
            payCountDownTimer.setTime(PAY_COUNTDOWN_TIME);
            payCountDownTimer.start();
            HeLog.d(TAG + "还没有消费过支付宝消息，支付宝检查倒计时 启动, 倒计时" + PAY_COUNTDOWN_TIME);
        }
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
        // With isResume false, a finish that still fires does not send the failure result.
        isResume = false;

        if (payCountDownTimer != null) {
            HeLog.d(TAG + "切换到后台了，支付宝检查倒计时，停止");
            payCountDownTimer.stop();
        }
    }

    @Override
    public void onStop(Activity activity) {

    }

    @Override
    public void onDestroy(Activity activity) {
        if (payCountDownTimer != null) {
            payCountDownTimer.stop();
            payCountDownTimer = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {

    }
}
