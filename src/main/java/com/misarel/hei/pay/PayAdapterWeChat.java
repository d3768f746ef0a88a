/*
 * Starts a WeChat Pay request from server-prepared fields in the payment response JSON, after
 * checking that a prepay id is present and that the WeChat app is installed. The outcome arrives
 * later in WXPayEntryActivity, which reads the static callback and orderId stored here and clears
 * goPay.
 */
package com.misarel.hei.pay;

import android.app.Activity;
import android.text.TextUtils;

import com.misarel.hei.adapter.callback.ChannelSDKCallback;
import com.misarel.hei.adapter.entity.PaymentInfo;
import com.misarel.hei.adapter.entity.UserInfo;
import com.misarel.hei.adapter.function.PayAdapterBase;
import com.misarel.hei.android.utils.HeLog;
import com.misarel.hei.basic.SdkConfigWeChat;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信支付
 */
public class PayAdapterWeChat extends PayAdapterBase {

  public static String orderId = "";

  public static ChannelSDKCallback callback;

  public static boolean goPay = false;

  @Override
  public void pay(Activity activity, final PaymentInfo payInfo, UserInfo userInfo,
      ChannelSDKCallback callback) {
    PayAdapterWeChat.callback = callback;
    orderId = payInfo.getOrderId();
    HeLog.d("payInfo.getResponse() : " + payInfo.getResponse());
    try {
      JSONObject json = new JSONObject(payInfo.getResponse());

      PayReq req = new PayReq();
      // optString yields an empty string for a missing key, so an absent field is not an error
      // here; only an empty prepayid stops the request below.
      req.appId = json.optString("appid");
      req.partnerId = json.optString("partnerid");
      req.prepayId = json.optString("prepayid");
      req.nonceStr = json.optString("noncestr");
      req.timeStamp = json.optString("timestamp");
      req.packageValue = json.optString("package");
      req.sign = json.optString("sign");
      req.extData = "app data"; // optional

      if (TextUtils.isEmpty(req.prepayId)) {
        callback.onResult(0, 0, "\u5fae\u4fe1\u4e0b\u5355\u5931\u8d25, \u8bf7\u68c0\u67e5\u53c2\u6570\u662f\u5426\u6b63\u786e");
        return;
      }

      IWXAPI api = WXAPIFactory.createWXAPI(activity, SdkConfigWeChat.APP_ID);
      if (!api.isWXAppInstalled()) {
        callback.onResult(0, 213, "\u8bf7\u5b89\u88c5\u5fae\u4fe1\u5ba2\u6237\u7aef");
        return;
      }
      // Set just before the request is sent; WXPayEntryActivity resets it when the pay response
      // comes back.
      goPay = true;
      api.sendReq(req);
    } catch (JSONException exception) {
      // Only a response that is not valid JSON ends up here, and it is reported as a failure with
      // code 0 and an empty message.
      callback.onResult(0, 0, "");
    }
  }

  @Override
  public String getChannelAppId() {
    return SdkConfigWeChat.PAYMENT_APP_ID;
  }
}
