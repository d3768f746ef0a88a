/*
 * Two-button prompt whose close and retry buttons only forward to listeners set by the caller.
 * Neither button dismisses the dialog, so those listeners decide what happens to it.
 */
package com.misarel.hei.android.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;

import com.misarel.hei.core.R;

/**
 * 实名信息查询失败时的提示：关闭或重试
 */
public class RetryNameVarifyDialog extends Dialog {
    private onCancelClickListener cancelClickListener;
    private onConfrimClickListener confirmClickListener;

    public interface onCancelClickListener {
        void onCloseClick();
    }

    /**
     * Takes no arguments, so the caller must hold whatever it needs to run the retry.
     */
    public interface onConfrimClickListener {
        void onConfrimClick();
    }

    public RetryNameVarifyDialog(Activity activity) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.he_dialog_retry_name);
        // With no listener set, a click on either button does nothing.
        findViewById(R.id.he_retry_btn_close).setOnClickListener(v -> {
            if (cancelClickListener != null) {
                cancelClickListener.onCloseClick();
            }
        });
        findViewById(R.id.he_retry_btn_retry).setOnClickListener(v -> {
            if (confirmClickListener != null) {
                confirmClickListener.onConfrimClick();
            }
        });
    }

    public void setOnCancelClickListener(onCancelClickListener listener) {
        this.cancelClickListener = listener;
    }

    public void setOnConfirmclickListener(onConfrimClickListener listener) {
        this.confirmClickListener = listener;
    }
}
