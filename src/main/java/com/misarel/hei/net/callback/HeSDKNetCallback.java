/*
 * Declares the single callback through which network helpers return a result code and text.
 */
package com.misarel.hei.net.callback;

/**
 * 服务端请求结果。SUCCESS 时 result 为服务端返回的 data，否则为服务端的完整应答或错误信息。
 */
public interface HeSDKNetCallback {

    void onResult(ResultCode code, String result);

    enum ResultCode {
        SUCCESS(1),
        FAILED(0),
        CANCEL(2),
        GAME_SERVER_FAILURE(3),
        LOGIN_REAL_NAME_FAIL(5),
        UNKNOWN(-1);

        private final int value;

        ResultCode(int value) {
            this.value = value;
        }

        /**
         * Returns the fixed number for each code, for example 5 for LOGIN_REAL_NAME_FAIL; no code
         * uses 4.
         */
        public int value() {
            return value;
        }
    }
}
