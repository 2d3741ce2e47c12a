/*
 * Carries a schedule change as a pair: the bean before editing and the bean after. Both are set in
 * the constructor and can be replaced through setters, and neither is checked for null.
 */
package com.evvotec.rili.event;

import com.evvotec.rili.model.ScheduleBean;

/**
 * 编辑的事项
 */
public class EditScheduleEvent {
    private ScheduleBean oldSchedule;
    private ScheduleBean newSchedule;

    public EditScheduleEvent(ScheduleBean oldSchedule, ScheduleBean newSchedule) {
        this.oldSchedule = oldSchedule;
        this.newSchedule = newSchedule;
    }

    public ScheduleBean getOldSchedule() {
        return oldSchedule;
    }

    public void setOldSchedule(ScheduleBean oldSchedule) {
        this.oldSchedule = oldSchedule;
    }

    public ScheduleBean getNewSchedule() {
        return newSchedule;
    }

    public void setNewSchedule(ScheduleBean newSchedule) {
        this.newSchedule = newSchedule;
    }
}
