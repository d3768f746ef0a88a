/*
 * Defines the contract for a channel share adapter, which sends the given ShareInfo and reports
 * the outcome through HeSDKResultCallback.
 */
package com.misarel.hei.adapter.function;

import android.app.Activity;

import com.misarel.hei.adapter.callback.HeSDKResultCallback;
import com.misarel.hei.adapter.entity.ShareInfo;

/**
 * 渠道分享适配器
 */
public abstract class ShareAdapterBase {

    public abstract void shareTo(Activity activity, ShareInfo shareInfo, HeSDKResultCallback callback);
}
