// Stand-in for the device's calendar provider (content://com.android.calendar), which Robolectric
// lacks: the tables calendars, events and reminders in SQLite. The start and the tests register it
// with Robolectric.setupContentProvider(CalendarProvider.class, "com.android.calendar").
package com.android.providers.calendar;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.BaseColumns;

import java.util.Arrays;
import java.util.List;

public class CalendarProvider extends ContentProvider {
    private static final List<String> TABLES = Arrays.asList("calendars", "events", "reminders");
    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), "calendar.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // Only some of the columns that CalendarContract defines; a query naming another
                // column, such as allDay or eventLocation, fails here, though the platform
                // provider has it.
                db.execSQL("CREATE TABLE calendars (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT,"
                        + " account_name TEXT, account_type TEXT, calendar_displayName TEXT, visible INTEGER,"
                        + " calendar_color INTEGER, calendar_access_level INTEGER, sync_events INTEGER,"
                        + " calendar_timezone TEXT, ownerAccount TEXT, canOrganizerRespond INTEGER)");
                db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY AUTOINCREMENT, calendar_id INTEGER,"
                        + " title TEXT, description TEXT, dtstart INTEGER, dtend INTEGER, hasAlarm INTEGER,"
                        + " rrule TEXT, eventTimezone TEXT)");
                db.execSQL("CREATE TABLE reminders (_id INTEGER PRIMARY KEY AUTOINCREMENT, event_id INTEGER,"
                        + " minutes INTEGER, method INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    /** The table that the uri's first path segment names. */
    private static String table(Uri uri) {
        String table = uri.getPathSegments().isEmpty() ? null : uri.getPathSegments().get(0);
        if (!TABLES.contains(table)) {
            throw new IllegalArgumentException("Unknown uri " + uri);
        }
        return table;
    }

    /** The selection, narrowed to the row whose id ends the uri, if one does. */
    private static String where(Uri uri, String selection) {
        if (uri.getPathSegments().size() < 2) {
            return selection;
        }
        String byId = BaseColumns._ID + " = ?";
        return selection == null ? byId : "(" + selection + ") AND " + byId;
    }

    /** The selection's arguments, with the id that ends the uri, if one does. */
    private static String[] args(Uri uri, String[] selectionArgs) {
        if (uri.getPathSegments().size() < 2) {
            return selectionArgs;
        }
        String[] args = selectionArgs == null ? new String[1] : Arrays.copyOf(selectionArgs, selectionArgs.length + 1);
        args[args.length - 1] = String.valueOf(ContentUris.parseId(uri));
        return args;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return helper.getReadableDatabase().query(table(uri), projection, where(uri, selection),
                args(uri, selectionArgs), null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = helper.getWritableDatabase().insert(table(uri), null, values);
        return id < 0 ? null : ContentUris.withAppendedId(uri.buildUpon().clearQuery().build(), id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().delete(table(uri), where(uri, selection), args(uri, selectionArgs));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Always throws here, while the platform calendar provider accepts updates.
        throw new UnsupportedOperationException("The app never updates the calendar");
    }

    @Override
    public String getType(Uri uri) {
        // Always null here, where the platform provider gives the MIME type of calendars, events
        // and reminders.
        return null;
    }
}
