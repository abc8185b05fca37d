/*
 * Writes a daily reminder into the device calendar through the calendar content provider and tells
 * the Cocos JavaScript side when it succeeds. init stores the activity in a static field that
 * every later step uses. addCalendarEventJS caches its arguments in static fields so
 * addCalendarEventAgain can replay the same request, then checks calendar permission, deletes
 * earlier events with the same title and inserts the new event. Inserting needs a calendar id,
 * which comes from the first calendar the provider lists, or from one this class creates when the
 * provider lists none.
 */
package com.dortetix;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.CalendarContract;
import android.text.TextUtils;
import android.util.Log;

import java.util.Calendar;
import java.util.TimeZone;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class CalendarReminderUtils {
    /**
     * Identity of the local calendar created by addCalendarAccount; the account name and type also
     * go into the insert URI's query parameters.
     */
    private static String CALENDARS_NAME = "baobaodiaoyu_user";
    private static String CALENDARS_ACCOUNT_NAME = "calendar_user@mail.example";
    private static String CALENDARS_ACCOUNT_TYPE = "com.dortetix.fishing";
    private static String CALENDARS_DISPLAY_NAME = "baobaodiaoyu";

    private static AppActivity _activity;
    private static String _title;
    private static String _description;
    private static int _hour;
    private static int _min;
    private static int _previousMin;

    private static String CALENDER_URL = "content://com.android.calendar/calendars";
    private static String CALENDER_EVENT_URL = "content://com.android.calendar/events";
    private static String CALENDER_REMINDER_URL = "content://com.android.calendar/reminders";

    /**
     * 检查是否存在日历账户，有则返回，若无则新增
     */
    private static int checkAndAddCalendarAccount(Context context) {
        // Any existing calendar is reused, not only one this class created. After a successful
        // insert the id is read back by querying again rather than taken from addId, so the result
        // is the first listed calendar; -1 means no calendar could be found or made.
        int oldId = checkCalendarAccount(context);
        if (oldId >= 0) {
            return oldId;
        } else {
            long addId = addCalendarAccount(context);
            if (addId >= 0) {
                return checkCalendarAccount(context);
            } else {
                return -1;
            }
        }
    }

    /**
     * 检查是否存在日历账户
     */
    private static int checkCalendarAccount(Context context) {
        // No projection, selection or sort order is given, so every calendar row comes back in the
        // provider's order and only the first row's _ID is used.
        Cursor cursor = context.getContentResolver().query(Uri.parse(CALENDER_URL), null,
                null, null, null);
        if (cursor == null) { // 查询返回空值
            return -1;
        }
        try {
            int count = cursor.getCount();
            if (count > 0) { // 存在日历账户，取第一个返回
                cursor.moveToFirst();
                return cursor.getInt(cursor.getColumnIndex(BaseColumns._ID));
            } else {
                return -1;
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * 添加日历账户，账户创建好后才能创建日历事件
     */
    private static long addCalendarAccount(Context context) {
        // The new calendar takes the device's current default time zone and the owner access
        // level, so events can be written to it.
        TimeZone timeZone = TimeZone.getDefault();
        ContentValues value = new ContentValues();
        value.put(CalendarContract.Calendars.NAME, CALENDARS_NAME);
        value.put(CalendarContract.Calendars.ACCOUNT_NAME, CALENDARS_ACCOUNT_NAME);
        value.put(CalendarContract.Calendars.ACCOUNT_TYPE, CALENDARS_ACCOUNT_TYPE);
        value.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, CALENDARS_DISPLAY_NAME);
        value.put(CalendarContract.Calendars.VISIBLE, 1);
        value.put(CalendarContract.Calendars.CALENDAR_COLOR, Color.BLUE);
        value.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER);
        value.put(CalendarContract.Calendars.SYNC_EVENTS, 1);
        value.put(CalendarContract.Calendars.CALENDAR_TIME_ZONE, timeZone.getID());
        value.put(CalendarContract.Calendars.OWNER_ACCOUNT, CALENDARS_ACCOUNT_NAME);
        value.put(CalendarContract.Calendars.CAN_ORGANIZER_RESPOND, 0);

        Uri calendarUri = Uri.parse(CALENDER_URL);
        // The calendar is inserted as a sync adapter, which the provider accepts only when the
        // account name and type accompany the flag in the URI.
        calendarUri = calendarUri.buildUpon()
                .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, CALENDARS_ACCOUNT_NAME)
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, CALENDARS_ACCOUNT_TYPE)
                .build();

        Uri result = context.getContentResolver().insert(calendarUri, value);
        // parseId reads the numeric last path segment of the returned URI, e.g. .../calendars/5
        // gives 5; a null result becomes -1.
        return result == null ? -1 : ContentUris.parseId(result);
    }

    public static void init(AppActivity activity){
        _activity = activity;
    }

    /**
     * Arguments are cached before the permission check, so when permission is missing nothing is
     * written but addCalendarEventAgain can later retry with the same values.
     */
    public static void addCalendarEventJS(final String title, String description, final int hour, final int min, final int previousMin){
        Log.i("parking_app", "addCalendarEventJS");
        _title = title;
        _description = description;
        _hour = hour;
        _min = min;
        _previousMin = previousMin;
        if(!PermissionCheck.checkCalendar(_activity)){
            return;
        }
        // Removing events with the same title first keeps repeated calls from stacking duplicate
        // reminders.
        deleteEventByTitle(title);
        addCalendarEvent(_activity, title, description, hour, min, previousMin);
    }
    private static void deleteEventByTitle(String title){
        // Uses the activity stored by init; before init this does nothing.
        if(_activity == null)return;
        Context context = _activity;
        // Every event the provider returns is read, not only those in this app's calendar, so a
        // matching title in any calendar is deleted.
        Cursor cursor = context.getContentResolver().query(Uri.parse(CALENDER_EVENT_URL), null,
                null, null, null);
        if (cursor == null) { // 查询返回空值
            return;
        }
        int count = cursor.getCount();
        try {
            if (count > 0) { // 存在日历事件，遍历
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    String oldTitle = cursor.getString(cursor.getColumnIndex("title"));
                    // An empty or null title matches nothing, so no events are deleted for it.
                    if(TextUtils.isEmpty(title) || !title.equals(oldTitle)){
                        cursor.moveToNext();
                        continue;
                    }
                    
                    int eventId = cursor.getInt(cursor.getColumnIndex("_id"));
                    Uri deleteEventUri = ContentUris.withAppendedId(Uri.parse(CALENDER_EVENT_URL), eventId);
                    // A result of -1 stops the scan; any other count, including 0, moves on to the
                    // next row.
                    int rows = context.getContentResolver().delete(deleteEventUri, null, null);
					if(rows == -1) {
					    break;
					}
                    cursor.moveToNext();
				}
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }
    /**
     * Replays the last request with the values cached by addCalendarEventJS; before any such call
     * they are null or 0.
     */
    public static void addCalendarEventAgain(){
        Log.i("parking_app", "addCalendarEventAgain");
        addCalendarEventJS(_title, _description, _hour, _min, _previousMin);
    }
    /**
     * 添加日历提醒事项，添加之前先要确保日历账户存在，没有则先添加账户
     */
    public static void addCalendarEvent(Context context, String title, String description, int hour, int min, int previousMin) {
        Log.i("parking_app", "addCalendarEvent");
        if (context == null) {
            return;
        }

        // A negative id means no calendar exists and none could be created, so nothing is
        // inserted.
        int calId = checkAndAddCalendarAccount(context); // 获取日历账户的id
        if (calId < 0) {
            return;
        }

        // Start is today at hour:min in the default zone, keeping the current seconds and
        // milliseconds, and an hour already passed still gives today. End is 10 minutes later,
        // e.g. hour 8 and min 30 give 08:30 to 08:40.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, min);
        long start = calendar.getTime().getTime();
        calendar.setTimeInMillis(start + 10*60 * 1000);
        long end = calendar.getTime().getTime();

        Uri uri;
        try {
            ContentValues event = new ContentValues();
            event.put("title", title);
            event.put("description", description);
            // 插入账户
            event.put("calendar_id", calId);

            event.put("dtstart", start);
            event.put("dtend", end);
            event.put("hasAlarm", 1);// 启用闹钟
            // The event repeats daily for seven occurrences; its zone is fixed to Asia/Shanghai
            // while dtstart was computed in the device's default zone.
            event.put("rrule", "FREQ=DAILY;COUNT=7");
            event.put(CalendarContract.Events.EVENT_TIMEZONE, "Asia/Shanghai");
            Uri newEvent = context.getContentResolver().insert(Uri.parse(CALENDER_EVENT_URL), event); // 添加事件
            if (newEvent == null) { // 添加日历事件失败直接返回
                return;
            }

            // 事件提醒的设定
            ContentValues values = new ContentValues();
            // The reminder is tied to the new event by the id parsed from the returned URI and
            // fires previousMin minutes before each start, e.g. 5 before 08:30 gives 08:25.
            values.put(CalendarContract.Reminders.EVENT_ID, ContentUris.parseId(newEvent));
            // 提前previousMin分钟有提醒
            values.put(CalendarContract.Reminders.MINUTES, previousMin);
            values.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
            uri = context.getContentResolver().insert(Uri.parse(CALENDER_REMINDER_URL), values); // 添加闹钟提醒
        } catch (Exception e) {
			// Any provider exception, such as a missing permission, ends the attempt with only
			// this log line.
			Log.i("parking_app", "插入日历出错");
            return;
        }
        if (uri == null) { // 添加闹钟提醒失败直接返回
            return;
        }
        // The success event is sent on the Cocos GL thread, where evalString runs, through the
        // activity stored by init rather than the context argument.
        _activity.runOnGLThread(new Runnable()
        {
            @Override
            public void run()
            {
                Cocos2dxJavascriptJavaBridge.evalString("cc.systemEvent.emit('CALENDAR_INSERT_SUCCESS')");
            }
        });
    }
}
