/*
 * Wraps the schedule bean being deleted; it is set once in the constructor and read back as is.
 */
package com.evvotec.rili.event;

import com.evvotec.rili.model.ScheduleBean;

/**
 * 删除事项
 */
public class DelScheduleEvent {
    private ScheduleBean schedule;

    public ScheduleBean getSchedule() {
        return schedule;
    }

    public DelScheduleEvent(ScheduleBean schedule) {
        this.schedule = schedule;
    }
}
