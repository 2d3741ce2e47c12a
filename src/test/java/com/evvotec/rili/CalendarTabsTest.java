/*
 * Drives the week and month tabs of NewMainActivity and the tabs of the older MainActivity with
 * synthetic touches on the CalendarView day grid. It checks which days carry markers, what the
 * schedule list and its unfinished count show, paging, and the month list's drag handle. Cell
 * indexes count from Monday in row-major order: week pages have one row and month pages six.
 * Markers are read by drawing the days view into a recording Canvas.
 */
package com.evvotec.rili;

import static com.evvotec.rili.DayTabsTest.dayAt;
import static com.evvotec.rili.DayTabsTest.laterToday;
import static com.evvotec.rili.DayTabsTest.tab;
import static com.evvotec.rili.DayTabsTest.text;
import static com.evvotec.rili.DayTabsTest.titles;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.evvotec.rili.activity.MainActivity;
import com.evvotec.rili.activity.NewMainActivity;
import com.evvotec.rili.fragment.tab.MonthFragment;
import com.evvotec.rili.fragment.tab.WeekFragment;
import com.haibin.calendarview.CalendarView;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/** Jobs 6, 7 and 19: the week and month tabs of the home screen, and the older home screen. */
public class CalendarTabsTest extends Harness {

    /**
     * Midnight of today in the default zone, so the date arithmetic below ignores the time of day.
     */
    private final DateTime today = new DateTime().withTimeAtStartOfDay();
    /**
     * Joda weeks start on Monday, so fromMonday is today's column, from 0 to 6. otherDay is this
     * week's Monday, or Wednesday when today is Monday, so it never falls on today or tomorrow.
     */
    private final int fromMonday = today.getDayOfWeek() - 1;
    /** A day of this week that is neither today nor tomorrow. */
    private final DateTime otherDay = today.minusDays(fromMonday).plusDays(fromMonday == 0 ? 2 : 0);

    private static void idle() {
        // Runs the tasks already queued on the main looper without advancing the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Set<Integer> cells(Integer... cells) {
        return new HashSet<>(Arrays.asList(cells));
    }

    /** Grid index of day in a month page: the grid starts on the Monday on or before the 1st. */
    private static int monthCell(DateTime day) {
        DateTime first = day.withDayOfMonth(1);
        // Example: for a month whose 1st is a Wednesday (day of week 3), the grid begins two days
        // earlier, so the 1st is cell 2 and the 15th is cell 16.
        return Days.daysBetween(first.minusDays(first.getDayOfWeek() - 1).toLocalDate(), day.toLocalDate()).getDays();
    }

    private static void touch(View v, int action, float x, float y) {
        // Down and up share one timestamp. The event is read in v's own coordinates and is
        // recycled after dispatch.
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /** Taps the day cell at index of a calendar with rows rows. */
    private static void tap(CalendarView cv, int rows, int index) {
        // Child 1 of the CalendarView is used as the days grid; its width splits into 7 columns
        // and its height into the given number of rows.
        View days = cv.getChildAt(1);
        // Example: index 9 with 6 rows is column 2, row 1, so x = 2.5 × width / 7 and y = 1.5 ×
        // height / 6.
        float x = (index % 7 + 0.5f) * days.getWidth() / 7, y = (index / 7 + 0.5f) * days.getHeight() / rows;
        touch(days, MotionEvent.ACTION_DOWN, x, y);
        touch(days, MotionEvent.ACTION_UP, x, y);
    }

    /** Taps the day cell at index of the month tab through its drag layout, the finger moving up by 3 px. */
    private static void tapThroughLayout(View month, CalendarView cv, int index) {
        View layout = month.findViewById(R.id.dl_month), days = cv.getChildAt(1);
        // The grid's window position minus the layout's gives the grid's offset inside dl_month,
        // because the touches go to the layout in its own coordinates. Six rows are assumed, as on
        // a month page.
        int[] from = new int[2], to = new int[2];
        layout.getLocationInWindow(from);
        days.getLocationInWindow(to);
        float x = to[0] - from[0] + (index % 7 + 0.5f) * days.getWidth() / 7;
        float y = to[1] - from[1] + (index / 7 + 0.5f) * days.getHeight() / 6;
        touch(layout, MotionEvent.ACTION_DOWN, x, y);
        // A small move between down and up; the test still expects the day to be picked.
        touch(layout, MotionEvent.ACTION_MOVE, x, y - 3);
        touch(layout, MotionEvent.ACTION_UP, x, y - 3);
    }

    /** Swipes the calendar to the next page. */
    private static void swipeForward(CalendarView cv) {
        View days = cv.getChildAt(1);
        float y = days.getHeight() / 2f;
        // A right-to-left stroke from 80% to 20% of the width at mid height, with a halfway move,
        // pages forward.
        touch(days, MotionEvent.ACTION_DOWN, days.getWidth() * 0.8f, y);
        touch(days, MotionEvent.ACTION_MOVE, days.getWidth() * 0.5f, y);
        touch(days, MotionEvent.ACTION_MOVE, days.getWidth() * 0.2f, y);
        touch(days, MotionEvent.ACTION_UP, days.getWidth() * 0.2f, y);
    }

    /** The day cells a marker is drawn under, from what the days view draws. */
    private static Set<Integer> marked(CalendarView cv, final int rows) {
        final View days = cv.getChildAt(1);
        final Set<Integer> cells = new HashSet<>();
        // Only drawRoundRect is recorded, so markers must be drawn as round rectangles; any other
        // drawing is ignored.
        days.draw(new Canvas() {
            @Override
            public void drawRoundRect(RectF r, float rx, float ry, Paint paint) {
                // Example: on a 700 × 600 grid with 6 rows, a rect with top 210 and centre x 350
                // is row 2, column 3, so it maps to cell 17.
                cells.add((int) (r.top * rows / days.getHeight()) * 7 + (int) (r.centerX() * 7 / days.getWidth()));
            }
        });
        return cells;
    }

    private NewMainActivity openTab(int tabId) {
        // Permissions are granted before the activity is built, and idle lets the tab switch take
        // effect before the caller looks up the tab's views.
        grantAll();
        NewMainActivity main = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        click(main.findViewById(tabId));
        idle();
        return main;
    }

    @Test
    public void weekTabMarksDaysPagesWeeksAndListsAPickedDay() throws Exception {
        loginUser("13900000001");
        long t = laterToday();
        addItem(0, "今天", t, t + 1800, 0);
        addItem(0, "本周另一天", dayAt(otherDay, 10), dayAt(otherDay, 11), 0);
        addItem(0, "下周", dayAt(today.plusDays(7), 10), dayAt(today.plusDays(7), 11), 0);
        View week = tab(openTab(R.id.rl_tab_week), WeekFragment.class);
        CalendarView cv = (CalendarView) week.findViewById(R.id.calendarView);
        View list = week.findViewById(R.id.lv_schedule);
        // Waiting on the unfinished count covers the asynchronous load; the next-week schedule is
        // not counted.
        waitFor(() -> "未完成 · 2".equals(text(week, R.id.tv_wait)));
        assertEquals(new HashSet<>(Arrays.asList("今天", "本周另一天")), new HashSet<>(titles(list)));
        // Markers fall under today's column and otherDay's column in the single week row.
        assertEquals(cells(fromMonday, otherDay.getDayOfWeek() - 1), marked(cv, 1));

        // a tapped day lists that day only; tapping it again lists the whole week (today starts selected)
        tap(cv, 1, otherDay.getDayOfWeek() - 1);
        assertEquals(Arrays.asList("本周另一天"), titles(list));
        assertEquals("未完成 · 1", text(week, R.id.tv_wait));
        tap(cv, 1, otherDay.getDayOfWeek() - 1);
        assertEquals("未完成 · 2", text(week, R.id.tv_wait));

        // The next week's only schedule is today plus 7 days, so its marker sits in today's column
        // again.
        swipeForward(cv);
        waitFor(() -> "未完成 · 1".equals(text(week, R.id.tv_wait)));
        assertEquals(Arrays.asList("下周"), titles(list));
        assertEquals(cells(fromMonday), marked(cv, 1));
    }

    private static int dragLineImage(View month) {
        // The resource the drawable was created from shows whether the handle has the open or the
        // closed image.
        return shadowOf(((ImageView) month.findViewById(R.id.iv_drag_line)).getDrawable()).getCreatedFromResId();
    }

    /** Drags the month list's handle by dy and lets the 300 ms animation run. */
    private static void drag(View month, float dy) {
        View layout = month.findViewById(R.id.dl_month), handle = month.findViewById(R.id.rl_drag);
        // The touch starts at the handle's horizontal middle and at its vertical centre, found
        // from getY plus half its height.
        float x = handle.getWidth() / 2f, y = handle.getY() + handle.getHeight() / 2f;
        touch(layout, MotionEvent.ACTION_DOWN, x, y);
        touch(layout, MotionEvent.ACTION_MOVE, x, y + dy / 2);
        touch(layout, MotionEvent.ACTION_MOVE, x, y + dy);
        touch(layout, MotionEvent.ACTION_UP, x, y + dy);
        // 400 ms covers the 300 ms animation; idleFor advances Robolectric's clock and runs the
        // tasks that fall due by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    @Test
    public void monthTabMarksDaysPagesMonthsListsAPickedDayAndDragsTheList() throws Exception {
        loginUser("13900000002");
        long t = laterToday();
        // The 1st of this month, or the 2nd when today is the 1st, so it never equals today.
        DateTime otherDate = today.withDayOfMonth(today.getDayOfMonth() == 1 ? 2 : 1);
        // The 15th exists in every month, and its cell is computed on next month's own grid, which
        // is the page shown after the swipe.
        DateTime nextMonth = today.plusMonths(1).withDayOfMonth(15);
        addItem(0, "今天", t, t + 1800, 0);
        addItem(0, "本月另一天", dayAt(otherDate, 10), dayAt(otherDate, 11), 0);
        addItem(0, "下月", dayAt(nextMonth, 10), dayAt(nextMonth, 11), 0);
        View month = tab(openTab(R.id.rl_tab_month), MonthFragment.class);
        CalendarView cv = (CalendarView) month.findViewById(R.id.calendarView_month);
        View list = month.findViewById(R.id.lv_schedule_month);
        waitFor(() -> "未完成 · 2".equals(text(month, R.id.tv_wait)));
        assertEquals(new HashSet<>(Arrays.asList("今天", "本月另一天")), new HashSet<>(titles(list)));
        assertEquals(cells(monthCell(today), monthCell(otherDate)), marked(cv, 6));

        tap(cv, 6, monthCell(otherDate));
        assertEquals(Arrays.asList("本月另一天"), titles(list));
        assertEquals("未完成 · 1", text(month, R.id.tv_wait));
        tap(cv, 6, monthCell(otherDate));
        assertEquals("未完成 · 2", text(month, R.id.tv_wait));
        // With the pick cleared by the previous tap, a tap routed through dl_month must pick the
        // day again.
        tapThroughLayout(month, cv, monthCell(otherDate));
        assertEquals(Arrays.asList("本月另一天"), titles(list));
        // Clears the pick again before the swipe.
        tap(cv, 6, monthCell(otherDate));

        swipeForward(cv);
        waitFor(() -> "未完成 · 1".equals(text(month, R.id.tv_wait)));
        assertEquals(Arrays.asList("下月"), titles(list));
        // Only next month's 15th is marked on the new page.
        assertEquals(cells(monthCell(nextMonth)), marked(cv, 6));

        // the handle: up closes the list, down opens it again
        assertEquals(R.drawable.month_drag_line, dragLineImage(month));
        drag(month, -100);
        assertEquals(R.mipmap.icon_sliding, dragLineImage(month));
        drag(month, 20); // too short: it stays closed
        assertEquals(R.mipmap.icon_sliding, dragLineImage(month));
        drag(month, 150);
        assertEquals(R.drawable.month_drag_line, dragLineImage(month));
    }

    @Test
    public void olderHomeScreenSwitchesTabsAndListsThePickedWeekDay() throws Exception {
        loginUser("13900000003");
        long t = laterToday();
        DateTime tomorrow = today.plusDays(1);
        addItem(0, "今天", t, t + 1800, 0);
        addItem(0, "明天", dayAt(tomorrow, 10), dayAt(tomorrow, 11), 0);
        addItem(0, "本周另一天", dayAt(otherDay, 10), dayAt(otherDay, 11), 0);
        grantAll();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View list = main.findViewById(R.id.lv_schedule);
        waitFor(() -> titles(list).equals(Arrays.asList("今天")));
        // The label has no zero padding, because month and day come straight from Joda's int
        // getters; month 3, day 5 prints as 3-5.
        assertText("今天 " + today.getYear() + "-" + today.getMonthOfYear() + "-" + today.getDayOfMonth(),
                main.findViewById(R.id.tv_select_time));

        // today's answer, coming after the switch to tomorrow, doesn't join tomorrow's list
        click(main.findViewById(R.id.rl_tab_today));
        click(main.findViewById(R.id.rl_tab_tomorrow));
        waitFor(() -> titles(list).contains("明天"));
        // The sleep gives today's slower answer time to arrive, and idle delivers it before the
        // list is checked.
        Thread.sleep(200);
        idle();
        assertEquals(Arrays.asList("明天"), titles(list));
        assertText("明天 " + tomorrow.getYear() + "-" + tomorrow.getMonthOfYear() + "-" + tomorrow.getDayOfMonth(),
                main.findViewById(R.id.tv_select_time));

        // week: the week calendar shows and lists today until another day is picked
        click(main.findViewById(R.id.rl_tab_week));
        assertEquals(View.VISIBLE, main.findViewById(R.id.calendarLayout).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.tv_select_time).getVisibility());
        waitFor(() -> titles(list).equals(Arrays.asList("今天")));
        // otherDay's column in the one-row week grid.
        tap((CalendarView) main.findViewById(R.id.calendarView), 1, otherDay.getDayOfWeek() - 1);
        waitFor(() -> titles(list).equals(Arrays.asList("本周另一天")));

        // month: the month calendar and its list replace them, on the day picked in the week
        click(main.findViewById(R.id.rl_tab_month));
        assertEquals(View.VISIBLE, main.findViewById(R.id.dl_month).getVisibility());
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.calendarLayout).getVisibility());
        waitFor(() -> titles(main.findViewById(R.id.lv_schedule_month)).equals(Arrays.asList("本周另一天")));
    }
}
