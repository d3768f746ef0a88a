/*
 * Receives WeChat SDK callbacks in an activity: handleIntent, called on creation and on each new
 * intent, dispatches to onReq or onResp. Pay responses become a result on PayAdapterWeChat's
 * static callback, with its stored orderId in the message, and the activity finishes after every
 * response.
 */
package com.misarel.hei.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.misarel.hei.android.utils.HeLog;
import com.misarel.hei.basic.SdkConfigWeChat;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

  private IWXAPI api;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    api = WXAPIFactory.createWXAPI(this, SdkConfigWeChat.APP_ID);
    api.handleIntent(getIntent(), this);
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // setIntent keeps getIntent in step with the latest intent handed to the SDK.
    setIntent(intent);
    api.handleIntent(intent, this);
  }

  @Override // 请求回调
  public void onReq(BaseReq req) {
    HeLog.i(
        "wechat pay, onReq, type = " + req.getType() + ", openId = " + req.openId + ", transaction = " + req.transaction);
  }

  @Override // 发送到微信请求的响应结果
  public void onResp(BaseResp resp) {
    HeLog.i("wechat pay, onResp, errCode = " + resp.errCode + ", errStr = " + resp.errStr);
    if (resp != null) {
      // 5: 微信支付响应
      if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
        PayAdapterWeChat.goPay = false;
        String errStr = "";
        // Status 1 means paid and 2 cancelled; any other error code, including ones without a case
        // here, is reported as 0 with the order id and WeChat's error string.
        switch (resp.errCode) {
          case BaseResp.ErrCode.ERR_OK://正常返回
            if (PayAdapterWeChat.callback != null) {
              PayAdapterWeChat.callback.onResult(1, 0, "");
            }
            break;
          case BaseResp.ErrCode.ERR_USER_CANCEL://用户取消
            if (PayAdapterWeChat.callback != null) {
              PayAdapterWeChat.callback.onResult(2, 0, "orderid:" + PayAdapterWeChat.orderId);
            }
            break;
          default://其他错误
            errStr = "orderid:" + PayAdapterWeChat.orderId + " ,errorStr:" + resp.errStr+",other errors";
            if (PayAdapterWeChat.callback != null) {
              PayAdapterWeChat.callback.onResult(0, 0, errStr);
            }
            break;
        }
      }
    } else {
      if (PayAdapterWeChat.callback != null) {
      PayAdapterWeChat.callback.onResult(0, 0, "orderid:" + PayAdapterWeChat.orderId);
      }
    }
    finish();
  }

}
