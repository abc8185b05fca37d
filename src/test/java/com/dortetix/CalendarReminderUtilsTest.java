package com.dortetix;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.CalendarContract;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.Launch;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class CalendarReminderUtilsTest {
    /**
     * The cursor is closed by the try-with-resources, even when the count throws.
     */
    private static int count(ContentResolver resolver, android.net.Uri uri, String selection, String... args) {
        try (Cursor cursor = resolver.query(uri, null, selection, args, null)) {
            return cursor.getCount();
        }
    }

    @Test
    public void reminderEventReplacesTheOldOneOfItsTitle() throws Exception {
        AppActivity activity = Launch.app(true);
        ContentResolver resolver = activity.getContentResolver();
        // The arguments are title, description, hour, minute and minutes; the minutes give both
        // the event length and the reminder lead.
        CalendarReminderUtils.addCalendarEventJS("Fish", "Go fishing", 9, 30, 5);
        CalendarReminderUtils.addCalendarEventJS("Fish", "Go fishing again", 20, 0, 10);
        CalendarReminderUtils.addCalendarEventJS("Bonus", "Daily bonus", 12, 0, 0);
        Launch.idle();

        // Every insert reports success, including the one that replaced an older event.
        assertEquals(3, Collections.frequency(Launch.script(), "cc.systemEvent.emit('CALENDAR_INSERT_SUCCESS')"));
        // All events go into one calendar, which is created once.
        assertEquals(1, count(resolver, CalendarContract.Calendars.CONTENT_URI, null));
        // Three inserts leave two events, because the second "Fish" replaced the first.
        assertEquals(2, count(resolver, CalendarContract.Events.CONTENT_URI, null));
        try (Cursor event = resolver.query(CalendarContract.Events.CONTENT_URI, null, "title = ?", new String[]{"Fish"}, null)) {
            assertEquals(1, event.getCount());
            event.moveToFirst();
            assertEquals("Go fishing again", event.getString(event.getColumnIndex("description")));
            Calendar start = Calendar.getInstance();
            start.setTimeInMillis(event.getLong(event.getColumnIndex("dtstart")));
            assertEquals(20, start.get(Calendar.HOUR_OF_DAY));
            // 10 minutes is 600000 ms from start to end.
            assertEquals(10 * 60 * 1000, event.getLong(event.getColumnIndex("dtend")) - start.getTimeInMillis());
            String eventId = event.getString(event.getColumnIndex("_id"));
            try (Cursor reminder = resolver.query(CalendarContract.Reminders.CONTENT_URI, null, "event_id = ?", new String[]{eventId}, null)) {
                reminder.moveToFirst();
                assertEquals(10, reminder.getInt(reminder.getColumnIndex("minutes")));
                assertEquals(CalendarContract.Reminders.METHOD_ALERT, reminder.getInt(reminder.getColumnIndex("method")));
            }
        }
    }
}
