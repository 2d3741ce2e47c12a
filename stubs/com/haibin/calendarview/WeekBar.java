// Stand-in for the calendar library's WeekBar: the bar shown above the days, told of selections.
package com.haibin.calendarview;

import android.content.Context;
import android.widget.LinearLayout;

public class WeekBar extends LinearLayout {

    public WeekBar(Context context) {
        super(context);
    }

    /**
     * Called by CalendarView with each selected day (never null).
     */
    protected void onDateSelected(Calendar calendar, boolean isClick) {
    }
}
