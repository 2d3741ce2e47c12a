/*
 * Shows one month of the user's schedules: a calendar whose day marks grow with the number of
 * schedules on each day, plus a list split into unfinished and finished tabs. The month range is
 * fetched over HTTP and split by status into shared lists. EventBus events for add, delete, finish
 * and edit then patch those lists locally as long as the schedule overlaps the loaded range.
 * changeData rebuilds the list from those lists. It shows the whole month when no day is selected
 * and only the schedules touching one day when a day is picked on the calendar.
 */
package com.evvotec.rili.fragment.tab;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.evvotec.rili.view.DragLayout;
import com.evvotec.rili.view.MyListView;
import com.haibin.calendarview.CalendarLayout;
import com.haibin.calendarview.CalendarView;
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

public class MonthFragment extends LazyFragment implements CalendarView.OnDateSelectedListener, CalendarView.OnMonthChangeListener, OnRefreshListener, OnShowStatusChangedListener {

    @Bind(R.id.tv_wait)
    TextView tvWait;
    @Bind(R.id.tv_complete)
    TextView tvComplete;
    @Bind(R.id.iv_setting)
    ImageView ivSetting;
    @Bind(R.id.rl_schedule_state)
    RelativeLayout rlScheduleState;
    @Bind(R.id.calendarView_month)
    CalendarView calendarViewMonth;
    @Bind(R.id.calendarLayout_month)
    CalendarLayout calendarLayoutMonth;
    @Bind(R.id.rl_drag)
    RelativeLayout rlDrag;
    @Bind(R.id.iv_drag_line)
    ImageView iv_drag_line;
    @Bind(R.id.lv_schedule_month)
    MyListView lvScheduleMonth;
    @Bind(R.id.dl_month)
    DragLayout dlMonth;
    @Bind(R.id.ll_content)
    LinearLayout llContent;
    @Bind(R.id.view_no_data_page)
    RelativeLayout viewNoDataPage;
    @Bind(R.id.progress_bar)
    View progress_bar;


    /**
     * These match ScheduleBean status values; a status of -1 marks a schedule as removed.
     */
    private static final int TYPE_UNFINISHED = 0;
    private static final int TYPE_FINISHED = 1;

    /**
     * Chooses which of the two filtered lists changeData hands to the visible adapter.
     */
    private int mCurrentSelected = TYPE_UNFINISHED;

    private HomeAdapter mSingleDayAdapter;
    private List<ScheduleBean> mFinishedData;
    private List<ScheduleBean> mUnFinishedData;

    /**
     * Schedules with status -1 from the last reply; their system calendar events are deleted in
     * the background.
     */
    private List<ScheduleBean> mDelectedData;// 已被移除的数据

    /**
     * The full reply for the loaded range, including removed items; setMonthScheme counts from it.
     */
    private List<ScheduleBean> mMonthData;
    private ManyDayAdapter mManyDayAdapter;

    /**
     * Bounds of the range currently loaded. Every event handler tests overlap against them, and
     * onRefresh reloads them.
     */
    private Calendar mStartCalendar;
    private Calendar mEndCalendar;

    private Request mLastRequest;

    /**
     * Null means whole-month mode with mManyDayAdapter; otherwise the midnight of the selected
     * day, with mSingleDayAdapter shown.
     */
    private DateTime dateTime = null;
    private RoundRect circleRect;
    private RoundRect shortRect;
    private RoundRect longRect;
    /**
     * Doubles as the flag for initVar: once parseColor has filled it, it is no longer 0, so the
     * three mark shapes are built only once.
     */
    private int color = 0;

    @Override
    protected void initDate() {
        mFinishedData = new ArrayList<>();
        mUnFinishedData = new ArrayList<>();
        mDelectedData = new ArrayList<>();

        mMonthData = new ArrayList<>();

        // Starts the range at the first day of the current month at 00:00:00 and ends it on that
        // month's last day at 23:59:59, then loads it.
        mStartCalendar = Calendar.getInstance();
        mStartCalendar.set(Calendar.DAY_OF_MONTH, 1);
        mStartCalendar.set(Calendar.HOUR_OF_DAY, 0);
        mStartCalendar.set(Calendar.MINUTE, 0);
        mStartCalendar.set(Calendar.SECOND, 0);

        mEndCalendar = Calendar.getInstance();
        mEndCalendar.set(Calendar.DAY_OF_MONTH, mEndCalendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        mEndCalendar.set(Calendar.HOUR_OF_DAY, 23);
        mEndCalendar.set(Calendar.MINUTE, 59);
        mEndCalendar.set(Calendar.SECOND, 59);

        getMonthSchedule(mStartCalendar, mEndCalendar);
    }

    /**
     * Only the latest range matters, so any request still in flight is cancelled before a new one
     * starts. The range is stored first, so events arriving before the reply are already tested
     * against the new month.
     */
    private void getMonthSchedule(Calendar startCalendar, Calendar endCalendar) {
        if (mLastRequest != null) {
            mLastRequest.cancel();
        }
        mStartCalendar = startCalendar;
        mEndCalendar = endCalendar;
        // The query takes seconds, hence the division of the millisecond times by 1000.
        long startTime = startCalendar.getTimeInMillis() / 1000;
        long endTime = endCalendar.getTimeInMillis() / 1000;
        String userId = UserUtil.getObjectId(mContext);
        mLastRequest = HttpRequestUtil.querySchedule(userId, startTime, endTime, 1, 2000, new HttpListener<List<ScheduleBean>>() {
            @Override
            public void onSucceed(int what, Result<List<ScheduleBean>> result) {
                handleMonthData(result.data);
            }

            @Override
            public void onFailed(int what) {

            }
        });
    }

    private void initVar() {
        if (color == 0) {
            circleRect = new RoundRect(DpUtil.dip2px(mContext, 4), DpUtil.dip2px(mContext, 4), DpUtil.dip2px(mContext, 4));
            shortRect = new RoundRect(DpUtil.dip2px(mContext, 8), DpUtil.dip2px(mContext, 4), DpUtil.dip2px(mContext, 5));
            longRect = new RoundRect(DpUtil.dip2px(mContext, 13), DpUtil.dip2px(mContext, 4), DpUtil.dip2px(mContext, 6));
            color = Color.parseColor("#888888");
        }
    }

    /**
     * Turns the schedule list into calendar marks. Each day gets one mark whose shape depends on
     * how many non-removed schedules touch it.
     */
    private void setMonthScheme(List<ScheduleBean> list) {
        initVar();
        List<com.haibin.calendarview.Calendar> calendars = new ArrayList<>();
        HashMap<String, Integer> map = new HashMap<>();
        for (ScheduleBean item : list) {
            // Removed schedules (status -1) get no mark.
            if (item.getStatus() != -1) {
                long startTime = TimeUtils.string2Millis(item.getStartTime());
                long endTime = TimeUtils.string2Millis(item.getEndTime());
                // A schedule spanning days adds one to every day from its start through diffTime
                // days later. For example, if differentDays reports 2, the start day and the two
                // following days each gain one.
                int diffTime = TimeUtils.differentDays(startTime, endTime);
                if (diffTime > 0) {
                    Calendar calendar = Calendar.getInstance();
                    for (int i = 0; i <= diffTime; i++) {
                        // Resetting to the start before each add keeps the offset at i days from
                        // the start rather than accumulating.
                        calendar.setTimeInMillis(startTime);
                        calendar.add(Calendar.DATE, i);
                        String date = getHashKey(calendar.getTime());
                        if (!map.containsKey(date)) {
                            map.put(date, 1);
                        } else {
                            map.put(date, map.get(date) + 1);
                        }
                    }
                } else {
                    // A single-day schedule counts only toward the day it starts on.
                    String date = getHashKey(item.getStartTime());
                    if (!map.containsKey(date)) {
                        map.put(date, 1);
                    } else {
                        map.put(date, map.get(date) + 1);
                    }
                }
            }
        }
        Set<Map.Entry<String, Integer>> entrySet = map.entrySet();
        for (Map.Entry<String, Integer> entry : entrySet) {
            String key = entry.getKey();
            int value = entry.getValue();
            // Worked thresholds: a day with 3 schedules gets the circle, 7 gets the short bar, and
            // 12 gets the long bar.
            if (value < 5) {
                calendars.add(getSchemeCalendar(key, color, circleRect));
            } else if (value >= 5 && value <= 10) {
                calendars.add(getSchemeCalendar(key, color, shortRect));

            } else {
                calendars.add(getSchemeCalendar(key, color, longRect));
            }
        }
        map.clear();
        // Replies can land after the view is unbound, when the calendar field is null.
        if (calendarViewMonth != null) {
            calendarViewMonth.clearSchemeDate();
            calendarViewMonth.setSchemeDate(calendars);
        }
    }

    /**
     * Applies a fetched month. A null list leaves the previous lists in place, but the list view
     * is still redrawn from them.
     */
    private void handleMonthData(List<ScheduleBean> list) {
        Log.e("start time", SimpleDateFormatUtil.formatDate("yyyy-MM-dd HH:mm:ss.SSS", new Date()));
        if (list != null) {
            mMonthData = list;
            // The three status lists are rebuilt from scratch, so edits made locally by earlier
            // events are replaced by the server's view.
            mFinishedData.clear();
            mUnFinishedData.clear();
            mDelectedData.clear();
            for (ScheduleBean item : list) {

                if (TYPE_FINISHED == item.getStatus()) {
                    mFinishedData.add(item);

                } else if (item.getStatus() == TYPE_UNFINISHED) {
                    mUnFinishedData.add(item);
                } else if (-1 == item.getStatus()) {
                    mDelectedData.add(item);
                }
            }
            // 在后台删除已移除日程对应的系统日历事件
            // It works on a copy, since the next reply refills mDelectedData on the main thread.
            final List<ScheduleBean> deleted = new ArrayList<>(mDelectedData);
            Task.callInBackground(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    for (ScheduleBean item : deleted) {
                        CalendarReminderUtils.deleteCalendarEvent(mContext, item);
                    }
                    return null;
                }
            });
        }
        // Runs before the calendar marks are updated, so the list and tab counts reflect the reply
        // even if marking takes a while.
        changeData();
        if (list != null) {
            setMonthScheme(list);
        }
        Log.e("end time", SimpleDateFormatUtil.formatDate("yyyy-MM-dd HH:mm:ss.SSS", new Date()));
    }

    /**
     * The key has the form year-month-day, split at the first and last hyphen. A zero-padded month
     * such as "03" parses to 3, so the month stays 1-based as written in the key.
     */
    private com.haibin.calendarview.Calendar getSchemeCalendar(String s, int color, RoundRect rountRect) {
        com.haibin.calendarview.Calendar calendar = new com.haibin.calendarview.Calendar();
        int year = Integer.parseInt(s.substring(0, s.indexOf("-")));
        int month = Integer.parseInt(s.substring(s.indexOf("-") + 1, s.lastIndexOf("-")));
        int day = Integer.parseInt(s.substring(s.lastIndexOf("-") + 1, s.length()));
        calendar.setYear(year);
        calendar.setMonth(month);
        calendar.setDay(day);
        calendar.setSchemeColor(color);
        // The mark's shape travels to the calendar as the RoundRect's string form.
        calendar.setScheme(rountRect.toString());
        return calendar;
    }


    @Override
    protected void initView() {
        // Views exist only from here on; the unfinished tab starts selected and bold to match
        // mCurrentSelected's initial value.
        ButterKnife.bind(this, mRootView);
        tvWait.setSelected(true);
        tvWait.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        calendarViewMonth.setOnDateSelectedListener(this);
        calendarViewMonth.setOnMonthChangeListener(this);

        // Swaps the drag handle image as the drag layout opens and closes.
        dlMonth.setDragOpenListener(new DragLayout.DragOpenListener() {
            @Override
            public void open() {
                iv_drag_line.setImageResource(R.drawable.month_drag_line);
            }

            @Override
            public void close() {
                iv_drag_line.setImageResource(R.mipmap.icon_sliding);
            }
        });

    }

    @Override
    protected void initAdapter() {
        // The month list is attached at once. The single-day adapter is only configured here and
        // is swapped in by changeData when a day is selected.
        mManyDayAdapter = new ManyDayAdapter(mContext, null);
        lvScheduleMonth.setAdapter(mManyDayAdapter);

        mSingleDayAdapter = new HomeAdapter(mContext, null);
        mSingleDayAdapter.setShowTopTime(true);
        mSingleDayAdapter.setNeedSort(true);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_tab_month;
    }

    @Override
    protected void setDefaultFragmentTitle(String title) {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the fragment's whole lifetime, which outlasts its view, so handlers may
        // run while views are null.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Nulls the bound views through the binder's unbind.
        ButterKnife.unbind(this);
        super.onDestroyView();
    }

    /**
     * A newly added schedule is treated as unfinished and appended only if it overlaps the loaded
     * month; schedules in other months are picked up when that month is fetched.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAddScheduleEvent(AddScheduleEvent event) {
        LogUtil.d(this.getClass().getSimpleName(), "--------------------onAddScheduleEvent----------------");
        if (event != null) {
            ScheduleBean item = event.getSchedule();
            long startTime = TimeUtil.farmatTime(item.getStartTime());
            long endTime = TimeUtil.farmatTime(item.getEndTime());
            if (isContain(startTime, endTime, mStartCalendar.getTimeInMillis(), mEndCalendar.getTimeInMillis())) {
                mUnFinishedData.add(item);
                mMonthData.add(item);
                changeData();

                setMonthScheme(mMonthData);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDelScheduleEvent(DelScheduleEvent event) {
        LogUtil.d(this.getClass().getSimpleName(), "--------------------onDelScheduleEvent----------------");
        if (event != null) {
            ScheduleBean item = event.getSchedule();
            long startTime = TimeUtil.farmatTime(item.getStartTime());
            long endTime = TimeUtil.farmatTime(item.getEndTime());
            if (isContain(startTime, endTime, mStartCalendar.getTimeInMillis(), mEndCalendar.getTimeInMillis())) {
                // The item is removed from every list, since its status list is not known here.
                // List.remove matches by equals, so it only takes effect if ScheduleBean equality
                // matches the event's copy.
                mUnFinishedData.remove(item);
                mFinishedData.remove(item);
                mMonthData.remove(item);
                changeData();
                setMonthScheme(mMonthData);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFinishScheduleEvent(FinishScheduleEvent event) {
        LogUtil.d(this.getClass().getSimpleName(), "--------------------onFinishScheduleEvent----------------");
        if (event != null) {
            ScheduleBean item = event.getSchedule();
            long startTime = TimeUtil.farmatTime(item.getStartTime());
            long endTime = TimeUtil.farmatTime(item.getEndTime());
            if (isContain(startTime, endTime, mStartCalendar.getTimeInMillis(), mEndCalendar.getTimeInMillis())) {
                // Moves the schedule from the unfinished to the finished list. Removing and
                // re-adding it in mMonthData keeps a single entry while placing it at the end.
                mUnFinishedData.remove(item);
                mFinishedData.add(item);

                mMonthData.remove(item);
                mMonthData.add(item);

                changeData();
            }

        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEditScheduleEvent(EditScheduleEvent event) {
        LogUtil.d(this.getClass().getSimpleName(), "--------------------onFinishScheduleEvent----------------");
        if (event != null) {
            // The old and new versions are tested separately, so an edit that moves a schedule
            // into or out of the loaded month adds or drops it correctly.
            long startTime = TimeUtil.farmatTime(event.getOldSchedule().getStartTime());
            long endTime = TimeUtil.farmatTime(event.getOldSchedule().getEndTime());

            if (isContain(startTime, endTime, mStartCalendar.getTimeInMillis(), mEndCalendar.getTimeInMillis())) {
                mUnFinishedData.remove(event.getOldSchedule());
                mFinishedData.remove(event.getOldSchedule());
                mMonthData.remove(event.getOldSchedule());

            }

            startTime = TimeUtil.farmatTime(event.getNewSchedule().getStartTime());
            endTime = TimeUtil.farmatTime(event.getNewSchedule().getEndTime());

            if (isContain(startTime, endTime, mStartCalendar.getTimeInMillis(), mEndCalendar.getTimeInMillis())) {
                // An edited schedule re-enters the list of its status.
                if (event.getNewSchedule().getStatus() == TYPE_FINISHED) {
                    mFinishedData.add(event.getNewSchedule());
                } else {
                    mUnFinishedData.add(event.getNewSchedule());
                }
                mMonthData.add(event.getNewSchedule());

            }
            // The list and marks are redrawn even when neither version falls in the range.
            changeData();
            setMonthScheme(mMonthData);

        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRequestStart(RequestStartEvent e) {
        // The progress bar is bound to the view, so it is null while no view exists.
        if (progress_bar != null) {
            progress_bar.setVisibility(View.VISIBLE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRequestFinish(RequestFinishEvent e) {
        if (progress_bar != null) {
            progress_bar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Returns true when interval a starts inside b, or starts before b and runs into it. With b =
     * 100..200: a = 150..300 matches by the first test, 50..120 by the second, and 250..300 fails
     * both.
     */
    private boolean isContain(long astatr, long aend, long bstatr, long bend) {
        return (astatr >= bstatr && astatr <= bend) || (astatr <= bstatr && aend >= bstatr);
    }

    @OnClick({R.id.iv_setting, R.id.tv_complete, R.id.tv_wait})
    public void onViewClicked(View view) {
        // Tab clicks set mCurrentSelected and swap the selected and bold state, then changeData
        // redraws. The setting icon only opens SettingActivity.
        switch (view.getId()) {
            case R.id.iv_setting:
                Intent intent = new Intent(mContext, SettingActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_complete:
                mCurrentSelected = TYPE_FINISHED;
                tvComplete.setSelected(true);
                tvComplete.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                tvWait.setSelected(false);
                tvWait.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                changeData();
                break;
            case R.id.tv_wait:
                tvWait.setSelected(true);
                tvWait.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                tvComplete.setSelected(false);
                tvComplete.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                mCurrentSelected = TYPE_UNFINISHED;
                changeData();

                break;
            default:
                break;
        }
    }

    /**
     * 空数据提示页面
     */
    private void showEmptyPage() {
        // The list is hidden but keeps its space, while the drag area is removed from the layout.
        viewNoDataPage.setVisibility(View.VISIBLE);
        lvScheduleMonth.setVisibility(View.INVISIBLE);
        rlDrag.setVisibility(View.GONE);
    }

    /**
     * 正常内容页面
     */
    private void showContentPage() {
        viewNoDataPage.setVisibility(View.GONE);
        lvScheduleMonth.setVisibility(View.VISIBLE);
        rlDrag.setVisibility(View.VISIBLE);
    }

    /**
     * 返回指定日期的hashKey
     */
    private String getHashKey(Date date) {
        // Reduces a date to a yyyy-MM-dd key, so schedules on the same day share a key whatever
        // their time of day.
        return SimpleDateFormatUtil.formatDate("yyyy-MM-dd", date);
    }

    private String getHashKey(String date) {
        // Same key, built from a schedule's time string.
        return SimpleDateFormatUtil.formatDate("yyyy-MM-dd", date);

    }

    /**
     * Rebuilds the visible list from mFinishedData and mUnFinishedData. In whole-month mode both
     * are copied as they are; in single-day mode each is filtered down to the schedules touching
     * the selected day.
     */
    private void changeData() {
        // Replies and events can arrive after onDestroyView has nulled the bound views.
        if (lvScheduleMonth == null) {
            return;
        }
        ArrayList<ScheduleBean> finishData = new ArrayList<>();
        ArrayList<ScheduleBean> unfinishData = new ArrayList<>();
        if (dateTime == null) {
            // Setting the adapter on every call makes the adapter comparisons below pick the one
            // that matches the current mode.
            lvScheduleMonth.setAdapter(mManyDayAdapter);
            finishData.addAll(mFinishedData);
            unfinishData.addAll(mUnFinishedData);
        } else {
            lvScheduleMonth.setAdapter(mSingleDayAdapter);
            for (ScheduleBean item : mFinishedData) {
                long startTime = TimeUtils.string2Millis(item.getStartTime());
                long endTime = TimeUtils.string2Millis(item.getEndTime());
                int diffTime = TimeUtils.differentDays(startTime, endTime);
                int diffStart = TimeUtils.differentDays(startTime, dateTime.getMillis());
                String selectedKey = getHashKey(dateTime.toDate());
                // A multi-day schedule is checked day by day only when the selected day lies
                // within its span. For example, a schedule spanning three days with the second day
                // selected gives diffTime 2 and diffStart 1, so exactly one pass matches and the
                // schedule is added once. Any other schedule matches only on its start day.
                if (diffTime > 0 && diffStart >= 0 && diffStart <= diffTime) {
                    for (int i = 0; i <= diffTime; i++) {
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTimeInMillis(startTime);
                        calendar.add(Calendar.DATE, i);
                        String dayKey = getHashKey(calendar.getTime());

                        if (selectedKey.equals(dayKey)) {
                            finishData.add(item);
                        }
                    }
                } else {
                    if (selectedKey.equals(getHashKey(item.getStartTime()))) {
                        finishData.add(item);
                    }
                }
            }

            for (ScheduleBean item : mUnFinishedData) {
                String selectedKey = getHashKey(dateTime.toDate());
                long startTime = TimeUtils.string2Millis(item.getStartTime());
                long endTime = TimeUtils.string2Millis(item.getEndTime());
                int diffTime = TimeUtils.differentDays(startTime, endTime);
                int diffStart = TimeUtils.differentDays(startTime, dateTime.getMillis());
                if (diffTime > 0 && diffStart >= 0 && diffStart <= diffTime) {
                    for (int i = 0; i <= diffTime; i++) {
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTimeInMillis(startTime);
                        calendar.add(Calendar.DATE, i);
                        try {
                            String dayKey = getHashKey(calendar.getTime());
                            if (selectedKey.equals(dayKey)) {
                                unfinishData.add(item);
                            }
                        } catch (Throwable e) {
                        }
                    }
                } else {
                    String dayKey = getHashKey(item.getStartTime());
                    if (selectedKey.equals(dayKey)) {
                        unfinishData.add(item);
                    }
                }
            }
        }

        // Only the selected tab's list is pushed to the adapter, but the other filtered list is
        // still built so both tab counts stay current.
        if (mCurrentSelected == TYPE_FINISHED) {
            if (lvScheduleMonth.getAdapter() == mManyDayAdapter) {
                mManyDayAdapter.setData(finishData);
            } else {
                mSingleDayAdapter.setData(finishData);
            }
        } else {
            if (lvScheduleMonth.getAdapter() == mManyDayAdapter) {
                mManyDayAdapter.setData(unfinishData);
            } else {
                mSingleDayAdapter.setData(unfinishData);
            }
        }

        // The counts follow the current mode: the whole month, or only the selected day.
        tvWait.setText("未完成 · " + unfinishData.size());
        tvComplete.setText("已完成 · " + finishData.size());

        // The empty page depends on what the attached adapter holds, meaning the selected tab
        // within the current mode.
        if (lvScheduleMonth.getAdapter().getCount() == 0) {
            showEmptyPage();
        } else {
            showContentPage();
        }
    }


    /**
     * The first date-selected callback is skipped, so the list stays in whole-month mode until a
     * later selection arrives.
     */
    boolean isFirstSelected = true;

    @Override
    public void onDateSelected(com.haibin.calendarview.Calendar calendar, boolean isClick) {
        if (isFirstSelected) {
            isFirstSelected = false;
        } else {
            // A null calendar returns to whole-month mode.
            if (calendar == null) {
                dateTime = null;
                if (mMonthData != null) {
                    changeData();
                }
            } else {
                // Joda's DateTime takes a 1-based month, so the calendar's month passes through
                // unchanged. The time is midnight of the chosen day.
                dateTime = new DateTime(calendar.getYear(), calendar.getMonth(), calendar.getDay(),
                        0, 0);
                if (mSingleDayAdapter != null) {
                    mSingleDayAdapter.setDataTime(dateTime);
                }

                if (mMonthData != null) {
                    changeData();
                }
            }
        }
    }

    @Override
    public void onMonthChange(int year, int month) {
        Calendar startCalendar = Calendar.getInstance();
        startCalendar.set(Calendar.YEAR, year);
        // The calendar reports 1-based months while java.util.Calendar counts from 0, so month 2
        // becomes index 1 (February).
        startCalendar.set(Calendar.MONTH, month - 1);
        startCalendar.set(Calendar.DAY_OF_MONTH, 1);
        startCalendar.set(Calendar.HOUR_OF_DAY, 0);
        startCalendar.set(Calendar.MINUTE, 0);
        startCalendar.set(Calendar.SECOND, 0);


        Calendar endCalendar = Calendar.getInstance();
        endCalendar.set(Calendar.YEAR, year);
        endCalendar.set(Calendar.MONTH, month - 1);
        endCalendar.set(Calendar.DAY_OF_MONTH, 1);
        // The year and month must be set before getActualMaximum, otherwise it measures today's
        // month, and the day reset to 1, or today's 31st rolls February into March.
        endCalendar.set(Calendar.DAY_OF_MONTH, endCalendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        endCalendar.set(Calendar.HOUR_OF_DAY, 23);
        endCalendar.set(Calendar.MINUTE, 59);
        endCalendar.set(Calendar.SECOND, 59);

        // Loading the new range replaces the stored bounds and cancels any pending month request.
        getMonthSchedule(startCalendar, endCalendar);
    }

    @Override
    public void onRefresh() {
        // The bounds are null until initDate has run, so an earlier refresh does nothing.
        if (mStartCalendar != null && mEndCalendar != null) {
            getMonthSchedule(mStartCalendar, mEndCalendar);
        }
    }

    @Override
    public void onShowStatusChanged(boolean showed) {
        // Only logs the change; nothing reacts to it here.
        LogUtil.d(this.getClass().getSimpleName(), "--------------------onShowStatusChanged : " + showed + "----------------");

    }
}
