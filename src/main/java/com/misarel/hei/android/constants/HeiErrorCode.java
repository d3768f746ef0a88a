/*
 * Each constant carries the integer reported for it: failed 0, success 1, cancel 2.
 */
package com.misarel.hei.android.constants;

/**
 * 支付上报的结果码
 */
public enum HeiErrorCode {
    FAILED(0),
    SUCCESS(1),
    CANCEL(2);

    private final int value;

    HeiErrorCode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
