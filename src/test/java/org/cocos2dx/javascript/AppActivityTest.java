/*
 * Drives AppActivity through start-up and its permission flows under Robolectric, reading what the
 * Java side sent to the game through Launch.script. Launch.app(true) grants every requested
 * permission before the activity is built, Launch.app(false) grants none, and each idles the main
 * looper once. Answers are fed back by calling onRequestPermissionsResult directly, with codes
 * 1024 for start-up, 1025 for calendar and 1026 for camera. A denial shows a dialog that leads to
 * the app details settings. Results that arrive through posted work are checked only after
 * Launch.idle.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.CalendarContract;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.dortetix.AdsPlayer;
import com.dortetix.OsUtils;
import com.dortetix.PermissionCheck;
import com.dortetix.parking.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
    /**
     * The script line sent once start-up permissions are settled; tests search all lines sent so
     * far, not just the last.
     */
    private static final String PASSED = "facade.PremissionAllPassed=true; cc.systemEvent.emit('PREMSSION_ALL_PASSED')";
    /**
     * One-element result arrays, used as the answer to each request.
     */
    private static final int[] DENIED = {PackageManager.PERMISSION_DENIED};
    private static final int[] GRANTED = {PackageManager.PERMISSION_GRANTED};

    @Test
    public void startJoinsThePartsAndPassesThePermissionCheck() throws Exception {
        AppActivity activity = Launch.app(true);
        assertSame(activity, AppActivity._activity);
        assertSame(activity, OsUtils._activity);
        // Start-up stores the activity in both static references and creates the ad loader. With
        // everything granted, it records all-passed both in a field and in the script.
        assertNotNull(AdsPlayer.mTTAdNative);
        assertEquals("true", AppActivity.permissionAllPassed);
        assertTrue(Launch.script().contains(PASSED));
    }

    @Test
    public void startupPermissionsDeniedAskThenShowSettingsThenGoOn() throws Exception {
        AppActivity activity = Launch.app(false);
        // With nothing granted, start-up requests permissions with code 1024 and holds back the
        // pass line.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1024, request.requestCode);
        assertFalse(Launch.script().contains(PASSED));
        shadowOf(activity).getNextStartedActivityForResult(); // the permission request itself

        // The denial shows a dialog, and its positive button opens the app details settings with
        // request code 2024.
        activity.onRequestPermissionsResult(1024, request.requestedPermissions, DENIED);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Launch.idle();
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        assertEquals(2024, settings.requestCode);

        // back from the settings screen, the game goes on
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        // Returning from the settings screen, even with RESULT_CANCELED, lets start-up go on.
        Launch.idle();
        assertTrue(Launch.script().contains(PASSED));
    }

    @Test
    public void startupPermissionsGrantedGoOn() throws Exception {
        AppActivity activity = Launch.app(false);
        // A result granting only the phone state permission is enough for the pass line once the
        // looper runs.
        activity.onRequestPermissionsResult(1024, new String[]{Manifest.permission.READ_PHONE_STATE}, GRANTED);
        Launch.idle();
        assertTrue(Launch.script().contains(PASSED));
    }

    @Test
    public void calendarPermissionResultsAddTheEventOrShowSettings() throws Exception {
        AppActivity activity = Launch.app(false);
        // Without calendar permissions, adding an event requests them with code 1025 instead of
        // inserting.
        com.dortetix.CalendarReminderUtils.addCalendarEventJS("Fish", "Go fishing", 9, 30, 5);
        assertEquals(1025, shadowOf(activity).getLastRequestedPermission().requestCode);

        activity.onRequestPermissionsResult(1025, new String[]{Manifest.permission.WRITE_CALENDAR}, DENIED);
        assertEquals("需要开启日历提醒权限，请前往设置开启。", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        // The shadow grants the permissions before the granted result arrives, so the retried
        // insert is allowed. One event row in the calendar provider and the success event confirm
        // it.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        activity.onRequestPermissionsResult(1025, new String[]{Manifest.permission.WRITE_CALENDAR}, GRANTED);
        Launch.idle();
        assertTrue(Launch.script().contains("cc.systemEvent.emit('CALENDAR_INSERT_SUCCESS')"));
        assertEquals(1, activity.getContentResolver().query(CalendarContract.Events.CONTENT_URI, null, null, null, null).getCount());
    }

    @Test
    public void cameraDeniedAsksThenShowsSettings() throws Exception {
        AppActivity activity = Launch.app(false);
        // checkCamera returns false and requests code 1026 while the camera is not granted, and
        // true once it is.
        assertFalse(PermissionCheck.checkCamera(activity));
        assertEquals(1026, shadowOf(activity).getLastRequestedPermission().requestCode);

        activity.onRequestPermissionsResult(1026, new String[]{Manifest.permission.CAMERA}, DENIED);
        assertEquals("需要开启日历相机权限，请前往设置开启。", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        assertTrue(PermissionCheck.checkCamera(activity));
    }

    @Test
    public void coinLayerShowsThreeLabelledCoinsAndHidesThem() throws Exception {
        AppActivity activity = Launch.app(true);
        // The view changes are posted, so the looper is idled before reading them; with 10 the
        // three coins are expected to show 1, 3 and 6.
        AppActivity.showCoinLayer(10);
        Launch.idle();
        int[] coins = {R.id.coin_1, R.id.coin_2, R.id.coin_3};
        int[] labels = {R.id.labelCoin1, R.id.labelCoin2, R.id.labelCoin3};
        String[] texts = {"1", "3", "6"};
        for (int i = 0; i < 3; i++) {
            View coin = activity.findViewById(coins[i]);
            assertEquals(View.VISIBLE, coin.getVisibility());
            assertEquals(texts[i], ((TextView) coin.findViewById(labels[i])).getText().toString());
        }

        // Hiding sets every coin to GONE, not INVISIBLE.
        AppActivity.hideCoinLayer();
        Launch.idle();
        for (int coin : coins) {
            assertEquals(View.GONE, activity.findViewById(coin).getVisibility());
        }
    }
}
