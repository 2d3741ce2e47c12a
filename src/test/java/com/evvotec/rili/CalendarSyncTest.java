/*
 * Checks that the home screen copies schedules into the device calendar provider. Add, edit,
 * finish and delete events posted on the EventBus must leave exactly the matching calendar rows. A
 * schedule removed on the server must disappear once the today tab refreshes. Calendar rows are
 * found by the schedule's objectId in SYNC_DATA1, and their reminders are read separately.
 */
package com.evvotec.rili;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Reminders;

import com.evvotec.rili.activity.NewMainActivity;
import com.evvotec.rili.event.AddScheduleEvent;
import com.evvotec.rili.event.DelScheduleEvent;
import com.evvotec.rili.event.EditScheduleEvent;
import com.evvotec.rili.event.FinishScheduleEvent;
import com.evvotec.rili.model.Result;
import com.evvotec.rili.model.ScheduleBean;
import com.evvotec.rili.net.HttpRequestUtil;
import com.evvotec.rili.util.UserUtil;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Job 18: the home screen mirrors schedules into the device calendar. */
public class CalendarSyncTest extends Harness {

    /** The events written for the schedule, each as "title start-end" and its reminders' minutes. */
    private List<String> events(String objectId) {
        ContentResolver resolver = app.getContentResolver();
        List<String> found = new ArrayList<>();
        // Rows are matched on SYNC_DATA1 alone, so any event carrying the schedule's objectId
        // counts, whichever calendar holds it.
        Cursor c = resolver.query(Events.CONTENT_URI, new String[]{Events._ID, Events.TITLE, Events.DTSTART,
                Events.DTEND}, Events.SYNC_DATA1 + "=?", new String[]{objectId}, null);
        while (c.moveToNext()) {
            StringBuilder event = new StringBuilder(c.getString(1) + " " + c.getLong(2) + "-" + c.getLong(3));
            // Each reminder's minutes are appended in the order the provider returns them; an
            // event without reminders ends after its time range.
            Cursor r = resolver.query(Reminders.CONTENT_URI, new String[]{Reminders.MINUTES},
                    Reminders.EVENT_ID + "=?", new String[]{c.getString(0)}, null);
            while (r.moveToNext()) {
                event.append(" ").append(r.getLong(0));
            }
            found.add(event.toString());
        }
        return found;
    }

    /** Seconds of the local time days ahead at hour:minute. */
    private static long seconds(int days, int hour, int minute) {
        // Integer division drops the milliseconds, so these are whole seconds, which the
        // assertions multiply by 1000 to get the stored event times.
        return at(days, hour, minute).getTimeInMillis() / 1000;
    }

    @Test
    public void addEditFinishAndDeleteAreMirrored() throws Exception {
        loginUser("13800000181");
        grantAll();
        // Building the activity brings up the home screen that handles the posted events. The
        // assertions run right after each post, so they rely on the calendar being written before
        // post returns.
        Robolectric.buildActivity(NewMainActivity.class).setup();
        EventBus bus = EventBus.getDefault();

        long start = seconds(5, 10, 0);
        ScheduleBean added = addItem(0, "体检", start, start + 5400, start - 900);
        bus.post(new AddScheduleEvent(added));
        // Posting the same add twice must still leave only one event.
        bus.post(new AddScheduleEvent(added));
        // A reminder time of start - 900 seconds becomes 15 minutes, and event times are compared
        // in milliseconds.
        assertEquals(Collections.singletonList("体检 " + start * 1000 + "-" + (start + 5400) * 1000 + " 15"),
                events(added.getObjectId()));

        long moved = seconds(6, 14, 0);
        // A one-slot array lets the listener hand the server's answer to the waiting lambda, which
        // can only capture effectively final locals.
        final Result<?>[] answer = new Result<?>[1];
        HttpRequestUtil.editSchedule(added.getObjectId(), UserUtil.getObjectId(app), 0, moved, moved + 3600,
                moved - 3600, "复查", 2, "", "#B7C788", "工作", false, moved, new Listener<ScheduleBean>(answer));
        waitFor(() -> answer[0] != null);
        ScheduleBean edited = (ScheduleBean) answer[0].data;
        bus.post(new EditScheduleEvent(added, edited));
        // A reminder at moved - 3600 gives 60 minutes. Only one row remains for the objectId, so
        // the edit replaced the old event.
        assertEquals(Collections.singletonList("复查 " + moved * 1000 + "-" + (moved + 3600) * 1000 + " 60"),
                events(added.getObjectId()));

        // Finishing removes the event; re-adding the finished schedule writes one again, and the
        // delete then removes it.
        bus.post(new FinishScheduleEvent(edited));
        assertTrue(events(added.getObjectId()).isEmpty());
        bus.post(new AddScheduleEvent(edited));
        assertEquals(1, events(added.getObjectId()).size());
        bus.post(new DelScheduleEvent(edited));
        assertTrue(events(added.getObjectId()).isEmpty());
    }

    @Test
    public void todayTabDropsScheduleRemovedOnServer() throws Exception {
        loginUser("13800000182");
        grantAll();
        // A reminder time of 0 yields an event without reminders, as the expected string ends at
        // the time range.
        final ScheduleBean today = addItem(0, "晨会", seconds(0, 0, 1), seconds(0, 23, 58), 0);
        NewMainActivity main = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        // The home screen fills the calendar only after its own load of today's schedules, so the
        // test waits for the row.
        waitFor(() -> events(today.getObjectId()).size() == 1);
        assertEquals(Collections.singletonList("晨会 " + seconds(0, 0, 1) * 1000 + "-" + seconds(0, 23, 58) * 1000), events(today.getObjectId()));

        final Result<?>[] answer = new Result<?>[1];
        HttpRequestUtil.delSchedule(today.getObjectId(), new Listener<String>(answer));
        waitFor(() -> answer[0] != null);
        // A double tap on the today tab refreshes it; the query returns the schedule with status -1.
        click(main.findViewById(R.id.rl_tab_today));
        click(main.findViewById(R.id.rl_tab_today));
        waitFor(() -> events(today.getObjectId()).isEmpty());
    }
}
