/*
 * Form fragment for writing a to-do item: a title, an end time, a priority from 1 to 3 and a
 * category. It reads PublishScheduleActivity's static scheduleBean when that bean has a creation
 * time, and writes the title back into it on every keystroke. Clicks on the priority labels, the
 * end-time zone and the category row all go through onClick, and the chosen category comes back
 * from CategoryActivity through onActivityResult with request code 111. The public addSchedule and
 * editSchedule check the title, default the end time to seven days ahead and send it in seconds.
 * On success they post AddScheduleEvent or EditScheduleEvent on EventBus and close the activity.
 */
package com.evvotec.rili.fragment;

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
import android.widget.EditText;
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

import java.util.Calendar;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.joda.time.DateTime;

/**
 * 待办发布
 */

public class PublishWaitHandleFragment extends BaseFragment implements View.OnClickListener {
    private EditText mEtSchedule;
    private TextView mTvEndTime;
    //截至时间
    private DateTime endDataTime;
    //默认优先级
    private int mPrioritySelect = 3;
    /**
     * Priority labels; initView tags them with the integers 1, 2 and 3, and onClick reads those
     * tags back into mPrioritySelect.
     */
    private TextView mTvPriorityOne, mTvPriorityTwo, mTvPriorityThree;

    private String mLastEditTxt;
    /**
     * Stays null until CategoryActivity returns a category or setValue rebuilds one from a bean
     * with a type colour; while null, empty strings are sent for colour and category title.
     */
    private CategoryBean categoryBean;
    private MycircleView mycircleView;
    private TextView tv_category_name;

    /**
     * Fills the form from the shared bean only when its creation time is non-empty; otherwise the
     * fields keep their layout defaults and the priority stays 3.
     */
    @Override
    protected void initDate() {
        if (!TextUtils.isEmpty(PublishScheduleActivity.scheduleBean.getCreated_at())) {
            setValue();
        }
    }

    private void setValue() {
        mEtSchedule.setText(PublishScheduleActivity.scheduleBean.getSchedulesTitle());
        // Moves the cursor after the last character. setText also fires the TextWatcher, which
        // writes the same title back into the shared bean.
        mEtSchedule.setSelection(PublishScheduleActivity.scheduleBean.getSchedulesTitle().length());
        if (!TextUtils.isEmpty(PublishScheduleActivity.scheduleBean.getEndTime())) {
            // The stored end-time string passes through TimeUtil.farmatTime before DateTime is
            // built from it; with no stored end time, endDataTime stays null and is later
            // defaulted to seven days ahead.
            endDataTime = new DateTime(TimeUtil.farmatTime(PublishScheduleActivity.scheduleBean.getEndTime()));
        }
        // A category object is rebuilt only when a colour is stored, so a bean with a type title
        // but no colour leaves categoryBean null.
        if (!TextUtils.isEmpty(PublishScheduleActivity.scheduleBean.getTypeColor()))
            categoryBean = new CategoryBean(PublishScheduleActivity.scheduleBean.getTypeTitle(), PublishScheduleActivity.scheduleBean.getTypeColor());
        if (endDataTime != null) {
            mTvEndTime.setTextColor(getResources().getColor(R.color.color_333333));
            mTvEndTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
            mTvEndTime.setText(SimpleDateFormatUtil.formatDate("MM-dd HH:mm", endDataTime.toDate()));
        }
        mycircleView.setColor(PublishScheduleActivity.scheduleBean.getTypeColor());
        tv_category_name.setText(PublishScheduleActivity.scheduleBean.getTypeTitle());
        // Priority is restored by simulating a click, so onClick both restyles the labels and sets
        // mPrioritySelect; any level other than 1 or 2 selects priority 3.
        switch (PublishScheduleActivity.scheduleBean.getSchedulesLevel()) {
            case 1:
                mTvPriorityOne.performClick();
                break;
            case 2:
                mTvPriorityTwo.performClick();
                break;
            case 3:
            default:
                mTvPriorityThree.performClick();
                break;
        }
    }

    @Override
    protected void initView() {
        mEtSchedule = (EditText) findViewById(R.id.et_schedule_text);
        mTvEndTime = (TextView) findViewById(R.id.tv_end_time);
        mTvPriorityThree = (TextView) findViewById(R.id.tv_priority_three);
        mTvPriorityTwo = (TextView) findViewById(R.id.tv_priority_two);
        mTvPriorityOne = (TextView) findViewById(R.id.tv_priority_one);
        mycircleView = (MycircleView) findViewById(R.id.cv_category);
        tv_category_name = (TextView) findViewById(R.id.tv_category_name);

        // Every keystroke copies the text into the shared bean, so the bean always holds the
        // current title that setUserVisibleHint reads back.
        mEtSchedule.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                PublishScheduleActivity.scheduleBean.setSchedulesTitle(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mTvPriorityThree.setOnClickListener(this);
        mTvPriorityTwo.setOnClickListener(this);
        mTvPriorityOne.setOnClickListener(this);

        findViewById(R.id.ll_category).setOnClickListener(this);
        findViewById(R.id.tv_category_name).setOnClickListener(this);
        findViewById(R.id.ll_end_time_click_zone).setOnClickListener(this);

        // The tags are autoboxed Integers, and onClick casts them back to int, so each priority
        // view must carry one.
        mTvPriorityThree.setTag(3);
        mTvPriorityTwo.setTag(2);
        mTvPriorityOne.setTag(1);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_publish_wait_handle;
    }

    /**
     * This can run before initView, hence the null check on mEtSchedule. When the page becomes
     * visible, it reloads the title from the shared bean; an empty title is skipped, so the field
     * is not cleared.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // 是选中状态 且 mEtSchedule不空
        if (isVisibleToUser && mEtSchedule != null
                && !TextUtils.isEmpty(PublishScheduleActivity.scheduleBean.getSchedulesTitle())) {

            mEtSchedule.setText(PublishScheduleActivity.scheduleBean.getSchedulesTitle());
            mEtSchedule.setSelection(PublishScheduleActivity.scheduleBean.getSchedulesTitle().length());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 111 is the request code used when starting CategoryActivity. A cancelled result or
        // missing data leaves the current category unchanged.
        if (requestCode == 111 && resultCode == Activity.RESULT_OK && data != null) {
            categoryBean = (CategoryBean) data.getSerializableExtra("category");
            setCategoty();

        }
    }

    private void setCategoty() {

        mycircleView.setColor(categoryBean.category_color);
        tv_category_name.setText(categoryBean.category_title);
    }

    @Override
    public void onClick(View v) {
        // The keyboard is hidden on every click, including the simulated ones from setValue.
        KeyboardUtils.hideSoftInput(getActivity());
        switch (v.getId()) {
            case R.id.ll_category:
            case R.id.tv_category_name:
                // The current category, possibly null, is handed over under the same extra key the
                // result comes back with.
                Intent intent = new Intent(mContext, CategoryActivity.class);
                intent.putExtra("category", categoryBean);
                startActivityForResult(intent, 111);
                break;
            case R.id.ll_end_time_click_zone:
                //时间选择器
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(new Date());
                // The picker opens at the current end time, or seven days from now when none is
                // set yet.
                if (endDataTime != null) {
                    calendar.setTime(endDataTime.toDate());
                } else {
                    //未设置时默认选中7天之后
                    calendar.setTime(new DateTime().plusDays(7).toDate());
                }
                Calendar endCalendar = Calendar.getInstance();
                // The selectable range runs from this moment to ten years ahead.
                endCalendar.add(Calendar.YEAR, 10);

                new TimePickerBuilder(mContext, new OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date, View v) {
                        // A past time is rejected by clicking the end-time zone again, which opens
                        // a fresh picker; endDataTime keeps its previous value.
                        if (date.getTime() < System.currentTimeMillis()) {
                            toast("截至时间不能小于当前时间");
                            findViewById(R.id.ll_end_time_click_zone).performClick();
                        } else {
                            String time = SimpleDateFormatUtil.formatDate("MM-dd HH:mm", date);
                            mTvEndTime.setText(time);
                            mTvEndTime.setTextColor(getResources().getColor(R.color.color_333333));
                            mTvEndTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
                            Calendar calendar = Calendar.getInstance();
                            calendar.setTime(date);
                            // Calendar months count from 0 and Joda months from 1, hence the +1: a
                            // March date has Calendar.MONTH 2 and becomes DateTime month 3.
                            endDataTime = new DateTime(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DATE), calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND));
                        }
                    }
                }).setType(new boolean[]{true, true, true, true, true, false}) // 不显示秒
                        .setRangDate(Calendar.getInstance(), endCalendar)//起始终止年月日设定
                        .setDate(calendar)
                        .setTimeSelectChangeListener(new OnTimeSelectChangeListener() {

                            @Override
                            public void onTimeSelectChanged(Date date) {
                                // This only warns while the wheels scroll through past times; the
                                // rejection itself happens in onTimeSelect.
                                if (date.getTime() < System.currentTimeMillis()) {

                                    toast("截至时间不能小于当前时间");
                                }
                            }
                        })
                        .build()
                        .show();
                break;
            case R.id.tv_priority_one:
            case R.id.tv_priority_three:
            case R.id.tv_priority_two:
                // All three labels are reset first, so only the clicked one stays highlighted.
                defPriority();
                v.setBackground(getResources().getDrawable(R.drawable.shape_btn_login));
                ((TextView) v).setTextColor(getResources().getColor(R.color.color_FFFFFF));
                // Reads the Integer tag set in initView, giving 1, 2 or 3.
                mPrioritySelect = (int) v.getTag();
                break;
        }
    }

    /**
     * 优先级默认设置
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
     * 调用添加日程的http请求
     */
    public void addSchedule(Context context) {
        String scheduleText = mEtSchedule.getText().toString();
        if (TextUtils.isEmpty(scheduleText)) {
            toast("请输入待办内容");
            return;
        }
        String userId = UserUtil.getObjectId(context);
        //默认截至时间为7天之后
        if (null == endDataTime) {
            // The default is stored in endDataTime, so a retry after a failed request reuses the
            // same deadline instead of computing a new one.
            endDataTime = new DateTime(System.currentTimeMillis()).plusDays(7);
        }
        // The end time is sent in seconds: 1,700,000,000,123 ms becomes 1,700,000,000 after
        // integer division, and the milliseconds are dropped.
        long end = endDataTime.getMillis() / 1000;
        // The end time in seconds fills two arguments and the title text fills two more. Without a
        // category, both colour and category title are sent as empty strings.
        HttpRequestUtil.addSchedule(userId, 1, end, end, 0L, scheduleText, mPrioritySelect, scheduleText
                , categoryBean == null ? "" : categoryBean.category_color, categoryBean == null ? "" : categoryBean.category_title
                , false, 0L, new HttpListener<ScheduleBean>() {
                    @Override
                    public void onSucceed(int what, Result<ScheduleBean> response) {
                        if (response.isSucceed()) {
                            // getActivity is null once the fragment is detached; the event, toast
                            // and finish are then skipped.
                            if (getActivity() != null) {
                                // Subscribers to AddScheduleEvent get the bean returned by the
                                // server, not the local form values.
                                EventBus.getDefault().post(new AddScheduleEvent(response.data));
                                toast("发布成功");
                                getActivity().finish();
                            }
                        } else {
                            // A response that arrives but reports failure shows the server's
                            // message; a transport failure goes to onFailed instead.
                            toast(response.message);
                        }
                    }

                    @Override
                    public void onFailed(int what) {
                        toast("发布失败");
                    }
                });

    }


    /**
     * 调用编辑日程的http请求
     */
    public void editSchedule(Context context) {

        String scheduleText = mEtSchedule.getText().toString();
        if (TextUtils.isEmpty(scheduleText)) {
            toast("请输入待办内容");
            return;
        }
        String userId = UserUtil.getObjectId(context);
        //默认截至时间为7天之后
        if (null == endDataTime) {
            endDataTime = new DateTime(System.currentTimeMillis()).plusDays(7);
        }
        long end = endDataTime.getMillis() / 1000;
        // Same payload as addSchedule, preceded by the shared bean's object id, which names the
        // schedule being edited.
        HttpRequestUtil.editSchedule(PublishScheduleActivity.scheduleBean.getObjectId(), userId, 1, end, end, 0L, scheduleText, mPrioritySelect, scheduleText
                , categoryBean == null ? "" : categoryBean.category_color, categoryBean == null ? "" : categoryBean.category_title
                , false, 0L, new HttpListener<ScheduleBean>() {
                    @Override
                    public void onSucceed(int what, Result<ScheduleBean> response) {
                        if (response.isSucceed()) {
                            if (getActivity() != null) {
                                // The old side of the event is the shared bean itself, whose title
                                // the TextWatcher has already replaced with the typed text; the
                                // new side is the server's result.
                                EventBus.getDefault().post(new EditScheduleEvent(PublishScheduleActivity.scheduleBean, response.data));
                                toast("编辑成功");
                                getActivity().finish();
                            }
                        } else {
                            toast(response.message);
                        }
                    }

                    @Override
                    public void onFailed(int what) {
                        toast("编辑失败");
                    }
                });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Registration spans onCreate to onDestroy, so a TextChangedEvent can arrive before
        // initView has run; the subscriber checks mEtSchedule for that reason.
        super.onCreate(savedInstanceState);
        //注册此事件广播
        EventBus.getDefault().register(this);
    }


    @Override
    public void onDestroy() {
        //销毁此事件监听
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTextChangedEvent(TextChangedEvent event) {
        // Empty text is ignored. setText here also fires the TextWatcher, so the shared bean takes
        // the new title too.
        if (event != null && !TextUtils.isEmpty(event.getText())
                && mEtSchedule != null) {
            mEtSchedule.setText(event.getText());
            mEtSchedule.setSelection(event.getText().length());
        }
    }
}
