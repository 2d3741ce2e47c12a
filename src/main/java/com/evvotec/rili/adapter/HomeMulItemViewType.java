/*
 * Picks one of three row layouts for each schedule from the header flags that HomeAdapter.setData
 * sets. Type 0 is the first schedule, shown with a date header. Type 1 is the first to-do after
 * schedules, shown with a to-do header. Type 2 is every other row, shown as a plain row.
 */
package com.evvotec.rili.adapter;

import com.evvotec.rili.R;
import com.evvotec.rili.model.ScheduleBean;

import org.byteam.superadapter.IMulItemViewType;

public class HomeMulItemViewType implements IMulItemViewType<ScheduleBean> {
    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getItemViewType(int position, ScheduleBean scheduleRecord) {
        int itemType = 2;
        // If both flags are set, the first-schedule flag wins.
        if (scheduleRecord.isFirstSchedule()) {
            itemType = 0;
        } else if (scheduleRecord.isFirstWait()) {
            itemType = 1;
        }
        return itemType;
    }

    @Override
    public int getLayoutId(int viewType) {
        int layoutId;
        switch (viewType) {
            case 0:
                layoutId = R.layout.item_lv_home_has_schedule_head;
                break;
            case 1:
                layoutId = R.layout.item_lv_home_has_wait_head;
                break;
            case 2:
            // Any unknown view type falls back to the plain row layout.
            default:
                layoutId = R.layout.item_lv_home;
                break;
        }
        return layoutId;
    }
}
