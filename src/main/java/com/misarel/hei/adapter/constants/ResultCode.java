/*
 * The three outcome values that HeSDKResultCallback passes with its message.
 */
package com.misarel.hei.adapter.constants;

public enum ResultCode {
    Success,
    Failed,
    Cancel
}
