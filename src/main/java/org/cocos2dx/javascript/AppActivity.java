package org.cocos2dx.javascript;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.dortetix.AdsPlayer;
import com.dortetix.CalendarReminderUtils;
import com.dortetix.FakeCoinLayer;
import com.dortetix.OsUtils;
import com.dortetix.PermissionCheck;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's activity: joins the Java side (OsUtils, the calendar, ads, the coin layer) and runs
 * the startup permission check, handing permission results and returns from the settings screen
 * on to the parts that asked.
 */
public class AppActivity extends Cocos2dxActivity {
    /**
     * Set in onCreate before anything that uses it: the GL-thread posts from AdsPlayer and the
     * coin layer calls.
     */
    public static AppActivity _activity;
    public static String permissionAllPassed = "false";
    private static FakeCoinLayer _coinLayer;
    private PermissionCheck _permissionCheck;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before new AdsPlayer, whose script callbacks post through this field.
        _activity = this;
        new OsUtils(this);
        CalendarReminderUtils.init(this);
        new AdsPlayer(this);
        _coinLayer = new FakeCoinLayer(this);
        _permissionCheck = new PermissionCheck();
        _permissionCheck.init(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result, as when the request is cancelled, counts as denied; otherwise every
        // permission must be granted.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        Log.v("parking_app", "onRequestPermissionsResult " + requestCode + ":" + granted);
        // Each request code is paired with a settings-screen code 1000 higher, which
        // onActivityResult picks up on the way back.
        switch (requestCode) {
            case 1024:
                if (granted) {
                    _permissionCheck.checkPermissionsAgain();
                } else {
                    _permissionCheck.showSetting(2024);
                }
                break;
            case 1025:
                if (granted) {
                    CalendarReminderUtils.addCalendarEventAgain();
                } else {
                    _permissionCheck.showSetting(2025);
                }
                break;
            // When granted, nothing follows. When denied, the settings screen opens, but its 2026
            // return is not handled below.
            case 1026:
                if (!granted) {
                    _permissionCheck.showSetting(2026);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is not checked, since the permission state is read again whatever the
        // user did in settings.
        if (requestCode == 2024) {
            _permissionCheck.checkPermissionsAgain();
        } else if (requestCode == 2025) {
            CalendarReminderUtils.addCalendarEventAgain();
        }
    }

    public static void showCoinLayer(final int score) {
        // Views must be changed on the UI thread.
        _activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                _coinLayer.show(score);
            }
        });
    }

    public static void hideCoinLayer() {
        _activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                _coinLayer.hide();
            }
        });
    }
}
