package org.cocos2dx.javascript;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.android.providers.calendar.CalendarProvider;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Starts the app for a test as the start does, and reads what it sent to the game. */
public final class Launch {
    private Launch() {
    }

    /** AppActivity started with the calendar stand-in registered, the app's permissions granted or not. */
    public static AppActivity app(boolean granted) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        if (granted) {
            // Grants every permission the manifest requests, so the startup check passes without
            // asking.
            shadowOf(app).grantPermissions(app.getPackageManager()
                    .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        }
        // The calendar provider must be registered under "com.android.calendar" before the
        // activity starts, because the calendar calls resolve that authority.
        Robolectric.setupContentProvider(CalendarProvider.class, "com.android.calendar");
        // FileProvider keeps the paths it read in a static cache, and each test has its own dirs.
        Field pathCache = FileProvider.class.getDeclaredField("sCache");
        pathCache.setAccessible(true);
        ((Map<?, ?>) pathCache.get(null)).clear();
        // setup takes the activity through create, start and resume. idle then runs the work those
        // steps posted.
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        idle();
        return activity;
    }

    /** Lets the main looper run a second on. */
    public static void idle() {
        // Runs tasks due within the next second, delayed ones included.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Every script line that the Java side sent to the game so far. */
    public static List<String> script() {
        List<String> lines = new ArrayList<String>();
        // The bridge logs every script line under its TAG, so the log is the record of what
        // reached the game.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Cocos2dxJavascriptJavaBridge.TAG)) {
            lines.add(item.msg);
        }
        return lines;
    }
}
