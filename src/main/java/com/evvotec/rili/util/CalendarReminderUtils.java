package com.evvotec.rili.util;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.evvotec.rili.model.ScheduleBean;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/**
 * Mirrors schedules into the device calendar: one event (with an alert reminder at the notice
 * time) per schedule, in a local calendar of the app's own. Each event keeps the schedule's
 * objectId in Events.SYNC_DATA1, so adding again replaces it and deleting finds it.
 */
public class CalendarReminderUtils {

    private static final String ACCOUNT_NAME = "rili";
    private static final String CALENDAR_NAME = "rili";
    private static final String CALENDAR_DISPLAY_NAME = "日程";

    private static boolean hasPermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED;
    }

    // Writes through the sync-adapter form of the URI, as the owner of the local account.
    private static Uri asSyncAdapter(Uri uri) {
        return uri.buildUpon()
                .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, ACCOUNT_NAME)
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL)
                .build();
    }

    /**
     * The app's calendar found by its account, -1 when there is none yet.
     */
    private static long findCalendarId(ContentResolver resolver) {
        Cursor cursor = resolver.query(CalendarContract.Calendars.CONTENT_URI,
                new String[]{CalendarContract.Calendars._ID},
                CalendarContract.Calendars.ACCOUNT_NAME + "=? AND " + CalendarContract.Calendars.ACCOUNT_TYPE + "=?",
                new String[]{ACCOUNT_NAME, CalendarContract.ACCOUNT_TYPE_LOCAL}, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    return cursor.getLong(0);
                }
            } finally {
                cursor.close();
            }
        }
        return -1;
    }

    /**
     * The app's calendar, made on first use; -1 when the provider refuses.
     */
    private static long getCalendarId(ContentResolver resolver) {
        long id = findCalendarId(resolver);
        if (id >= 0) {
            return id;
        }
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Calendars.NAME, CALENDAR_NAME);
        values.put(CalendarContract.Calendars.ACCOUNT_NAME, ACCOUNT_NAME);
        values.put(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL);
        values.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, CALENDAR_DISPLAY_NAME);
        values.put(CalendarContract.Calendars.OWNER_ACCOUNT, ACCOUNT_NAME);
        values.put(CalendarContract.Calendars.VISIBLE, 1);
        values.put(CalendarContract.Calendars.SYNC_EVENTS, 1);
        values.put(CalendarContract.Calendars.CALENDAR_COLOR, 0xFF3F9AF6);
        values.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER);
        values.put(CalendarContract.Calendars.CALENDAR_TIME_ZONE, TimeZone.getDefault().getID());
        values.put(CalendarContract.Calendars.CAN_ORGANIZER_RESPOND, 0);
        Uri uri = resolver.insert(asSyncAdapter(CalendarContract.Calendars.CONTENT_URI), values);
        return uri == null ? -1 : ContentUris.parseId(uri);
    }

    // Removes the events (and their reminders) written in the app's calendar for this objectId.
    private static void removeEvents(ContentResolver resolver, String objectId) {
        long calendarId = findCalendarId(resolver);
        if (calendarId < 0) {
            return;
        }
        List<Long> ids = new ArrayList<>();
        Cursor cursor = resolver.query(CalendarContract.Events.CONTENT_URI,
                new String[]{CalendarContract.Events._ID},
                CalendarContract.Events.CALENDAR_ID + "=? AND " + CalendarContract.Events.SYNC_DATA1 + "=?",
                new String[]{String.valueOf(calendarId), objectId}, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    ids.add(cursor.getLong(0));
                }
            } finally {
                cursor.close();
            }
        }
        for (Long id : ids) {
            resolver.delete(asSyncAdapter(CalendarContract.Reminders.CONTENT_URI),
                    CalendarContract.Reminders.EVENT_ID + "=?", new String[]{String.valueOf(id)});
            resolver.delete(asSyncAdapter(ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, id)), null, null);
        }
    }

    // Midnight UTC of the local day of millis, moved by days: how all-day events are stored.
    private static long utcDay(long millis, int days) {
        Calendar local = Calendar.getInstance();
        local.setTimeInMillis(millis);
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        utc.clear();
        utc.set(local.get(Calendar.YEAR), local.get(Calendar.MONTH), local.get(Calendar.DAY_OF_MONTH));
        utc.add(Calendar.DAY_OF_MONTH, days);
        return utc.getTimeInMillis();
    }

    /**
     * Writes the schedule as a calendar event, replacing the one already written for it. Only
     * unfinished schedules (status 0) are kept: for finished or removed ones the event is
     * dropped. A to-do without start time is placed at its end time.
     */
    public static synchronized void addCalendarEvent(Context context, ScheduleBean schedule) {
        if (schedule == null || TextUtils.isEmpty(schedule.getObjectId()) || !hasPermission(context)) {
            return;
        }
        ContentResolver resolver = context.getContentResolver();
        removeEvents(resolver, schedule.getObjectId());
        if (schedule.getStatus() != 0) {
            return;
        }
        String startTime = TextUtils.isEmpty(schedule.getStartTime()) ? schedule.getEndTime() : schedule.getStartTime();
        String endTime = TextUtils.isEmpty(schedule.getEndTime()) ? startTime : schedule.getEndTime();
        if (TextUtils.isEmpty(startTime)) {
            return;
        }
        long start = TimeUtils.string2Millis(startTime);
        long end = Math.max(start, TimeUtils.string2Millis(endTime));
        long calendarId = getCalendarId(resolver);
        if (calendarId < 0) {
            return;
        }

        ContentValues event = new ContentValues();
        event.put(CalendarContract.Events.CALENDAR_ID, calendarId);
        event.put(CalendarContract.Events.TITLE, schedule.getSchedulesTitle());
        event.put(CalendarContract.Events.DESCRIPTION, schedule.getSchedulesDetails());
        event.put(CalendarContract.Events.SYNC_DATA1, schedule.getObjectId());
        if (schedule.getAllDay() == 1) {
            event.put(CalendarContract.Events.DTSTART, utcDay(start, 0));
            event.put(CalendarContract.Events.DTEND, utcDay(end, 1));
            event.put(CalendarContract.Events.ALL_DAY, 1);
            event.put(CalendarContract.Events.EVENT_TIMEZONE, "UTC");
        } else {
            event.put(CalendarContract.Events.DTSTART, start);
            event.put(CalendarContract.Events.DTEND, end);
            event.put(CalendarContract.Events.ALL_DAY, 0);
            event.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
        }
        Long notice = TextUtils.isEmpty(schedule.getNoticeTime()) ? null : TimeUtil.farmatTime(schedule.getNoticeTime());
        boolean hasNotice = notice != null;
        event.put(CalendarContract.Events.HAS_ALARM, hasNotice ? 1 : 0);
        Uri eventUri = resolver.insert(asSyncAdapter(CalendarContract.Events.CONTENT_URI), event);
        if (eventUri == null || !hasNotice) {
            return;
        }

        // Minutes before the start; a notice at or after the start alerts at the start.
        ContentValues reminder = new ContentValues();
        reminder.put(CalendarContract.Reminders.EVENT_ID, ContentUris.parseId(eventUri));
        reminder.put(CalendarContract.Reminders.MINUTES, Math.max(0, (start - notice) / 60000));
        reminder.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
        resolver.insert(asSyncAdapter(CalendarContract.Reminders.CONTENT_URI), reminder);
    }

    /**
     * Removes the calendar event (and its reminders) written for the schedule.
     */
    public static synchronized void deleteCalendarEvent(Context context, ScheduleBean schedule) {
        if (schedule == null || TextUtils.isEmpty(schedule.getObjectId()) || !hasPermission(context)) {
            return;
        }
        removeEvents(context.getContentResolver(), schedule.getObjectId());
    }
}
