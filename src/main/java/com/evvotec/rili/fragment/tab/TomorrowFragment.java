/*
 * Shows the schedules for one day, the day after the fragment instance was created, split into an
 * unfinished tab and a finished tab. getData queries the server for that day, and filterSchedule
 * compares the answer with the previous full list to add or remove device calendar reminders
 * before splitting it by status. EventBus events for add, delete, finish and edit patch the two
 * lists locally without a new query. Every path ends in changeData, which gives the selected list
 * to the adapter, updates both tab counts and picks the empty or content page. The fragment stays
 * registered from onCreate to onDestroy, longer than its views live, so callbacks check whether
 * the views are still bound.
 */
package com.evvotec.rili.fragment.tab;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.evvotec.rili.R;
import com.evvotec.rili.activity.SettingActivity;
import com.evvotec.rili.adapter.HomeAdapter;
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
import com.evvotec.rili.model.ScheduleBean;
import com.evvotec.rili.net.HttpListener;
import com.evvotec.rili.net.HttpRequestUtil;
import com.evvotec.rili.util.CalendarReminderUtils;
import com.evvotec.rili.util.TimeUtil;
import com.evvotec.rili.util.UserUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.joda.time.DateTime;
import org.litepal.util.LogUtil;

public class TomorrowFragment extends LazyFragment implements OnRefreshListener, OnShowStatusChangedListener {

    @Bind(R.id.tv_wait)
    TextView tvWait;

    @Bind(R.id.tv_complete)
    TextView tvComplete;

    @Bind(R.id.iv_setting)
    ImageView ivSetting;

    @Bind(R.id.rl_schedule_state)
    RelativeLayout rlScheduleState;

    @Bind(R.id.tv_select_time)
    TextView tvSelectTime;

    @Bind(R.id.lv_schedule)
    ListView lvSchedule;

    @Bind(R.id.ll_content)
    LinearLayout llContent;

    @Bind(R.id.view_no_data_page)
    RelativeLayout viewNoDataPage;

    @Bind(R.id.progress_bar)
    View progress_bar;

    private HomeAdapter mAdapter;
    /**
     * Holds the last server answer as received, including items of any status. It is used only as
     * the baseline for the next diff in filterSchedule, and the event handlers never update it.
     */
    private List<ScheduleBean> mCurrentData; //当前的所有数据
    private List<ScheduleBean> mFinishedData; //已完成的数据
    private List<ScheduleBean> mUnFinishedData; //未完成的数据

    /**
     * These two values are both the tab selector and the ScheduleBean status codes: status 1 goes
     * to the finished list and status 0 to the unfinished list.
     */
    private static final int TYPE_UNFINISHED = 0;
    private static final int TYPE_FINISHED = 1;
    private int mCurrentSelected = TYPE_UNFINISHED;
    /**
     * Computed once when the instance is created and never updated. It sets the query range, the
     * header text, the adapter's date, and which events are accepted into the lists.
     */
    private DateTime dateTime = new DateTime().plusDays(1);

    @Override
    protected void initDate() {
        LogUtil.d(this.getClass().getSimpleName(), "--------------------initDate----------------");
        // The lists must exist before getData, because its callback and the event handlers write
        // into them.
        mCurrentData = new ArrayList<>();
        mFinishedData = new ArrayList<>();
        mUnFinishedData = new ArrayList<>();
        getData();
    }

    @Override
    protected void initView() {
        // Binding must come first, since every bound field is null until this call.
        ButterKnife.bind(this, mRootView);
        tvWait.setSelected(true);
        tvWait.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        // The header shows the word for tomorrow followed by the date in yyyy-MM-dd form.
        tvSelectTime.setText("明天" + "·" + dateTime.toString("yyyy-MM-dd"));
    }

    @Override
    protected void initAdapter() {
        // The adapter starts with no data and gets a list only when changeData calls setData.
        mAdapter = new HomeAdapter(mContext, null);
        mAdapter.setShowTopTime(false);
        mAdapter.setNeedSort(true);
        mAdapter.setDataTime(dateTime);
        lvSchedule.setAdapter(mAdapter);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here rather than in onCreateView means events can arrive before the views
        // are bound and after they are unbound.
        EventBus.getDefault().register(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_tab_today;
    }

    @Override
    protected void setDefaultFragmentTitle(String title) {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // Unbinding nulls the view fields, which changeData, onFailed and the progress handlers
        // test before they touch views.
        ButterKnife.unbind(this);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAddScheduleEvent(AddScheduleEvent event) {
        LogUtil.d(this.getClass().getSimpleName(), "--------------------onAddScheduleEvent----------------");
        if (event != null && event.getSchedule() != null) {
            ScheduleBean item = event.getSchedule();
            if (item != null) {
                // Only a schedule starting on this fragment's date enters the unfinished list.
                // changeData runs in either case.
                if (TimeUtil.isSameDate(dateTime, event.getSchedule().getStartTime()))
                    mUnFinishedData.add(item);
                changeData();
            }
        }

    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDelScheduleEvent(DelScheduleEvent event) {
        LogUtil.d(this.getClass().getSimpleName(), "--------------------onDelScheduleEvent----------------");
        if (event != null && event.getSchedule() != null) {
            ScheduleBean item = event.getSchedule();
            if (item != null) {
                // The item is removed from both lists because its status is not checked. Removal
                // matches by ScheduleBean's equals, so the event's instance must compare equal to
                // the stored one.
                mUnFinishedData.remove(item);
                mFinishedData.remove(item);
                changeData();
            }
        }

    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFinishScheduleEvent(FinishScheduleEvent event) {
        LogUtil.d(this.getClass().getSimpleName(), "--------------------onFinishScheduleEvent----------------");
        if (event != null && event.getSchedule() != null) {
            ScheduleBean item = event.getSchedule();
            // The item always leaves the unfinished list. It joins the finished list only if it
            // starts on this date.
            mUnFinishedData.remove(item);
            if (TimeUtil.isSameDate(dateTime, event.getSchedule().getStartTime()))
                mFinishedData.add(item);
            changeData();
        }
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEditScheduleEvent(EditScheduleEvent event) {
        LogUtil.d(this.getClass().getSimpleName(), "--------------------onFinishScheduleEvent----------------");
        if (event != null) {
            // The old version is dropped from both lists so that a change of status or date does
            // not leave a stale copy behind.
            mUnFinishedData.remove(event.getOldSchedule());
            mFinishedData.remove(event.getOldSchedule());

            // The new version goes into the list of its status when it falls on this day.
            if (TimeUtil.isSameDate(dateTime, event.getNewSchedule().getStartTime())) {
                if (event.getNewSchedule().getStatus() == TYPE_FINISHED)
                    mFinishedData.add(event.getNewSchedule());
                else
                    mUnFinishedData.add(event.getNewSchedule());
            }
            changeData();
        }
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRequestStart(RequestStartEvent event) {
        // Any request start or finish posted on the bus toggles this fragment's bar, including
        // requests made by other screens.
        if (progress_bar != null)
            progress_bar.setVisibility(View.VISIBLE);
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRequestFinish(RequestFinishEvent event) {
        if (progress_bar != null)
            progress_bar.setVisibility(View.INVISIBLE);
    }

    @OnClick({R.id.iv_setting, R.id.tv_complete, R.id.tv_wait})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_setting:
                // The settings screen opens without changing the lists.
                startActivity(new Intent(mContext, SettingActivity.class));
                break;
            case R.id.tv_complete:
                // A tab switch only changes which list changeData hands to the adapter. No data is
                // refetched.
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
        }
    }

    private void showEmptyPage() {
        viewNoDataPage.setVisibility(View.VISIBLE);
        // The content is made INVISIBLE rather than GONE, so it keeps its layout space while the
        // empty page shows.
        llContent.setVisibility(View.INVISIBLE);
    }

    private void showContentPage() {
        viewNoDataPage.setVisibility(View.GONE);
        llContent.setVisibility(View.VISIBLE);
    }

    private void getData() {
        LogUtil.d(this.getClass().getSimpleName(), "--------------------getData----------------");
        String userId = UserUtil.getObjectId(mContext);
        // The range runs from the start of dateTime's day to its last millisecond, converted to
        // seconds by integer division, so the end is 23:59:59 of that same day.
        HttpRequestUtil.querySchedule(userId, dateTime.withTimeAtStartOfDay().getMillis() / 1000L, dateTime.millisOfDay().withMaximumValue().getMillis() / 1000L, 1, new HttpListener<List<ScheduleBean>>() {
            @Override
            public void onSucceed(int what, Result<List<ScheduleBean>> result) {
                // A failed result leaves the lists unchanged, but changeData still runs to refresh
                // the counts and the page.
                if (result.isSucceed())
                    filterSchedule(result.data);
                changeData();
            }

            @Override
            public void onFailed(int what) {
                // On failure the lists are left as they are. Only the empty or content page is
                // chosen from what the adapter already shows. The answer can come after
                // onDestroyView nulled the views.
                if (viewNoDataPage == null)
                    return;
                // mAdapter is created in initAdapter. This branch assumes it exists once the views
                // are bound.
                if (mAdapter.getCount() == 0)
                    showEmptyPage();
                else
                    showContentPage();
            }
        });

    }

    /**
     * 变更数据,做差别显示
     */
    private void changeData() {
        // Answers and events can arrive after onDestroyView has nulled the bound views.
        if (tvWait == null)
            return;
        // Only the selected tab's list is shown, but both counts are refreshed below.
        if (mCurrentSelected == TYPE_FINISHED)
            mAdapter.setData(mFinishedData);
        else
            mAdapter.setData(mUnFinishedData);
        tvWait.setText("未完成" + " · " + mUnFinishedData.size());
        tvComplete.setText("已完成" + " · " + mFinishedData.size());
        // The empty page follows the adapter's count, so an empty selected tab shows it even when
        // the other tab has items.
        if (mAdapter.getCount() == 0)
            showEmptyPage();
        else
            showContentPage();
    }


    /**
     * 过滤下拉刷新的数据, 并对日历事件进行处理
     *
     * @param data 需要处理的数据
     */
    private void filterSchedule(List<ScheduleBean> data) {
        // Example: with mCurrentData {A, B} and data {B status 0, C status 0, D status -1}, the
        // deletions are {A, D} and the addition is {C}, and the lists end as unfinished {B, C} and
        // finished {}.
        List<ScheduleBean> addItems = new ArrayList<>();
        List<ScheduleBean> delItems = new ArrayList<>();
        // A null list leaves every list and every calendar reminder untouched.
        if (data != null) {
            for (ScheduleBean oldItem : mCurrentData) {
                // contains relies on ScheduleBean's equals to match the same schedule across two
                // answers.
                if (!data.contains(oldItem))
                    delItems.add(oldItem);
            }
            for (ScheduleBean newItem : data) {
                // status -1: deleted schedule
                if (newItem.getStatus() == -1)
                    delItems.add(newItem);
                else if (!mCurrentData.contains(newItem))
                    addItems.add(newItem);
            }
            // Calendar reminders are synced before the lists are rebuilt, because the diff needs
            // the old mCurrentData.
            for (ScheduleBean delItem : delItems) {
                CalendarReminderUtils.deleteCalendarEvent(mContext, delItem);
            }
            for (ScheduleBean addItem : addItems) {
                CalendarReminderUtils.addCalendarEvent(mContext, addItem);
            }
            mCurrentData.clear();
            mFinishedData.clear();
            mUnFinishedData.clear();
            // An item whose status is neither 0 nor 1, such as -1, is kept in mCurrentData only
            // and appears in neither tab.
            for (ScheduleBean item : data) {
                if (TYPE_FINISHED == item.getStatus())
                    mFinishedData.add(item);
                else if (item.getStatus() == TYPE_UNFINISHED)
                    mUnFinishedData.add(item);
                mCurrentData.add(item);
            }

        }
    }

    @Override
    public void onRefresh() {
        LogUtil.d(this.getClass().getSimpleName(), "--------------------onRefresh----------------");
        // A refresh reruns the same query for the fixed date.
        getData();
    }

    @Override
    public void onShowStatusChanged(boolean showed) {
        // A change in visibility is only logged and does not reload data.
        LogUtil.d(this.getClass().getSimpleName(), "--------------------onShowStatusChanged : " + showed + "----------------");

    }
}
