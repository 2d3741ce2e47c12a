/*
 * Opens the day-and-time picker on a plain Robolectric activity and taps the day three days ahead
 * by sending a raw touch to the centre of its cell in the month grid. It then picks an hour and a
 * minute from the two grids and checks the label, the text and DateTime handed to the listener,
 * and that saving closes the dialog. It finishes by checking the wait dialog's message and spinner
 * style.
 */
package com.evvotec.rili;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import com.evvotec.rili.view.SelectTimeDialog;
import com.evvotec.rili.view.WaitDialog;

import org.joda.time.DateTime;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Calendar;

/** Job 20: the day-and-time dialog and the wait dialog. */
public class DialogsTest extends Harness {

    @Test
    public void selectTimeDialogReportsThePickedDayHourAndFiveMinuteStep() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        final Object[] picked = new Object[2];
        SelectTimeDialog dialog = new SelectTimeDialog(host);
        dialog.setOnDataSelect(new SelectTimeDialog.OnDataSelect() {
            @Override
            public void onSelect(String text, DateTime date) {
                picked[0] = text;
                picked[1] = date;
            }
        });
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();

        // tap the day three days ahead in the month grid, which starts on the Monday on or before the 1st
        Calendar target = Calendar.getInstance();
        Calendar first = (Calendar) target.clone();
        first.set(Calendar.DAY_OF_MONTH, 1);
        // DAY_OF_WEEK runs Sunday=1 to Saturday=7, so (dow + 5) % 7 gives Monday=0 to Sunday=6,
        // the number of cells before the 1st. Example: a month starting on Wednesday (4) has
        // (4+5)%7 = 2 leading cells, and on the 10th the index is 2 + 9 + 3 = 14, which is row 2,
        // column 0.
        int index = (first.get(Calendar.DAY_OF_WEEK) + 5) % 7 + target.get(Calendar.DAY_OF_MONTH) - 1 + 3;
        target.add(Calendar.DAY_OF_MONTH, 3);
        // Child 1 of the calendar view is taken as the grid of days.
        View days = ((android.view.ViewGroup) dialog.findViewById(R.id.calendarView)).getChildAt(1);
        // Centre of the cell, with the grid split into 7 columns and 6 rows.
        float x = (index % 7 + 0.5f) * days.getWidth() / 7;
        float y = (index / 7 + 0.5f) * days.getHeight() / 6;
        long now = SystemClock.uptimeMillis();
        days.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // A down and an up at the same point 50 ms apart make a tap.
        days.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));

        click(dialog.findViewById(R.id.rl_select_time));
        ((GridView) dialog.findViewById(R.id.gv_hour)).performItemClick(null, 14, 0);
        ((GridView) dialog.findViewById(R.id.gv_min)).performItemClick(null, 7, 0);
        int month = target.get(Calendar.MONTH) + 1;
        int day = target.get(Calendar.DAY_OF_MONTH);
        // Hour item 14 gives 14, and minute item 7 in five-minute steps gives 7 × 5 = 35.
        assertText(month + "-" + day + " 14:35", dialog.findViewById(R.id.tv_select_time_show));
        click(dialog.findViewById(R.id.tv_save));
        assertEquals(month + "-" + day + " 14:35", picked[0]);
        // The picked DateTime has its seconds set to zero.
        assertEquals(new DateTime(target.get(Calendar.YEAR), month, day, 14, 35, 0), picked[1]);
        assertFalse(dialog.isShowing());

        WaitDialog wait = new WaitDialog(host);
        wait.show();
        assertEquals("请求中……", shadowOf(wait).getMessage().toString());
        assertEquals(ProgressDialog.STYLE_SPINNER, shadowOf(wait).getProgressStyle());
    }
}
