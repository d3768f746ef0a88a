/*
 * Shows one download-progress notification for an update package and moves it through the start,
 * progress, done and failed states. A single builder and a fixed notification id are reused, so
 * each call changes the same notification in place instead of posting a new one. The expected
 * order is showNotification first, then updateProgress as the download advances, and finally
 * updateProgressFailed or deleteNotification.
 */
package com.misarel.hei.android.update;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;

/**
 * 更新包下载进度通知
 */
public class NotificationUtil {
    private static final String CHANNEL_ID = "he_apk_update";
    private static final int NOTIFICATION_ID = 0x4e5;

    private final NotificationManager manager;
    private final NotificationCompat.Builder builder;

    public NotificationUtil(Activity activity) {
        Context context = activity.getApplicationContext();
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from Android O; low importance keeps the frequent
        // progress refreshes silent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "更新下载", NotificationManager.IMPORTANCE_LOW));
        }
        // setOnlyAlertOnce stops sound or vibration from repeating on every progress refresh of
        // the same notification.
        builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()))
                .setOnlyAlertOnce(true);
    }

    public void showNotification() {
        builder.setSmallIcon(android.R.drawable.stat_sys_download).setContentText("正在下载更新")
                .setProgress(100, 0, false).setOngoing(true);
        manager.notify(NOTIFICATION_ID, builder.build());
    }

    public void updateProgress(int progress) {
        builder.setProgress(100, progress, false);
        // At 100 or above, the icon switches to done and the notification becomes dismissible;
        // below that, the text carries the number, so 45 shows "正在下载更新 45%".
        if (progress >= 100) {
            builder.setSmallIcon(android.R.drawable.stat_sys_download_done).setContentText("下载完成").setOngoing(false);
        } else {
            builder.setContentText("正在下载更新 " + progress + "%");
        }
        manager.notify(NOTIFICATION_ID, builder.build());
    }

    public void updateProgressFailed() {
        builder.setSmallIcon(android.R.drawable.stat_notify_error).setContentText("下载失败")
                .setProgress(0, 0, false).setOngoing(false);
        manager.notify(NOTIFICATION_ID, builder.build());
    }

    public void deleteNotification() {
        manager.cancel(NOTIFICATION_ID);
    }
}
