/*
 * Maps each ScheduleBean to one of four row layouts, using the header flags that
 * ManyDayAdapter.setData sets. View types 0 to 2 select the three header layouts and 3 selects the
 * plain row.
 */
package com.evvotec.rili.adapter;

import com.evvotec.rili.R;
import com.evvotec.rili.model.ScheduleBean;

import org.byteam.superadapter.IMulItemViewType;

/**
 *
 * * 0 = 第一个日程item
 * * 1 = 每天的第一个日程item（第一个日程除外）
 * * 2 = 待办的第一个item
 * * 3 = 其余item
 *
 */
public class ManyDayMulItemViewType implements IMulItemViewType<ScheduleBean> {

    /*
     *
     * @return 需要返回item的布局数量
     */
    @Override
    public int getViewTypeCount() {
        // Must cover every value getItemViewType can return, which is 0 through 3.
        return 4;
    }

    /**
     * @param position     item对应的position
     * @param scheduleBean
     * @return viewType值, 用于 {@link #getLayoutId(int)}返回布局文件
     */
    @Override
    public int getItemViewType(int position, ScheduleBean scheduleBean) {
        // If several flags were set, FirstSchedule wins over DayFirstSchedule, which wins over
        // FirstWait; an item with no flag becomes type 3.
        int type = 3;
        if (scheduleBean.isFirstSchedule()) {
            type = 0;
        } else if (scheduleBean.isDayFirstSchedule()) {
            type = 1;
        } else if (scheduleBean.isFirstWait()) {
            type = 2;
        }
        return type;
    }

    /**
     * @param viewType View的类型
     * @return AdapterItem布局文件id
     */
    @Override
    public int getLayoutId(int viewType) {
        // Any view type outside 0 to 2 falls back to the plain row layout.
        int id = R.layout.item_lv_home;
        switch (viewType) {
            case 0:
                id = R.layout.item_lv_home_has_schedule_head;
                break;
            case 1:
                id = R.layout.item_lv_home_has_schedule_date_head;
                break;
            case 2:
                id = R.layout.item_lv_home_has_wait_head;
                break;
            case 3:
                id = R.layout.item_lv_home;
            default:
                break;
        }
        return id;
    }
}
