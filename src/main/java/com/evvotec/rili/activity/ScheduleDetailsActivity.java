/*
 * Shows one schedule or to-do entry received in the "schedule" extra and lets the user edit it,
 * mark it done or delete it. initData closes the screen when the extra is missing; otherwise
 * setValue fills every view from scheduleBean. An EditScheduleEvent swaps in the new bean and runs
 * setValue again, which is why the activity registers with EventBus in onCreate and unregisters in
 * onDestroy. Edit opens PublishScheduleActivity with the current bean. Mark-done and delete go
 * through HttpRequestUtil, and on success they post an event, close the screen and toast.
 */
package com.evvotec.rili.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.evvotec.rili.R;
import com.evvotec.rili.base.BaseTitleActivity;
import com.evvotec.rili.event.DelScheduleEvent;
import com.evvotec.rili.event.EditScheduleEvent;
import com.evvotec.rili.event.FinishScheduleEvent;
import com.evvotec.rili.model.Result;
import com.evvotec.rili.model.ScheduleBean;
import com.evvotec.rili.net.HttpListener;
import com.evvotec.rili.net.HttpRequestUtil;
import com.evvotec.rili.util.SimpleDateFormatUtil;
import com.evvotec.rili.util.TimeUtil;
import com.evvotec.rili.util.TimeUtils;
import com.evvotec.rili.util.UserUtil;
import com.evvotec.rili.view.MycircleView;

import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ScheduleDetailsActivity extends BaseTitleActivity implements View.OnClickListener {
    private TextView mTvScheduleText;
    private TextView mTvTime;
    private TextView mTvTimeWeek;
    private TextView mTvRemind;
    private TextView mTvRemindValue;
    private TextView mTvPriority;
    private TextView mTvPriorityValue;
    private TextView mTvCategory;
    private MycircleView mTvCategoryValue;
    private TextView mTvDelete;
    private TextView mTvConfirm;
    private TextView tv_category_name;
    /**
     * Replaced by onEditScheduleEvent, and setValue writes the computed reminder label back into
     * it.
     */
    private ScheduleBean scheduleBean;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register( this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister( this);
        super.onDestroy();
    }

    /**
     * MAIN thread mode keeps setValue's view updates on the UI thread, whichever thread posted the
     * event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEditScheduleEvent(EditScheduleEvent event) {
        if (event != null) {
            scheduleBean = event.getNewSchedule();
            setValue();
        }
    }


    @SuppressLint("SetTextI18n")
    @Override
    protected void initData() {
        // setValue needs the views found in initView and a non-null bean, so it runs only when the
        // extra is present.
        scheduleBean = ( ScheduleBean) getIntent().getSerializableExtra("schedule");
        if (scheduleBean == null) {
            finish();
        } else {
            setValue();
        }
    }

    @SuppressLint("SetTextI18n")
    private void setValue() {
        // Type 0 is a schedule with start and end times. Any other type is a to-do: its time rows
        // are hidden, and its end time is shown in the reminder row.
        if (scheduleBean.getType() == 0) {
            setNormalTitle("日程");
            mTvDelete.setText("删除日程");
            // A same-day entry shows one line, e.g. start 09:00 and end 10:00 give the date, then
            // 09:00-10:00. Otherwise start and end go on two lines.
            if(TimeUtil.isSameDate(scheduleBean.getStartTime(), scheduleBean.getEndTime())) {
                mTvTime.setText(SimpleDateFormatUtil.formatDate("yyyy-MM-dd  HH:mm", scheduleBean.getStartTime
                        ()) + "-" + SimpleDateFormatUtil.formatDate("HH:mm", scheduleBean.getEndTime()));
            }else {
                // an end time in 2033 marks a schedule without deadline
                if(scheduleBean.getEndTime().startsWith("2033")) {
                    mTvTime.setText(SimpleDateFormatUtil.formatDate("yyyy-MM-dd  HH:mm", scheduleBean.getStartTime
                            ()) + "\n" +"无截止时间");
                }else {
                    mTvTime.setText(SimpleDateFormatUtil.formatDate("yyyy-MM-dd  HH:mm", scheduleBean.getStartTime
                            ()) + "\n" + SimpleDateFormatUtil.formatDate("yyyy-MM-dd  HH:mm", scheduleBean.getEndTime()
                    ));
                }
            }
            mTvTime.setVisibility( View.VISIBLE);
            mTvTimeWeek.setVisibility( View.VISIBLE);
        } else {
            setNormalTitle("待办");
            mTvDelete.setText("删除待办");
            mTvTime.setVisibility( View.GONE);
            mTvTimeWeek.setVisibility( View.GONE);
        }
        mTvScheduleText.setText(scheduleBean.getSchedulesTitle());
        // An edit can bring back a reminder or a deadline that an earlier version hid.
        mTvRemind.setVisibility( View.VISIBLE);
        mTvRemindValue.setVisibility( View.VISIBLE);
        if (scheduleBean.getType() == 0) {
            mTvRemind.setText("提醒");
            // A missing noticeTime hides the reminder row; a label already stored on the bean is
            // reused without recomputing.
            if(TextUtils.isEmpty(scheduleBean.getNoticeTime())) {
                mTvRemind.setVisibility( View.GONE);
                mTvRemindValue.setVisibility( View.GONE);
            } else if(TextUtils.isEmpty(scheduleBean.getNoticeTimeStr())) {
                // All-day entries get a fixed label without any time parsing.
                if (scheduleBean.getAllDay() == 1) {
                    scheduleBean.setNoticeTimeStr("已经开始");
                } else {
                    String noticeStr = null;
                    Date noticeTime = SimpleDateFormatUtil.parseDate("yyyy-MM-dd HH:mm:ss", scheduleBean
                            .getNoticeTime());
                    long noticeLong = noticeTime.getTime();
                    Date startTime = SimpleDateFormatUtil.parseDate("yyyy-MM-dd HH:mm:ss", scheduleBean.getStartTime
                            ());
                    long startLong = startTime.getTime();
                    // how long before the start the reminder fires
                    long distance = startLong - noticeLong;
                    // Both strings are parsed to milliseconds, so a notice 30 minutes before start
                    // gives 1,800,000 and "30min前". Only gaps of exactly 5, 10, 30 or 60 minutes
                    // match. A gap of zero or less reads "0s前", and any other gap leaves noticeStr
                    // null.
                    if (distance <= 0) noticeStr = "0s前";
                    else if (distance == 5 * 1000 * 60) noticeStr = "5min前";
                    else if (distance == 10 * 1000 * 60) noticeStr = "10min前";
                    else if (distance == 30 * 1000 * 60) noticeStr = "30min前";
                    else if (distance == 60 * 1000 * 60) noticeStr = "1hour前";
                    // Stored on the bean, so later setValue calls on the same bean skip the
                    // parsing.
                    scheduleBean.setNoticeTimeStr(noticeStr);
                }
            }
            mTvRemindValue.setText(scheduleBean.getNoticeTimeStr());
            // The weekday text mirrors the time text: one weekday for a same-day entry, and the
            // start and end weekdays on two lines otherwise.
            if (TimeUtil.isSameDate(scheduleBean.getStartTime(), scheduleBean.getEndTime())) {
                int weekIndex = TimeUtils.getWeekIndex(scheduleBean.getStartTime());
                String value1 = week2String( weekIndex);
                mTvTimeWeek.setText( value1);
            } else {
                int weekIndex1 = TimeUtils.getWeekIndex(scheduleBean.getStartTime());
                String value1 = week2String( weekIndex1);
                int weekIndex2 = TimeUtils.getWeekIndex(scheduleBean.getEndTime());
                String value2 = week2String( weekIndex2);
                // The trailing newline gives the weekday text two lines, like the start time plus
                // no-deadline text in mTvTime.
                if(scheduleBean.getEndTime().startsWith("2033")) {
                    mTvTimeWeek.setText( value1 + "\n");
                }else {
                    mTvTimeWeek.setText(value1 + "\n" + value2);
                }
            }
        } else {
            mTvRemind.setText("截止时间");
            String value = "";
            // An end time that farmatTime turns into 2000000000000L shows "无" instead of a date.
            if(TimeUtil.farmatTime(scheduleBean.getEndTime()).longValue() == 2000000000000L)
                value = "无";
            else
                value = SimpleDateFormatUtil.formatDate("yyyy-MM-dd  HH:mm", scheduleBean.getEndTime());
            mTvRemindValue.setText( value);

        }
        // Level 1 gives one mark and level 2 gives two; every other level, including 0, keeps
        // three.
        String priority = "! ! !";
        switch (scheduleBean.getSchedulesLevel()) {
            case 1:  priority = " ! "; break;
            case 2: priority = " ! ! "; break;
        }

        // INVISIBLE keeps the button's layout space. Nothing in setValue makes the button visible
        // again, so a later setValue for an unfinished bean leaves it hidden.
        if (scheduleBean.getStatus() == 1) {
            mTvConfirm.setVisibility( View.INVISIBLE);
        }
        mTvPriorityValue.setText( priority);
        mTvCategoryValue.setColor(scheduleBean.getTypeColor());
        tv_category_name.setText(scheduleBean.getTypeTitle());
        // Listeners are reattached on each setValue call and read scheduleBean only when clicked,
        // so they act on the latest bean.
        mTvDelete.setOnClickListener( this);
        mTvConfirm.setOnClickListener( this);
    }

    /**
     * Numbers weekdays from 1 for Sunday to 7 for Saturday, as java.util.Calendar does; any other
     * index returns null.
     */
    private String week2String(int weekIndex) {
        String returnValue = null;
        switch (weekIndex) {
            case 1: returnValue = "周日"; break;
            case 2: returnValue = "周一"; break;
            case 3: returnValue = "周二"; break;
            case 4: returnValue = "周三"; break;
            case 5: returnValue = "周四"; break;
            case 6: returnValue = "周五"; break;
            case 7: returnValue = "周六"; break;
        }
        return returnValue;
    }


    @Override
    protected void initView() {
        mTvScheduleText = ( TextView) findViewById(R.id.tv_schedule_text);
        mTvTime = ( TextView) findViewById(R.id.tv_schedule_time);
        mTvTimeWeek = ( TextView) findViewById(R.id.tv_schedule_week);
        mTvRemind = ( TextView) findViewById(R.id.tv_remind);
        mTvRemindValue = ( TextView) findViewById(R.id.tv_remind_value);
        mTvPriority = ( TextView) findViewById(R.id.tv_priority);
        mTvPriorityValue = ( TextView) findViewById(R.id.tv_priority_value);
        mTvCategory = ( TextView) findViewById(R.id.tv_category);
        mTvCategoryValue = ( MycircleView) findViewById(R.id.tv_category_value);
        mTvDelete = ( TextView) findViewById(R.id.tv_delete_schedule);
        mTvConfirm = ( TextView) findViewById(R.id.tv_confirm);
        tv_category_name = (TextView) findViewById(R.id.tv_category_name);
        setNormalTitleRight("编辑");
        setTileBackListener(null);
        setNormalTitleRightClick( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bean carries its objectId, so the title button in PublishScheduleActivity
                // routes to editSchedule, and the bean's type selects that screen's page. This
                // screen refreshes through EditScheduleEvent.
                Intent intent = new Intent(mContext, PublishScheduleActivity.class);
                intent.putExtra("type",1);
                intent.putExtra("schedule",scheduleBean);
                startActivityForResult( intent, 112);
            }
        });

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_schedule_details;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_confirm:
                // Sends the logged-in user's objectId with the entry's objectId; a refused result
                // and a request failure both show the same failure toast.
                HttpRequestUtil.finishSchedule(UserUtil.getObjectId(mContext),
                        scheduleBean.getObjectId(), new HttpListener< ScheduleBean>() {
                            @Override
                            public void onSucceed(int what, Result< ScheduleBean > result) {
                                if (result.isSucceed()) {
                                    // Subscribers receive the bean returned in result.data, and
                                    // the screen is finished before the toast appears.
                                    EventBus.getDefault().post( new FinishScheduleEvent(result.data));
                                    finish();
                                    toast("标记成功");
                                }
                                else {
                                    toast("标记失败");
                                }
                            }

                            @Override
                            public void onFailed(int what) {
                                toast("标记失败");
                            }
                        });
                break;
            case R.id.tv_delete_schedule:
                // Only the entry's objectId is sent, and the response is a String, so
                // DelScheduleEvent carries the local bean.
                HttpRequestUtil.delSchedule(scheduleBean.getObjectId(), new HttpListener< String>() {
                    @Override
                    public void onSucceed(int what, Result< String > result) {
                        if (result.isSucceed()) {
                            EventBus.getDefault().post( new DelScheduleEvent(scheduleBean));
                            finish();
                            toast("删除成功");
                        }
                        else {
                            toast("删除失败");
                        }
                    }

                    @Override
                    public void onFailed(int what) {
                        toast("删除失败");
                    }
                });
                break;
        }
    }
}
