/*
 * Tests that the SDK watches the media store for new screenshots while the game is in the
 * foreground, using a provider registered under MediaStore's authority. Saving an image inserts a
 * row, and the change notification for that row reaches the SDK's content observer. The test
 * counts the SDK's HeSDK log lines and the data events on the test server. Watching starts on
 * resume and stops on pause, so the observers on the images URI show whether it is active.
 */
package com.misarel.hei.screenshot;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.provider.MediaStore;

import com.misarel.hei.stubs.HeStandInMediaStore;
import com.misarel.hei.support.GameRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ScreenShotTest {
    private static final Uri IMAGES = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    @Rule
    public GameRule game = new GameRule();
    private ContentResolver resolver;

    @Before
    public void mediaStore() {
        // Registered before each test so the activity's resolver reaches this provider for
        // MediaStore URIs.
        Robolectric.setupContentProvider(HeStandInMediaStore.class, MediaStore.AUTHORITY);
        resolver = game.activity.getContentResolver();
    }

    private Uri saveImage(String path) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.ImageColumns.DATA, path);
        // The display name is the part after the last slash: /a/b/c.png gives c.png.
        values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, path.substring(path.lastIndexOf('/') + 1));
        // DATE_ADDED is in seconds, hence the division by 1000.
        values.put(MediaStore.Images.ImageColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
        Uri row = resolver.insert(IMAGES, values);
        // Lets the change notification run on the main looper before the caller checks the log.
        GameRule.idleFor(10);
        return row;
    }

    private static long logged(String text) {
        return ShadowLog.getLogsForTag("HeSDK").stream().filter(log -> log.msg.contains(text)).count();
    }

    private void awaitWatching(boolean watching) {
        // Observers on the images URI exist only while the SDK watches, so the wait ends once that
        // matches the wanted state.
        GameRule.await(() -> shadowOf(resolver).getContentObservers(IMAGES).isEmpty() != watching);
    }

    @Test
    public void aScreenshotTakenWhileTheGameRunsIsReportedOnce() {
        // The permission is granted here so the SDK can read the new rows; the second test covers
        // its absence.
        shadowOf(game.activity.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        game.resume();
        awaitWatching(true);

        Uri shot = saveImage("/storage/emulated/0/Pictures/Screenshots/Screenshot_20261215-101010.png");
        assertEquals(1, logged("screen shot: Screenshot_20261215-101010.png"));
        resolver.notifyChange(shot, null); // the same picture changed again (e.g. its pending flag cleared)
        GameRule.idleFor(10);
        // A camera photo's path is not a screenshot, so the count stays at 1.
        saveImage("/storage/emulated/0/DCIM/Camera/IMG_20261215_101011.jpg");
        assertEquals("reported once; a photo is no screenshot", 1, logged("screen shot:"));

        game.pause();
        awaitWatching(false);
        saveImage("/storage/emulated/0/Pictures/Screenshots/Screenshot_20261215-101012.png");
        assertEquals("not watched after the game paused", 1, logged("screen shot:"));
        assertEquals(0, logged("screen shot failed"));
        // The one reported screenshot reaches the server as a screen_shot event whose message ends
        // with the file name.
        GameRule.await(() -> game.server.dcEvents().stream().anyMatch(event -> "screen_shot".equals(event.optString("op_step"))
                && event.optString("op_message").endsWith("Screenshot_20261215-101010.png")));
    }

    @Test
    public void withoutTheStoragePermissionTheFailureIsReported() {
        game.resume();
        GameRule.await(() -> logged("screen shot failed: 获取截屏需要读取存储权限") == 1);
        GameRule.await(() -> game.server.dcEvents().stream().anyMatch(event -> "screen_shot_failed".equals(event.optString("op_step"))));
        awaitWatching(true); // it still watches: the permission may be granted later
    }
}
