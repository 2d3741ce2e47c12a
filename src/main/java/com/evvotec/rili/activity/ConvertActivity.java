/*
 * Turns an existing to-do, passed in as the "schedule" intent extra, into a timed or all-day
 * schedule and sends it to the server. setValue prefills the title, start, end, reminder, category
 * and priority. It selects the stored reminder and priority by clicking the matching buttons, so
 * it needs the views, listeners and tags that initView sets up. The click handlers, pickers and
 * switch listeners all change shared fields: startDataTime, endDataTime, notifyDateTime, isAllDay,
 * isRemind, mTimeSelect, mPrioritySelect and categoryBean. On save, convertSchedule runs
 * checkParams, which validates these fields and may rewrite them. It then sends the request, posts
 * an EditScheduleEvent on success and closes the screen.
 */
package com.evvotec.rili.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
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
import com.evvotec.rili.base.BaseTitleActivity;
import com.evvotec.rili.event.EditScheduleEvent;
import com.evvotec.rili.model.CategoryBean;
import com.evvotec.rili.model.Result;
import com.evvotec.rili.model.ScheduleBean;
import com.evvotec.rili.net.HttpListener;
import com.evvotec.rili.net.HttpRequestUtil;
import com.evvotec.rili.util.KeyboardUtils;
import com.evvotec.rili.util.SimpleDateFormatUtil;
import com.evvotec.rili.util.TimeUtil;
import com.evvotec.rili.util.TimeUtils;
import com.evvotec.rili.util.UserUtil;
import com.evvotec.rili.view.MycircleView;
import com.kyleduo.switchbutton.SwitchButton;

import java.util.Calendar;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.joda.time.DateTime;

public class ConvertActivity extends BaseTitleActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private TextView mTvCurrent;
    private TextView mTvTenMin;
    private TextView mTvFiveMin;
    private TextView mTvSemih;
    private TextView mTvOneHour;
    private TextView mTvPriorityThree;
    private TextView mTvPriorityTwo;
    private TextView mTvPriorityOne;
    /**
     * Reminder lead time in seconds, copied from the tag of the chosen preset button (0, 300, 600,
     * 1800 or 3600). It stays 0 until a preset is clicked while reminders are on.
     */
    private int mTimeSelect;
    /**
     * Priority level from the tag of the chosen priority button (1, 2 or 3). The default of 3
     * matches the fallback branch in setValue.
     */
    private int mPrioritySelect = 3;
    /**
     * Mirrors the remind switch. It only matters for timed schedules; all-day schedules always use
     * notifyDateTime.
     */
    private boolean isRemind = true;
    private SwitchButton mDaySwitch;
    private boolean isAllDay;
    private MycircleView mycircleView;
    private TextView tv_category_name;
    private EditText mEtSchedule;
    private View mLlScheduleTime;
    /**
     * Schedule start. checkParams moves it to 00:00:00 of its day for all-day schedules just
     * before sending.
     */
    private DateTime startDataTime;
    private DateTime endDataTime;
    /**
     * Absolute reminder time, used only in all-day mode. Timed schedules derive the reminder as
     * start minus mTimeSelect.
     */
    private DateTime notifyDateTime;
    private TextView mTvStartTime;
    private TextView mTvEndTime;
    private View mLlRemind;
    private SwitchButton mRemindSwitch;
    private LinearLayout ll_end_time_container;
    private ImageView iv_arrow;
    /**
     * Stays null when the to-do has no type color and no category is picked; convertSchedule then
     * sends empty strings for color and title.
     */
    private CategoryBean categoryBean;
    private TextView tv_remind_time;
    private LinearLayout ll_start_time_container;


    @Override
    protected void initData() {
        setNormalTitle("待办转日程");
        setTileBackListener(null);
        setNormalTitleRight("保存");
        setNormalTitleRightClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Save runs validation and the conversion request; nothing is sent if checkParams
                // fails.
                convertSchedule();
            }
        });
        // setValue dereferences this bean at once, so the launching screen must supply the extra.
        scheduleBean = (ScheduleBean) getIntent().getSerializableExtra("schedule");
        setValue();
    }

    /**
     * Copies the to-do into the form. The start is taken from the to-do, clamped to now if
     * earlier, then moved to the top of the next hour. For example, a past start with now at 14:37
     * gives 14:37 + 1 h = 15:37, with minutes zeroed to 15:00. The end defaults to seven days
     * after that.
     */
    private void setValue() {
        mEtSchedule.setText(scheduleBean.getSchedulesTitle());
        // Puts the cursor after the prefilled title so typing appends to it.
        mEtSchedule.setSelection(scheduleBean.getSchedulesTitle().length());
        long startDateTime;
        if (!TextUtils.isEmpty(scheduleBean.getStartTime())) {
            startDateTime = TimeUtils.string2Millis(scheduleBean.getStartTime());
        } else {
            startDateTime = System.currentTimeMillis();
        }
        long currentTime = System.currentTimeMillis();
        // A start in the past is replaced by the current time before rounding, so the prefilled
        // start is never earlier than the next full hour from now.
        if (startDateTime < currentTime) {
            startDateTime = currentTime;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(startDateTime);
        calendar.add(Calendar.HOUR_OF_DAY, 1);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        startDataTime = new DateTime(calendar.getTimeInMillis());
        endDataTime = startDataTime.plusDays(7);
        if (!TextUtils.isEmpty(scheduleBean.getNoticeTime())) {
            // Left null when the to-do has no notice time, in which case the reminder block below
            // is skipped.
            notifyDateTime = new DateTime(TimeUtil.farmatTime(scheduleBean.getNoticeTime()));
        }

        if (!TextUtils.isEmpty(scheduleBean.getTypeColor())) {
            categoryBean = new CategoryBean(scheduleBean.getTypeTitle(), scheduleBean.getTypeColor());
        }
        // Any nonzero allDay value counts as all-day.
        isAllDay = (scheduleBean.getAllDay() == 0) ? false : true;
        mDaySwitch.setChecked(isAllDay);
        mRemindSwitch.setChecked(isRemind);
        // setAllDayState sets the remind switch to the opposite of isAllDay, so the value set just
        // above survives only for timed schedules.
        setAllDayState();
        mycircleView.setColor(scheduleBean.getTypeColor());
        tv_category_name.setText(scheduleBean.getTypeTitle());
        // All-day schedules show the stored reminder as an absolute time. Timed schedules turn the
        // gap between start and reminder into seconds and click the matching preset. For example,
        // start 15:00 and reminder 14:50 give 600, which selects the ten-minute button. The gap is
        // measured from the recomputed start, and any gap that is not a preset selects no button.
        if (startDataTime != null && notifyDateTime != null) {
            if (isAllDay) {
                String time = SimpleDateFormatUtil.formatDate("MM-dd HH:mm", notifyDateTime.toDate());
                tv_remind_time.setText(time);
                tv_remind_time.setTextColor(getResources().getColor(R.color.color_333333));
            } else {
                long diff = startDataTime.getMillis() - notifyDateTime.getMillis();
                diff = diff / 1000;
                int iDiff = (int) diff;
                switch (iDiff) {
                    case 0:
                        // performClick goes through onClick, which only highlights the button and
                        // stores its tag while isRemind is true.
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
        // Levels 1 and 2 select their own buttons; every other value, including 0, falls back to
        // priority three.
        switch (scheduleBean.getSchedulesLevel()) {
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

        // Each edit is copied into the bean's details field. The title that is sent is read from
        // the EditText again at save time.
        mEtSchedule.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                scheduleBean.setSchedulesDetails(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        //给提醒的几个button添加监听
        mTvCurrent.setOnClickListener(this);
        mTvTenMin.setOnClickListener(this);
        mTvFiveMin.setOnClickListener(this);
        mTvSemih.setOnClickListener(this);
        mTvOneHour.setOnClickListener(this);
        mTvPriorityThree.setOnClickListener(this);
        mTvPriorityTwo.setOnClickListener(this);
        mTvPriorityOne.setOnClickListener(this);
        // The category row and the reminder-time label open pickers, and the two time containers
        // open date pickers; all are handled in onClick.
        findViewById(R.id.ll_category).setOnClickListener(this);
        findViewById(R.id.tv_remind_time).setOnClickListener(this);
        findViewById(R.id.ll_start_time_container).setOnClickListener(this);
        findViewById(R.id.ll_end_time_container).setOnClickListener(this);

        // Reminder tags are seconds before the start. onClick reads them back as mTimeSelect, and
        // convertSchedule subtracts them from the start time.
        mTvCurrent.setTag(0);
        mTvFiveMin.setTag(60 * 5);
        mTvTenMin.setTag(60 * 10);
        mTvSemih.setTag(60 * 30);
        mTvOneHour.setTag(60 * 60);
        // Priority tags are the numeric levels that onClick stores in mPrioritySelect.
        mTvPriorityThree.setTag(3);
        mTvPriorityTwo.setTag(2);
        mTvPriorityOne.setTag(1);
        // Both switches report to onCheckedChanged, which keeps isAllDay and isRemind in step with
        // the UI.
        mDaySwitch.setOnCheckedChangeListener(this);
        mRemindSwitch.setOnCheckedChangeListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_convert;
    }

    /**
     * Switches the reminder UI between the preset buttons (timed) and an absolute reminder label
     * (all-day). It also reformats start and end as date-only or date-and-time. It runs at load
     * and on every all-day toggle.
     */
    private void setAllDayState() {
        mRemindSwitch.setChecked(!isAllDay);
        mRemindSwitch.setVisibility(isAllDay ? View.GONE : View.VISIBLE);
        // INVISIBLE, unlike GONE, keeps the label's space in the layout for timed schedules.
        tv_remind_time.setVisibility(isAllDay ? View.VISIBLE : View.INVISIBLE);
        if (isAllDay) {
            if (startDataTime != null && endDataTime != null) {
            }
        }
        if (startDataTime != null) {
            mTvStartTime.setText(SimpleDateFormatUtil.formatDate(isAllDay ? "MM-dd" : "MM-dd HH:mm", startDataTime.toDate()));
        }
        if (endDataTime != null) {
            String time = SimpleDateFormatUtil.formatDate(isAllDay ? "MM-dd" : "MM-dd HH:mm", endDataTime.toDate());
            mTvEndTime.setText(time);
        } else if (isAllDay) {
            if (startDataTime != null) {
                Calendar c = Calendar.getInstance();
                c.setTime(startDataTime.toDate());
                c.set(Calendar.HOUR_OF_DAY, 23);
                c.set(Calendar.MINUTE, 59);
                c.set(Calendar.SECOND, 59);
                // Calendar months are zero-based and Joda months one-based, hence the +1 when
                // building the DateTime from calendar fields.
                endDataTime = new DateTime(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND));
                String time = SimpleDateFormatUtil.formatDate("MM-dd", endDataTime.toDate());
                mTvEndTime.setText(time);
            }
        }

        // A label with a chosen time switches to the dark, larger style.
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
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Request 111 is the category picker started from onClick. A cancelled result or missing
        // intent leaves the current category unchanged.
        switch (requestCode) {
            case 111:
                if (resultCode == RESULT_OK) {
                    if (intent != null) {
                        categoryBean = (CategoryBean) intent.getSerializableExtra("category");
                        setCategoty();
                    }

                }
                break;
        }
    }

    /**
     * Shows the chosen category's color and title. It is called only after categoryBean has been
     * assigned from the result.
     */
    private void setCategoty() {
        mycircleView.setColor(categoryBean.category_color);
        tv_category_name.setText(categoryBean.category_title);
    }


    /**
     * Clears the highlight from all five reminder presets so that onClick can mark just the
     * clicked one.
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
     * Clears the highlight from the three priority buttons before onClick marks the chosen one.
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
     * Returns false with a toast on the first failed rule: empty title, missing start, or, for
     * timed schedules, an end equal to or earlier than the start at second precision. All-day
     * schedules also need a reminder time. A missing end defaults to start + 7 days. On success
     * this method also rewrites the fields it checks, so callers must read the times only after it
     * returns.
     */
    private boolean checkParams(Context context) {
        String scheduleName = mEtSchedule.getText().toString();
        if (TextUtils.isEmpty(scheduleName)) {
            toast("请输入日程内容");
            return false;
        } else if (startDataTime == null) {
            toast("请选择开始时间");
            return false;
        } else if (null == endDataTime) {
            endDataTime = startDataTime.plusDays(7);
        }
        // Times are compared in whole seconds, so two times that differ by less than a second
        // count as equal.
        long startTime = startDataTime.getMillis() / 1000;

        if (!isAllDay) {
            long endTime = endDataTime.getMillis() / 1000;
            if (startTime == endTime) {
                toast("开始时间和结束时间相同");
                return false;
            }
            if (endTime < startTime) {
                toast("结束时间不能小于开始时间");
                return false;
            }
        }

        if (isAllDay && (notifyDateTime == null)) {
            toast("请选择提醒时间");
            return false;

        } else {
            // All-day schedules are stretched to cover whole days. For example, start 06-03 15:00
            // and end 06-10 15:00 become 06-03 00:00:00 and 06-10 23:59:59. These values stay in
            // the fields even if the request later fails.
            if (isAllDay) {
                Calendar c = Calendar.getInstance();
                c.setTime(startDataTime.toDate());
                c.set(Calendar.HOUR_OF_DAY, 0);
                c.set(Calendar.MINUTE, 0);
                c.set(Calendar.SECOND, 0);
                startDataTime = new DateTime(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND));
                if (endDataTime != null) {
                    // The calendar is reused from the start computation, so without this the end
                    // would take the start's day.
                    c.setTime(endDataTime.toDate());
                }
                c.set(Calendar.HOUR_OF_DAY, 23);
                c.set(Calendar.MINUTE, 59);
                c.set(Calendar.SECOND, 59);
                endDataTime = new DateTime(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND));
            }
            return true;
        }

    }

    /**
     * Sends the conversion only after checkParams passes, using the normalized times in epoch
     * seconds.
     */
    public void convertSchedule() {
        if (checkParams(this)) {
            String scheduleName = mEtSchedule.getText().toString();
            long startTime = startDataTime.getMillis() / 1000;
            long endTime = endDataTime.getMillis() / 1000;
            long noticeTime = 0;
            // All-day schedules send the absolute reminder. Timed schedules send start minus the
            // preset, so a 15:00 start with the ten-minute preset gives start − 600, which is
            // 14:50. With reminders off the notice time stays 0.
            if (isAllDay) {
                noticeTime = notifyDateTime.getMillis() / 1000;
            } else if (isRemind) {
                noticeTime = (startDataTime.getMillis() / 1000) - mTimeSelect;
            }
            // The entered text is passed twice, and the start in seconds is passed again after the
            // all-day flag. Category color and title go as empty strings when no category is set.
            HttpRequestUtil.convertSchedule(scheduleBean.getObjectId(), UserUtil.getObjectId(ConvertActivity
                    .this), 0, startTime, endTime, noticeTime, scheduleName, mPrioritySelect, scheduleName, categoryBean == null ? "" : categoryBean.category_color, categoryBean == null ? "" : categoryBean.category_title, isAllDay, startDataTime.getMillis() / 1000, new HttpListener<ScheduleBean>() {
                @Override
                public void onSucceed(int what, Result<ScheduleBean> scheduleBeanResult) {
                    // The event carries both the original to-do and the schedule the server
                    // returned, and the screen closes only on success.
                    if (scheduleBeanResult.isSucceed()) {
                        EventBus.getDefault().post(new EditScheduleEvent(scheduleBean, scheduleBeanResult.data));
                        toast("转换成功");
                        finish();
                    } else {
                        // A response that arrives but is not successful shows the server's message
                        // and keeps the screen open for another try.
                        toast(scheduleBeanResult.message);
                    }
                }

                @Override
                public void onFailed(int what) {
                    // A failed request keeps the screen open with its current, possibly already
                    // normalized, values.
                    toast("转换失败");
                }
            });
        }
    }

    /**
     * The to-do being converted, read from the intent in initData. Its object id identifies it in
     * the request, and the text watcher updates its details field.
     */
    ScheduleBean scheduleBean;

    @SuppressLint("SetTextI18n")
    @Override
    public void onClick(View v) {
        Calendar endDate, startDate;
       // The keyboard is hidden for every click so that it does not cover the pickers.
       KeyboardUtils.hideSoftInput(this);
        switch (v.getId()) {
            case R.id.ll_category:
            case R.id.tv_category_name:
                // Opens the category picker with the current category; the result comes back
                // through onActivityResult under request 111.
                Intent intent = new Intent(mContext, CategoryActivity.class);
                intent.putExtra("category", categoryBean);
                startActivityForResult(intent, 111);
                break;
            case R.id.ll_end_time_container:

                // The end picker needs a start because the start is its lower bound.
                if (startDataTime == null) {
                    toast("请先选择则开始时间");
                    return;
                }
                // The picker opens at the current end, or at start + 7 days if there is none.
                Calendar timeSelectCalender=Calendar.getInstance();
                timeSelectCalender.setTime(startDataTime.toDate());
                if (endDataTime != null) {
                    timeSelectCalender.setTime(endDataTime.toDate());
                } else {
                    timeSelectCalender.setTime(startDataTime.plusDays(7).toDate());
                }
                // Selectable range runs from the start to ten years after it.
                startDate=Calendar.getInstance();
                startDate.setTime(startDataTime.toDate());
                endDate = Calendar.getInstance();
                endDate.setTime(startDataTime.toDate());
                endDate.add(Calendar.YEAR, 10);
                // The picker shows year, month and day only in all-day mode, plus hour and minute
                // for timed schedules. A pick before the start is rejected with a toast and leaves
                // the end unchanged.
                new TimePickerBuilder(mContext, new OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date, View v) {
                        if(date.getTime()<startDataTime.toDate().getTime()){
                            toast("结束时间不能小于开始时间");
                        }else {
                            Calendar c = Calendar.getInstance();
                            c.setTime(date);
                            // The DateTime is rebuilt from calendar fields, with the month
                            // adjusted from zero-based to one-based.
                            endDataTime = new DateTime(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH),
                                    c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND));
                            String time = SimpleDateFormatUtil.formatDate(isAllDay ? "MM-dd" : "MM-dd HH:mm", date);
                            mTvEndTime.setText(time);
                            mTvEndTime.setTextColor(getResources().getColor(R.color.color_333333));
                            mTvEndTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
                        }
                    }
                })
                        .setType(isAllDay ? new boolean[]{true, true, true, false, false, false} : new boolean[]{true, true, true, true, true, false})
                        .setRangDate(startDate, endDate)
                        .setDate(timeSelectCalender).setTimeSelectChangeListener(new OnTimeSelectChangeListener() {
                    @Override
                    public void onTimeSelectChanged(Date date) {
                        // Only warns while the wheels move; the real check happens on confirm.
                        if(date.getTime()<startDataTime.toDate().getTime()){
                            toast("结束时间不能小于开始时间");
                        }
                    }
                })
                        .build().show();
                break;
            case R.id.ll_start_time_container:

                // With no start yet, the picker opens at the next half-hour step. Before :30 it
                // goes to the next full hour, so 14:10 gives 15:00. Otherwise it goes to the next
                // hour's :30, so 14:40 gives 15:30.
                final Calendar selectedDate = Calendar.getInstance();
                if (startDataTime != null) {
                    selectedDate.setTime(startDataTime.toDate());
                } else {
                    int h = selectedDate.get(Calendar.HOUR_OF_DAY);
                    int m = selectedDate.get(Calendar.MINUTE);
                    if (m < 30) {
                        selectedDate.set(Calendar.MINUTE, 0);
                        selectedDate.add(Calendar.HOUR_OF_DAY, 1);
                        if (h == 23) {
                            selectedDate.add(Calendar.DAY_OF_MONTH, 1);
                        }
                    } else {
                        selectedDate.set(Calendar.MINUTE, 30);
                        selectedDate.add(Calendar.HOUR_OF_DAY, 1);
                        if (h == 23) {
                            selectedDate.add(Calendar.DAY_OF_MONTH, 1);
                        }
                    }
                }
                // Selectable range runs from now to ten years ahead.
                endDate = Calendar.getInstance();
                endDate.add(Calendar.YEAR, 10);
                new TimePickerBuilder(mContext, new OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date, View v) {
                        // A past time is rejected and the picker is reopened through performClick
                        // so the user can choose again.
                        if (date.getTime() < System.currentTimeMillis()) {
                            toast("开始时间不能小于当前时间");
                            findViewById(R.id.ll_start_time_container).performClick();
                        } else {
                            Calendar c = Calendar.getInstance();
                            c.setTime(date);

                            // All-day schedules keep only the date; hour, minute and second are
                            // zeroed.
                            startDataTime = new DateTime(c.get(Calendar.YEAR), c.get(Calendar.MONTH)
                                    + 1, c.get(Calendar.DAY_OF_MONTH), isAllDay ? 0 : c.get(Calendar
                                    .HOUR_OF_DAY), isAllDay ? 0 : c.get(Calendar
                                    .MINUTE), isAllDay ? 0 : c.get(Calendar.SECOND));
                            String time = SimpleDateFormatUtil.formatDate(isAllDay ? "MM-dd" : "MM-dd HH:mm", startDataTime
                                    .toDate());
                            mTvStartTime.setText(time);
                            mTvStartTime.setTextColor(getResources().getColor(R.color.color_333333));
                            mTvStartTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
                            // An end earlier than the new start is pulled up to equal it, and the
                            // end label shows the picked date.
                            if (endDataTime != null && endDataTime.toDate().getTime() < startDataTime.toDate().getTime()) {
                                endDataTime = startDataTime;
                                String time_end = SimpleDateFormatUtil.formatDate(isAllDay ? "MM-dd" : "MM-dd HH:mm", date);
                                mTvEndTime.setText(time_end);
                                mTvEndTime.setTextColor(getResources().getColor(R.color.color_333333));
                                mTvEndTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
                            }
                            // In all-day mode the reminder defaults to 09:00 on the start day when
                            // none is set or the set one is earlier. For example, start 06-03
                            // 00:00 gives 06-03 09:00.
                            if (isAllDay && (notifyDateTime == null || notifyDateTime.getMillis() < startDataTime.getMillis())) {
                                notifyDateTime = startDataTime.plusHours(9);
                                String time_notification = SimpleDateFormatUtil.formatDate("MM-dd HH:mm", notifyDateTime.toDate());
                                tv_remind_time.setText(time_notification);
                                tv_remind_time.setTextColor(getResources().getColor(R.color.color_333333));
                            }
                        }
                    }
                })
                        .setType(isAllDay ? new boolean[]{true, true, true, false, false, false} : new boolean[]{true, true, true, true, true, false})
                        .setRangDate(Calendar.getInstance(), endDate)
                        .setDate(selectedDate)
                        .setTimeSelectChangeListener(new OnTimeSelectChangeListener() {
                            @Override
                            public void onTimeSelectChanged(Date date) {
                                if (date.getTime() < System.currentTimeMillis()) {
                                    toast("开始时间不能小于当前时间");
                                }
                            }
                        })
                        .build().show();
                break;

            // Presets react only while reminders are on. The tag, in seconds, becomes mTimeSelect.
            case R.id.tv_current:
            case R.id.tv_ten_min:
            case R.id.tv_five_min:
            case R.id.tv_semih:
            case R.id.tv_one_hour:
                if (isRemind) {
                    defRemindTime();
                    v.setBackground(getResources().getDrawable(R.drawable.shape_btn_login));
                    ((TextView) v).setTextColor(getResources().getColor(R.color.color_FFFFFF));
                    mTimeSelect = (int) v.getTag();
                }
                break;
            // The clicked button becomes the only highlighted priority, and its tag becomes
            // mPrioritySelect.
            case R.id.tv_priority_three:
            case R.id.tv_priority_two:
            case R.id.tv_priority_one:
                defPriority();
                v.setBackground(getResources().getDrawable(R.drawable.shape_btn_login));
                ((TextView) v).setTextColor(getResources().getColor(R.color.color_FFFFFF));
                mPrioritySelect = (int) v.getTag();
                break;
            // Picks the absolute reminder for all-day schedules and needs a start to anchor the
            // day.
            case R.id.tv_remind_time:
                if (startDataTime == null) {
                    toast("请先选择则开始时间");
                    return;
                }
                startDate = Calendar.getInstance();
                startDate.setTime(startDataTime.toDate());
                startDate.set(Calendar.HOUR_OF_DAY, 0);
                startDate.set(Calendar.MINUTE, 0);
                startDate.set(Calendar.SECOND, 0);
                endDate = Calendar.getInstance();
                endDate.setTime(startDataTime.toDate());
                // The picker opens at 09:00 on the start day. It sets no range, so any date can be
                // scrolled to.
                endDate.set(Calendar.HOUR_OF_DAY, 9);
                endDate.set(Calendar.MINUTE, 0);
                endDate.set(Calendar.SECOND, 0);
                new TimePickerBuilder(mContext, new OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date, View v) {
                        Calendar checkDate = Calendar.getInstance();
                        checkDate.setTime(startDataTime.toDate());
                        checkDate.set(Calendar.HOUR_OF_DAY, 0);
                        checkDate.set(Calendar.MINUTE, 0);
                        checkDate.set(Calendar.SECOND, 0);
                        // A reminder before midnight of the start day is rejected; any later time,
                        // including days after the start, is accepted.
                        if (date.getTime() < checkDate.getTimeInMillis()) {
                            toast("提醒时间不能小于开始时间");
                        } else {
                            Calendar c = Calendar.getInstance();
                            c.setTime(date);
                            // Seconds are kept from the picked date even though the picker does
                            // not show them.
                            notifyDateTime = new DateTime(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH),
                                    c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND));
                            String time = SimpleDateFormatUtil.formatDate("MM-dd HH:mm", date);
                            tv_remind_time.setText(time);
                            tv_remind_time.setTextColor(getResources().getColor(R.color.color_333333));
                        }

                    }
                })
                        .setType(new boolean[]{true, true, true, true, true, false})
                        .setDate(endDate)
                        .build().show();
                break;

        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The all-day switch updates isAllDay and re-renders through setAllDayState, which also
        // sets the remind switch to its opposite. The remind switch updates isRemind and shows or
        // hides the preset row.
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
}
