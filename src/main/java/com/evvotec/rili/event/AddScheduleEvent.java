/*
 * Wraps the schedule bean that was just added, so it can be posted as an event.
 */
package com.evvotec.rili.event;

import com.evvotec.rili.model.ScheduleBean;

/**
 * 添加事项
 */
public class AddScheduleEvent {
    private ScheduleBean schedule;

    public ScheduleBean getSchedule() {
        return schedule;
    }

    public AddScheduleEvent(ScheduleBean schedule) {
        this.schedule = schedule;
    }
}
