/*
 * Week bar for the calendar library that inflates a layout holding a month label and stacks it
 * vertically; whenever the library reports a selected date, the label shows that date's month
 * number followed by 月.
 */
package com.evvotec.rili.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvotec.rili.R;
import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.WeekBar;

public class MyWeekBar extends WeekBar {


    private TextView tv_month;

    public MyWeekBar(Context context) {
        super(context);

        LayoutInflater.from(context).inflate(R.layout.view_my_week_bar,this,true);
        setOrientation(LinearLayout.VERTICAL);
        tv_month = (TextView) findViewById(R.id.tv_month);
    }

    @Override
    protected void onDateSelected(Calendar calendar, boolean isClick) {
        int month = calendar.getMonth();
        tv_month.setText(month + "月");
    }
}
