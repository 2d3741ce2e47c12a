/*
 * Shows one week of the signed-in user's schedules under a calendar view. The calendar's week
 * changes set the date range, and the range is fetched over HTTP. The answer is split by status
 * into finished, unfinished and deleted lists. Each day is marked with a shape sized by how many
 * schedules touch it. changeData rebuilds the list from those lists, for the whole week or, once a
 * day is selected, only that day, and for the finished or unfinished tab. EventBus events for
 * added, deleted, finished and edited schedules patch the lists without a refetch when the
 * schedule overlaps the current week.
 */
package com.evvotec.rili.fragment.tab;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bolts.Task;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.evvotec.rili.R;
import com.evvotec.rili.activity.SettingActivity;
import com.evvotec.rili.adapter.HomeAdapter;
import com.evvotec.rili.adapter.ManyDayAdapter;
import com.evvotec.rili.base.LazyFragment;
import com.evvotec.rili.event.AddScheduleEvent;
import com.evvotec.rili.event.DelScheduleEvent;
import com.evvotec.rili.event.EditScheduleEvent;
import com.evvotec.rili.event.FinishScheduleEvent;
import com.evvotec.rili.event.RequestFinishEvent;
import com.evvotec.rili.event.RequestStartEvent;
import com.evvotec.rili.fragment.tab.listener.OnRefreshListener;
import com.evvotec.rili.fragment.tab.listener.OnShowStatusChangedListener;
import com.evvotec.rili.model.Result;
import com.evvotec.rili.model.RoundRect;
import com.evvotec.rili.model.ScheduleBean;
import com.evvotec.rili.net.HttpListener;
import com.evvotec.rili.net.HttpRequestUtil;
import com.evvotec.rili.util.CalendarReminderUtils;
import com.evvotec.rili.util.DpUtil;
import com.evvotec.rili.util.SimpleDateFormatUtil;
import com.evvotec.rili.util.TimeUtil;
import com.evvotec.rili.util.TimeUtils;
import com.evvotec.rili.util.UserUtil;
import com.haibin.calendarview.CalendarLayout;
import com.haibin.calendarview.CalendarView;
import com.haibin.calendarview.Util;
import com.yanzhenjie.nohttp.rest.Request;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.joda.time.DateTime;
import org.litepal.util.LogUtil;

public class WeekFragment extends LazyFragment implements CalendarView.OnDateSelectedListener,
        CalendarView.OnMonthChangeListener, OnRefreshListener, OnShowStatusChangedListener,
        CalendarView.OnWeekChangeListener {


    @Bind(R.id.tv_wait)
    TextView tvWait;
    @Bind(R.id.tv_complete)
    TextView tvComplete;
    @Bind(R.id.iv_setting)
    ImageView ivSetting;
    @Bind(R.id.rl_schedule_state)
    RelativeLayout rlScheduleState;
    @Bind(R.id.calendarView)
    CalendarView calendarView;
    @Bind(R.id.calendarLayout)
    CalendarLayout calendarLayout;
    @Bind(R.id.lv_schedule)
    ListView lvSchedule;
    @Bind(R.id.ll_content)
    LinearLayout llContent;
    @Bind(R.id.view_no_data_page)
    RelativeLayout viewNoDataPage;
    @Bind(R.id.progress_bar)
    View progress_bar;

    /**
     * Status values as ScheduleBean.getStatus returns them; -1 marks a deleted schedule.
     * mCurrentSelected chooses which of the two lists the tab shows.
     */
    private static final int TYPE_FINISHED = 1;
    private static final int TYPE_UNFINISHED = 0;
    private int mCurrentSelected = TYPE_UNFINISHED;
    /**
     * Refilled from every server answer in handleWeekData; the event handlers remove items with
     * List.remove, which matches by equals.
     */
    private List<ScheduleBean> mFinishedData, mUnFinishedData, mDelectedData;
    private ManyDayAdapter mManyDayAdapter;
    private HomeAdapter mSingleDayAdapter;
    /**
     * null means whole-week mode; onDateSelected sets it to midnight of the chosen day for
     * single-day mode.
     */
    private DateTime dateTime = null;
    private int mWeekIndex;//当前所在周的索引
    /**
     * The current week bounds, Monday 00:00:00 to Sunday 23:59:59. They are used both for the
     * query and for the overlap checks in the event handlers.
     */
    private Calendar mStartCalendar;
    private Calendar mEndCalendar;
    /**
     * Kept so that starting a new week query cancels the one still pending.
     */
    private Request mLastRequest;
    /**
     * Every schedule of the week, deleted ones included; setWeekScheme reads it to redraw the day
     * marks.
     */
    private List<ScheduleBean> mCurrentWeekData;

    private RoundRect circleRect;
    private RoundRect shortRect;
    private RoundRect longRect;
    /**
     * 0 doubles as the flag that the marker shapes below are not yet built.
     */
    private int color = 0;

    @Override
    protected void initDate() {
        mFinishedData = new ArrayList<>();
        mUnFinishedData = new ArrayList<>();
        mDelectedData = new ArrayList<>();
        mCurrentWeekData = new ArrayList<>();

        // With Monday as the first day of the week, setting DAY_OF_WEEK resolves inside the
        // Monday-to-Sunday week holding today. On a Sunday the start moves back six days, and the
        // end set below stays on that same Sunday.
        mStartCalendar = Calendar.getInstance();
        mStartCalendar.setFirstDayOfWeek(Calendar.MONDAY); // 设置周的开始日期
        mStartCalendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        mStartCalendar.set(Calendar.HOUR_OF_DAY, 0);
        mStartCalendar.set(Calendar.MINUTE, 0);
        mStartCalendar.set(Calendar.SECOND, 0);

        mEndCalendar = Calendar.getInstance();
        mEndCalendar.setFirstDayOfWeek(Calendar.MONDAY);
        mEndCalendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
        mEndCalendar.set(Calendar.HOUR_OF_DAY, 23);
        mEndCalendar.set(Calendar.MINUTE, 59);
        mEndCalendar.set(Calendar.SECOND, 59);

        // Today's date in the calendar library's own type, built only to compute the starting week
        // index.
        com.haibin.calendarview.Calendar today = new com.haibin.calendarview.Calendar();
        Date d = new Date();
        today.setYear(Util.getDate("yyyy", d));
        today.setMonth(Util.getDate("MM", d));
        today.setDay(Util.getDate("dd", d));
        today.setCurrentDay(true);
        // The library's week count for today, counted from 1971, minus one; onWeekChange
        // overwrites it with the index the calendar reports.
        mWeekIndex = Util.getWeekFromCalendarBetweenYearAndYear(today, 1971, 1) - 1;
        getWeekSchedule(mStartCalendar, mEndCalendar);
    }

    /**
     * Cancels any pending query, records the new bounds, and fetches the schedules between them. A
     * successful answer goes to handleWeekData.
     */
    private void getWeekSchedule(final Calendar start, final Calendar end) {
        if (mLastRequest != null) {
            mLastRequest.cancel();
        }
        mStartCalendar = start;
        mEndCalendar = end;

        // The bounds are sent in whole seconds, so the milliseconds are divided away.
        long startTime = start.getTimeInMillis() / 1000;
        long endTime = end.getTimeInMillis() / 1000;
        String userId = UserUtil.getObjectId(mContext);
        mLastRequest = HttpRequestUtil.querySchedule(userId, startTime, endTime, 1, 2000, new HttpListener<List<ScheduleBean>>() {
            @Override
            public void onSucceed(int what, Result<List<ScheduleBean>> response) {
                handleWeekData(response.data);
            }

            // On failure nothing changes: the list keeps what it last showed while mStartCalendar
            // and mEndCalendar already point to the new week.
            @Override
            public void onFailed(int what) {

            }
        });
    }

    /**
     * 初始化颜色标志
     */
    private void initVar() {
        // The shapes need mContext for the dp conversion, so they are built on first use and only
        // once.
        if (color == 0) {
            circleRect = new RoundRect(DpUtil.dip2px(mContext, 4), DpUtil.dip2px(mContext, 4), DpUtil.dip2px(mContext, 4));
            shortRect = new RoundRect(DpUtil.dip2px(mContext, 8), DpUtil.dip2px(mContext, 4), DpUtil.dip2px(mContext, 5));
            longRect = new RoundRect(DpUtil.dip2px(mContext, 13), DpUtil.dip2px(mContext, 4), DpUtil.dip2px(mContext, 6));
            color = Color.parseColor("#888888");
        }
    }

    /**
     * 设置一周内每天的标志
     */
    private void setWeekScheme(List<ScheduleBean> beanList) {
        // Counts schedules per day key yyyy-MM-dd, skipping deleted ones, then turns each count
        // into one marked calendar day.
        initVar();
        List<com.haibin.calendarview.Calendar> schemeDates = new ArrayList<>();
        HashMap<String, Integer> map = new HashMap<>();
        for (ScheduleBean schedule : beanList) {
            if (schedule.getStatus() != -1) {
                long startLong = TimeUtils.string2Millis(schedule.getStartTime());
                long endLong = TimeUtils.string2Millis(schedule.getEndTime());
                int diff = TimeUtils.differentDays(startLong, endLong);
                // A schedule spanning days adds one to each day it covers. With diff 2 the loop
                // visits the start day plus 0, 1 and 2 days, so three keys gain one.
                if (diff > 0) {
                    Calendar c = Calendar.getInstance();
                    for (int i = 0; i <= diff; i++) {
                        // Reset to the start on every pass so add(DATE, i) offsets from the start
                        // instead of piling up.
                        c.setTimeInMillis(startLong);
                        c.add(Calendar.DATE, i);
                        String key = getHashKey(c.getTime());
                        if (!map.containsKey(key))
                            map.put(key, 1);
                        else
                            map.put(key, map.get(key) + 1);
                    }
                } else {
                    // A single-day schedule counts only toward the day of its start time.
                    String key = getHashKey(schedule.getStartTime());
                    if (!map.containsKey(key))
                        map.put(key, 1);
                    else
                        map.put(key, map.get(key) + 1);
                }
            }
        }

        Set<Map.Entry<String, Integer>> entries = map.entrySet();
        for (Map.Entry<String, Integer> entry : entries) {
            String key = entry.getKey();
            int value = entry.getValue();
            // Fewer than 5 schedules on a day gives the circle, 5 to 10 the short bar, and more
            // than 10 the long bar. For example, 7 schedules draw shortRect.
            if (value < 5) {
                schemeDates.add(getSchemeCalendar(key, color, circleRect));
            } else if (value >= 5 && value <= 10) {
                schemeDates.add(getSchemeCalendar(key, color, shortRect));
            } else {
                schemeDates.add(getSchemeCalendar(key, color, longRect));
            }
        }
        map.clear();

        // calendarView is null after onDestroyView. Clearing first removes the mark from days that
        // no longer have any schedule.
        if (calendarView != null) {
            calendarView.clearSchemeDate();
            calendarView.setSchemeDate(schemeDates);
        }
    }

    /**
     * Called with each server answer. A null answer leaves the lists as they were, but the list
     * view is still rebuilt.
     */
    private void handleWeekData(List<ScheduleBean> scheduleBeenList) {
        Log.e("start time", SimpleDateFormatUtil.formatDate("yyyy-MM-dd HH:mm:ss.SSS", new Date()));
        if (scheduleBeenList != null) {
            // The answer list itself becomes the week list, so the event handlers later add to and
            // remove from it.
            mCurrentWeekData = scheduleBeenList;
            mFinishedData.clear();
            mUnFinishedData.clear();
            mDelectedData.clear();
            for (ScheduleBean item : scheduleBeenList) {
                // Statuses other than 1, 0 and -1 stay in mCurrentWeekData but land in none of the
                // three lists.
                if (TYPE_FINISHED == item.getStatus()) {//完成的任务
                    mFinishedData.add(item);
                } else if (item.getStatus() == TYPE_UNFINISHED) {
                    mUnFinishedData.add(item);
                } else if (-1 == item.getStatus()) {
                    mDelectedData.add(item);
                }
            }

            // Deleted schedules are removed from the device calendar off the main thread, from a
            // copy, since the next answer refills mDelectedData on the main thread.
            final List<ScheduleBean> deleted = new ArrayList<>(mDelectedData);
            Task.callInBackground(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    for (ScheduleBean scheduleBean : deleted) {
                        CalendarReminderUtils.deleteCalendarEvent(mContext, scheduleBean);
                    }
                    return null;
                }
            });
        }
        // Runs even when the answer is null so the counts and empty page match the current lists.
        changeData();
        if (scheduleBeenList != null) {
            // The whole answer is passed, deleted items included; setWeekScheme drops status -1
            // itself.
            setWeekScheme(scheduleBeenList);
        }
        Log.e("end time", SimpleDateFormatUtil.formatDate("yyyy-MM-dd HH:mm:ss.SSS", new Date()));
    }

    /**
     * @param schemeStr yyyy-MM-dd
     * @param color     颜色
     */
    private com.haibin.calendarview.Calendar getSchemeCalendar(String schemeStr, int color, RoundRect roundRect) {
        // Reads the parts of the "yyyy-MM-dd" key by its first and last dash: the year before the
        // first, the month between them, and the day after the last. Leading zeros parse away, so
        // "03" becomes 3.
        com.haibin.calendarview.Calendar calendar = new com.haibin.calendarview.Calendar();
        int year = Integer.parseInt(schemeStr.substring(0, schemeStr.indexOf("-")));
        int month = Integer.parseInt(schemeStr.substring(schemeStr.indexOf("-") + 1, schemeStr.lastIndexOf("-")));
        int day = Integer.parseInt(schemeStr.substring(schemeStr.lastIndexOf("-") + 1, schemeStr.length()));
        calendar.setYear(year);
        calendar.setMonth(month);
        calendar.setDay(day);
        calendar.setSchemeColor(color);//如果单独标记颜色、则会使用这个颜色
        // The marker shape travels to the calendar as the text from RoundRect.toString.
        calendar.setScheme(roundRect.toString());

        return calendar;
    }

    @Override
    protected void initView() {
        // Binding must come first, since the lines after use the bound fields. The wait tab starts
        // selected to match mCurrentSelected's initial TYPE_UNFINISHED.
        ButterKnife.bind(this, mRootView);
        tvWait.setSelected(true);
        tvWait.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        calendarView.setOnDateSelectedListener(this);
        calendarView.setOnMonthChangeListener(this);
        calendarView.setOnWeekChangeListener(this);
    }

    @Override
    protected void initAdapter() {
        // Both adapters start empty. Only the many-day adapter is attached here; changeData swaps
        // in the single-day one when a day is selected.
        mManyDayAdapter = new ManyDayAdapter(mContext, null);
        lvSchedule.setAdapter(mManyDayAdapter);
        mSingleDayAdapter = new HomeAdapter(mContext, null);
        // The single-day adapter shows times at the top and sorts its items.
        mSingleDayAdapter.setShowTopTime(true);
        mSingleDayAdapter.setNeedSort(true);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_tab_week;
    }

    @Override
    protected void setDefaultFragmentTitle(String title) {
    }

    @Override
    public void onDestroyView() {
        // Unbinding nulls the views before the base class tears down the view. Answers or events
        // that arrive later then find lvSchedule or progress_bar null.
        ButterKnife.unbind(this);
        super.onDestroyView();
    }

    /**
     * Applies a new schedule only if it overlaps the current week. It always enters the unfinished
     * list, whatever its status.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAddScheduleEvent(AddScheduleEvent event) {
        LogUtil.d(getClass().getSimpleName(), "--------------------onAddScheduleEvent----------------");
        if (event != null) {
            ScheduleBean schedule = event.getSchedule();
            // The schedule's start and end strings become times compared with the week bounds in
            // milliseconds.
            long start = TimeUtil.farmatTime(schedule.getStartTime());
            long end = TimeUtil.farmatTime(schedule.getEndTime());
            if (isContain(start, end, mStartCalendar.getTimeInMillis(), mEndCalendar.getTimeInMillis())) {
                mUnFinishedData.add(schedule);
                mCurrentWeekData.add(schedule);
                changeData();
                setWeekScheme(mCurrentWeekData);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDelScheduleEvent(DelScheduleEvent event) {
        LogUtil.d(getClass().getSimpleName(), "--------------------onDelScheduleEvent----------------");
        if (event != null) {
            ScheduleBean schedule = event.getSchedule();
            long start = TimeUtil.farmatTime(schedule.getStartTime());
            long end = TimeUtil.farmatTime(schedule.getEndTime());
            if (isContain(start, end, mStartCalendar.getTimeInMillis(), mEndCalendar.getTimeInMillis())) {
                // Removed from both status lists because the event does not say which one held it.
                mUnFinishedData.remove(schedule);
                mFinishedData.remove(schedule);
                mCurrentWeekData.remove(schedule);
                changeData();
                setWeekScheme(mCurrentWeekData);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFinishScheduleEvent(FinishScheduleEvent event) {
        LogUtil.d(getClass().getSimpleName(), "--------------------onFinishScheduleEvent----------------");
        if (event != null) {
            ScheduleBean schedule = event.getSchedule();
            long start = TimeUtil.farmatTime(schedule.getStartTime());
            long end = TimeUtil.farmatTime(schedule.getEndTime());
            if (isContain(start, end, mStartCalendar.getTimeInMillis(), mEndCalendar.getTimeInMillis())) {
                // The schedule is moved rather than reshaped. The week marks are not redrawn
                // because setWeekScheme counts every non-deleted status alike, so the per-day
                // counts do not change.
                mUnFinishedData.remove(schedule);
                mFinishedData.add(schedule);
                mCurrentWeekData.remove(schedule);
                mCurrentWeekData.add(schedule);
                changeData();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEditScheduleEvent(EditScheduleEvent event) {
        LogUtil.d(getClass().getSimpleName(), "--------------------onFinishScheduleEvent----------------");
        if (event != null) {
            long start = TimeUtil.farmatTime(event.getOldSchedule().getStartTime());
            long end = TimeUtil.farmatTime(event.getOldSchedule().getEndTime());
            // The old version is removed only if it overlapped the week. The new one is added, to
            // the list of its status, only if it overlaps. The week can therefore lose or gain
            // the item.
            if (isContain(start, end, mStartCalendar.getTimeInMillis(), mEndCalendar.getTimeInMillis())) {
                mUnFinishedData.remove(event.getOldSchedule());
                mFinishedData.remove(event.getOldSchedule());
                mCurrentWeekData.remove(event.getOldSchedule());
            }

            start = TimeUtil.farmatTime(event.getNewSchedule().getStartTime());
            end = TimeUtil.farmatTime(event.getNewSchedule().getEndTime());
            if (isContain(start, end, mStartCalendar.getTimeInMillis(), mEndCalendar.getTimeInMillis())) {
                // Any status other than finished goes to the unfinished list.
                if (event.getNewSchedule().getStatus() == TYPE_FINISHED)
                    mFinishedData.add(event.getNewSchedule());
                else
                    mUnFinishedData.add(event.getNewSchedule());
                mCurrentWeekData.add(event.getNewSchedule());
            }
            changeData();
            setWeekScheme(mCurrentWeekData);
        }
    }

    /**
     * Request start and finish events toggle the progress bar. The null check covers events after
     * the view is unbound.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRequestStart(RequestStartEvent event) {
        if (progress_bar != null)
            progress_bar.setVisibility(View.VISIBLE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRequestFinish(RequestFinishEvent event) {
        // INVISIBLE rather than GONE keeps the bar's space in the layout.
        if (progress_bar != null)
            progress_bar.setVisibility(View.INVISIBLE);
    }

    /**
     * True when range a overlaps range b: either a starts inside b, or a starts before b and ends
     * at or after b's start. With a = 10..20 and b = 15..30 the second test holds; with a = 35..40
     * neither does.
     */
    private boolean isContain(long astatr, long aend, long bstatr, long bend) {
        return (astatr >= bstatr && astatr <= bend) || (astatr <= bstatr && aend >= bstatr);
    }

    @OnClick({R.id.iv_setting, R.id.tv_complete, R.id.tv_wait})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_setting://设置
                Intent toSetting = new Intent(mContext, SettingActivity.class);
                startActivity(toSetting);
                break;
            case R.id.tv_complete://完成
                mCurrentSelected = TYPE_FINISHED;
                tvComplete.setSelected(true);
                tvComplete.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                tvWait.setSelected(false);
                tvWait.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                changeData();
                break;

            case R.id.tv_wait://待完成
                tvWait.setSelected(true);
                tvWait.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                tvComplete.setSelected(false);
                tvComplete.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                mCurrentSelected = TYPE_UNFINISHED;
                changeData();
                break;
        }
    }

    /**
     * 展示空页面
     */
    private void showEmptyPage() {
        // The empty view replaces the list; the list keeps its space while hidden.
        viewNoDataPage.setVisibility(View.VISIBLE);
        lvSchedule.setVisibility(View.INVISIBLE);
    }

    /**
     * 展示数据内容
     */
    private void showContentPage() {
        // GONE removes the empty view from the layout entirely while the list shows.
        viewNoDataPage.setVisibility(View.GONE);
        lvSchedule.setVisibility(View.VISIBLE);
    }

    /**
     * Both overloads give "yyyy-MM-dd" keys, so a schedule's days and the selected day can be
     * compared as plain strings.
     */
    private String getHashKey(Date date) {
        return SimpleDateFormatUtil.formatDate("yyyy-MM-dd", date);
    }

    private String getHashKey(String date) {
        return SimpleDateFormatUtil.formatDate("yyyy-MM-dd", date);
    }

    /**
     * Rebuilds the shown list from mFinishedData and mUnFinishedData. In week mode it passes them
     * whole; in day mode it keeps only items touching dateTime. It then hands the tab's list to
     * the attached adapter and updates both tab counts and the empty page.
     */
    @SuppressLint("SetTextI18n")
    private void changeData() {
        // Answers and events can arrive after onDestroyView has nulled the bound views.
        if (lvSchedule == null)
            return;
        // New lists on each call, so the adapters never hold the fields themselves.
        ArrayList<ScheduleBean> finishedData = new ArrayList<>();
        ArrayList<ScheduleBean> unfinishedData = new ArrayList<>();

        // No selected day means week mode with the many-day adapter and every item.
        if (dateTime == null) {
            lvSchedule.setAdapter(mManyDayAdapter);
            finishedData.addAll(mFinishedData);
            unfinishedData.addAll(mUnFinishedData);
        } else {
            lvSchedule.setAdapter(mSingleDayAdapter);

            for (ScheduleBean item : mFinishedData) {
                long start = TimeUtils.string2Millis(item.getStartTime());
                long end = TimeUtils.string2Millis(item.getEndTime());
                int diff = TimeUtils.differentDays(start, end);
                int diffStart = TimeUtils.differentDays(start, dateTime.getMillis());
                String key = getHashKey(dateTime.toDate());
                // A multi-day item is kept if one of its days has the key of the selected day.
                // Example: 1 Mar 10:00 to 3 Mar 09:00 with 2 Mar selected gives diff 2 and
                // diffStart 1, and the key matches at i = 1. Single-day items only compare their
                // start date.
                if (diff > 0 && diffStart >= 0 && diffStart <= diff) {
                    Calendar c = Calendar.getInstance();
                    for (int i = 0; i <= diff; i++) {
                        c.setTimeInMillis(start);
                        c.add(Calendar.DATE, i);
                        String dayKey = getHashKey(c.getTime());
                        if (key.equals(dayKey)) {
                            finishedData.add(item);
                            break;
                        }
                    }
                } else {
                    if (key.equals(getHashKey(item.getStartTime()))) {
                        finishedData.add(item);
                    }
                }
            }

            // The same day filter as for finished items; when the selected day falls outside an
            // item's span, it falls back to comparing the start date.
            for (ScheduleBean item : mUnFinishedData) {
                String key = getHashKey(dateTime.toDate());
                long start = TimeUtils.string2Millis(item.getStartTime());
                long end = TimeUtils.string2Millis(item.getEndTime());
                int diff = TimeUtils.differentDays(start, end);
                int diffStart = TimeUtils.differentDays(start, dateTime.getMillis());
                if (diff > 0 && diffStart >= 0 && diffStart <= diff) {
                    Calendar c = Calendar.getInstance();
                    for (int i = 0; i <= diff; i++) {
                        c.setTimeInMillis(start);
                        c.add(Calendar.DATE, i);
                        String dayKey = getHashKey(c.getTime());
                        if (key.equals(dayKey)) {
                            unfinishedData.add(item);
                            break;
                        }
                    }
                } else {
                    if (key.equals(getHashKey(item.getStartTime()))) {
                        unfinishedData.add(item);
                    }
                }
            }
        }
        //筛选需要显示在list中的数据
        if (mCurrentSelected == TYPE_FINISHED) {//完成状态
            // The attached adapter tells which mode is on, since it was set above from dateTime.
            if (lvSchedule.getAdapter() == mManyDayAdapter) {
                mManyDayAdapter.setData(finishedData);
            } else {
                mSingleDayAdapter.setData(finishedData);
            }
        } else {//待办
            if (lvSchedule.getAdapter() == mManyDayAdapter) {
                mManyDayAdapter.setData(unfinishedData);
            } else {
                mSingleDayAdapter.setData(unfinishedData);
            }
        }

        // Both counts follow the current filter, so in day mode they count only that day's items,
        // whichever tab is shown.
        tvWait.setText("未完成 · " + unfinishedData.size());
        tvComplete.setText("已完成 · " + finishedData.size());

        // Checked after setData, so the count is the attached adapter's new contents.
        if (lvSchedule.getAdapter().getCount() == 0) {
            showEmptyPage();
        } else {
            showContentPage();
        }
    }

    /**
     * The first onDateSelected call is ignored, so the list stays in week mode until a later
     * selection.
     */
    boolean isFirstSelected = true;

    @Override
    public void onDateSelected(com.haibin.calendarview.Calendar calendar, boolean isClick) {
        if (isFirstSelected) {
            isFirstSelected = false;
        } else {
            // A null calendar switches back to week mode.
            if (calendar == null) {//切换到多天
                dateTime = null;
                if (mCurrentWeekData != null) {
                    changeData();
                }
            } else {//切换到单天
                // Midnight of the chosen day; the single-day adapter gets the same value.
                dateTime = new DateTime(calendar.getYear(), calendar.getMonth(), calendar.getDay(), 0, 0);
                if (mSingleDayAdapter != null)
                    mSingleDayAdapter.setDataTime(dateTime);
                if (mCurrentWeekData != null) {
                    changeData();
                }
            }
        }
    }

    @Override
    public void onMonthChange(int year, int month) {
    }

    /**
     * Refetches the week currently recorded, once initDate has set the bounds.
     */
    @Override
    public void onRefresh() {
        if (mStartCalendar != null && mEndCalendar != null) {
            getWeekSchedule(mStartCalendar, mEndCalendar);
        }
    }

    @Override
    public void onShowStatusChanged(boolean showed) {
        LogUtil.d(getClass().getSimpleName(), "--------------------onShowStatusChanged : " + showed + "----------------");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the fragment's whole life, outside the view's lifetime, which is why the
        // handlers and changeData must cope with unbound views.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onWeekChange(com.haibin.calendarview.Calendar start, com.haibin.calendarview.Calendar end, int index) {
        LogUtil.d(getClass().getSimpleName(), "--start: " + start.getYear() + ":" + start.getMonth() + ":" + start.getDay() + "----------------"
                + end.getYear() + ":" + end.getMonth() + ":" + end.getDay());
        Calendar startCalendar = Calendar.getInstance();
        startCalendar.set(Calendar.YEAR, start.getYear());
        startCalendar.set(Calendar.MONTH, start.getMonth() - 1);
        startCalendar.set(Calendar.DAY_OF_MONTH, start.getDay());
        startCalendar.set(Calendar.HOUR_OF_DAY, 0);
        startCalendar.set(Calendar.MINUTE, 0);
        startCalendar.set(Calendar.SECOND, 0);

        Calendar endCalendar = Calendar.getInstance();
        endCalendar.set(Calendar.YEAR, end.getYear());
        endCalendar.set(Calendar.MONTH, end.getMonth() - 1);
        endCalendar.set(Calendar.DAY_OF_MONTH, end.getDay());
        endCalendar.set(Calendar.HOUR_OF_DAY, 23);
        endCalendar.set(Calendar.MINUTE, 59);
        endCalendar.set(Calendar.SECOND, 59);

        mWeekIndex = index;
        getWeekSchedule(startCalendar, endCalendar);
    }
}
