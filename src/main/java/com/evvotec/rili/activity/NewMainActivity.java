/*
 * Hosts the today, tomorrow, week and month schedule tabs as fragments in R.id.real_tab_content.
 * It creates each fragment on the first tap of its tab and then only hides and shows them through
 * showFragment. initData either sends a user without a stored object id to LoginActivity or
 * simulates a tap on the today tab, which runs onClick and then showFragment. The activity is
 * registered with EventBus from onCreate to onDestroy. On the main thread it closes on logout and
 * mirrors schedule additions, deletions, completions and edits into the device calendar through
 * CalendarReminderUtils.
 */
package com.evvotec.rili.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.evvotec.rili.R;
import com.evvotec.rili.base.BaseActivity;
import com.evvotec.rili.event.AddScheduleEvent;
import com.evvotec.rili.event.DelScheduleEvent;
import com.evvotec.rili.event.EditScheduleEvent;
import com.evvotec.rili.event.FinishScheduleEvent;
import com.evvotec.rili.event.LogoutEvent;
import com.evvotec.rili.fragment.tab.MonthFragment;
import com.evvotec.rili.fragment.tab.TodayFragment;
import com.evvotec.rili.fragment.tab.TomorrowFragment;
import com.evvotec.rili.fragment.tab.WeekFragment;
import com.evvotec.rili.fragment.tab.listener.OnRefreshListener;
import com.evvotec.rili.fragment.tab.listener.OnShowStatusChangedListener;
import com.evvotec.rili.model.ScheduleBean;
import com.evvotec.rili.util.CalendarReminderUtils;
import com.evvotec.rili.util.UserUtil;
import com.mylhyl.acp.Acp;
import com.mylhyl.acp.AcpListener;
import com.mylhyl.acp.AcpOptions;

import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.litepal.util.LogUtil;

public class NewMainActivity extends BaseActivity implements View.OnClickListener {

    public static final int VIEW_SHOW_TODAY = 1;
    public static final int VIEW_SHOW_TOMORROW = 2;
    public static final int VIEW_SHOW_WEEK = 3;
    public static final int VIEW_SHOW_MONTH = 4;
    /**
     * Each tab fragment is created on the first tap of its tab and reused after that.
     */
    private TodayFragment todayFragment;
    private MonthFragment monthFragment;
    private WeekFragment weekFragment;
    private TomorrowFragment tomorrowFragment;
    private FragmentManager fm;
    private int current_view_show = VIEW_SHOW_TODAY;

    private ImageView mTabToday;
    private ImageView mTabTomorrow;
    private ImageView mTabWeek;
    private ImageView mTabMonth;


    /**
     * The fragment now visible, or null before the first tab is shown; showFragment compares
     * against it to tell a repeat tap from a tab switch.
     */
    private Fragment showFragment = null;
    boolean isFirst = true;

    /**
     * For each fragment, the time of the last tap on it while it was already shown, or 0 when no
     * tap is pending; showFragment reads it to spot a double tap.
     */
    private HashMap<Fragment, Long> clickTimeMap = new HashMap<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here and unregistering in onDestroy limit the @Subscribe handlers below to
        // this activity's lifetime.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogout(LogoutEvent logoutEvent) {
        // A logout posted from anywhere closes this screen.
        finish();
    }


    @Override
    protected void initVar() {
        super.initVar();

        // Requests every listed permission together. Once they are granted this activity class is
        // started again, and a denial only shows a toast with the denied names followed by a
        // denial notice.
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
                                startActivity(new Intent(mContext, NewMainActivity.class));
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
        if (TextUtils.isEmpty(objectId)) {
            startActivity(new Intent(mContext, LoginActivity.class));
            finish();
        } else {
            // Going through the tab's click path gives the first tab the same icon and fragment
            // setup as a user tap.
            findViewById(R.id.rl_tab_today).performClick();
        }
    }

    @Override
    protected void initView() {
        fm = getSupportFragmentManager();
        // A recreated screen gets back the tab fragments it had, while the fields above start
        // empty and the tabs add new ones: the restored ones are dropped first.
        if (!fm.getFragments().isEmpty()) {
            FragmentTransaction ft = fm.beginTransaction();
            for (Fragment f : fm.getFragments()) {
                ft.remove(f);
            }
            // commitNow runs the removal at once, so it is finished before any tab transaction
            // adds fragments to the container.
            ft.commitNow();
        }
        mTabToday = (ImageView) findViewById(R.id.iv_tab_today);
        mTabTomorrow = (ImageView) findViewById(R.id.iv_tab_tomorrow);
        mTabWeek = (ImageView) findViewById(R.id.iv_tab_week);
        mTabMonth = (ImageView) findViewById(R.id.iv_tab_month);

        findViewById(R.id.rl_tab_today).setOnClickListener(this);
        findViewById(R.id.rl_tab_tomorrow).setOnClickListener(this);
        findViewById(R.id.rl_tab_month).setOnClickListener(this);
        findViewById(R.id.rl_tab_week).setOnClickListener(this);
        findViewById(R.id.fab).setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_new_main;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_tab_today:
                setTabDef();
                mTabToday.setImageResource(R.mipmap.tab_today_active);
                // Creating the fragment only when missing keeps one instance per tab, so its state
                // survives switching between tabs.
                if (todayFragment == null) {
                    todayFragment = new TodayFragment();
                }
                showFragment(todayFragment);
                break;
            case R.id.rl_tab_tomorrow:
                setTabDef();
                mTabTomorrow.setImageResource(R.mipmap.tab_tomorrow_active);
                if (tomorrowFragment == null) {
                    tomorrowFragment = new TomorrowFragment();
                }
                showFragment(tomorrowFragment);
                break;
            case R.id.rl_tab_month:
                current_view_show = VIEW_SHOW_MONTH;
                setTabDef();
                mTabMonth.setImageResource(R.mipmap.tab_month_active);
                if (monthFragment == null) {
                    monthFragment = new MonthFragment();
                }
                showFragment(monthFragment);
                break;
            case R.id.rl_tab_week:
                current_view_show = VIEW_SHOW_WEEK;
                setTabDef();
                mTabWeek.setImageResource(R.mipmap.tab_week_active);

                if (weekFragment == null) {
                    weekFragment = new WeekFragment();
                }
                showFragment(weekFragment);
                break;
            case R.id.fab:
                startActivity(new Intent(mContext, PublishScheduleActivity.class));
                break;
        }
    }

    /**
     * Shows f in the tab container and hides the previous fragment, or refreshes f on a quick
     * second tap when it is already shown. Example: with f shown, a tap at 1000 ms stores 1000; a
     * tap at 1300 ms gives 300 < 400, so f is refreshed and its time is reset to 0. A stored 0
     * never counts, because the current time minus 0 is far above 400. The tap that switches to a
     * tab records no time, so a refresh needs two more taps.
     */
    public void showFragment(Fragment f) {
        long clickTime = 0L;
        if (!clickTimeMap.containsKey(f)) {
            clickTimeMap.put(f, 0L);
        } else {
            clickTime = clickTimeMap.get(f);
        }

        if (f == showFragment) {
            // a second tap on the current tab within 400 ms refreshes it
            if (System.currentTimeMillis() - clickTime < 400L) {
                if (f instanceof OnRefreshListener) {
                    ((OnRefreshListener) f).onRefresh();
                }
                clickTimeMap.put(f, 0L);
            } else {
                clickTimeMap.put(f, System.currentTimeMillis());
            }
        } else {
            FragmentTransaction ft = fm.beginTransaction();
            // A fragment not yet added goes in with add, which also makes it visible; a fragment
            // added earlier was only hidden and is shown again.
            if (!f.isAdded()) {
                if (showFragment != null) {
                    ft.hide(showFragment);
                    ft.add(R.id.real_tab_content, f);
                } else {
                    ft.add(R.id.real_tab_content, f);
                }
            } else {
                if (showFragment != null && showFragment != f) {
                    ft.hide(showFragment).show(f);
                } else {
                    ft.show(f);
                }
            }
            // commit only schedules the transaction, so the listeners below hear of the change
            // before the fragments are actually hidden or shown.
            ft.commit();

            // For fragments that implement OnShowStatusChangedListener, the outgoing one is told
            // it is hidden and the incoming one that it is shown.
            if (showFragment != null) {
                if (showFragment instanceof OnShowStatusChangedListener) {
                    ((OnShowStatusChangedListener) showFragment).onShowStatusChanged(false);
                }
            }
            if (f instanceof OnShowStatusChangedListener) {
                ((OnShowStatusChangedListener) f).onShowStatusChanged(true);
            }

            showFragment = f;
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
        // A new intent repeats the login check. When the user is signed in it taps the today tab
        // again, which refreshes that tab only if showFragment counts the tap as a quick second
        // tap.
        initData();
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAddScheduleEvent(AddScheduleEvent event) {
        LogUtil.d(getClass().getSimpleName(), "--------------------onAddScheduleEvent----------------");
        // Events without a schedule are ignored; otherwise the schedule is written to the device
        // calendar.
        if (event != null && event.getSchedule() != null) {
            ScheduleBean scheduleBean = event.getSchedule();
            if (scheduleBean != null) {
                CalendarReminderUtils.addCalendarEvent(mContext, scheduleBean);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDelScheduleEvent(DelScheduleEvent event) {
        LogUtil.d(getClass().getSimpleName(), "--------------------onDelScheduleEvent----------------");
        // Removes the device calendar entry for the deleted schedule; events without a schedule
        // are ignored.
        if (event != null && event.getSchedule() != null) {
            ScheduleBean scheduleBean = event.getSchedule();
            if (scheduleBean != null) {
                CalendarReminderUtils.deleteCalendarEvent(mContext, scheduleBean);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFinishScheduleEvent(FinishScheduleEvent event) {
        LogUtil.d(getClass().getSimpleName(), "--------------------onFinishScheduleEvent----------------");
        // A finished schedule also loses its device calendar entry, the same as a deleted one.
        if (event != null && event.getSchedule() != null) {
            ScheduleBean scheduleBean = event.getSchedule();
            CalendarReminderUtils.deleteCalendarEvent(mContext, scheduleBean);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEditScheduleEvent(EditScheduleEvent event) {
        LogUtil.d(getClass().getSimpleName(), "--------------------onFinishScheduleEvent----------------");
        // An edit is mirrored as removing the old schedule's entry and then adding one for the new
        // schedule.
        if (event != null) {
            CalendarReminderUtils.deleteCalendarEvent(mContext, event.getOldSchedule());
            CalendarReminderUtils.addCalendarEvent(mContext, event.getNewSchedule());
        }
    }

}
