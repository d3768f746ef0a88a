/*
 * Receives the changed content URI, the activity and the monitoring start time. It queries that
 * URI for rows added since the start, newest first, and looks only at the first row. Each row is
 * reported at most once in a row: its URI and id are kept in lastReported, so repeated change
 * notifications for the same image are dropped. Any exception during the query goes to
 * handleScreenShotFailed.
 */
package com.misarel.hei.android.func.screenshot;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.misarel.hei.android.helper.HeSDKAnalyticHelper;
import com.misarel.hei.android.log.Logger;
import com.misarel.hei.android.utils.HeLog;

import java.util.Locale;

/**
 * 图片库有变化时，找出监听开始后新增的最新一张图片；文件名或路径像截屏时上报一次。失败同样上报。
 */
public class HeScreenShotEventDispatcher implements Logger {
    private static final HeScreenShotEventDispatcher instance = new HeScreenShotEventDispatcher();
    private static final String[] KEYWORDS = {"screenshot", "screen_shot", "screen-shot", "screen shot",
            "screencapture", "screen_capture", "screen-capture", "screen capture", "screencap", "截屏", "截图"};
    private static final String[] PROJECTION = {MediaStore.Images.ImageColumns._ID,
            MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns.DISPLAY_NAME};

    private String lastReported;

    public static HeScreenShotEventDispatcher getInstance() {
        return instance;
    }

    /**
     * @param startTime 监听开始时间（毫秒），0 表示监听已停止
     */
    public void handleMediaContentChange(Uri contentUri, Activity activity, long startTime) {
        if (activity == null || startTime == 0) {
            return;
        }
        // DATE_ADDED is in seconds, so the millisecond start is divided by 1000; a start of 5500
        // ms becomes 5, and an image added during second 5 still matches because of >=.
        try (Cursor cursor = activity.getContentResolver().query(contentUri, PROJECTION,
                MediaStore.Images.ImageColumns.DATE_ADDED + " >= ?", new String[]{String.valueOf(startTime / 1000)},
                MediaStore.Images.ImageColumns.DATE_ADDED + " DESC, " + MediaStore.Images.ImageColumns._ID + " DESC")) {
            // A null cursor or no rows means nothing has been added since monitoring started.
            if (cursor == null || !cursor.moveToFirst()) {
                return;
            }
            // Columns are read by their position in PROJECTION: 0 is _ID, 1 is DATA, 2 is
            // DISPLAY_NAME.
            String key = contentUri + "/" + cursor.getLong(0);
            String path = cursor.getString(1);
            String name = cursor.getString(2);
            // && binds tighter than ||, so this returns when the row was already reported or when
            // neither the path nor the name contains a keyword.
            if (key.equals(lastReported) || !isScreenShot(path) && !isScreenShot(name)) {
                return;
            }
            lastReported = key;
            info(() -> "Activity[" + activity + "] screen shot: " + name + " path: " + path);
            HeSDKAnalyticHelper.getInstance().dcServer("screen_shot", path, 0);
        } catch (Exception e) {
            handleScreenShotFailed(e.toString());
        }
    }

    public void handleScreenShotFailed(String msg) {
        HeLog.e("[HeScreenShotEventDispatcher] screen shot failed: " + msg);
        HeSDKAnalyticHelper.getInstance().dcServer("screen_shot_failed", msg, 0);
    }

    /**
     * Lowercases with Locale.ROOT so matching does not vary with the device language, then looks
     * for any keyword as a substring; Screenshot_01.png matches screenshot.
     */
    private static boolean isScreenShot(String text) {
        if (text == null) {
            return false;
        }
        String lower = text.toLowerCase(Locale.ROOT);
        for (String keyword : KEYWORDS) {
            if (lower.contains(keyword)) {
                return true;
            }
        }
        return false;
    }
}
