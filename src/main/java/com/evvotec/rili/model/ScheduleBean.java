/*
 * Serializable bean decoded from the server's schedule answers and passed around the client, with
 * a getter and setter for every field. Ordering and identity are separate: compareTo sorts by
 * type, then start time, for lists, while equals and hashCode go by objectId alone. The same
 * record from two answers is therefore one set or map key even when its other fields differ.
 */
package com.evvotec.rili.model;

import java.io.Serializable;

/**
 * A schedule (type 0) or to-do (type 1) as the server sends it. Times are "yyyy-MM-dd HH:mm:ss";
 * status 0 unfinished, 1 finished, -1 removed. The last four fields are list flags kept on the
 * client only.
 */
public class ScheduleBean implements Serializable, Comparable<ScheduleBean> {

    /**
     * Server record id and the sole basis of equals and hashCode, so changing it on a bean already
     * held in a HashSet or used as a map key hides the bean there.
     */
    private String objectId;
    private String userId;
    private String created_at;
    private String schedulesTitle;
    private String schedulesDetails;
    private String startTime;
    private String endTime;
    /**
     * CalendarReminderUtils parses this into the alert time; an empty value means the event gets
     * no reminder.
     */
    private String noticeTime;
    /**
     * HttpRequestUtil sends this as 1 or 0 from a boolean; CalendarReminderUtils treats only 1 as
     * all day.
     */
    private int allDay;
    private int type;
    private int status;
    private int schedulesLevel;
    private String typeColor;
    private String typeTitle;
    private boolean overdue;

    private boolean firstSchedule;
    private boolean firstWait;
    private boolean dayFirstSchedule;
    private String noticeTimeStr;

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getSchedulesTitle() {
        return schedulesTitle;
    }

    public void setSchedulesTitle(String schedulesTitle) {
        this.schedulesTitle = schedulesTitle;
    }

    public String getSchedulesDetails() {
        return schedulesDetails;
    }

    public void setSchedulesDetails(String schedulesDetails) {
        this.schedulesDetails = schedulesDetails;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getNoticeTime() {
        return noticeTime;
    }

    public void setNoticeTime(String noticeTime) {
        this.noticeTime = noticeTime;
    }

    public int getAllDay() {
        return allDay;
    }

    public void setAllDay(int allDay) {
        this.allDay = allDay;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getSchedulesLevel() {
        return schedulesLevel;
    }

    public void setSchedulesLevel(int schedulesLevel) {
        this.schedulesLevel = schedulesLevel;
    }

    public String getTypeColor() {
        return typeColor;
    }

    public void setTypeColor(String typeColor) {
        this.typeColor = typeColor;
    }

    public String getTypeTitle() {
        return typeTitle;
    }

    public void setTypeTitle(String typeTitle) {
        this.typeTitle = typeTitle;
    }

    public boolean getOverdue() {
        return overdue;
    }

    public void setOverdue(boolean overdue) {
        this.overdue = overdue;
    }

    public boolean isFirstSchedule() {
        return firstSchedule;
    }

    public void setFirstSchedule(boolean firstSchedule) {
        this.firstSchedule = firstSchedule;
    }

    public boolean isFirstWait() {
        return firstWait;
    }

    public void setFirstWait(boolean firstWait) {
        this.firstWait = firstWait;
    }

    public boolean isDayFirstSchedule() {
        return dayFirstSchedule;
    }

    public void setDayFirstSchedule(boolean dayFirstSchedule) {
        this.dayFirstSchedule = dayFirstSchedule;
    }

    public String getNoticeTimeStr() {
        return noticeTimeStr;
    }

    public void setNoticeTimeStr(String noticeTimeStr) {
        this.noticeTimeStr = noticeTimeStr;
    }

    /**
     * Schedules before to-dos, then by start time; the fixed "yyyy-MM-dd HH:mm:ss" form sorts as text.
     */
    @Override
    public int compareTo(ScheduleBean o) {
        if (type != o.type) {
            // Integer.compare avoids the overflow that subtracting the two types could hit.
            return Integer.compare(type, o.type);
        }
        // A null start time becomes the text "null", whose letters sort after any digit, so such
        // beans go last within their type.
        return String.valueOf(startTime).compareTo(String.valueOf(o.startTime));
    }

    /**
     * The same record, wherever the bean came from.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // A bean without objectId equals only itself, since the identity check above is its one
        // way to true.
        if (!(o instanceof ScheduleBean) || objectId == null) {
            return false;
        }
        // Other fields are ignored, so an edited copy still equals the stale one.
        return objectId.equals(((ScheduleBean) o).objectId);
    }

    @Override
    public int hashCode() {
        // Matches equals: beans with equal ids hash alike, and every bean without an id hashes to
        // 0.
        return objectId != null ? objectId.hashCode() : 0;
    }
}
