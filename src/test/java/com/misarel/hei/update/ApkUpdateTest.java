/*
 * Tests the APK update helper: downloading through FileDownloader with progress, success and
 * failure callbacks and an optional notification, pausing, cancelling, md5 checks, starting the
 * installer and clearing a package left from an older game version. Packages are random bytes
 * published on the test server's HTTP side, so each check compares bytes or their md5. Before each
 * test the download service is started by hand, free storage is registered and the helper's
 * singleton is dropped. After each test, downloads are paused and the service is destroyed.
 * Download callbacks come with a delay on the main looper, so the private await moves the looper's
 * clock along with real time.
 */
package com.misarel.hei.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.services.FileDownloadService;
import com.misarel.hei.android.callback.HeSDKDownloadListener;
import com.misarel.hei.android.update.ApkUpdateUtils;
import com.misarel.hei.support.GameRule;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ApkUpdateTest {
    @Rule
    public GameRule game = new GameRule();
    private ServiceController<FileDownloadService.SharedMainProcessService> service;
    private final List<String> events = new CopyOnWriteArrayList<>(); // callbacks come from several threads
    private final HeSDKDownloadListener listener = new HeSDKDownloadListener() {
        public void onDownloadFailed(String code, String msg, String extra) {
            events.add("failed");
        }

        public void onDownloading(int soFarBytes, int totalBytes, String msg) {
            // Keeps bytes so far and the total, so a test can check the total against the package
            // size.
            events.add("progress " + soFarBytes + "/" + totalBytes);
        }

        public void onDownloadSuccess(String msg) {
            events.add("success");
        }
    };

    @Before
    public void startDownloadService() {
        // Android starts FileDownloader's own service (declared in its AAR, in the game's process as
        // filedownloader.properties asks); Robolectric starts none, so the test does.
        service = Robolectric.buildService(FileDownloadService.SharedMainProcessService.class).create().startCommand(0, 1);
        ShadowStatFs.registerStats(game.activity.getCacheDir(), 100000, 100000, 100000); // free storage
        // Dropping the instance makes getInstance build a new helper, so no download state passes
        // between tests.
        ApkUpdateUtils.instance = null;
    }

    @After
    public void stopDownloadService() {
        // Stops any download a test left running, then destroys the service started above.
        FileDownloader.getImpl().pauseAll();
        service.destroy();
    }

    private static byte[] apk(int size) {
        byte[] content = new byte[size];
        // Seeding with the size gives the same bytes on every run for a given size, and apk(10)
        // differs from any larger package, which gives a wrong md5 on demand.
        new Random(size).nextBytes(content);
        return content;
    }

    private static String md5(byte[] content) throws Exception {
        // Signum 1 reads the digest as positive, and %032x pads to 32 lowercase hex digits, so a
        // digest starting with byte 0x0a keeps its leading 0.
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(content)));
    }

    private File saved() {
        // The helper decides where a package is saved; the tests read and write that file.
        return new File(ApkUpdateUtils.getInstance().getLocalApkDownSavePath(game.activity));
    }

    private Notification notification() {
        NotificationManager manager = (NotificationManager) game.activity.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> all = shadowOf(manager).getAllNotifications();
        // Null when none has been posted, which the empty-url test relies on.
        return all.isEmpty() ? null : all.get(0);
    }

    private void download(String url, boolean notify) throws InterruptedException {
        int before = events.size();
        ApkUpdateUtils.getInstance().downApk(game.activity, url, notify, listener);
        // The wait ends only when a new last event is success or failed, so progress events don't
        // end it.
        await(() -> events.size() > before && events.get(events.size() - 1).matches("success|failed"));
    }

    @Test
    public void gameDownloadsTheUpdateWithANotificationAndInstallsIt() throws Exception {
        byte[] apk = apk(400 * 1024);
        download(game.server.http.publish("game-2.apk", apk), true);

        assertEquals("success", events.get(events.size() - 1));
        // The first progress event already carries the full length as its total.
        assertTrue(events.toString(), events.get(0).matches("progress \\d+/" + apk.length));
        assertArrayEquals(apk, Files.readAllBytes(saved().toPath()));
        // The notification ends at progress 100 with the completed text.
        assertEquals(100, notification().extras.getInt(Notification.EXTRA_PROGRESS));
        assertEquals("下载完成", notification().extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // Install needs the downloaded file and its md5. It starts a view intent for a content URI
        // of the package, with read permission granted.
        assertTrue(ApkUpdateUtils.getInstance().installNormal(game.activity, saved().getPath(), true, md5(apk)));
        Intent install = shadowOf(game.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("content://com.misarel.hei.core.fileprovider/he_cache/apk/downApk.apk", install.getData().toString());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // Called again at once, install returns false and starts nothing.
        assertFalse("a second tap within 5 s", ApkUpdateUtils.getInstance().installNormal(game.activity, saved().getPath(), true, md5(apk)));
        assertNull(shadowOf(game.activity).getNextStartedActivity());
    }

    @Test
    public void anEmptyUrlOrAMissingFileFailsTheDownload() throws Exception {
        // An empty url fails at once, with no looper run needed, and posts no notification.
        ApkUpdateUtils.getInstance().downApk(game.activity, "", true, listener);
        assertEquals(Arrays.asList("failed"), events);
        assertNull("no notification for an empty url", notification());

        // A url the server has nothing for fails too, and this time the notification reports the
        // failure.
        download(game.server.http.url("/download/none.apk"), true);
        assertEquals(Arrays.asList("failed", "failed"), events);
        assertEquals("下载失败", notification().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void aPausedDownloadResumesAndACancelledOneStaysStopped() throws Exception {
        ApkUpdateUtils update = ApkUpdateUtils.getInstance();
        byte[] apk = apk(640 * 1024);
        update.downApk(game.activity, game.server.http.publish("game-3.apk", apk), false, listener);
        // Pauses once the first progress event has come.
        await(() -> !events.isEmpty());
        update.pauseDownload();
        // 300 ms of real time let callbacks already under way arrive before the count is taken.
        idleForReal(300);
        int paused = events.size();
        idleForReal(2000); // longer than the whole download takes
        assertEquals("nothing arrives while paused", paused, events.size());
        // The helper's resume call, rusmeDownload, continues to success with the complete file.
        update.rusmeDownload();
        await(() -> events.contains("success"));
        assertArrayEquals(apk, Files.readAllBytes(saved().toPath()));

        events.clear();
        update.clearDownload(game.activity); // else FileDownloader hands back the file already there
        update.downApk(game.activity, game.server.http.publish("game-4.apk", apk(640 * 1024)), false, listener);
        await(() -> !events.isEmpty());
        // Unlike pausing, cancelling discards the download, so resuming afterwards brings no
        // event.
        update.cancelDownload();
        idleForReal(300);
        int cancelled = events.size();
        update.rusmeDownload();
        idleForReal(2000);
        assertEquals("a cancelled download does not resume", cancelled, events.size());
    }

    @Test
    public void installNeedsThisVersionsFinishedDownloadWithTheRightMd5() throws Exception {
        ApkUpdateUtils update = ApkUpdateUtils.getInstance();
        byte[] apk = apk(64 * 1024);
        // A file written directly does not count as this version's download, so install refuses it
        // even with the right md5.
        Files.write(saved().toPath(), apk);
        assertFalse("not downloaded for this version", update.installNormal(game.activity, saved().getPath(), true, md5(apk)));

        download(game.server.http.publish("game-5.apk", apk), false);
        // A wrong md5 refuses the install, deletes the package and starts nothing.
        assertFalse(update.installNormal(game.activity, saved().getPath(), true, md5(apk(10))));
        assertFalse("a wrong package is deleted", saved().exists());
        assertNull(shadowOf(game.activity).getNextStartedActivity());
        // Restoring the bytes doesn't help, because the deletion also cleared the downloaded
        // state.
        Files.write(saved().toPath(), apk);
        assertFalse("deleted: not downloaded any more", update.installNormal(game.activity, saved().getPath(), true, md5(apk)));
    }

    @Test
    public void md5ChecksSayWhatIsWrong() throws Exception {
        ApkUpdateUtils update = ApkUpdateUtils.getInstance();
        byte[] apk = apk(1000);
        File file = new File(game.activity.getCacheDir(), "update.apk");
        Files.write(file.toPath(), apk);
        String missing = new File(game.activity.getCacheDir(), "none.apk").getPath();

        // isDownLoad is true only for an existing path whose content has the given md5.
        assertFalse(update.isDownLoad("", md5(apk)));
        assertFalse(update.isDownLoad(missing, md5(apk)));
        assertFalse(update.isDownLoad(file.getPath(), md5(apk(10))));
        assertTrue(update.isDownLoad(file.getPath(), md5(apk)));

        List<String> messages = new ArrayList<>();
        // Each pair of path and md5 gives one message: empty path, missing file, empty md5, and a
        // match, which answers code 1 with an empty message.
        String[][] checks = {{"", md5(apk)}, {missing, md5(apk)}, {file.getPath(), ""}, {file.getPath(), md5(apk)}};
        for (String[] check : checks) {
            // expected is fixed before the call and each check waits for its message, so the
            // messages come in the order of the checks.
            int expected = messages.size() + 1;
            update.isDownLoadAsync(check[0], check[1], (code, data, msg) -> {
                // The callback may come from another thread, hence the lock.
                synchronized (messages) {
                    messages.add(code + " " + msg);
                }
            });
            await(() -> messages.size() == expected);
        }
        assertEquals(Arrays.asList("0 path null", "0 file is not exists", "0 error md5", "1 "), messages);
    }

    @Test
    public void aNewerGameVersionClearsTheOldDownload() throws Exception {
        ApkUpdateUtils update = ApkUpdateUtils.getInstance();
        // A package saved under the current version survives checkVersion.
        Files.write(saved().toPath(), apk(1000));
        update.checkVersion(game.activity);
        assertTrue("same version: kept", saved().exists());

        // Raising the package's versionCode to 2 makes the next check remove the old package; a
        // further check under the same version leaves a new file alone.
        shadowOf(game.activity.getPackageManager()).getInternalMutablePackageInfo(game.activity.getPackageName()).versionCode = 2;
        update.checkVersion(game.activity);
        assertFalse("the game was updated: the old package is gone", saved().exists());
        Files.write(saved().toPath(), apk(1000));
        update.checkVersion(game.activity);
        assertTrue("checked once per version", saved().exists());
    }

    /**
     * Runs the main looper with its clock following real time (FileDownloader posts its callbacks
     * with a short delay) until the condition holds.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Unlike GameRule.await, each turn sleeps 10 ms and then advances the looper by 10 ms, so
        // delayed posts come due as real time passes.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            GameRule.idleFor(10);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    private static void idleForReal(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        // Waits the given real time while the looper keeps pace, with no other condition.
        await(() -> System.currentTimeMillis() >= end);
    }
}
