/*
 * Each constant carries a fixed integer from 1 to 10 that is reported in place of its name;
 * success, failed and cancel take 1 to 3.
 */
package com.misarel.hei.android.constants;

/**
 * 实名流程的上报步骤
 */
public enum HeiNameCode {
    SUCCESS(1),
    FAILED(2),
    CANCEL(3),
    CUBE_QUERY(4),
    CUBE_QUERY_RESPONSE(5),
    SHOW_NAME_UI(6),
    SHOW_NAMEASYNC_UI(7),
    SHOW_NETERROR_UI(8),
    SHOW_NETERROR_CANCEL(9),
    SHOW_NETERROR_COMFIRM(10);

    private final int value;

    HeiNameCode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
