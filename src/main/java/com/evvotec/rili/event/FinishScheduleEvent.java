/*
 * Wraps the schedule bean being marked finished; it is set once in the constructor and read back
 * as is.
 */
package com.evvotec.rili.event;

import com.evvotec.rili.model.ScheduleBean;

/**
 * 完成事项
 */
public class FinishScheduleEvent {
    private ScheduleBean schedule;

    public ScheduleBean getSchedule() {
        return schedule;
    }

    public FinishScheduleEvent(ScheduleBean schedule) {
        this.schedule = schedule;
    }
}
