/*
 * Checks the static helpers of OsUtils under Robolectric, against an AppActivity launched fresh
 * before each test with every requested permission granted. Each test first seeds a shadowed
 * system service, preference or file, then calls a helper. It compares the result with the seeded
 * value, or with what the helper logged, stored, started or wrote. Most helpers take no context
 * argument, so they rely on the activity that Launch.app has just built; AppActivityTest checks
 * that OsUtils holds that same activity.
 */
package com.dortetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.WebView;

import com.dortetix.parking.R;
import com.dortetix.ui.DeviceId;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.Launch;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowVibrator;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Robolectric supplies the Android framework and its shadows on the JVM, so the seeding calls
 * below act on shadow objects and not on a device.
 */
@RunWith(RobolectricTestRunner.class)
public class OsUtilsTest {
    /**
     * Reassigned before every test, so no state from an earlier test's activity carries over.
     */
    private AppActivity activity;

    @Before
    public void start() throws Exception {
        // Granting every manifest permission keeps the telephony, location and phone-state reads
        // from being refused, and the looper is idled once so start-up work posted to it has run.
        activity = Launch.app(true);
    }

    private String lastLog(String tag) {
        // Returns the newest message under the tag; it throws IndexOutOfBoundsException when
        // nothing was logged under it, so each use follows a call that is expected to log.
        return ShadowLog.getLogsForTag(tag).get(ShadowLog.getLogsForTag(tag).size() - 1).msg;
    }

    @Test
    public void deviceAndSystemFacts() throws Exception {
        TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        // Exact IMEI and subscriber values are seeded so getIMEI and getIMSI can be compared as
        // strings.
        shadowOf(telephony).setImei("861234567890123");
        shadowOf(telephony).setSubscriberId("460001234567890");
        LocationManager location = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // A fix is simulated for every known provider, so the check holds whichever provider
        // getLatAndLng reads; 31.25 and 121.5 give latitude, underscore, longitude: "31.25_121.5".
        for (String provider : location.getAllProviders()) {
            Location fix = new Location(provider);
            fix.setLatitude(31.25);
            fix.setLongitude(121.5);
            shadowOf(location).simulateLocation(fix);
        }

        assertEquals("1.0.0", OsUtils.getVersionName());
        assertEquals(Build.BRAND, OsUtils.getVendor());
        assertEquals(Build.VERSION.RELEASE, OsUtils.getSystemVersion());
        assertEquals(Build.MODEL, OsUtils.getSystemModel());
        // The display parameters come back as JSON text with width, height and density keys.
        JSONObject display = new JSONObject(OsUtils.getDisplayParams());
        assertEquals(1080, display.getInt("width"));
        assertEquals(1920, display.getInt("height"));
        assertEquals(3.0, display.getDouble("density"), 0);
        assertEquals("861234567890123", OsUtils.getIMEI());
        assertEquals("460001234567890", OsUtils.getIMSI());
        // The MAC is not seeded, so only its shape is checked: six upper-case hex pairs joined by
        // colons.
        assertTrue(OsUtils.getMac().matches("([0-9A-F]{2}:){5}[0-9A-F]{2}"));
        assertEquals("31.25_121.5", OsUtils.getLatAndLng());
        // Only the shape is checked here too: 36 characters of lower-case hex and hyphens, the
        // length of a textual UUID.
        assertTrue(OsUtils.getUniquePsuedoID().matches("[0-9a-f-]{36}"));
        assertEquals(System.getProperty("http.agent"), OsUtils.getOsUserAgent());

        // The check is false until a package of that name is installed in the shadow package
        // manager; getInstalledApk lists the installed names, each followed by a semicolon.
        assertFalse(OsUtils.isWeixinAvilible());
        PackageInfo weixin = new PackageInfo();
        weixin.packageName = "com.tencent.mm";
        shadowOf(activity.getPackageManager()).installPackage(weixin);
        assertTrue(OsUtils.isWeixinAvilible());
        assertTrue(OsUtils.getInstalledApk().contains("com.tencent.mm;"));
    }

    @Test
    public void networkAndOperatorTypes() {
        // The return value depends on the SIM state: with no SIM operator it is 0, and with an
        // operator code set but no active mobile network it is 99.
        assertEquals(0, OsUtils.getCellularOperatorType()); // no SIM
        TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setSimOperator("46000");
        assertEquals(99, OsUtils.getCellularOperatorType()); // mobile data off

        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Each row pairs a connectivity type with a telephony subtype: EDGE should give 2G, UMTS
        // 3G and LTE 4G, while Wi-Fi ignores the subtype.
        int[][] networks = {{ConnectivityManager.TYPE_WIFI, 0}, {ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE},
                {ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_UMTS}, {ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE}};
        String[] names = {"WIFI", "2G", "3G", "4G"};
        for (int i = 0; i < networks.length; i++) {
            shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    networks[i][0], networks[i][1], true, NetworkInfo.State.CONNECTED));
            assertEquals(names[i], OsUtils.getNetworkType());
        }
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // With no active network the result is an empty string, not null.
        assertEquals("", OsUtils.getNetworkType());
    }

    @Test
    public void deviceIdIsBuiltSavedAndReadBack() {
        // The first call builds an id of hex digits and stores it; a second call and
        // DeviceId.readDeviceID both return that stored value.
        String id = OsUtils.getDeviceId();
        assertTrue(id, id.matches("[0-9A-Fa-f]+"));
        assertEquals(id, OsUtils.getDeviceId());
        assertEquals(id, DeviceId.readDeviceID(activity));

        // a stored id holding "unknown" counts as missing: one is built from the IMEI (and MAC)
        DeviceId.SaveId("unknown");
        TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        // The IMEI is set only after the marker is saved, and the rebuilt id must start with it.
        shadowOf(telephony).setDeviceId("861234567890123");
        String fromImei = OsUtils.getDeviceId();
        assertTrue(fromImei, fromImei.startsWith("861234567890123"));
        // The rebuilt id is stored as well, replacing the marker.
        assertEquals(fromImei, DeviceId.readDeviceID(activity));
    }

    @Test
    public void channelIsTheApkCommentOrNone() throws Exception {
        // A one-entry zip is written, and sourceDir is pointed at it, so getChannelParams reads
        // that archive's comment.
        File apk = new File(activity.getCacheDir(), "installed.apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            zip.setComment("huawei_12");
        }
        activity.getApplicationInfo().sourceDir = apk.getPath();
        assertEquals("huawei_12", OsUtils.getChannelParams());

        // Rewriting the file without a comment makes the method fall back to "0_0".
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
        }
        assertEquals("0_0", OsUtils.getChannelParams());
    }

    @Test
    public void reportsGoToAnalyticsAndRegisterLightensTheStatusBar() {
        // Analytics calls are observed through the log lines the helpers write; customEventReport
        // logs before it returns.
        OsUtils.customEventReport("level_5");
        assertEquals("onEvent level_5", lastLog("umeng"));

        OsUtils.reportRegister("wechat");
        // The test idles the looper before reading the sign-in line and the decor view's flags, so
        // work that reportRegister posted has run.
        Launch.idle();
        assertEquals("onProfileSignIn wechat", lastLog("umeng"));
        int flags = activity.getWindow().getDecorView().getSystemUiVisibility();
        // Masking with the flag passes whenever the light status bar bit is set, whatever other UI
        // flags are set.
        assertEquals(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, flags & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        OsUtils.reportNewer();
        assertEquals("onEventRegister mobile true", lastLog("applog"));
    }

    @Test
    public void marksAreSavedAndReadBack() throws Exception {
        // The put methods take no context, while getMark takes one and returns the given default
        // for an unset key, 7 here.
        OsUtils.putMarkInt("guide_step", 4);
        assertEquals(4, OsUtils.getMark(activity, "guide_step", 0));
        OsUtils.putMark("sound_off", true);
        assertTrue(OsUtils.getMark(activity, "sound_off", false));
        assertEquals(7, OsUtils.getMark(activity, "never_set", 7));

        // a later launch that reads another key first still finds them
        Field prefs = OsUtils.class.getDeclaredField("sp");
        prefs.setAccessible(true);
        // Clearing the private static sp field by reflection forces the next getMark to fetch the
        // preferences again; reading an unset key first shows that this reload keeps the earlier
        // writes.
        prefs.set(null, null);
        assertEquals(7, OsUtils.getMark(activity, "never_set", 7));
        assertEquals(4, OsUtils.getMark(activity, "guide_step", 0));
    }

    @Test
    public void linksOpenInTheBrowserOrInWebActivity() {
        OsUtils.openURL("https://example.com/a");
        Intent view = shadowOf(activity).getNextStartedActivity();
        // Other activities may start before the view intent, so started intents are drained until
        // ACTION_VIEW; if none comes, getAction on null throws.
        while (!Intent.ACTION_VIEW.equals(view.getAction())) {
            view = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals(Uri.parse("https://example.com/a"), view.getData());

        // openWeb starts WebActivity by its class name; the test then builds that activity from
        // the same intent to see it load the URL and finish when back is clicked.
        OsUtils.openWeb("https://example.com/rules");
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());

        WebActivity page = Robolectric.buildActivity(WebActivity.class, web).setup().get();
        WebView webView = page.findViewById(R.id.web_show);
        assertEquals("https://example.com/rules", shadowOf(webView).getLastLoadedUrl());
        page.findViewById(R.id.web_imageview_back).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void base64ImageIsSavedAsPng() {
        String png = "data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==";
        File dir = new File(activity.getCacheDir(), "shots");
        File file = new File(dir, "share.png");
        // The data-URI prefix is passed along with the payload. The test never creates the shots
        // directory, so the helper must make it before writing.
        OsUtils.generateImageFileByBase64(png, dir.getPath(), file.getPath());
        assertTrue(file.length() > 0);

        // data that is not base64 writes nothing
        File bad = new File(dir, "bad.png");
        // A truncated payload fails to decode, and no file is left behind, not even an empty one.
        OsUtils.generateImageFileByBase64("data:image/png;base64,iVBORw0KG", dir.getPath(), bad.getPath());
        assertFalse(bad.exists());
    }

    @Test
    public void textIsCopiedToTheClipboard() {
        OsUtils.copyToClipboard("invite-8848");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied text is read back as the first item of the primary clip.
        assertEquals("invite-8848", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void vibrates() {
        // The vibrator shadow records that vibration started and its length, 300 ms here.
        OsUtils.vibrate(300);
        ShadowVibrator vibrator = shadowOf((android.os.Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE));
        assertTrue(vibrator.isVibrating());
        assertEquals(300, vibrator.getMilliseconds());
    }
}
