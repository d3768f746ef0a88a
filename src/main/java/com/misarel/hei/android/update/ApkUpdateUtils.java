/*
 * Downloads an update APK into the app cache with FileDownloader, tracks the run through shared
 * flags and a per-version "downloaded" preference, and starts the system installer for the
 * finished file. downApk stores the activity, listener and URL, clears the preference, and starts
 * a task whose callbacks report progress, set the preference on completion and clear goDownLoad on
 * completion or error. Pause, cancel and resume work through those flags: the paused callback sets
 * onPauseDownLoad, and rusmeDownload restarts the task only while it is set and no cancel was
 * asked for. installNormal only runs once the preference is set for the current version code, and
 * MD5 helpers check the file against an expected hash.
 */
package com.misarel.hei.android.update;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.StatFs;
import android.text.TextUtils;

import com.misarel.hei.android.callback.HeSDKDownloadListener;
import com.misarel.hei.android.callback.HeSDKResultListener;
import com.misarel.hei.android.utils.HeLog;
import com.misarel.hei.android.utils.HeSharedPreferences;
import com.misarel.hei.android.utils.SysUtils;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadConnectListener;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class ApkUpdateUtils {
    private final String TAG = "[ApkUpdate]";
    /**
     * Created lazily on the first getInstance call and shared after that; the download state below
     * lives on this one instance.
     */
    public static ApkUpdateUtils instance;

    private Activity context;

    private FileDownloader fileDownloader;
    private HeSDKDownloadListener downloadListener;
    /**
     * True from the start of a download until the completed or error callback, so pause and cancel
     * do nothing outside that window.
     */
    private boolean goDownLoad = false;
    /**
     * Set by the paused callback and cleared by rusmeDownload; resuming needs this to be true.
     */
    private boolean onPauseDownLoad = false;
    /**
     * Set by cancelDownload and cleared by the next downApk; while true, rusmeDownload will not
     * restart the task.
     */
    private boolean cancelDownload = false;
    private String mApkUrl;
    private String filePath = "";
    private NotificationUtil mNotificationUtil;

    public static ApkUpdateUtils getInstance() {
        if (instance == null) {
            instance = new ApkUpdateUtils();
        }
        return instance;
    }

    public void downApk(final Activity context, final String mApkUrl, boolean isNotification, HeSDKDownloadListener downloadListener) {
        this.context = context;
        this.downloadListener = downloadListener;
        this.mApkUrl = mApkUrl;
        // An empty URL fails at once through the listener, before any flag, preference or
        // notification changes.
        if (TextUtils.isEmpty(mApkUrl)) {
            this.downloadListener.onDownloadFailed("", "", "");
            return;
        }
        if (isNotification) {
            mNotificationUtil = new NotificationUtil(context);
            mNotificationUtil.showNotification();
        }
        goDownLoad = true;
        cancelDownload = false;
        // A new download is not complete until blockComplete marks it again.
        HeSharedPreferences.put(context, "he_apk_download_" + SysUtils.getVersionCode(context), false);
        filePath = getLocalApkDownSavePath(this.context);
        // The connect listener only logs service connect and disconnect events; progress and
        // results come through fileDownloadListener.
        fileDownloader = FileDownloader.getImpl();
        fileDownloader.addServiceConnectListener(connectListener);
        // The 1000 ms interval limits progress callbacks, and with them notification updates, to
        // about one per second.
        fileDownloader.create(mApkUrl).setPath(filePath).setCallbackProgressMinInterval(1000).setListener(fileDownloadListener).start();
    }

    /**
     * 取消下载
     */
    public void cancelDownload() {
        // Cancel is a pause plus the cancelDownload flag; the partial file and the preference are
        // left as they are.
        if (goDownLoad) {
            cancelDownload = true;
            HeLog.d(TAG + "暂停下载任务");
            fileDownloader.pauseAll();
        }
    }

    /**
     * 暂停下载
     */
    public void pauseDownload() {
        if (goDownLoad) {
            HeLog.d(TAG + "暂停下载任务");
            fileDownloader.pauseAll();
        }
    }

    /**
     * 恢复下载
     */
    public void rusmeDownload() {
        // Builds a new task with the same URL and path; the connected callback logs whether it
        // resumed from the partial file.
        if (onPauseDownLoad && !cancelDownload) {
            onPauseDownLoad = false;
            HeLog.d(TAG + "开始下载任务");
            fileDownloader.create(mApkUrl).setPath(filePath).setCallbackProgressMinInterval(1000).setListener(fileDownloadListener).start();
        }
    }

    /**
     * 销毁下载
     */
    public void destoryDownload() {
        if (mNotificationUtil != null) {
            mNotificationUtil.deleteNotification();
        }
    }

    /**
     * Time of the last install launch, used to ignore repeated install requests within five
     * seconds.
     */
    private long installTime = 0;

    /**
     * 安装
     *
     * @param absolute 下载文件路径
     */
    public boolean installNormal(Context context, String absolute, boolean isMD5Check, String md5) {
        // Requires the "downloaded" flag for the current version code, which only the completed
        // callback sets to true.
        if (!HeSharedPreferences.getBoolean(context, "he_apk_download_" + SysUtils.getVersionCode(context))) {
            HeLog.e(TAG + "下载未完成");
            return false;
        }
        // Example: a first launch at t=100000 ms followed by another call at t=103000 ms gives a
        // difference of 3000 < 5000, so the second call returns false.
        if (System.currentTimeMillis() - installTime < 5 * 1000) {
            HeLog.e(TAG + "正在安装中");
            return false;
        }

        File apkFile = new File(absolute);
        if (isMD5Check) {
            String apkmd5 = getInstance().getAPKMD5(apkFile);
            // An empty expected md5 skips the comparison, so with isMD5Check set and no hash the
            // file is still installed; on a mismatch the file is deleted and the flag reset, so a
            // new download is needed.
            if (!TextUtils.isEmpty(md5) && !md5.equals(apkmd5)) {
                HeLog.e(TAG + "md5校验失败 当前MD5：" + md5 + "  安装包MD5：" + apkmd5);
                getInstance().clearDownload(context);
                return false;
            }
        } else {
            HeLog.d(TAG + "不校验apk md5");
        }

        HeLog.d(TAG + "开始安装");
        installTime = System.currentTimeMillis();

        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The authority is the package name plus ".fileprovider", and the read-URI grant lets
            // the installer open the cached file through the content URI.
            Uri uri = HeFileProvider.getUriForFile(context, SysUtils.getPackageName(context) + ".fileprovider", apkFile);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            HeLog.d(TAG + "apk 安装");
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * 下载的包保存位置
     */
    public String getLocalApkDownSavePath(Context context) {
        // Creates the directory cache/apk/downApk but returns cache/apk/downApk.apk, so the APK
        // sits beside that directory; mkdirs also creates cache/apk, the file's parent.
        String path = context.getCacheDir().getPath() + File.separator + "apk" + File.separator
                + "downApk";
        File apkCacheDir = new File(path);
        if (!apkCacheDir.exists()) {
            apkCacheDir.mkdirs();
        }
        return path + ".apk";
    }

    /**
     * 清空下载和安装缓存
     */
    public void clearDownload(Context context) {
        HeLog.d(TAG + "清空安装缓存");
        // Recomputes the same fixed path that downApk uses, so it deletes whatever APK is cached
        // there.
        String filePath = getLocalApkDownSavePath(context);
        deleteFile(filePath);
        HeSharedPreferences.put(context, "he_apk_download_" + SysUtils.getVersionCode(context), false);
    }

    /**
     * 删除单个文件
     *
     * @param filePath 被删除文件的文件名
     * @return 单个文件删除成功返回true，否则返回false
     */
    private boolean deleteFile(String filePath) {
        File file = new File(filePath);
        if (file.exists() && file.isFile()) {
            if (file.delete()) {
                HeLog.d(TAG + "删除单个文件" + filePath + "成功！");
                return true;
            } else {
                HeLog.d(TAG + "删除单个文件" + filePath + "失败！");
                return false;
            }
        } else {
            HeLog.d(TAG + "删除单个文件失败：" + filePath + "不存在！");
            return false;
        }
    }

    /**
     * 获取下载APK的MD5
     */
    public String getAPKMD5(File file) {
        String value = "";
        // Returns "" if the file cannot be read or hashed, which isDownLoad and isDownLoadAsync
        // treat as a failed check.
        try (InputStream fis = new FileInputStream(file)) {
            StringBuffer hexString = new StringBuffer();
            int mByte;
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[1024];
            while ((mByte = fis.read(buffer)) != -1)
                md.update(buffer, 0, mByte);
            byte[] digest = md.digest();
            for (int i = 0; i < digest.length; i++) {
                // Adding 0x100 forces three hex digits, and substring(1) keeps the last two with
                // their leading zero: byte 0x0a gives 266, "10a", then "0a".
                hexString.append(Integer.toString((digest[i] & 0xff) + 0x100, 16).substring(1));
            }
            value = hexString.toString();
            return value.toLowerCase();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * 版本号升高时清空旧的下载缓存
     */
    public void checkVersion(Context context) {
        int id = SysUtils.getVersionCode(context);
        int version = HeSharedPreferences.getInt(context, "he_version_check");
        // Example: a stored value of 5 and a current version code of 6 clear the cached APK and
        // store 6, so a download made for the older version is never installed.
        if (id > version) {
            clearDownload(context);
            HeSharedPreferences.put(context, "he_version_check", id);
        }
    }

    /**
     * 计算当前可用的ROM存储空间
     */
    public long getAvailROMSize(Context context) {
        StatFs sf = new StatFs(context.getCacheDir().getPath());
        long blockSize = sf.getBlockSize();
        long blockCount = sf.getAvailableBlocks();
        // Available bytes are block size times free blocks: 4096 × 1000 blocks gives 4,096,000
        // bytes.
        long availCount = blockSize * blockCount;
        HeLog.d(TAG + "ApkDownload 可用内存大小 availROMSize： " + availCount);
        return availCount;
    }

    /**
     * 检测md5验证是否通过
     *
     * @param saveFile file地址
     * @param apkmd5   md5值
     */
    public boolean isDownLoad(String saveFile, String apkmd5) {
        if (TextUtils.isEmpty(saveFile)) {
            HeLog.e(TAG + "路径为空");
            return false;
        }

        File apkFile = new File(saveFile);

        if (!apkFile.exists()) {
            HeLog.e(TAG + "文件不存在");
            return false;
        }
        String apkFileMD5 = getInstance().getAPKMD5(apkFile);
        // The comparison is case-sensitive and the computed hash is lowercase hex, so the expected
        // md5 must be lowercase to match.
        if (TextUtils.isEmpty(apkmd5) || TextUtils.isEmpty(apkFileMD5) || !apkmd5.equals(apkFileMD5)) {
            HeLog.d(TAG + "md5校验失败");
            return false;
        } else {
            HeLog.d(TAG + "md5校验成功");
            return true;
        }
    }

    /**
     * 在子线程中检测md5验证是否通过
     *
     * @param saveFile file地址
     * @param apkmd5   md5值
     */
    public void isDownLoadAsync(final String saveFile, final String apkmd5, final HeSDKResultListener listener) {
        // The empty-path failure is reported on the caller's thread; every other result arrives on
        // the new background thread.
        if (TextUtils.isEmpty(saveFile)) {
            HeLog.e(TAG + "路径为空");
            listener.onMessageReceived(0, "", "path null");
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                File apkFile = new File(saveFile);

                if (!apkFile.exists()) {
                    HeLog.e(TAG + "文件不存在");
                    listener.onMessageReceived(0, "", "file is not exists");
                    return;
                }
                String apkFileMD5 = getInstance().getAPKMD5(apkFile);
                if (TextUtils.isEmpty(apkmd5) || TextUtils.isEmpty(apkFileMD5) || !apkmd5.equals(apkFileMD5)) {
                    HeLog.d(TAG + "md5校验失败");
                    listener.onMessageReceived(0, "", "error md5");
                } else {
                    HeLog.d(TAG + "md5校验成功");
                    // Code 1 means the hash matched; every failure is code 0 with its reason in
                    // the last argument.
                    listener.onMessageReceived(1, "", "");
                }
            }
        }).start();

    }

    private final FileDownloadListener fileDownloadListener = new FileDownloadListener() {
        @Override
        protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
        }

        @Override
        protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
            HeLog.d(TAG + "是否断点续传：" + isContinue + "   " + "当前的任务ID：" + task.getId());
        }

        @Override
        protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            downloadListener.onDownloading(soFarBytes, totalBytes, "");
            //更新通知栏进度
            // Without a content length the total is unknown (0 or less), and so is the progress.
            if (mNotificationUtil != null && totalBytes > 0) {
                mNotificationUtil.updateProgress((int) (soFarBytes * 1.0f / totalBytes * 100));
            }
        }

        @Override
        protected void blockComplete(BaseDownloadTask task) {
            HeLog.d(TAG + "文件已下载完成：" + filePath);
            // Completion clears goDownLoad and sets the per-version flag that installNormal checks
            // before installing.
            goDownLoad = false;
            // 记录当前版本的安装包已下载完成
            HeSharedPreferences.put(context, "he_apk_download_" + SysUtils.getVersionCode(context), true);
            if (mNotificationUtil != null) {
                mNotificationUtil.updateProgress(100);
            }
            downloadListener.onDownloadSuccess("");
        }

        @Override
        protected void retry(final BaseDownloadTask task, final Throwable ex, final int retryingTimes, final int soFarBytes) {
        }

        @Override
        protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            // Called both for pauseDownload and cancelDownload, so rusmeDownload relies on
            // cancelDownload to tell them apart.
            onPauseDownLoad = true;
            HeLog.d(TAG + "文件已下载暂停：" + task.getId());
        }

        @Override
        protected void completed(BaseDownloadTask task) {
        }

        @Override
        protected void warn(BaseDownloadTask task) {
        }

        @Override
        protected void error(BaseDownloadTask task, Throwable e) {
            HeLog.e(TAG, "APK更新下载失败：", e);
            // Clearing goDownLoad turns later pause and cancel calls into no-ops, and the flag
            // stays false, so installNormal refuses this file.
            goDownLoad = false;
            downloadListener.onDownloadFailed("", "", "");
            if (mNotificationUtil != null){
                mNotificationUtil.updateProgressFailed();
            }
        }
    };
    private final FileDownloadConnectListener connectListener = new FileDownloadConnectListener() {

        @Override
        public void connected() {
            HeLog.d(TAG + "文件下载" + "connected");
        }

        @Override
        public void disconnected() {
            HeLog.d(TAG + "文件下载" + "disconnected");
        }

    };
}
