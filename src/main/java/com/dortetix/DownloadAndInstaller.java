/*
 * Downloads an APK with the system DownloadManager, installs it when the download finishes, and
 * lists, installs or launches packages whose APKs sit in the app's external cache directory.
 * download enqueues the request, stores the id in the static curDownloadId and registers the
 * static DownloadReceiver once. When DownloadManager broadcasts completion, the receiver checks
 * that this id succeeded, notifies the Cocos JavaScript side, deletes the moved-aside older file
 * and calls installNormal. installNormal opens the system installer and, on Android N and later,
 * registers InstallReceiver to hear the package being added. File paths and receivers are static
 * and shared between instances and the receivers.
 */
package com.dortetix;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class DownloadAndInstaller {
    private static DownloadReceiver mDownloaderReceiver;
    private static InstallReceiver installReceiver;
    public static final int FLAG_RECEIVER_INCLUDE_BACKGROUND = 0x01000000;

    /**
     * DownloadManager for each enqueued id, so getDownloadProgress can query the right one;
     * created on the first download.
     */
    private Map<Long, DownloadManager> _downloads;
    /**
     * Set by download: the path the new APK is written to, and the path any file already there is
     * moved to first.
     */
    private static String downloadUpdateApkFilePath;
    private static String previousApkFilePath;
    /**
     * Id of the most recent download; DownloadReceiver only looks at this one.
     */
    private static Long curDownloadId;

    public long download(String downloadUrl, AppActivity activity) {
        // An empty URL enqueues nothing and returns 0, the same value returned when enqueueing
        // fails.
        if (TextUtils.isEmpty(downloadUrl)) {
            return 0;
        }

        if (_downloads == null) {
            _downloads = new HashMap<Long, DownloadManager>();
        }
        long downloadId = 0;

        try {
            Uri uri = Uri.parse(downloadUrl);
            DownloadManager downloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
            DownloadManager.Request request = new DownloadManager.Request(uri);
            // 设置是否显示在下载列表里
            request.setVisibleInDownloadsUi(true);
            // 设置下载任务的通知栏标题
            request.setTitle("正在下载....");
            request.setDescription("");
            // 设置下载保存的文件类型
            request.setMimeType("application/vnd.android.package-archive");
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            }

            // Example: URL .../dir/game.apk with cache dir /c gives previousApkFilePath
            // /c/game_download.apk and downloadUpdateApkFilePath /c/game.apk. A file name without
            // a dot makes substring(0, -1) throw, which lands in the catch and falls back to the
            // browser.
            String downAppPath = activity.getExternalCacheDir().toString();
            String docName = downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1);
            int pos = docName.lastIndexOf(".");
            docName = docName.substring(0, pos) + "_download.apk";
            previousApkFilePath = downAppPath + File.separator + docName;
            docName = downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1);
            downloadUpdateApkFilePath = downAppPath + File.separator + docName;
            Log.v("parking_app", "download:" + downloadUpdateApkFilePath);
            Log.v("parking_app", "download file name :" + previousApkFilePath);
            // The old moved-aside copy is deleted, then any APK at the target path is renamed to
            // take its place so the download can be written there; a failed rename, e.g. when no
            // file exists yet, only logs.
            deleteFile(previousApkFilePath);
            File file = new File(downloadUpdateApkFilePath);
            if (!file.renameTo(new File(previousApkFilePath))) {
                Log.e("error", "change fileName error!");
            }
            request.setDestinationUri(Uri.fromFile(file));
            // enqueue returns the id used as the map key, the progress query key and
            // curDownloadId.
            downloadId = downloadManager.enqueue(request);
            _downloads.put(downloadId, downloadManager);

            // One completion receiver serves all downloads; DownloadReceiver unregisters it and
            // clears this field once it starts an install.
            if (mDownloaderReceiver == null) {
                mDownloaderReceiver = new DownloadReceiver();
                activity.registerReceiver(mDownloaderReceiver,
                        new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
            }
        } catch (Exception e) {
            // On any failure the URL is handed to OsUtils.openURL instead, and the returned id
            // stays 0.
            e.printStackTrace();
            downloadByWeb(downloadUrl);
        }
        curDownloadId = downloadId;
        return downloadId;
    }

    public int getDownloadProgress(long id) {
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(id);
        // Requires an id returned by download on this same instance; the cursor holds the single
        // row for that id.
        Cursor cursor = _downloads.get(id).query(query);
        int progress = 0;
        if (cursor.moveToFirst()) {
            int idx = cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
            long downloadedSoFar = cursor.getLong(idx);
            // Percent is computed in long arithmetic and truncated, e.g. 512 of 2048 bytes gives
            // 100 * 512 / 2048 = 25.
            long totalBytes = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
            // The total is -1 or 0 until the server has reported the size.
            progress = totalBytes > 0 ? (int) (100 * downloadedSoFar / totalBytes) : 0;
        }
        cursor.close();
        return progress;
    }

    public void downloadByWeb(String downloadUrl) {
        OsUtils.openURL(downloadUrl);
    }

    /**
     * Deletes only a regular file; a missing path or a directory returns false and changes
     * nothing.
     */
    private boolean deleteFile(String sPath) {
        File file = new File(sPath);
        if (file.exists() && file.isFile()) {
            if (file.delete()) {
                Log.e("parking_app", "deleteFile: 删除单个文件" + sPath + "成功！");
                return true;
            }
        }
        return false;
    }

    public static void installByPackageName(Context context, String packageName) {
        // Picks the first file whose name contains .apk after its first character and whose
        // archive declares packageName. The install path joins that name to
        // OsUtils.getDownloadPath(); with no match apkFileName stays empty and the path ends in a
        // slash.
        File[] files = context.getExternalCacheDir().listFiles();
        String apkFileName = "";
        for (File file : files) {
            if (!file.isDirectory()) {
                String fname = file.getName();
                if (fname.indexOf(".apk") > 0
                        && getApkPackName(context, context.getExternalCacheDir().toString() + File.separator + fname).equals(packageName)) {
                    apkFileName = fname;
                    break;
                }
            }
        }
        String installUrl = OsUtils.getDownloadPath() + "/" + apkFileName;
        Log.e("log", "installUrl: " + installUrl);
        installNormal(context, installUrl);

    }

    public static void installNormal(Context context, String filePath) {


        Intent installIntent = new Intent(Intent.ACTION_VIEW);
        //判断是否是AndroidN以及更高的版本
        File file = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            file = new File(filePath);
            installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri apkUri = FileProvider.getUriForFile(context, "com.dortetix.parking.fileprovider", file);
            installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            installIntent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
            installIntent.setDataAndType(apkUri, "application/vnd.android.package-archive");
            // InstallReceiver is registered at most once until it handles a package change; the
            // package data scheme is needed for package broadcasts to match the filter.
            if (installReceiver == null) {
                installReceiver = new InstallReceiver();
                IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
                filter.addDataScheme("package");
                context.registerReceiver(installReceiver, filter);
            }
        } else {
            // Below N the installer gets a plain file URI and no install receiver is registered.
            installIntent.setDataAndType(Uri.fromFile(new File(filePath)), "application/vnd.android.package-archive");
        }

        context.startActivity(installIntent);
    }

    public static String getDownloadedPackges(AppActivity activity) {
        // Returns each APK's package name followed by |, e.g. com.a.b|com.c.d|; an APK that cannot
        // be parsed adds an empty name and so a lone |, and no APKs give the empty string.
        String packageNames = "";
        File[] files = activity.getExternalCacheDir().listFiles();
        for (int i = 0; i < files.length; i++) {
            if (!files[i].isDirectory()) {
                String fname = files[i].getName();
                if (fname.indexOf(".apk") > 0) {
                    String packageName = getApkPackName(activity, activity.getExternalCacheDir().toString() + File.separator + fname);
                    packageNames += packageName + "|";
                }
            }
        }

        return packageNames;

    }

    /**
     * Parses the archive without installing it; a file the package manager cannot read yields the
     * empty string rather than null.
     */
    public static String getApkPackName(Context ctx, String filePath) {
        String packageName = "";
        PackageManager pm = ctx.getPackageManager();
        PackageInfo info = pm.getPackageArchiveInfo(
                filePath,
                PackageManager.GET_ACTIVITIES);
        if (info != null) {
            ApplicationInfo appInfo = info.applicationInfo;
            packageName = appInfo.packageName; //得到包名
        }
        return packageName;
    }

    public static void callAppByname(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();

        // getLaunchIntentForPackage gives null when the package has no launchable activity, and
        // then nothing is started.
        Intent intent = packageManager.getLaunchIntentForPackage(packageName);
        Log.e("log", "activity package: " + packageName);
        if (intent != null) {
            intent.putExtra("type", "110");

            //这里如果intent为空,说明系统中不存在这个包名的程序
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Starting an activity from a context that may not be an activity needs the NEW_TASK
            // flag set just above.
            context.startActivity(intent);
        }

    }

    /**
     * Reads the status of curDownloadId rather than any id carried in the broadcast, so only the
     * latest download is acted on.
     */
    public static class DownloadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A failed or cancelled download also ends here; only a successful one is installed.
            DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            Cursor cursor = manager.query(new DownloadManager.Query().setFilterById(curDownloadId));
            // moveToFirst is false when the id no longer exists, which counts as not successful.
            boolean successful = cursor.moveToFirst() && cursor.getInt(
                    cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL;
            cursor.close();
            if (successful && !TextUtils.isEmpty(downloadUpdateApkFilePath)) {
                // evalString runs on the GL thread, and the JavaScript event carries the download
                // id as its argument.
                Cocos2dxHelper.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxJavascriptJavaBridge.evalString("cc.systemEvent.emit(\"DOWNLOAD_COMPLETE\"," + curDownloadId + ")");
                    }
                });
                Log.e("parking_app", "下载完成！");
                Toast.makeText(context, "下载完成！", Toast.LENGTH_LONG).show();
                // The earlier copy, moved aside before the download, gives way to the new file.
                new File(previousApkFilePath).delete();
                installNormal(context, downloadUpdateApkFilePath);
                // Once the install starts the receiver is unregistered and cleared so the next
                // download registers a fresh one; unsuccessful completions leave it registered.
                context.unregisterReceiver(mDownloaderReceiver);
                mDownloaderReceiver = null;
            }
        }
    }

    /**
     * Reports package changes with a log line and a toast; an added or replaced package also
     * unregisters this receiver and clears the field so installNormal can register it again.
     */
    public static class InstallReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
                Log.e("parking_app", "有应用被添加" + intent.getDataString());
                Toast.makeText(context, "有应用被添加" + intent.getDataString(), Toast.LENGTH_LONG).show();
                context.unregisterReceiver(installReceiver);
                installReceiver = null;
            } else if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
                Log.e("parking_app", "有应用被删除" + intent.getDataString());
                Toast.makeText(context, "有应用被删除" + intent.getDataString(), Toast.LENGTH_LONG).show();
            } else if (Intent.ACTION_PACKAGE_REPLACED.equals(intent.getAction())) {
                Log.e("parking_app", "有应用被替换" + intent.getDataString());
                Toast.makeText(context, "有应用被替换" + intent.getDataString(), Toast.LENGTH_LONG).show();
                context.unregisterReceiver(installReceiver);
                installReceiver = null;
            }
        }
    }
}
