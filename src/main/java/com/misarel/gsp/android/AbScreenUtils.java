/*
 * Converts dp to pixels and reads the screen width or height in pixels, either for the app area or
 * for the full display.
 */
package com.misarel.gsp.android;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * 屏幕尺寸（像素）
 */
public class AbScreenUtils {

    /**
     * Adding 0.5 before the cast rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5 + 0.5
     * = 5.
     */
    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * @param isReal true 时取含系统栏的整个屏幕，false 时取应用可用区域
     */
    public static int getScreenWidth(Context context, boolean isReal) {
        return getMetrics(context, isReal).widthPixels;
    }

    public static int getScreenHeight(Context context, boolean isReal) {
        return getMetrics(context, isReal).heightPixels;
    }

    private static DisplayMetrics getMetrics(Context context, boolean isReal) {
        if (!isReal) {
            return context.getResources().getDisplayMetrics();
        }
        // A new object is filled, so the metrics held by the resources are left as they were.
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(metrics);
        return metrics;
    }
}
