/*
 * Watches the device's image media store so that screenshots can be detected, through one
 * process-wide instance. startMonitor and stopMonitor hand their work to a shared thread pool.
 * There they register or unregister two content observers, one on internal image storage and one
 * on external image storage. Each observer runs on the main looper and passes the changed URI, the
 * activity last given to startMonitor and the time listening began to HeScreenShotEventDispatcher.
 * The isHasScreenShotListen flag stops a second start from registering again until a stop clears
 * it.
 */
package com.misarel.hei.android.func.screenshot;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import com.misarel.hei.android.log.Logger;
import com.misarel.hei.android.permissions.HePermissions;
import com.misarel.hei.android.utils.ThreadPoolUtils;

import java.lang.ref.WeakReference;

public class HeScreenShotMonitor implements Logger {

    /**
     * The activity passed to the dispatcher on each media change. startMonitor sets it and
     * stopMonitor sets it back to null.
     */
    private Activity activity;
    /**
     * True from a successful registerObserver until the next unregisterObserver. startMonitor
     * checks it so the observers are never registered twice.
     */
    private boolean isHasScreenShotListen = false;
    private boolean isHasScreenShotCaptureCallback = false;
    private MediaContentObserver internalObserver = null;
    private MediaContentObserver externalObserver = null;
    /**
     * Both observers get this main-looper handler, so their onChange runs on the UI thread even
     * though registration happens on a pooled thread.
     */
    final Handler uiHandler = new Handler(Looper.getMainLooper());
    /**
     * Wall-clock milliseconds taken when the observers were registered, and 0 while not listening.
     * It is passed to the dispatcher with every change.
     */
    long startListenTime =0;

    public static HeScreenShotMonitor getInstance(){
        return HeScreenShotMonitor.SingletonHolder.INSTANCE;
    }

    public void startMonitor(WeakReference<Activity> activity) {
        // The WeakReference is resolved inside the pooled task. If the activity was collected
        // before the task runs, the call does nothing.
        ThreadPoolUtils.getInstance().execute(()->{
            Activity activityWeak = activity.get();
            if (activityWeak != null) {
                this.activity = activityWeak;
                info(() -> "Activity[" + activityWeak + "]: Try to start screen shot listener: isHasScreenShotListen: "
                        + isHasScreenShotListen + " isHasScreenShotCaptureCallback: " + isHasScreenShotCaptureCallback);
                if (!isHasScreenShotListen) {
                    if (!isHasScreenShotCaptureCallback) {
                        // A missing read permission is reported as a failure, but registration is
                        // still attempted. If the resolver then throws, the catch below reports
                        // the same failure message.
                        if (!isHasPermission(activityWeak)) {
                            HeScreenShotEventDispatcher.getInstance().handleScreenShotFailed("获取截屏需要读取存储权限");
                        }
                        try {
                            registerObserver(activityWeak);
                        } catch (Exception exception) {
                            debug(() -> exception.toString());
                            HeScreenShotEventDispatcher.getInstance().handleScreenShotFailed("获取截屏需要读取存储权限");
                        }
                    }
                }

            }
        });
    }

    public void stopMonitor(WeakReference<Activity> activity) {
        ThreadPoolUtils.getInstance().execute(()->{
            Activity activityWeak = activity.get();
            if (activityWeak != null) {
                this.activity = null;
                info(() -> "Activity[" + activityWeak + "]: Try to stop screen shot listener: isHasScreenShotListen: "
                        + isHasScreenShotListen + " isHasScreenShotCaptureCallback: " + isHasScreenShotCaptureCallback);
                // Unregisters only when listening. A stop without an earlier successful start only
                // clears the activity.
                if(isHasScreenShotListen){
                    unregisterObserver(activityWeak);
                }
            }
        });
    }

    private void registerObserver(Activity activity){
        internalObserver = new MediaContentObserver(MediaStore.Images.Media.INTERNAL_CONTENT_URI, uiHandler);
        externalObserver = new MediaContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, uiHandler);
        startListenTime = System.currentTimeMillis();
        if (internalObserver!=null){
            // notifyForDescendants is true only above API 28. On API 29 the observer also hears
            // changes to child URIs of the collection. On API 28 and below it hears only the
            // collection URI itself.
            activity.getApplicationContext().getContentResolver().registerContentObserver(
                    MediaStore.Images.Media.INTERNAL_CONTENT_URI,
                    Build.VERSION.SDK_INT > Build.VERSION_CODES.P, internalObserver);
        }
        if (externalObserver!=null) {
            activity.getApplicationContext().getContentResolver().registerContentObserver(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    Build.VERSION.SDK_INT > Build.VERSION_CODES.P, externalObserver);
        }

        info(() -> "["+activity+"] start listen");
        isHasScreenShotListen = true;
    }

    private void unregisterObserver(Activity activity){
        // Each unregister has its own try, so a failure on the internal observer does not keep the
        // external one registered.
        try {
            if(internalObserver!=null){
                activity.getContentResolver().unregisterContentObserver(internalObserver);
            }
        } catch (Exception e) {
            debug(() -> e.toString());
        }
        internalObserver = null;
        try {
            if(externalObserver!=null){
                activity.getContentResolver().unregisterContentObserver(externalObserver);
            }
        } catch (Exception e) {
            debug(() -> e.toString());
        }

        info(() -> "["+activity+"] Stop listen");
        isHasScreenShotListen = false;
        // Reset so that the next start records a fresh time.
        startListenTime = 0;
    }

    /**
     * READ_MEDIA_IMAGES is checked only when the device runs API 33 or higher and the app targets
     * 33 or higher. For example, a device on API 34 with targetSdkVersion 31 still checks
     * READ_EXTERNAL_STORAGE.
     */
    public boolean isHasPermission(Context context){
        String permission = Manifest.permission.READ_EXTERNAL_STORAGE;
        int targetSdkVersion = context.getApplicationInfo().targetSdkVersion;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && targetSdkVersion>=33){
            permission = Manifest.permission.READ_MEDIA_IMAGES;
        }
        boolean isHasPermission = HePermissions.isHasPermission(context,permission);
        if(!isHasPermission){
            // Copied into a new local because the logging lambda needs an effectively final
            // variable, and permission may be reassigned above.
            String finalPermission = permission;
            debug(() -> "screenShotMonitor no permission: "+" permission: "+ finalPermission);
        }
        return isHasPermission;
    }

    /**
     * A non-static inner class, so onChange reads the monitor's activity and startListenTime as
     * they are when each change arrives, not as they were at registration.
     */
    private class MediaContentObserver extends ContentObserver {

        private final Uri contentUri;

        MediaContentObserver(Uri contentUri, Handler handler) {
            super(handler);
            this.contentUri = contentUri;
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            HeScreenShotEventDispatcher.getInstance().handleMediaContentChange(contentUri,HeScreenShotMonitor.this.activity,startListenTime);
        }
    }

    /**
     * Holder idiom. INSTANCE is built the first time getInstance touches SingletonHolder, and JVM
     * class initialization makes that happen once.
     */
    private static class SingletonHolder {
        private static final HeScreenShotMonitor INSTANCE = new HeScreenShotMonitor();
    }
}
