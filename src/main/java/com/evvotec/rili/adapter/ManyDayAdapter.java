/*
 * Shows schedules and to-dos as a list whose rows may carry a header. setData sorts the items and
 * sets three flags on each one, and ManyDayMulItemViewType reads those flags to pick a layout per
 * row. onBind fills the date header (header rows only), the type label, the priority marks and the
 * color dot. It also wires taps to the details or convert screens, and a swipe-delete that calls
 * the server, drops the item, posts a DelScheduleEvent and refreshes.
 */
package com.evvotec.rili.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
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

import xyz.bboylin.universialtoast.UniversalToast;

public class ManyDayAdapter extends SuperAdapter<ScheduleBean> {

    private Calendar mCalendar;

    /**
     * @param context  上下文对象
     */
    public ManyDayAdapter(Context context, List<ScheduleBean> items) {
        // The view-type helper decides each row's layout from the flags that setData writes, so
        // items must pass through setData for the headers to appear.
        super(context, items, new ManyDayMulItemViewType());
        // Truncates mCalendar to midnight of the current day.
        mCalendar = Calendar.getInstance();
        mCalendar.setTime(new Date());
        mCalendar.set(Calendar.HOUR_OF_DAY, 0);
        mCalendar.set(Calendar.MINUTE, 0);
        mCalendar.set(Calendar.SECOND, 0);
        mCalendar.set(Calendar.MILLISECOND, 0);
    }

    @Override
    public void setData(List<ScheduleBean> items) {
        if (items != null) {
            // Sorting has to come first, because the header flags compare each type-0 item's day
            // with that of the previous type-0 item.
            Collections.sort(items);
        } else {
            Log.w("HomeAdapter", "addAll: The list you passed contains no elements.");
            return;
        }

        // hasScheduleHead turns true at the first type-0 item; needWaitHead lets only one later
        // non-zero-type item get the wait header.
        boolean hasScheduleHead = false;
        boolean needWaitHead = true;
        int size = items.size();
        String lastDay = "";
        for (int i = 0; i < size; i++) {
            ScheduleBean schedule = items.get(i);
            // All three flags are reset because the same bean objects may be passed in again, and
            // stale flags would add extra headers.
            schedule.setFirstWait(false);
            schedule.setFirstSchedule(false);
            schedule.setDayFirstSchedule(false);
            // For type-0 items on days A, A, B, the first gets FirstSchedule, the second gets
            // nothing and the third gets DayFirstSchedule.
            if (schedule.getType() == 0) {
                if (TextUtils.isEmpty(lastDay)) {
                    hasScheduleHead = true;
                    schedule.setFirstSchedule(true);
                    lastDay = SimpleDateFormatUtil.formatDate("yyyy-MM-dd", schedule.getStartTime());
                } else if (!lastDay.equals(SimpleDateFormatUtil.formatDate("yyyy-MM-dd", schedule.getStartTime()))) {
                    lastDay = SimpleDateFormatUtil.formatDate("yyyy-MM-dd", schedule.getStartTime());
                    hasScheduleHead = true;
                    schedule.setDayFirstSchedule(true);
                }
            } else {
                // A non-zero-type item that sorts before every type-0 item gets no flag; only the
                // first such item after a type-0 item gets FirstWait.
                if (hasScheduleHead && needWaitHead) {
                    schedule.setFirstWait(true);
                    needWaitHead = false;
                }
            }
        }

        // Clearing and then adding replaces the whole contents rather than appending to it.
        clear();
        addAll(items);
    }

    @Override
    public void onBind(SuperViewHolder holder, int viewType, int layoutPosition, final ScheduleBean item) {
        // Only the layouts for view types 0 and 1 carry the date header views.
        if (viewType == 0 || viewType == 1) {
            holder.setText(R.id.tv_date, SimpleDateFormatUtil.formatDate("yyyy-MM-dd", item.getStartTime()));
            holder.setText(R.id.tv_date_des, week2String(TimeUtils.getWeekIndex(item.getStartTime())));
        }

        // Type-1 items show "待办" and the convert icon, while other items show their start time as
        // HH:mm.
        if (item.getType() == 1) {
            // 待办
            holder.setText(R.id.tv_schedule_type, "待办");
            holder.setVisibility(R.id.iv_category_edit, View.VISIBLE);
        } else {
            // Any error from hiding the convert icon is ignored, so the row still binds.
            try {
                holder.setVisibility(R.id.iv_category_edit, View.GONE);
            } catch (Throwable throwable) {

            }
            holder.setText(R.id.tv_schedule_type, SimpleDateFormatUtil.formatDate("HH:mm", item.getStartTime()));
        }

        // schedulesLevel 0 maps to three marks, 1 to one and 2 to two; any other value keeps the
        // three-mark default.
        String priority = "! ! !";
        switch (item.getSchedulesLevel()) {
            case 0:
                priority =  "! ! !";
                break;
            case 1:
                priority =  "! ";
                break;
            case 2:
                priority =  "! !";
                break;
            default:
                break;
        }
        // Overdue items draw their priority marks in red, and others use the normal text color.
        if (item.getOverdue()) {
            holder.setTextColor(R.id.tv_priority, getContext().getResources().getColor(R.color.color_ED001D));
        } else {
            holder.setTextColor(R.id.tv_priority, getContext().getResources().getColor(R.color.color_333333));
        }
        holder.setText(R.id.tv_priority, priority);
        holder.setText(R.id.tv_schedule_content, item.getSchedulesTitle());
        MycircleView mycircleView = (MycircleView) holder.findViewById(R.id.mcv_color);
        mycircleView.setColor(item.getTypeColor());

        // The item travels as the "schedule" extra; putExtra compiles here only because
        // ScheduleBean is Serializable or Parcelable.
        holder.setOnClickListener(R.id.rl_content, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), ScheduleDetailsActivity.class);
                intent.putExtra("schedule", item);
                getContext().startActivity(intent);
            }
        });

        try {
            holder.setOnClickListener(R.id.iv_category_edit, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getContext(), ConvertActivity.class);
                    intent.putExtra("schedule", item);
                    getContext().startActivity(intent);
                }
            });
        } catch (Throwable throwable) {

        }


        // Rows are recycled, so the swipe menu is closed on each bind; otherwise a reused row
        // could appear already swiped open.
        final SwipeMenuLayout menuLayout = (SwipeMenuLayout) holder.findViewById(R.id.sml_color);
        menuLayout.quickClose();
        holder.setOnClickListener(R.id.iv_category_del, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The local list changes only after the server reports success; a rejected request
                // and a network failure both close the menu and show "删除失败".
                HttpRequestUtil.delSchedule(item.getObjectId(), new HttpListener() {
                    @Override
                    public void onSucceed(int what, Result response) {
                        menuLayout.quickClose();
                        if (response.isSucceed()) {
                            getData().remove(item);
                            EventBus.getDefault().post(new DelScheduleEvent(item));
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

    /*
     * 判断时间相差天数
     */
    public static int differentDays(long date1, long date2){
        // Returns date2's calendar day minus date1's, ignoring time of day. For the last day of a
        // 365-day year against the first day of the next year, the first loop adds 365 and the
        // result is 365 + (1 - 365) = 1.
        Calendar cal1 = Calendar.getInstance();
        cal1.setTimeInMillis(date1);
        Calendar cal2 = Calendar.getInstance();
        cal2.setTimeInMillis(date2);
        int day1 = cal1.get(Calendar.DAY_OF_YEAR);
        int day2 = cal2.get(Calendar.DAY_OF_YEAR);

        int year1 = cal1.get(Calendar.YEAR);
        int year2 = cal2.get(Calendar.YEAR);
        if(year1 != year2) { //不同年
            int timeDistance = 0 ;
            // When year2 is before year1 this loop adds nothing, and the one below subtracts
            // those whole years instead.
            for(int i = year1 ; i < year2 ; i ++) {
                // Gregorian leap rule: divisible by 4 but not by 100, or divisible by 400.
                if(i % 4 == 0 && i % 100 != 0 || i % 400 == 0) { //闰年
                    timeDistance += 366;
                } else { //不是闰年
                    timeDistance += 365;
                }
            }
            for(int i = year2 ; i < year1 ; i ++) {
                timeDistance -= (i % 4 == 0 && i % 100 != 0 || i % 400 == 0) ? 366 : 365;
            }
            return timeDistance + (day2-day1) ;
        } else { //同一年
            return day2-day1;
        }
    }

    /**
     * Maps Calendar's day-of-week constants to Chinese labels; any other value returns null.
     */
    private String week2String(int week) {
        String week2String = null;
        switch (week) {
            case Calendar.MONDAY:
                week2String = "周一";
                break;
            case Calendar.TUESDAY:
                week2String = "周二";
                break;
            case Calendar.WEDNESDAY:
                week2String = "周三";
                break;
            case Calendar.THURSDAY:
                week2String = "周四";
                break;
            case Calendar.FRIDAY:
                week2String = "周五";
                break;
            case Calendar.SATURDAY:
                week2String = "周六";
                break;
            case Calendar.SUNDAY:
                week2String = "周日";
                break;
            default:
                break;
        }
        return week2String;
    }
}
