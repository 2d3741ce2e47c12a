/*
 * Adapter for a day's list of schedules and to-dos. setData can sort the list. It then flags the
 * first schedule and the first to-do that follows a schedule, so HomeMulItemViewType gives those
 * rows header layouts. onBind builds each row's labels from the selected day: a time label from
 * the item's start and end, a relative day label for the header, priority marks and the category
 * colour. It also connects each row to its detail, convert and delete actions. Delete calls the
 * server, removes the item locally on success and posts DelScheduleEvent. All day gaps come from
 * differentDays, which counts calendar days in the default time zone.
 */
package com.evvotec.rili.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.evvotec.rili.R;
import com.evvotec.rili.activity.ConvertActivity;
import com.evvotec.rili.activity.ScheduleDetailsActivity;
import com.evvotec.rili.event.DelScheduleEvent;
import com.evvotec.rili.model.Result;
import com.evvotec.rili.model.ScheduleBean;
import com.evvotec.rili.net.HttpListener;
import com.evvotec.rili.net.HttpRequestUtil;
import com.evvotec.rili.util.SimpleDateFormatUtil;
import com.evvotec.rili.util.TimeUtils;
import com.evvotec.rili.view.MycircleView;
import com.mcxtzhang.swipemenulib.SwipeMenuLayout;

import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.byteam.superadapter.SuperAdapter;
import org.byteam.superadapter.SuperViewHolder;
import org.greenrobot.eventbus.EventBus;
import org.joda.time.DateTime;

import xyz.bboylin.universialtoast.UniversalToast;

public class HomeAdapter extends SuperAdapter<ScheduleBean> {
    private long mCurrentDayStartTime = 0L;//当天的起始时间
    private long mCurrentDayEndTime = 0L;
    private boolean needSort = false;//用来排序的标记
    private boolean showTopTime;
    private Calendar mCalendar = Calendar.getInstance();
    /**
     * The day the list shows. It starts as now and drives both the row time labels and the
     * header's date text.
     */
    private DateTime mSelectedDateTime;
    public void setShowTopTime(boolean showTopTime) {
        this.showTopTime = showTopTime;
    }

    public HomeAdapter(Context context, List<ScheduleBean> items) {
        super(context, items, new HomeMulItemViewType());
        // Sets the current time back to local midnight for the start, then adds one day for the
        // end. The result is the range from today 00:00 up to tomorrow 00:00.
        Date date = new Date();
        mCalendar.setTime(date);
        mCalendar.set(Calendar.HOUR_OF_DAY, 0);
        mCalendar.set(Calendar.MINUTE, 0);
        mCalendar.set(Calendar.SECOND, 0);
        mCalendar.set(Calendar.MILLISECOND, 0);
        mCurrentDayStartTime = mCalendar.getTimeInMillis();
        mCalendar.add(Calendar.DAY_OF_MONTH, 1);
        mCurrentDayEndTime = mCalendar.getTimeInMillis();
        mSelectedDateTime = new DateTime();
    }

    public void setNeedSort(boolean needSort) {
        this.needSort = needSort;
    }

    /**
     * Each row's labels depend on the selected day, so changing it rebinds every row.
     */
    public void setDataTime(DateTime selectedDateTime) {
        this.mSelectedDateTime = selectedDateTime;
        this.notifyDataSetHasChanged();
    }

    @Override
    public void setData(List<ScheduleBean> items) {
        // A null list is ignored and the current data is kept. An empty list clears the adapter.
        if (items == null) {
            Log.w("HomeAdapter", "addAll: The list you passed contains no elements.");
            return;
        }
        // Sorts the caller's list in place using ScheduleBean's natural order.
        if(needSort) {
            Collections.sort(items);
        }
        boolean hasScheduleHead = false;
        boolean needWaitHead = true;
        int itemSize = items.size();
        for (int i = 0; i < itemSize; i++) {
            ScheduleBean item = items.get(i);
            // Both flags are cleared first, because the same beans can come back in a later call
            // still carrying old header flags.
            item.setFirstWait(false);
            item.setFirstSchedule(false);
            // type 0: schedule, otherwise: to-do
            if (item.getType() == 0) {
                hasScheduleHead = true;
                if (showTopTime) {
                    // The schedule header is set only when showTopTime is on and the list starts
                    // with a schedule (type 0). A schedule further down never gets it.
                    if (i == 0) {
                        item.setFirstSchedule(true);
                    }
                }
            } else {
                // Only the first to-do after at least one schedule gets the to-do header. For
                // example, types [0,0,1,1] flag index 2. Types [1,0,1] also flag index 2, because
                // the leading to-do comes before any schedule.
                if (hasScheduleHead) {
                    if (needWaitHead) {
                        item.setFirstWait(true);
                        needWaitHead = false;
                    }
                }
            }
        }
        clear();
        addAll(items);
    }


    @Override
    public void onBind(SuperViewHolder holder, int viewType, int layoutPosition, ScheduleBean item) {
        long focusTime = this.mSelectedDateTime.getMillis();
        long startTime = TimeUtils.string2Millis(item.getStartTime());
        long endTime = TimeUtils.string2Millis(item.getEndTime());
        // Day offsets of the start and end from the selected day, negative when they fall before
        // it.
        int startDays = differentDays(focusTime, startTime);
        int endDays = differentDays(focusTime, endTime);
        String time = "";
        // For an item that began on an earlier day, the label depends on when it ends. Ending on
        // the selected day shows 00:00, ending later shows all-day (全天), and otherwise the start
        // time is shown. Example: start two days earlier and end the next day gives startDays -2
        // and endDays 1, so the label is 全天.
        if (startDays < 0) {
            if (endDays == 0) {
                time = "00:00";
            } else if (endDays > 0) {
                time = "全天";
            } else {
                time = SimpleDateFormatUtil.formatDate("HH:mm", item.getStartTime());
            }
        } else {
            time = SimpleDateFormatUtil.formatDate("HH:mm", item.getStartTime());
        }
        long systemTime = System.currentTimeMillis();
        // Header label relative to today. 0 is today, 1 tomorrow, 2 the day after, and a larger N
        // becomes N天后. -1 is yesterday, -2 the day before, and anything lower becomes N天前. For
        // example, days = -5 gives 5天前.
        int days = differentDays(systemTime, focusTime);
        String dayType = "";
        if (days == 0) {
            dayType = "今天";
        } else if (days > 0) {
            if (days == 1) {
                dayType = "明天";
            } else if (days == 2) {
                dayType = "后天";
            } else {
                dayType = days + "天后";
            }
        } else {
            if (days == -1) {
                dayType = "昨天";
            } else if (days == -2) {
                dayType = "前天";
            } else {
                dayType = Math.abs(days) + "天前";
            }
        }
        // Only the schedule-header layout (view type 0) has the date views.
        if (viewType == 0) {
            holder.setText(R.id.tv_date, SimpleDateFormatUtil.formatDate("yyyy-MM-dd", mSelectedDateTime.toDate()));
            holder.setText(R.id.tv_date_des, dayType);
        }
        // To-dos (type 1) show the to-do label and the convert icon. Every other type shows the
        // time label instead, forced to all-day when getAllDay is 1.
        if (item.getType() == 1) {
            holder.setText(R.id.tv_schedule_type, "待办");
            holder.setVisibility(R.id.iv_category_edit, View.VISIBLE);
        }else {
            try {
                holder.setVisibility(R.id.iv_category_edit, View.GONE);
            }catch (Throwable throwable){
            }
            if(item.getAllDay()==1){
                time = "全天";
            }
            holder.setText(R.id.tv_schedule_type, time);
        }
        String level = "! ! !";
        // Level 0 and any unlisted value give three marks, 1 gives one mark and 2 gives two.
        switch (item.getSchedulesLevel()) {
            case 0:
                level = "! ! !";
                break;
            case 1:
                level = "! ";
                break;
            case 2:
                level = "! !";
                break;
        }
        // Overdue items draw their marks in color_ED001D; all others use color_333333.
        if (item.getOverdue()) {
            holder.setTextColor(R.id.tv_priority, getContext().getResources().getColor(R.color.color_ED001D));
        } else {
            holder.setTextColor(R.id.tv_priority, getContext().getResources().getColor(R.color.color_333333));
        }
        holder.setText(R.id.tv_priority, level);
        holder.setText(R.id.tv_schedule_content, item.getSchedulesTitle());
        final MycircleView mycircleView = (MycircleView) holder.findViewById(R.id.mcv_color);
        mycircleView.setColor(item.getTypeColor());
        // Final copy so the click listeners below can refer to this row's item.
        final ScheduleBean itemData = item;
        holder.setOnClickListener(R.id.rl_content, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), ScheduleDetailsActivity.class);
                intent.putExtra("schedule", itemData);
                getContext().startActivity(intent);
            }
        });
        try {
            holder.setOnClickListener(R.id.iv_category_edit, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), ConvertActivity.class);
                    intent.putExtra("schedule", itemData);
                    getContext().startActivity(intent);
                }
            });
        }catch (Throwable throwable){

        }
        final SwipeMenuLayout menuLayout = (SwipeMenuLayout) holder.findViewById(R.id.sml_color);
        // Recycled rows can keep an open swipe menu, so it is closed on every bind.
        menuLayout.quickClose();
        holder.setOnClickListener(R.id.iv_category_del, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HttpRequestUtil.delSchedule(itemData.getObjectId(), new HttpListener() {
                    @Override
                    public void onSucceed(int what, Result response) {
                        // The menu closes whether the delete succeeds, is refused or the request
                        // fails.
                        menuLayout.quickClose();
                        if (response.isSucceed()) {
                            // Removes the item from the adapter's list by equals, then posts the
                            // event so other subscribers can drop the same schedule, and then
                            // refreshes the list.
                            getData().remove(itemData);
                            EventBus.getDefault().post(new DelScheduleEvent(itemData));
                            notifyDataSetHasChanged();
                        } else {
                            UniversalToast.makeText(getContext(), "删除失败", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailed(int what) {
                        menuLayout.quickClose();
                        UniversalToast.makeText(getContext(), "删除失败", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }


    /**
     * Counts calendar-day boundaries from date1 to date2 in the default time zone, ignoring the
     * time of day. The result is positive when date2 is later. Within one year it is the
     * difference in day of year. Across years it adds 365 or 366 for each year between, using the
     * Gregorian leap rule. Example: 2023-12-31 to 2024-01-01 gives 365 + (1 - 365) = 1.
     */
    public static int differentDays(long date1, long date2) {
        Calendar cal1 = Calendar.getInstance();
        cal1.setTimeInMillis(date1);

        Calendar cal2 = Calendar.getInstance();
        cal2.setTimeInMillis(date2);
        int day1 = cal1.get(Calendar.DAY_OF_YEAR);
        int day2 = cal2.get(Calendar.DAY_OF_YEAR);

        int year1 = cal1.get(Calendar.YEAR);
        int year2 = cal2.get(Calendar.YEAR);
        if (year1 != year2)   //不同年
        {
            int timeDistance = 0;
            for (int i = year1; i < year2; i++) {
                if (i % 4 == 0 && i % 100 != 0 || i % 400 == 0)    //闰年
                {
                    timeDistance += 366;
                } else    //不是闰年
                {
                    timeDistance += 365;
                }
            }
            // This loop runs only when date2 is in an earlier year. It subtracts those years so
            // the result comes out negative.
            for (int i = year2; i < year1; i++) {
                if (i % 4 == 0 && i % 100 != 0 || i % 400 == 0)    //闰年
                {
                    timeDistance -= 366;
                } else    //不是闰年
                {
                    timeDistance -= 365;
                }
            }

            return timeDistance + (day2 - day1);
        } else    //同一年
        {
            return day2 - day1;
        }
    }
}
