/*
 * Single-method callback that hands back a request's text response together with its error.
 */
package com.misarel.hei.android.okhttp.listener;

/**
 * e 不为 null 表示请求失败
 */
public interface ResponseListener {
    void onResponse(String response, Exception e);
}
