/*
 * Asks for runtime permissions on the host activity and tells the JavaScript layer when startup
 * permissions are settled. init stores the activity and calls checkPermissions. That method either
 * requests phone-state and fine location with code 1024, or, when both are held or the device is
 * below API 23, sets AppActivity.permissionAllPassed and emits PREMSSION_ALL_PASSED on the GL
 * thread. checkPermissionsAgain ends in that signal on every path. The camera and calendar checks
 * return true when already granted; otherwise they request the missing ones with 1026 or 1025 and
 * return false. showSetting opens a non-cancelable dialog that leads to the app's settings page.
 */
package com.dortetix;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class PermissionCheck {
    private AppActivity _appActivity;
    /**
     * Static and overwritten by each showSetting call; it picks the dialog message and is the
     * request code the settings page result comes back with.
     */
    private static int _requestCode;
    /**
     * Starts at 1 and increments on every checkPermissions call; nothing here reads it.
     */
    public static int checkCount = 1;
    public void init(AppActivity appActivity) {
        _appActivity = appActivity;
        checkPermissions();
    }

    /**
     * A false result means a request was just started and the answer comes later in
     * onRequestPermissionsResult with code 1026. Below API 23, permissions are granted at install,
     * so true is returned.
     */
    public static Boolean checkCamera(AppActivity mainActivity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> mPermissionList = new ArrayList<>();
            if (mainActivity.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                mPermissionList.add(Manifest.permission.CAMERA);
            }
            if (mPermissionList.isEmpty()) {//未授予的权限为空，表示都授予了
                return true;
            } else {//请求权限方法
                String[] permissions = new String[mPermissionList.size()];//将List转为数组

                mPermissionList.toArray(permissions);
                mainActivity.requestPermissions(permissions, 1026);
                return false;
            }
        } else {
            return true;
        }
    }

    /**
     * Only the missing read and write calendar permissions are requested, together, with code
     * 1025.
     */
    public static Boolean checkCalendar(AppActivity mainActivity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> mPermissionList = new ArrayList<>();
            if (mainActivity.checkSelfPermission(Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
                mPermissionList.add(Manifest.permission.READ_CALENDAR);
            }
            if (mainActivity.checkSelfPermission(Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
                mPermissionList.add(Manifest.permission.WRITE_CALENDAR);
            }
            if (mPermissionList.isEmpty()) {//未授予的权限为空，表示都授予了
                return true;
            } else {//请求权限方法
                String[] permissions = new String[mPermissionList.size()];//将List转为数组

                mPermissionList.toArray(permissions);
                mainActivity.requestPermissions(permissions,1025);
                return false;
            }
        } else {
            return true;
        }
    }

    public void checkPermissions() {
        checkCount ++;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> mPermissionList = new ArrayList<>();
            if (_appActivity.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                mPermissionList.add(Manifest.permission.READ_PHONE_STATE);
            }
            if (_appActivity.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                mPermissionList.add(Manifest.permission.ACCESS_FINE_LOCATION);
            }
            if (mPermissionList.isEmpty()) {//未授予的权限为空，表示都授予了
                // The flag is set before the event is posted, so script code running after the
                // event sees it as "true".
                AppActivity.permissionAllPassed = "true";

                // evalString runs on the GL thread, where the cocos JavaScript engine lives, and
                // not on the calling thread.
                _appActivity.runOnGLThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        Cocos2dxJavascriptJavaBridge.evalString("facade.PremissionAllPassed=true; cc.systemEvent.emit('PREMSSION_ALL_PASSED')");
                    }
                });
            } else {//请求权限方法
                String[] permissions = new String[mPermissionList.size()];//将List转为数组

                mPermissionList.toArray(permissions);
                // No signal is sent here; the JavaScript side hears nothing until the result
                // arrives with code 1024 and something calls checkPermissionsAgain.
                _appActivity.requestPermissions(permissions, 1024);
            }
        } else {
            AppActivity.permissionAllPassed = "true";
            _appActivity.runOnGLThread(new Runnable()
            {
                @Override
                public void run()
                {
                    Cocos2dxJavascriptJavaBridge.evalString("facade.PremissionAllPassed=true; cc.systemEvent.emit('PREMSSION_ALL_PASSED')");
                }
            });
        }
    }

    /**
     * Checks the same two permissions as checkPermissions, but every branch sets the flag and
     * emits the same event, so the script layer goes on whether or not they were granted.
     */
    public void checkPermissionsAgain() {
        Log.i("parking_app", "checkPermissionsAgain");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> mPermissionList = new ArrayList<>();
            if (_appActivity.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                mPermissionList.add(Manifest.permission.READ_PHONE_STATE);
            }
            if (_appActivity.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                mPermissionList.add(Manifest.permission.ACCESS_FINE_LOCATION);
            }
            if (mPermissionList.isEmpty()) {//未授予的权限为空，表示都授予了
                AppActivity.permissionAllPassed = "true";
                _appActivity.runOnGLThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        Cocos2dxJavascriptJavaBridge.evalString("facade.PremissionAllPassed=true; cc.systemEvent.emit('PREMSSION_ALL_PASSED')");
                    }
                });
            } else {
                AppActivity.permissionAllPassed = "true";
                _appActivity.runOnGLThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        Cocos2dxJavascriptJavaBridge.evalString("facade.PremissionAllPassed=true; cc.systemEvent.emit('PREMSSION_ALL_PASSED')");
                    }
                });
            }
        } else {
            AppActivity.permissionAllPassed = "true";
            _appActivity.runOnGLThread(new Runnable()
            {
                @Override
                public void run()
                {
                    Cocos2dxJavascriptJavaBridge.evalString("facade.PremissionAllPassed=true; cc.systemEvent.emit('PREMSSION_ALL_PASSED')");
                }
            });
        }
    }

    /**
     * Builds and shows the dialog directly, so it must be called on the UI thread.
     */
    public void showSetting(int reqCode) {
        _requestCode = reqCode;
        AlertDialog.Builder builder = new AlertDialog.Builder(_appActivity);
        builder.setTitle("功能受限");
        String msg = "APP需要开启IMEI、外部存储以及图库访问、以及精确定位权限，请前往设置开启。";
        // 2025 and 2026 get their own messages; any other code keeps the default message.
        switch (_requestCode) {
            case 2025:
                msg = "需要开启日历提醒权限，请前往设置开启。";
                break;
            case 2026:
                msg = "需要开启日历相机权限，请前往设置开启。";
                break;
        }
        builder.setMessage(msg);
        builder.setPositiveButton("好", new android.content.DialogInterface.OnClickListener() {

            public void onClick(android.content.DialogInterface dialog, int which) {

                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", _appActivity.getPackageName(), null);
                intent.setData(uri);
                // Opens this app's details page in system settings. Because _requestCode is
                // static, a later showSetting call changes the code an already-open dialog will
                // use.
                _appActivity.startActivityForResult(intent, _requestCode);

            }
        });

        AlertDialog dialog = builder.create();
        // Not cancelable, so only the button closes it.
        dialog.setCancelable(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent arg2) {

                // Consumes only the search key; other keys keep their default handling.
                if (keyCode == KeyEvent.KEYCODE_SEARCH) {
                    return true;
                } else {
                    return false;
                }
            }
        });
        // show the dialog
        dialog.show();
    }
}
