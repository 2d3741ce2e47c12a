/*
 * Drives the form for creating or editing one schedule entry, and keeps the title in step with the
 * shared static PublishScheduleActivity.scheduleBean. initView binds the views and tags the
 * reminder and priority chips. initDate then fills the form from an existing entry through
 * setValue, or defaults the start to a rounded upcoming slot. Chip clicks and the date pickers
 * update the time, reminder and priority fields. addSchedule or editSchedule first runs
 * checkParams, which validates and may normalize those times, then sends them as epoch seconds
 * through HttpRequestUtil; on success it posts an EventBus event and finishes the host activity.
 */
package com.evvotec.rili.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectChangeListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.evvotec.rili.R;
import com.evvotec.rili.activity.CategoryActivity;
import com.evvotec.rili.activity.PublishScheduleActivity;
import com.evvotec.rili.base.BaseFragment;
import com.evvotec.rili.event.AddScheduleEvent;
import com.evvotec.rili.event.EditScheduleEvent;
import com.evvotec.rili.event.TextChangedEvent;
import com.evvotec.rili.model.CategoryBean;
import com.evvotec.rili.model.Result;
import com.evvotec.rili.model.ScheduleBean;
import com.evvotec.rili.net.HttpListener;
import com.evvotec.rili.net.HttpRequestUtil;
import com.evvotec.rili.util.KeyboardUtils;
import com.evvotec.rili.util.SimpleDateFormatUtil;
import com.evvotec.rili.util.TimeUtil;
import com.evvotec.rili.util.UserUtil;
import com.evvotec.rili.view.MycircleView;
import com.kyleduo.switchbutton.SwitchButton;

import java.util.Calendar;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.joda.time.DateTime;

/**
 * One onClick and one onCheckedChanged serve every registered view, switching on the view id.
 */
public class PublishScheduleFragment extends BaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private EditText mEtSchedule;
    private SwitchButton mDaySwitch;
    private View mLlScheduleTime;
    private View mLlRemind;
    private TextView mTvStartTime;
    private TextView mTvEndTime;
    private SwitchButton mRemindSwitch;
    private TextView mTvCurrent;
    private TextView mTvTenMin;
    private TextView mTvFiveMin;
    private TextView mTvSemih;
    private TextView mTvOneHour;
    private TextView mTvPriorityThree;
    private TextView mTvPriorityTwo;
    private TextView mTvPriorityOne;
    /**
     * Priority level sent with the entry, taken from the tag of the clicked chip (1, 2 or 3); it
     * starts at 3 until a chip is clicked.
     */
    private int mPrioritySelect = 3;
    /**
     * Reminder lead time in seconds, copied from a chip tag (0, 300, 600, 1800 or 3600). It stays
     * 0 if no chip was clicked, so the notify time then equals the start.
     */
    private int mTimeSelect;
    /**
     * The three times stay null until set by setValue, initDate or a picker, and are sent to the
     * server as whole seconds.
     */
    private DateTime startDataTime;//开始时间
    private DateTime endDataTime;//结束时间
    private DateTime notifyDateTime;//提醒时间
    /**
     * Mirrors the day switch; it chooses "MM-dd" over "MM-dd HH:mm" formatting and switches the
     * reminder from a relative chip offset to the absolute notifyDateTime.
     */
    private boolean isAllDay;
    private ImageView iv_arrow;
    private LinearLayout ll_end_time_container;
    private TextView tv_category_name;
    private TextView tv_remind_time;
    private CategoryBean categoryBean;//日程分类
    private String mLastEditTxt;
    private MycircleView mycircleView;
    private LinearLayout ll_start_time_container;
    /**
     * Mirrors the remind switch. When false, reminder chip clicks are ignored and a timed entry is
     * sent with notify time 0.
     */
    private boolean isRemind = true;


    @Override
    protected void initDate() {
        // A non-empty created_at marks an existing entry being edited, so its stored values are
        // loaded first.
        if (!TextUtils.isEmpty(PublishScheduleActivity.scheduleBean.getCreated_at())) {
            setValue();
        }
        // A new entry, or an edited one without a start, gets a default start on the next
        // half-hour mark after rounding. For example 14:10 becomes 15:00 and 14:40 becomes 15:30;
        // seconds and millis are left as they are.
        if (startDataTime == null) {
            Calendar calendar = Calendar.getInstance();
            if (calendar.get(Calendar.MINUTE) < 30) {
                calendar.set(Calendar.MINUTE, 0);
                calendar.add(Calendar.HOUR_OF_DAY, 1);
            } else {
                calendar.set(Calendar.MINUTE, 30);
                calendar.add(Calendar.HOUR_OF_DAY, 1);
            }
            startDataTime = new DateTime(calendar.getTime());
            // The default end is exactly seven days after the default start.
            endDataTime = startDataTime.plusDays(7);
            setAllDayState();
        }
    }

    /**
     * 赋值
     */
    private void setValue() {
        mEtSchedule.setText(PublishScheduleActivity.scheduleBean.getSchedulesTitle());
        mEtSchedule.setSelection(PublishScheduleActivity.scheduleBean.getSchedulesTitle().length());
        if (!TextUtils.isEmpty(PublishScheduleActivity.scheduleBean.getStartTime()))
            startDataTime = new DateTime(TimeUtil.farmatTime(PublishScheduleActivity.scheduleBean.getStartTime()));
        // For entries whose type is 1, a start already in the past is moved to the next rounded
        // slot (same rule as initDate), and the end is always recomputed as start plus seven days.
        // Other types keep their stored end.
        if (PublishScheduleActivity.scheduleBean.getType() == 1) {
            if (startDataTime.getMillis() < System.currentTimeMillis()) {
                Calendar calendar = Calendar.getInstance();
                if (calendar.get(Calendar.MINUTE) < 30) {
                    calendar.set(Calendar.MINUTE, 0);
                    calendar.add(Calendar.HOUR_OF_DAY, 1);
                } else {
                    calendar.set(Calendar.MINUTE, 30);
                    calendar.add(Calendar.HOUR_OF_DAY, 1);
                }
                startDataTime = new DateTime(calendar.getTime());
            }
            endDataTime = startDataTime.plusDays(7);
        } else {
            if (!TextUtils.isEmpty(PublishScheduleActivity.scheduleBean.getEndTime()))
                endDataTime = new DateTime(TimeUtil.farmatTime(PublishScheduleActivity.scheduleBean.getEndTime()));
        }
        if (!TextUtils.isEmpty(PublishScheduleActivity.scheduleBean.getNoticeTime()))
            notifyDateTime = new DateTime(TimeUtil.farmatTime(PublishScheduleActivity.scheduleBean.getNoticeTime()));
        if (!TextUtils.isEmpty(PublishScheduleActivity.scheduleBean.getTypeColor()))
        categoryBean = new CategoryBean(PublishScheduleActivity.scheduleBean.getTypeTitle(),PublishScheduleActivity.scheduleBean.getTypeColor());
        // Any non-zero allDay counts as all-day. Because the switch listeners are already
        // attached, setChecked on a changed state runs onCheckedChanged, which updates isAllDay or
        // isRemind as well.
        isAllDay = PublishScheduleActivity.scheduleBean.getAllDay()!=0?true:false;
        mDaySwitch.setChecked(isAllDay);
        mRemindSwitch.setChecked(isRemind);
        // setAllDayState sets the remind switch to the opposite of isAllDay. For an all-day entry
        // this fires onCheckedChanged, which turns isRemind off again right after it was set on
        // above.
        setAllDayState();

        mycircleView.setColor(PublishScheduleActivity.scheduleBean.getTypeColor());
        tv_category_name.setText(PublishScheduleActivity.scheduleBean.getTypeTitle());
        // All-day entries show the absolute reminder time. Timed entries map the gap between start
        // and notify, in seconds, to a chip: a start of 15:00 with notify 14:30 gives 1800, which
        // clicks mTvSemih and sets mTimeSelect through onClick. A gap that matches no chip
        // highlights nothing.
        if(startDataTime != null && notifyDateTime != null){
            if(isAllDay){
                String remindTime = SimpleDateFormatUtil.formatDate("MM-dd HH:mm",notifyDateTime.toDate());
                tv_remind_time.setText(remindTime);
                tv_remind_time.setTextColor(getResources().getColor(R.color.color_333333));
            }else {
                int remindOffset = (int) ((startDataTime.getMillis()-notifyDateTime.getMillis())/1000);
                switch (remindOffset){
                    case 0:
                        mTvCurrent.performClick();
                        break;
                    case 300:
                        mTvFiveMin.performClick();
                        break;
                    case 600:
                        mTvTenMin.performClick();
                        break;
                    case 1800:
                        mTvSemih.performClick();
                        break;
                    case 3600:
                        mTvOneHour.performClick();
                        break;
                }
            }
        }

        // Levels 1 and 2 click their own chip; every other value falls through to the level-3
        // chip, so mPrioritySelect always ends as 1, 2 or 3.
        switch (PublishScheduleActivity.scheduleBean.getSchedulesLevel()){
            case 1:
                mTvPriorityOne.performClick();
                break;
            case 2:
                mTvPriorityTwo.performClick();
                break;
            default:
                mTvPriorityThree.performClick();
                break;
        }
    }

    @Override
    protected void initView() {
        mEtSchedule = (EditText) findViewById(R.id.et_schedule_text);
        mDaySwitch = (SwitchButton) findViewById(R.id.day_switch);
        mLlScheduleTime = findViewById(R.id.ll_schedule_time);
        mLlRemind = findViewById(R.id.ll_remind);
        mTvStartTime = (TextView) findViewById(R.id.tv_start_time);
        mTvEndTime = (TextView) findViewById(R.id.tv_end_time);
        mRemindSwitch = (SwitchButton) findViewById(R.id.remind_switch);
        mTvCurrent = (TextView) findViewById(R.id.tv_current);
        mTvTenMin = (TextView) findViewById(R.id.tv_ten_min);
        mTvFiveMin = (TextView) findViewById(R.id.tv_five_min);
        mTvSemih = (TextView) findViewById(R.id.tv_semih);
        mTvOneHour = (TextView) findViewById(R.id.tv_one_hour);
        mTvPriorityThree = (TextView) findViewById(R.id.tv_priority_three);
        mTvPriorityTwo = (TextView) findViewById(R.id.tv_priority_two);
        mTvPriorityOne = (TextView) findViewById(R.id.tv_priority_one);
        mycircleView = (MycircleView) findViewById(R.id.cv_category);
        ll_end_time_container = (LinearLayout) findViewById(R.id.ll_end_time_container);
        iv_arrow = (ImageView) findViewById(R.id.iv_arrow);
        tv_category_name = (TextView) findViewById(R.id.tv_category_name);
        tv_remind_time = (TextView) findViewById(R.id.tv_remind_time);

        mEtSchedule.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke is written straight into the shared bean, so other code reading
                // scheduleBean sees the current title without waiting for submit.
                PublishScheduleActivity.scheduleBean.setSchedulesTitle(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mTvCurrent.setOnClickListener(this);
        mTvTenMin.setOnClickListener(this);
        mTvFiveMin.setOnClickListener(this);
        mTvSemih.setOnClickListener(this);
        mTvOneHour.setOnClickListener(this);
        mTvPriorityThree.setOnClickListener(this);
        mTvPriorityTwo.setOnClickListener(this);
        mTvPriorityOne.setOnClickListener(this);

        findViewById(R.id.ll_category).setOnClickListener(this);
        findViewById(R.id.tv_remind_time).setOnClickListener(this);
        findViewById(R.id.ll_start_time_container).setOnClickListener(this);
        findViewById(R.id.ll_end_time_container).setOnClickListener(this);


        // Reminder chip tags are lead times in seconds; onClick stores the clicked one in
        // mTimeSelect, and submit subtracts it from the start in seconds.
        mTvCurrent.setTag(0);
        mTvFiveMin.setTag(300);
        mTvTenMin.setTag(600);
        mTvSemih.setTag(1800);
        mTvOneHour.setTag(3600);

        // Priority chip tags are the level numbers that onClick copies into mPrioritySelect.
        mTvPriorityThree.setTag(3);
        mTvPriorityTwo.setTag(2);
        mTvPriorityOne.setTag(1);


        mDaySwitch.setOnCheckedChangeListener(this);
        mRemindSwitch.setOnCheckedChangeListener(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // When this page becomes visible, the title is reloaded from the shared bean, since other
        // code may have changed it. The null check covers hint calls that arrive before initView
        // has bound the field.
        if (isVisibleToUser) {
            if (mEtSchedule != null && !TextUtils.isEmpty(PublishScheduleActivity.scheduleBean.getSchedulesTitle())) {
                mEtSchedule.setText(PublishScheduleActivity.scheduleBean.getSchedulesTitle());
                mEtSchedule.setSelection(PublishScheduleActivity.scheduleBean.getSchedulesTitle().length());
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_publish_schedule;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onClick(View v) {
        // The soft keyboard is hidden first so the pickers and chips are not covered by it.
        KeyboardUtils.hideSoftInput(getActivity());

        Calendar calendar;
        Calendar startCalendar;
        Calendar endCalendar;
        switch (v.getId()) {
            case R.id.tv_current:
            case R.id.tv_ten_min:
            case R.id.tv_five_min:
            case R.id.tv_semih:
            case R.id.tv_one_hour:
                // defRemindTime resets all five reminder chips, then the clicked one is
                // highlighted and its tag is stored. While the remind switch is off, clicks do
                // nothing.
                if (isRemind) {
                    defRemindTime();
                    v.setBackground(getResources().getDrawable(R.drawable.shape_btn_login));
                    ((TextView) v).setTextColor(getResources().getColor(R.color.color_FFFFFF));
                    mTimeSelect = (int) v.getTag();
                }
                break;
            case R.id.tv_priority_one:
            case R.id.tv_priority_two:
            case R.id.tv_priority_three:
                // Priority chips follow the same pattern: reset all three, highlight the clicked
                // one, store its tag.
                defPriority();
                v.setBackground(getResources().getDrawable(R.drawable.shape_btn_login));
                ((TextView) v).setTextColor(getResources().getColor(R.color.color_FFFFFF));
                mPrioritySelect = (int) v.getTag();
                break;
            case R.id.ll_category:
            case R.id.tv_category_name:
                // Opens the category chooser with the current choice, which may be null, under
                // request code 111; the answer arrives in onActivityResult.
                Intent intent = new Intent(mContext, CategoryActivity.class);
                intent.putExtra("category", categoryBean);
                startActivityForResult(intent, 111);
                break;
            case R.id.ll_start_time_container://选择开始时间
                // The picker opens on the current start, or, if there is none, on the same rounded
                // slot as initDate. The selectable range runs from now to ten years ahead.
                calendar = Calendar.getInstance();
                if(startDataTime!=null){
                    calendar.setTime(startDataTime.toDate());
                }else {
                    if (calendar.get(Calendar.MINUTE) < 30) {
                        calendar.set(Calendar.MINUTE, 0);
                        calendar.add(Calendar.HOUR_OF_DAY, 1);
                    } else {
                        calendar.set(Calendar.MINUTE, 30);
                        calendar.add(Calendar.HOUR_OF_DAY, 1);
                    }
                }
                endCalendar = Calendar.getInstance();
                endCalendar.add(Calendar.YEAR,10);
                new TimePickerBuilder(mContext, new OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date, View v) {// 点击提交按钮，选择的时间回调
                        // A pick earlier than now is rejected and the picker is opened again by
                        // clicking its container.
                        if (date.getTime() < System.currentTimeMillis()) {
                            toast("开始时间不能小于当前时间");
                            findViewById(R.id.ll_start_time_container).performClick();
                        } else {
                            Calendar calendar = Calendar.getInstance();
                            calendar.setTime(date);

                            // Calendar months are zero-based and Joda months one-based, so a March
                            // pick (MONTH 2) becomes month 3. Millis are dropped, and for all-day
                            // entries the time is forced to midnight.
                            startDataTime = new DateTime(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DATE)
                                    , isAllDay ? 0 : calendar.get(Calendar.HOUR_OF_DAY), isAllDay ? 0 : calendar.get(Calendar.MINUTE), isAllDay ? 0 : calendar.get(Calendar.SECOND));

                            String startStr = SimpleDateFormatUtil.formatDate(isAllDay ? "MM-dd" : "MM-dd HH:mm", startDataTime.toDate());

                            mTvStartTime.setText(startStr);
                            mTvStartTime.setTextColor(getResources().getColor(R.color.color_333333));
                            mTvStartTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);

                            // If the existing end is earlier than the new start, the end is moved
                            // onto the start, so the end is never before the start after this.
                            if(endDataTime!= null && (endDataTime.toDate().getTime()) < (startDataTime.toDate().getTime())){
                                endDataTime = startDataTime;
                                startStr = SimpleDateFormatUtil.formatDate(isAllDay ? "MM-dd" : "MM-dd HH:mm", date);

                                mTvEndTime.setText(startStr);
                                mTvEndTime.setTextColor(getResources().getColor(R.color.color_333333));
                                mTvEndTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
                            }

                            // An all-day reminder that is unset or earlier than the new start
                            // defaults to 09:00 on the start day (midnight start plus nine hours).
                            if(isAllDay){
                                if(notifyDateTime == null || notifyDateTime.getMillis() < startDataTime.getMillis() ){
                                    notifyDateTime = startDataTime.plusHours(9);
                                    String remindTime = SimpleDateFormatUtil.formatDate("MM-dd HH:mm",notifyDateTime.toDate());
                                    tv_remind_time.setText(remindTime);
                                    tv_remind_time.setTextColor(getResources().getColor(R.color.color_333333));
                                }
                            }
                        }
                    }
                }).setType(isAllDay ? new boolean[]{true, true, true, false, false, false} : new boolean[]{true, true, true, true, true, false})
                        .setRangDate(Calendar.getInstance(), endCalendar)
                        .setDate(calendar)
                        .setTimeSelectChangeListener(new OnTimeSelectChangeListener() {
                            @Override
                            public void onTimeSelectChanged(Date date) {
                                // While the wheels scroll this only warns; the past-time rejection
                                // itself happens on submit in onTimeSelect.
                                if (date.getTime() < System.currentTimeMillis()) {
                                    toast("开始时间不能小于当前时间");
                                }
                            }
                        })
                        .build().show();
                break;
            case R.id.ll_end_time_container: //选择结束时间
                // The end picker needs a start. It opens on the current end, or on start plus
                // seven days, and limits choices to the span from the start to ten years after it.
                if(startDataTime== null){
                    toast("请先选择则开始时间");
                    return;
                }
                calendar = Calendar.getInstance();
                calendar.setTime(startDataTime.toDate());
                if(endDataTime!= null){
                    calendar.setTime(endDataTime.toDate());
                }else {
                    calendar.setTime(startDataTime.plusDays(7).toDate());
                }
                startCalendar = Calendar.getInstance();
                startCalendar.setTime(startDataTime.toDate());
                endCalendar = Calendar.getInstance();
                endCalendar.setTime(startDataTime.toDate());
                endCalendar.add(Calendar.YEAR,10);
                new TimePickerBuilder(mContext, new OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date, View v) {// 点击提交按钮，选择的时间回调
                        // Only an end earlier than the start is rejected here; an end equal to the
                        // start passes, and checkParams later refuses it for timed entries.
                        if ((date.getTime()) < startDataTime.toDate().getTime()) {
                            toast("结束时间不能小于开始时间");
                        } else {
                            Calendar calendar = Calendar.getInstance();
                            calendar.setTime(date);
                            // The end keeps its hour and minute even in all-day mode; checkParams
                            // later moves an all-day end to 23:59:59 of its day.
                            endDataTime = new DateTime(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DATE)
                                    , calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND));
                            String endStr = SimpleDateFormatUtil.formatDate(isAllDay ? "MM-dd" : "MM-dd HH:mm", date);
                            mTvEndTime.setText(endStr);
                            mTvEndTime.setTextColor(getResources().getColor(R.color.color_333333));
                            mTvEndTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
                        }
                    }
                }).setType(isAllDay ? new boolean[]{true, true, true, false, false, false} : new boolean[]{true, true, true, true, true, false})
                        .setRangDate(startCalendar, endCalendar)
                        .setDate(calendar)
                        .build().show();
                break;
            case R.id.tv_remind_time: //选择提醒时间
                // This reminder picker is reached through tv_remind_time, which is only visible in
                // all-day mode. It opens at 09:00 on the start day and allows times from now up to
                // 23:59:59 of that day.
                if(startDataTime== null){
                    toast("请先选择则开始时间");
                    return;
                }
                startCalendar = Calendar.getInstance();
                startCalendar.setTimeInMillis(System.currentTimeMillis());
                calendar = Calendar.getInstance();
                calendar.setTime(startDataTime.toDate());
                calendar.set(Calendar.HOUR_OF_DAY,9);
                calendar.set(Calendar.MINUTE,0);
                calendar.set(Calendar.SECOND,0);
                endCalendar = Calendar.getInstance();
                endCalendar.setTime(startDataTime.toDate());
                endCalendar.set(Calendar.HOUR_OF_DAY,23);
                endCalendar.set(Calendar.MINUTE,59);
                endCalendar.set(Calendar.SECOND,59);
                new TimePickerBuilder(mContext, new OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date, View v) {// 点击提交按钮，选择的时间回调
                        // The exact chosen instant becomes the reminder, and submit sends it as
                        // is.
                        notifyDateTime = new DateTime(date.getTime());
                        String remindTime = SimpleDateFormatUtil.formatDate("MM-dd HH:mm",date);
                        tv_remind_time.setText(remindTime);
                        tv_remind_time.setTextColor(getResources().getColor(R.color.color_333333));
                    }
                })
                        .setType(new boolean[]{true, true, true, true, true, false})
                        .setRangDate(startCalendar ,endCalendar)
                        .setDate(calendar)
                        .build().show();
                break;
        }
    }

    /**
     * Syncs the widgets with isAllDay. All-day unchecks and hides the remind switch (its listener
     * then clears isRemind and hides the chip row) and shows the absolute reminder text; timed
     * mode does the reverse, with the text INVISIBLE. It then reformats the start and end texts.
     */
    private void setAllDayState() {
        mRemindSwitch.setChecked(!isAllDay);
        mRemindSwitch.setVisibility(isAllDay ? View.GONE : View.VISIBLE);
        tv_remind_time.setVisibility(isAllDay ? View.VISIBLE : View.INVISIBLE);
            if (isAllDay && startDataTime != null && endDataTime != null) {
            }
        if (startDataTime != null)
            mTvStartTime.setText(SimpleDateFormatUtil.formatDate(isAllDay ? "MM-dd" : "MM-dd HH:mm", startDataTime.toDate()));
        if (endDataTime != null) {
            String endStr = SimpleDateFormatUtil.formatDate(isAllDay ? "MM-dd" : "MM-dd HH:mm", endDataTime.toDate());
            mTvEndTime.setText(endStr);
        } else {
            // For an all-day entry without an end, the end becomes 23:59:59 on the start day. With
            // no start, the method returns early and skips the text styling.
            if (isAllDay) {
                if (startDataTime == null) {
                    return;
                }
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(startDataTime.toDate());
                calendar.set(Calendar.HOUR_OF_DAY, 23);
                calendar.set(Calendar.MINUTE, 59);
                calendar.set(Calendar.SECOND, 59);
                endDataTime = new DateTime(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DATE)
                        , calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND));
                mTvEndTime.setText(SimpleDateFormatUtil.formatDate(isAllDay ? "MM-dd" : "MM-dd HH:mm", endDataTime.toDate()));
            }
        }
        // Filled times are shown in the dark 22sp style, in place of the layout's placeholder
        // look.
        if (startDataTime != null) {
            mTvStartTime.setTextColor(getResources().getColor(R.color.color_333333));
            mTvStartTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        }
        if (endDataTime != null) {
            mTvEndTime.setTextColor(getResources().getColor(R.color.color_333333));
            mTvEndTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 111 answered with RESULT_OK and data replaces the category; a cancelled
        // chooser keeps the previous choice.
        if (requestCode == 111 && resultCode == Activity.RESULT_OK && data != null) {
            categoryBean = (CategoryBean) data.getSerializableExtra("category");
            setCategoty();
        }
    }

    /**
     * Requires categoryBean to be non-null, which holds when it is called from onActivityResult
     * with a returned extra.
     */
    private void setCategoty() {
        mycircleView.setColor(categoryBean.category_color);
        tv_category_name.setText(categoryBean.category_title);
    }

    /**
     * Puts all five reminder chips back to a transparent background with grey text before one is
     * highlighted.
     */
    private void defRemindTime() {
        mTvCurrent.setBackgroundColor(getResources().getColor(R.color.transparent));
        mTvTenMin.setBackgroundColor(getResources().getColor(R.color.transparent));
        mTvFiveMin.setBackgroundColor(getResources().getColor(R.color.transparent));
        mTvSemih.setBackgroundColor(getResources().getColor(R.color.transparent));
        mTvOneHour.setBackgroundColor(getResources().getColor(R.color.transparent));

        mTvOneHour.setTextColor(getResources().getColor(R.color.color_B4B4B4));
        mTvSemih.setTextColor(getResources().getColor(R.color.color_B4B4B4));
        mTvFiveMin.setTextColor(getResources().getColor(R.color.color_B4B4B4));
        mTvTenMin.setTextColor(getResources().getColor(R.color.color_B4B4B4));
        mTvCurrent.setTextColor(getResources().getColor(R.color.color_B4B4B4));
    }

    /**
     * Same reset for the three priority chips.
     */
    private void defPriority() {

        mTvPriorityThree.setBackgroundColor(getResources().getColor(R.color.transparent));
        mTvPriorityTwo.setBackgroundColor(getResources().getColor(R.color.transparent));
        mTvPriorityOne.setBackgroundColor(getResources().getColor(R.color.transparent));

        mTvPriorityOne.setTextColor(getResources().getColor(R.color.color_B4B4B4));
        mTvPriorityTwo.setTextColor(getResources().getColor(R.color.color_B4B4B4));
        mTvPriorityThree.setTextColor(getResources().getColor(R.color.color_B4B4B4));
    }

    /**
     * Validates the form, showing a toast for the first problem and returning false. As a side
     * effect it fills a missing timed end with start plus seven days, and snaps all-day times to
     * whole days, so callers must read the time fields only after it returns.
     */
    private boolean checkParams(Context context) {
        boolean flag = true;
        String title = mEtSchedule.getText().toString();
        if (TextUtils.isEmpty(title)) {
            toast("请输入日程内容");
            flag = false;
        } else if (startDataTime == null) {
            toast("请选择开始时间");
            flag = false;
        } else {
            if (!isAllDay && endDataTime == null) {
                endDataTime = startDataTime.plusDays(7);
            }
            // Comparisons use whole seconds: a start at 15:00:00.400 and an end at 15:00:00.900
            // both give the same second and are refused as equal.
            long startTime = startDataTime.getMillis() / 1000;

            if (!isAllDay) {
                long endDate = endDataTime.getMillis() / 1000;
                if (startTime == endDate) {
                    toast("开始时间和结束时间相同");
                    return false;
                }
                if (endDate < startTime) {
                    toast("结束时间不能小于开始时间");
                    return false;
                }
            }

            // All-day entries must carry an explicit reminder, since no chip offset applies to
            // them.
            if (isAllDay && notifyDateTime == null) {
                toast("请选择提醒时间");
                flag = false;
            }
            else {
                if (isAllDay) {
                    Calendar calendar = Calendar.getInstance();

                    calendar.setTime(startDataTime.toDate());
                    calendar.set(Calendar.HOUR_OF_DAY, 0);
                    calendar.set(Calendar.MINUTE, 0);
                    calendar.set(Calendar.SECOND, 0);
                    // The all-day start snaps to 00:00:00 of its day, rebuilt with the same
                    // zero-based-month +1 conversion.
                    startDataTime = new DateTime(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DATE)
                            , calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND));

                    // When the end is null the calendar still holds the start date, so a start on
                    // day D with no end becomes D 00:00:00 to D 23:59:59.
                    if (endDataTime != null) {
                        calendar.setTime(endDataTime.toDate());
                    }
                    calendar.set(Calendar.HOUR_OF_DAY, 23);
                    calendar.set(Calendar.MINUTE, 59);
                    calendar.set(Calendar.SECOND, 59);
                    endDataTime = new DateTime(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DATE)
                            , calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND));
                }
            }
        }
        return flag;
    }

    /**
     * Submits changes to the entry identified by the shared bean's object id; the time fields are
     * read only after checkParams has normalized them.
     */
    public void editSchedule(Context context) {
        if (checkParams(context)) {
            String title = mEtSchedule.getText().toString();// 日程标题
            long startDate = startDataTime.getMillis() / 1000;
            long endDate = endDataTime.getMillis() / 1000;
            long notifyDate;
            // All-day sends the absolute reminder. Timed entries send start minus the chip offset,
            // for example start second S with a 600 tag gives S-600, or 0 when the remind switch
            // is off.
            if (isAllDay) {
                notifyDate = notifyDateTime.getMillis() / 1000;
            } else {
                if (isRemind) {
                    notifyDate = (startDataTime.getMillis() / 1000) - mTimeSelect;
                } else {
                    notifyDate = 0;
                }
            }

            HttpRequestUtil.editSchedule(PublishScheduleActivity.scheduleBean.getObjectId(), UserUtil.getObjectId(context), 0, startDate, endDate,
                    notifyDate, title, mPrioritySelect, title
                    , categoryBean == null ? "" : categoryBean.category_color
                    , categoryBean == null ? "" : categoryBean.category_title, isAllDay,
                    startDataTime.getMillis() / 1000, new HttpListener<ScheduleBean>() {
                        @Override
                        public void onSucceed(int what, Result<ScheduleBean> result) {
                            // On server success it posts EditScheduleEvent with the shared bean
                            // and the returned entry, then finishes the activity; this is skipped
                            // if the fragment is no longer attached. A server refusal shows its
                            // message, and a request failure shows a generic toast.
                            if(result.isSucceed()){
                                if (getActivity() != null){
                                    EventBus.getDefault().post(new EditScheduleEvent(PublishScheduleActivity.scheduleBean,result.data));
                                    toast("编辑成功");
                                    getActivity().finish();
                                }
                            }else {
                                toast(result.message);
                            }
                        }

                        @Override
                        public void onFailed(int what) {
                            toast("编辑失败");
                        }
                    });
        }
    }

    /**
     * Same time and reminder computation as editSchedule, but it creates a new entry, so no object
     * id is sent.
     */
    public void addSchedule(Context context) {

        if (checkParams(context)) {
            String title = mEtSchedule.getText().toString();// 日程标题
            long startDate = startDataTime.getMillis() / 1000;
            long endDate = endDataTime.getMillis() / 1000;
            long notifyDate;
            if (isAllDay) {
                notifyDate = notifyDateTime.getMillis() / 1000;
            } else {
                if (isRemind) {
                    notifyDate = (startDataTime.getMillis() / 1000) - mTimeSelect;
                } else {
                    notifyDate = 0;
                }
            }

            HttpRequestUtil.addSchedule(UserUtil.getObjectId(context), 0, startDate, endDate,
                    notifyDate, title, mPrioritySelect, title
                    , categoryBean == null ? "" : categoryBean.category_color
                    , categoryBean == null ? "" : categoryBean.category_title, isAllDay,
                    startDataTime.getMillis() / 1000, new HttpListener<ScheduleBean>() {
                        @Override
                        public void onSucceed(int what, Result<ScheduleBean> result) {
                            // On success it posts AddScheduleEvent with the created entry and
                            // closes the host activity if the fragment is still attached.
                            if(result.isSucceed()){
                                if (getActivity() != null){
                                    EventBus.getDefault().post(new AddScheduleEvent(result.data));
                                    toast("发布成功");
                                    getActivity().finish();
                                }
                            }else {
                                toast(result.message);
                            }
                        }

                        @Override
                        public void onFailed(int what) {
                            toast("发布失败");
                        }
                    });
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The day switch re-runs setAllDayState. The remind switch only shows or hides the chip
        // row; the highlighted chip and mTimeSelect are kept, and submit ignores them while
        // isRemind is false.
        switch (buttonView.getId()) {
            case R.id.day_switch:
                isAllDay = isChecked;
                setAllDayState();
                break;
            case R.id.remind_switch:
                isRemind = isChecked;
                if (isRemind) {
                    mLlRemind.setVisibility(View.VISIBLE);

                } else {
                    mLlRemind.setVisibility(View.GONE);
                }
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering in onCreate and unregistering in onDestroy keeps this fragment on the bus
        // for exactly its lifetime, so onTextChangedEvent is never called after destruction.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)//强制在主线程执行的注解
    public void onTextChangedEvent(TextChangedEvent event) {
        if (event != null && !TextUtils.isEmpty(event.getText())) {
            if (mEtSchedule != null) {
                mEtSchedule.setText(event.getText());
                mEtSchedule.setSelection(event.getText().length());
            }
        }
    }
}
