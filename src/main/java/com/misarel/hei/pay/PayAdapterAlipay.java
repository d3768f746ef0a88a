/*
 * Runs an Alipay app payment. The order string comes from the "orderInfo" field of the payment
 * response JSON, and PayTask.payV2 runs on a new background thread. Its result map is posted to a
 * Handler on the activity's main looper, which turns the status into one
 * ChannelSDKCallback.onResult call. The callback, order id and consumed flag are static fields, so
 * only one payment is tracked at a time and each pay call overwrites the previous one's.
 */
package com.misarel.hei.pay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.misarel.hei.adapter.callback.ChannelSDKCallback;
import com.misarel.hei.adapter.entity.PaymentInfo;
import com.misarel.hei.adapter.entity.UserInfo;
import com.misarel.hei.adapter.function.PayAdapterBase;
import com.misarel.hei.android.utils.HeLog;

import java.util.Map;

import org.json.JSONObject;

/**
 * 支付宝 app支付
 */

public class PayAdapterAlipay extends PayAdapterBase {

  private static final String TAG = "[PayAlipay] ";

  /**
   * Each pay call resets this to false, and the main-thread handler sets it to true as soon as the
   * Alipay result arrives.
   */
  public static boolean isConsumeAliPayMessage = false; //消除支付宝回调

  public static String orderId = "";

  public static ChannelSDKCallback channelSDKCallback;

  @Override
  public void pay(Activity activity, final PaymentInfo payInfo, UserInfo userInfo,
      ChannelSDKCallback callback) {
    channelSDKCallback = callback;
    isConsumeAliPayMessage = false;
    orderId = payInfo.getOrderId();

    final Handler handler = new Handler(activity.getMainLooper()) {
      @Override
      public void handleMessage(Message msg) {
        isConsumeAliPayMessage = true;
        HeLog.d(TAG + "alipay \u652f\u4ed8\u5b9d\u652f\u4ed8\u56de\u8c03 " + msg);
        PayResult payResult = new PayResult((Map<String, String>) msg.obj);

        String resultStatus = payResult.getResultStatus();

        // The first argument of onResult is 1 for success, 2 for cancel and 0 for failure; the
        // second carries an error code only on failure.
        if (TextUtils.equals(resultStatus, "9000")) {
          //支付宝 - 支付成功
          if (channelSDKCallback != null) {
            channelSDKCallback.onResult(1, 0, "");
          }
        } else if (TextUtils.equals(resultStatus, "6001")) {
          //支付宝 - 客户端取消支付
          if (channelSDKCallback != null) {
            channelSDKCallback.onResult(2, 0, "user cancel");
          }
        } else {
          HeLog.e(TAG + "alipay pay failed : " + payResult.toString());
          int errorCode = 0;
          if (TextUtils.equals(resultStatus, "8000") || TextUtils.equals(resultStatus, "6004")) {
            // 结果未知，需以服务端状态为准
            errorCode = 217;
          } else if (TextUtils.equals(resultStatus, "6002")) {
            errorCode = 216;
          } else {
            errorCode = 0; //错误码扩展没有包含该错误,返回0
          }
          if (channelSDKCallback != null) {
            channelSDKCallback.onResult(0, errorCode, payResult.toString());
          }
        }
        // Cleared after reporting, so the result is delivered at most once; a second message for
        // the same payment finds null and reports nothing.
        channelSDKCallback = null;
      }
    };

    String response = payInfo.getResponse();
    HeLog.d(TAG + "payInfo.getResponse()== " + payInfo.getResponse());
    try {
      JSONObject json = new JSONObject(response);
      final String orderInfo = json.optString("orderInfo");
      HeLog.d(TAG + "orderInfo==" + orderInfo);
      Runnable payRunnable = new Runnable() {

        @Override
        public void run() {
          PayTask alipay = new PayTask(activity);
          // payV2 blocks until the Alipay flow ends, which is why it runs on this thread and the
          // result is handed back through the handler.
          Map<String, String> result = alipay.payV2(orderInfo, true);
          HeLog.i(TAG + "msp  " + result.toString());

          Message msg = new Message();
          msg.obj = result;
          handler.sendMessage(msg);
        }
      };

      // 在子线程中调用支付
      Thread payThread = new Thread(payRunnable);
      payThread.start();
    } catch (Exception exception) {
      // Reached when the response is not valid JSON; the failure is reported with code 0 and the
      // exception message.
      ChannelSDKCallback sdkCallback = channelSDKCallback;
      if (sdkCallback != null) {
        sdkCallback.onResult(0, 0, exception.getMessage());
      }
    }
  }
}
