/*
 * Reports the outcome of an operation as a ResultCode with a message.
 */
package com.misarel.hei.adapter.callback;

import com.misarel.hei.adapter.constants.ResultCode;

public interface HeSDKResultCallback {
    void onResult(ResultCode code, String msg);
}
