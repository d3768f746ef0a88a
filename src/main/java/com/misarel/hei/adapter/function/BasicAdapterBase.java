/*
 * Lets a channel SDK receive the host's application and activity callbacks, including new intents,
 * activity results and permission results, one method per callback. HeSDKBuilder.init calls
 * onCreateApplication and then onCreate on every loaded channel. HeSDKBuilder's onResume, onPause
 * and onDestroy forward to the matching methods. Every method is abstract, so a subclass must
 * supply even the bodies it leaves empty.
 */
package com.misarel.hei.adapter.function;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

/**
 * 渠道生命周期适配器。onCreateApplication 先于 onCreate。
 */
public abstract class BasicAdapterBase {

    public abstract void attachBaseContextApplication(Application application, Context base);

    public abstract void onCreateApplication(Application application);

    public abstract void onCreate(Activity activity);

    public abstract void onStart(Activity activity);

    public abstract void onResume(Activity activity);

    public abstract void onRestart(Activity activity);

    public abstract void onNewIntent(Activity activity, Intent intent);

    public abstract void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    public abstract void onPause(Activity activity);

    public abstract void onStop(Activity activity);

    public abstract void onDestroy(Activity activity);

    public abstract void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);
}
