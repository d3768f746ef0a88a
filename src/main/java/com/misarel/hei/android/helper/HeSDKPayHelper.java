/*
 * queryMissOrder records one payment status entry, coded SUCCESS and named query_miss_order,
 * carrying the current game user id from HeSDKUserInfoManager.
 */
package com.misarel.hei.android.helper;

import android.app.Activity;

import com.misarel.hei.android.account.HeSDKUserInfoManager;
import com.misarel.hei.android.constants.HeiErrorCode;

/**
 * 支付辅助：进服时检查漏单，记录到数据采集
 */
public class HeSDKPayHelper {
    private static final HeSDKPayHelper instance = new HeSDKPayHelper();

    public static HeSDKPayHelper getInstance() {
        return instance;
    }

    public void queryMissOrder(Activity activity) {
        HeSDKAnalyticHelper.getInstance().dcPaymentStatus(HeiErrorCode.SUCCESS, "query_miss_order", "",
                HeSDKUserInfoManager.getInstance().getGameUserId(), "");
    }
}
