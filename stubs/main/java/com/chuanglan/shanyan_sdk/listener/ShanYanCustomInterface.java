package com.chuanglan.shanyan_sdk.listener;

import android.content.Context;
import android.view.View;

/**
 * STAND-IN for the one-key login SDK (not served by any registry): click callback of a custom view.
 */
public interface ShanYanCustomInterface {
    void onClick(Context context, View view);
}
