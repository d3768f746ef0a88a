/*
 * Runtime permission check that is true only when the given permission is currently granted to the
 * context's app.
 */
package com.misarel.hei.android.permissions;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

/**
 * 运行时权限
 */
public class HePermissions {

    public static boolean isHasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
