/*
 * Progress and outcome callbacks for an update download; a failure carries a string code plus an
 * extra detail field.
 */
package com.misarel.hei.android.callback;

/**
 * 更新包下载回调（游戏实现）
 */
public interface HeSDKDownloadListener {
    void onDownloadFailed(String code, String msg, String extra);

    /**
     * @param soFarBytes 已下载字节数
     * @param totalBytes 总字节数
     */
    void onDownloading(int soFarBytes, int totalBytes, String msg);

    void onDownloadSuccess(String msg);
}
