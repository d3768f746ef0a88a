/*
 * Keeps one static loading dialog; show and hide both post to the activity's UI thread, so their
 * effects run in call order on that thread.
 */
package com.misarel.hei.android.utils;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.ProgressBar;

/**
 * 网络请求时的加载框，同一时间只显示一个。可在任意线程调用。
 */
public class UIUtils {
    private static Dialog loadingDialog;

    public static void showLoadingDialog(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Skipped for a finishing activity and when a dialog is already showing, so
                // repeated show calls do not stack dialogs.
                if (activity.isFinishing() || (loadingDialog != null && loadingDialog.isShowing())) {
                    return;
                }
                loadingDialog = new Dialog(activity);
                loadingDialog.setContentView(new ProgressBar(activity));
                // Not cancelable, so only hideLoadingDialog removes it.
                loadingDialog.setCancelable(false);
                if (loadingDialog.getWindow() != null) {
                    // A transparent window background leaves only the spinner visible.
                    loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                }
                loadingDialog.show();
            }
        });
    }

    public static void hideLoadingDialog(Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                // Cleared even when it was not showing, so the next show always builds a fresh
                // dialog for its own activity.
                loadingDialog = null;
            }
        });
    }
}
