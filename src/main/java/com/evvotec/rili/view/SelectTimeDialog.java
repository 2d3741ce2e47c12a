/*
 * Bottom-anchored, full-width dialog for picking a date and a time: a tab row switches between a
 * calendar and two grids, one of hours 0 to 23 and one of five-minute steps. Dates reported by the
 * calendar and taps on the grids are kept in fields and echoed as text in the header by
 * setSelectTime. Save builds a Joda DateTime from those fields, passes it with the header text to
 * the OnDataSelect callback if one is set, then dismisses. onCreate sets up the window, then looks
 * up views, attaches adapters and adds listeners, in that order.
 */
package com.evvotec.rili.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.evvotec.rili.R;
import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.CalendarLayout;
import com.haibin.calendarview.CalendarView;

import org.joda.time.DateTime;

public class SelectTimeDialog extends Dialog implements View.OnClickListener, CalendarView.OnDateSelectedListener {

    private TextView mTvSelectTimeShow;
    private TextView mTvSelectDay;
    private TextView mTvSelectTime;
    private View mVSelectDay;
    private View mVSelectTime;
    private CalendarLayout monthCalendarView;
    private CalendarView calendarView;
    /**
     * Switches the header between date-only text and date-with-time text.
     */
    private boolean isDayOnly;
    private View mLlSelectTime;
    /**
     * Date last reported by the calendar; all zero until onDateSelected runs.
     */
    private int day;
    private int month;
    private int year;
    private GridView mGvHour;
    private GridView mGvMin;
    /**
     * Selected hour; the grid index is the hour itself.
     */
    private int currentHourPosition = 0;
    /**
     * Selected minute step; the minute is this times 5, so index 7 means 35.
     */
    private int currentMinPosition = 0;
    /**
     * Kept as fields so the item clicks can redraw the grids after the selection changes.
     */
    BaseAdapter houtAdapter, minAdapter;
    /**
     * Receives the header text and the built DateTime on save; may be null.
     */
    private OnDataSelect onDataSelect;

    public void setOnDataSelect(OnDataSelect onDataSelect) {
        this.onDataSelect = onDataSelect;
    }

    public interface OnDataSelect {
        void onSelect(String dataString, DateTime date);
    }

    public SelectTimeDialog(@NonNull Context context) {
        super(context, R.style.MyDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_select_time);
        getWindow().setGravity(Gravity.BOTTOM); // 此处可以设置dialog显示的位置
        getWindow().setWindowAnimations(R.style.dialogAnim);// 添加动画
        // Widen the window to the full display width and pin it to the bottom with no offset.
        WindowManager.LayoutParams wlp = getWindow().getAttributes(); // 获取窗口属性
        Display display = getWindow().getWindowManager().getDefaultDisplay();
        wlp.width = display.getWidth(); // 设置窗口宽 沾满屏幕
        if (wlp.gravity == Gravity.BOTTOM) {
            wlp.y = 0; // 设置dialog距离底部的距离
        }
        getWindow().setAttributes(wlp);

        // Views first, since initData and initEvent use the grids and calendar looked up here.
        initView();
        initData();
        initEvent();
    }

    private void initView() {
        mTvSelectTimeShow = (TextView) findViewById(R.id.tv_select_time_show);
        mTvSelectDay = (TextView) findViewById(R.id.tv_select_day);
        mTvSelectTime = (TextView) findViewById(R.id.tv_select_time);
        mVSelectDay = findViewById(R.id.v_select_day);
        mVSelectTime = findViewById(R.id.v_select_time);

        monthCalendarView = (CalendarLayout) findViewById(R.id.calendarLayout);
        calendarView = (CalendarView) findViewById(R.id.calendarView);
        mLlSelectTime = findViewById(R.id.ll_select_time);

        mGvHour = (GridView) findViewById(R.id.gv_hour);
        mGvMin = (GridView) findViewById(R.id.gv_min);
    }

    @Override
    public void onDateSelected(Calendar calendar, boolean isClick) {
        day = calendar.getDay();
        month = calendar.getMonth();
        year = calendar.getYear();
        setSelectTime();
    }

    /**
     * Header text has no zero padding: month 3, day 7, hour 9 and minute step 1 give 3-7 9:5.
     */
    private void setSelectTime() {
        if (isDayOnly) {
            mTvSelectTimeShow.setText(month + "-" + day);
        } else {
            mTvSelectTimeShow.setText(month + "-" + day + " " + currentHourPosition + ":" + currentMinPosition * 5);
        }
    }

    private void initData() {
        // Hour grid with a fixed 24 cells labelled 0 to 23; the cell at currentHourPosition is
        // shown selected.
        houtAdapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return 24;
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Recycled cells reuse the TextView kept in their tag.
                ViewHolder viewHolder;
                if (convertView == null) {
                    convertView = View.inflate(getContext(), R.layout.item_gv_dialog, null);
                    viewHolder = new ViewHolder();
                    viewHolder.textView = (TextView) convertView.findViewById(R.id.tv_text);
                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolder) convertView.getTag();
                }
                viewHolder.textView.setSelected(position == currentHourPosition);
                viewHolder.textView.setText(position + "");
                return convertView;
            }
        };
        mGvHour.setAdapter(houtAdapter);

        // Minute grid of 12 cells labelled in five-minute steps with a trailing colon, such as
        // 45:.
        minAdapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return 12;
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ViewHolder viewHolder;
                if (convertView == null) {
                    convertView = View.inflate(getContext(), R.layout.item_gv_dialog, null);
                    viewHolder = new ViewHolder();
                    viewHolder.textView = (TextView) convertView.findViewById(R.id.tv_text);
                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolder) convertView.getTag();
                }
                viewHolder.textView.setSelected(position == currentMinPosition);
                viewHolder.textView.setText(position * 5 + ":");
                return convertView;
            }
        };
        mGvMin.setAdapter(minAdapter);

    }



    private void initEvent() {
        findViewById(R.id.rl_select_day).setOnClickListener(this);
        findViewById(R.id.tv_save).setOnClickListener(this);
        findViewById(R.id.rl_select_time).setOnClickListener(this);

        calendarView.setOnDateSelectedListener(this);

        // A tap records the index, redraws the grid so only that cell is selected, and refreshes
        // the header.
        mGvHour.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                currentHourPosition = position;
                houtAdapter.notifyDataSetChanged();
                setSelectTime();
            }
        });
        mGvMin.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                currentMinPosition = position;
                minAdapter.notifyDataSetChanged();
                setSelectTime();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The day and time tabs each show one picker and hide the other.
            case R.id.rl_select_day:

                monthCalendarView.setVisibility(View.VISIBLE);
                mLlSelectTime.setVisibility(View.GONE);
                break;
            case R.id.rl_select_time:
                monthCalendarView.setVisibility(View.GONE);
                mLlSelectTime.setVisibility(View.VISIBLE);
                break;
            // Seconds are always 0 and minutes are the step times 5; the dialog closes even when
            // no callback is set.
            case R.id.tv_save:
                if (onDataSelect != null) {
                    DateTime dateTime = new DateTime(year, month, day, currentHourPosition, currentMinPosition * 5, 0);
                    onDataSelect.onSelect(mTvSelectTimeShow.getText().toString(), dateTime);
                }
                dismiss();
                break;

        }
    }

    /**
     * Holder stored as each grid cell's tag.
     */
    class ViewHolder {
        public TextView textView;
    }
}
