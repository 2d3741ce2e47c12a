/*
 * Shows the signed-in user's schedules one day at a time, with today, tomorrow, week and month
 * tabs. initData sends a user without a stored object id to LoginActivity. Otherwise
 * setCurrentSelectDate stores the chosen day in dateTime, clears both list adapters and calls
 * getData, whose answer fills both lists. setTopLayout then uses current_view_show to pick which
 * views and which calendar listener are live, so that field and dateTime must both be set before
 * it runs. On the week and month tabs nothing loads until a day is picked on a calendar, which
 * comes back through onDateSelected.
 */
package com.evvotec.rili.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evvotec.rili.R;
import com.evvotec.rili.adapter.HomeAdapter;
import com.evvotec.rili.base.BaseActivity;
import com.evvotec.rili.model.Result;
import com.evvotec.rili.model.ScheduleBean;
import com.evvotec.rili.net.HttpListener;
import com.evvotec.rili.net.HttpRequestUtil;
import com.evvotec.rili.util.UserUtil;
import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.CalendarLayout;
import com.haibin.calendarview.CalendarView;
import com.mylhyl.acp.Acp;
import com.mylhyl.acp.AcpListener;
import com.mylhyl.acp.AcpOptions;
import com.yanzhenjie.nohttp.rest.Request;

import java.util.List;

import org.joda.time.DateTime;

public class MainActivity extends BaseActivity implements View.OnClickListener, CalendarView.OnDateSelectedListener {

    private TextView mTvSelectTime;
    private ListView mListView;
    private ImageView mTabToday;
    private ImageView mTabTomorrow;
    private ImageView mTabWeek;
    public static final int VIEW_SHOW_TODAY = 1;
    public static final int VIEW_SHOW_TOMORROW = 2;
    public static final int VIEW_SHOW_WEEK = 3;
    public static final int VIEW_SHOW_MONTH = 4;
    /**
     * Picks the layout in setTopLayout; the tab clicks and onNewIntent set it before they call
     * setTopLayout.
     */
    private int current_view_show = VIEW_SHOW_TODAY;
    private ImageView mActionButtom;
    private ImageView mTabMonth;
    /**
     * The day being queried and labelled; getData turns it into a range from the start to the end
     * of that day.
     */
    private DateTime dateTime;
    private CalendarLayout mCalendarLayout;
    private CalendarView calendarView;
    private TextView mTvWait;
    private TextView mTvcomplete;
    /**
     * Both adapters receive the same query result: mAdapter feeds mListView and mMonthAdapter
     * feeds mListViewMonth.
     */
    HomeAdapter mAdapter;
    HomeAdapter mMonthAdapter;
    private CalendarView calendarViewMonth;
    private CalendarLayout mCalendarLayoutMonth;
    /**
     * Month panel; setTopLayout hides it first and shows it only for VIEW_SHOW_MONTH.
     */
    private View mDlMonth;
    private ListView mListViewMonth;
    /**
     * The day query in flight. A newer query or a switch to the week or month tab cancels it, so
     * its late answer can't fill the lists of another day.
     */
    private Request mLastRequest;

    @Override
    protected void initVar() {
        super.initVar();

        // Asks for every listed permission in one request. A grant needs no action, and a denial
        // only shows a toast with the denied names followed by a denial notice, so the screen
        // keeps running without them.
        Acp.getInstance(this).
                request(new AcpOptions.Builder()
                                .setPermissions(
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                        Manifest.permission.READ_PHONE_STATE,
                                        Manifest.permission.READ_EXTERNAL_STORAGE,
                                        Manifest.permission.INTERNET,
                                        Manifest.permission.READ_CALENDAR,
                                        Manifest.permission.WRITE_CALENDAR,
                                        Manifest.permission.ACCESS_WIFI_STATE,
                                        Manifest.permission.ACCESS_NETWORK_STATE,
                                        Manifest.permission.SEND_SMS
                                ).build(),
                        new AcpListener() {
                            @Override
                            public void onGranted() {

                            }

                            @Override
                            public void onDenied(List<String> permissions) {
                                toast(permissions.toString() + "权限被拒绝");
                            }
                        });
    }

    @Override
    protected void initData() {
        String objectId = UserUtil.getObjectId(mContext);
        // An empty stored object id means nobody is signed in, so the login screen replaces this
        // one.
        if (TextUtils.isEmpty(objectId)) {
            startActivity(new Intent(mContext, LoginActivity.class));
            finish();
        } else {
            // The date must be set before setTopLayout, which reads dateTime for the today label.
            setCurrentSelectDate(new DateTime());
            setTopLayout();
        }
    }

    /**
     * Both lists are emptied before the query so the previous day's rows never stay beside the new
     * ones; this needs the adapters that initView creates.
     */
    private void setCurrentSelectDate(DateTime dateTime) {
        this.dateTime = dateTime;
        mAdapter.clear();
        mMonthAdapter.clear();
        getData();
    }

    private void getData() {
        String id = UserUtil.getObjectId(mContext);
        // Start is local midnight and end is the last millisecond of the same day, so on a 24-hour
        // day end minus start is 86,399,999 ms, which the integer division by 1000 below turns
        // into a range 86,399 seconds wide.
        long start = dateTime.withTimeAtStartOfDay().getMillis();
        long end = dateTime.millisOfDay().withMaximumValue().getMillis();

        // Cancelling the previous call keeps only the latest day's answer; the new handle replaces
        // it just below.
        if (mLastRequest != null) {
            mLastRequest.cancel();
        }
        // the server expects the day's bounds in seconds
        mLastRequest = HttpRequestUtil.querySchedule(id, start / 1000, end / 1000, 1, 2000, new HttpListener<List<ScheduleBean>>() {
            @Override
            public void onSucceed(int what, Result<List<ScheduleBean>> response) {
                // A failed result or a call to onFailed adds nothing, so the lists stay as empty
                // as setCurrentSelectDate left them.
                if (response.isSucceed()) {
                    mAdapter.addAll(response.data);
                    mMonthAdapter.addAll(response.data);
                }
            }

            @Override
            public void onFailed(int what) {

            }
        });

    }

    @Override
    protected void initView() {
        mTabToday = (ImageView) findViewById(R.id.iv_tab_today);
        mTabTomorrow = (ImageView) findViewById(R.id.iv_tab_tomorrow);
        mTabWeek = (ImageView) findViewById(R.id.iv_tab_week);
        mTabMonth = (ImageView) findViewById(R.id.iv_tab_month);

        mTvSelectTime = (TextView) findViewById(R.id.tv_select_time);
        mDlMonth = findViewById(R.id.dl_month);

        mListView = (ListView) findViewById(R.id.lv_schedule);
        mListViewMonth = (ListView) findViewById(R.id.lv_schedule_month);

        mActionButtom = (ImageView) findViewById(R.id.fab);
        mCalendarLayout = (CalendarLayout) findViewById(R.id.calendarLayout);
        calendarView = (CalendarView) findViewById(R.id.calendarView);

        calendarViewMonth = (CalendarView) findViewById(R.id.calendarView_month);
        mCalendarLayoutMonth = (CalendarLayout) findViewById(R.id.calendarLayout_month);

        mTvWait = (TextView) findViewById(R.id.tv_wait);
        mTvcomplete = (TextView) findViewById(R.id.tv_complete);
        // Starts with the wait label selected; onClick keeps the two filter labels mutually
        // exclusive.
        mTvWait.setSelected(true);

        mTvWait.setOnClickListener(this);
        mTvcomplete.setOnClickListener(this);

        mActionButtom.setOnClickListener(this);
        findViewById(R.id.rl_tab_today).setOnClickListener(this);
        findViewById(R.id.rl_tab_tomorrow).setOnClickListener(this);
        findViewById(R.id.rl_tab_month).setOnClickListener(this);
        findViewById(R.id.rl_tab_week).setOnClickListener(this);
        findViewById(R.id.iv_setting).setOnClickListener(this);

        // Both adapters are built with null data; rows arrive only through getData.
        mAdapter = new HomeAdapter(mContext, null);
        mMonthAdapter = new HomeAdapter(mContext, null);
        mListView.setAdapter(mAdapter);
        mListViewMonth.setAdapter(mMonthAdapter);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_wait:
                // Selecting one filter label deselects the other, and tapping the label that is
                // already selected changes nothing. Neither tap reloads data here.
                if (!mTvWait.isSelected()) {
                    mTvWait.setSelected(true);
                    mTvcomplete.setSelected(false);
                }
                break;
            case R.id.tv_complete:
                if (!mTvcomplete.isSelected()) {
                    mTvcomplete.setSelected(true);
                    mTvWait.setSelected(false);
                }
                break;
            case R.id.rl_tab_today:
                mAdapter.clear();
                mMonthAdapter.clear();
                // Starts a new query for the current moment before setTopLayout reads dateTime for
                // the label.
                setCurrentSelectDate(new DateTime());
                current_view_show = VIEW_SHOW_TODAY;
                setTabDef();
                mTabToday.setImageResource(R.mipmap.tab_today_active);
                setTopLayout();

                break;
            case R.id.rl_tab_tomorrow:
                mAdapter.clear();
                mMonthAdapter.clear();
                // Queries the day after now; the label that setTopLayout builds reads this stored
                // date.
                setCurrentSelectDate(new DateTime().plusDays(1));
                current_view_show = VIEW_SHOW_TOMORROW;
                setTabDef();
                mTabTomorrow.setImageResource(R.mipmap.tab_tomorrow_active);

                setTopLayout();
                break;
            case R.id.rl_tab_month:
                // Week and month start with no day loaded: the pending query is cancelled and the
                // lists stay empty until a date is picked on the calendar.
                if (mLastRequest != null) {
                    mLastRequest.cancel();
                }
                mAdapter.clear();
                mMonthAdapter.clear();
                current_view_show = VIEW_SHOW_MONTH;
                setTabDef();
                mTabMonth.setImageResource(R.mipmap.tab_month_active);
                setTopLayout();

                break;
            case R.id.rl_tab_week:
                if (mLastRequest != null) {
                    mLastRequest.cancel();
                }
                mAdapter.clear();
                mMonthAdapter.clear();
                current_view_show = VIEW_SHOW_WEEK;
                setTabDef();
                mTabWeek.setImageResource(R.mipmap.tab_week_active);
                setTopLayout();

                break;
            case R.id.fab:
                startActivity(new Intent(mContext, PublishScheduleActivity.class));
                break;

            case R.id.iv_setting:
                startActivity(new Intent(mContext, SettingActivity.class));
                break;
        }
    }

    @SuppressLint("SetTextI18n")
    private void setTopLayout() {
        // Both calendar listeners are removed and the month panel is hidden first, so each case
        // only turns on what its own tab needs.
        calendarView.setOnDateSelectedListener(null);
        calendarViewMonth.setOnDateSelectedListener(null);
        mDlMonth.setVisibility(View.GONE);

        switch (current_view_show) {
            case VIEW_SHOW_TODAY:
                mListView.setVisibility(View.VISIBLE);
                mTvSelectTime.setVisibility(View.VISIBLE);
                mCalendarLayout.setVisibility(View.GONE);
                // Month and day are printed without zero padding, so values below ten show as one
                // digit.
                mTvSelectTime.setText("今天 " + dateTime.getYear() + "-" + dateTime.getMonthOfYear() + "-" + dateTime.getDayOfMonth());
                break;
            case VIEW_SHOW_TOMORROW:
                mListView.setVisibility(View.VISIBLE);
                dateTime.plusDays(1);
                mTvSelectTime.setVisibility(View.VISIBLE);
                mCalendarLayout.setVisibility(View.GONE);
                mTvSelectTime.setText("明天 " + dateTime.getYear() + "-" + dateTime.getMonthOfYear() + "-" + dateTime.getDayOfMonth());
                break;
            case VIEW_SHOW_WEEK:
                // Only the calendar of the shown tab reports selections to onDateSelected.
                calendarView.setOnDateSelectedListener(this);
                calendarViewMonth.setOnDateSelectedListener(null);
                mListView.setVisibility(View.VISIBLE);
                mTvSelectTime.setVisibility(View.GONE);
                mCalendarLayout.setVisibility(View.VISIBLE);
                break;
            case VIEW_SHOW_MONTH:
                calendarViewMonth.setOnDateSelectedListener(this);
                calendarView.setOnDateSelectedListener(null);
                mTvSelectTime.setVisibility(View.GONE);
                mListView.setVisibility(View.GONE);
                mCalendarLayout.setVisibility(View.GONE);
                mDlMonth.setVisibility(View.VISIBLE);
                break;
        }
    }

    private void setTabDef() {
        mTabToday.setImageResource(R.mipmap.tab_today_normal);
        mTabTomorrow.setImageResource(R.mipmap.tab_tomorrow_normal);
        mTabWeek.setImageResource(R.mipmap.tab_week_normal);
        mTabMonth.setImageResource(R.mipmap.tab_month_normal);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent re-runs the login check and returns to the today tab, now.
        current_view_show = VIEW_SHOW_TODAY;
        setTabDef();
        mTabToday.setImageResource(R.mipmap.tab_today_active);
        // current_view_show is set before initData so that its setTopLayout call shows the today
        // layout.
        initData();
    }

    @Override
    public void onDateSelected(Calendar calendar, boolean isClick) {
        // The picked day at midnight; setCurrentSelectDate stores it in the field that this local
        // shadows and reloads both lists.
        DateTime dateTime = new DateTime(calendar.getYear(), calendar.getMonth(), calendar.getDay(), 0, 0);
        // The other calendar has no listener while this tab is shown, so scrolling it below does
        // not call back into this method.
        setCurrentSelectDate(dateTime);
        // keep the other calendar in sync with the selected date
        if (current_view_show == VIEW_SHOW_WEEK)
            calendarViewMonth.scrollToCalendar(calendar.getYear(), calendar.getMonth(), calendar.getDay());
        else
            calendarView.scrollToCalendar(calendar.getYear(), calendar.getMonth(), calendar.getDay());
    }
}
