package com.dortetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.Launch;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class DownloadAndInstallerTest {
    private static final String APK_TYPE = "application/vnd.android.package-archive";
    private AppActivity activity;

    @Before
    public void start() throws Exception {
        activity = Launch.app(true);
        // Clears the activities started during launch, so nextStarted sees only those this test
        // starts.
        shadowOf(activity.getApplication()).clearNextStartedActivities();
    }

    private Intent nextStarted() {
        return shadowOf(activity.getApplication()).getNextStartedActivity();
    }

    /** The app's own resource package, a real APK for the package manager to read. */
    private File copyApk(String name) throws Exception {
        File apk = new File(activity.getExternalCacheDir(), name);
        // The built resource package is a valid APK that the package manager can parse.
        Files.copy(Paths.get("target/parking.ap_"), apk.toPath());
        return apk;
    }

    @Test
    public void confirmedDownloadReportsProgressThenCompletesAndInstalls() throws Exception {
        File target = new File(activity.getExternalCacheDir(), "game.apk");
        // A file already at the destination does not stop the new request.
        Files.write(target.toPath(), "earlier copy".getBytes());
        OsUtils.textDialog("New version, update?", "http://localhost/files/game.apk");
        Launch.idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("New version, update?", shadowOf(dialog).getMessage());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Launch.idle();

        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager downloads = shadowOf(manager);
        assertEquals(1, downloads.getRequestCount());
        // The shadow numbers its requests from 0.
        long id = 0;
        DownloadManager.Request request = downloads.getRequest(id);
        assertEquals(Uri.fromFile(target), shadowOf(request).getDestination());

        // the size is -1 until the server has reported it
        shadowOf(request).setTotalSize(-1);
        shadowOf(request).setBytesSoFar(50);
        assertEquals("0", OsUtils.getDownloadProgress("" + id));
        shadowOf(request).setTotalSize(400);
        shadowOf(request).setBytesSoFar(100);
        assertEquals("25", OsUtils.getDownloadProgress("" + id));

        // The shadow writes no file, so the test puts the downloaded content there itself.
        Files.write(target.toPath(), "new version".getBytes());
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        Launch.idle();
        assertTrue(Launch.script().contains("cc.systemEvent.emit(\"DOWNLOAD_COMPLETE\"," + id + ")"));
        Intent install = nextStarted();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(APK_TYPE, install.getType());
        // The install URI goes through the app's file provider, not a file path.
        assertEquals("com.dortetix.parking.fileprovider", install.getData().getAuthority());
        assertEquals("new version", new String(Files.readAllBytes(target.toPath())));

        // a failed download is neither reported complete nor installed
        id = Long.parseLong(OsUtils.downloadWithLink("http://localhost/files/game.apk"));
        shadowOf(downloads.getRequest(id)).setStatus(DownloadManager.STATUS_FAILED);
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        Launch.idle();
        assertFalse(Launch.script().contains("cc.systemEvent.emit(\"DOWNLOAD_COMPLETE\"," + id + ")"));
        assertNull(nextStarted());
    }

    @Test
    public void downloadedPackagesAreListedAndInstalledByName() throws Exception {
        assertEquals(activity.getExternalCacheDir().toString(), OsUtils.getDownloadPath());
        copyApk("parking.apk");
        // Each package name found is followed by "|".
        assertEquals("com.dortetix.parking|", OsUtils.getDownloadedPackges());

        OsUtils.installByPackageName("com.dortetix.parking");
        Intent install = nextStarted();
        assertEquals(APK_TYPE, install.getType());
        assertTrue(install.getData().toString(), install.getData().getPath().endsWith("/parking.apk"));
    }

    @Test
    public void apkIsInstalledThroughTheFileProvider() throws Exception {
        File apk = copyApk("other.apk");
        OsUtils.installApk(apk.getPath());
        Intent install = nextStarted();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("content", install.getData().getScheme());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void installedAppIsCalledByPackage() {
        OsUtils.callApp("com.dortetix.parking");
        Intent launch = nextStarted();
        assertEquals("110", launch.getStringExtra("type"));
        assertEquals("com.dortetix.parking", launch.getComponent().getPackageName());

        // For a package that is not installed, nothing is started.
        OsUtils.callApp("com.not.installed");
        assertEquals(null, nextStarted());
    }
}
