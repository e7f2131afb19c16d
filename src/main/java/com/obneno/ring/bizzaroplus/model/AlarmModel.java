/*
 * Alarm stored by LitePal: hour, minutes, repeat days and status are all strings, read and written
 * through plain getters and setters.
 */
package com.obneno.ring.bizzaroplus.model;

import org.litepal.crud.DataSupport;

/**
 * An alarm clock: hour and minutes as digits, repeat_time the ";"-separated weekdays (0 Sunday),
 * empty for a one-off alarm.
 */
public class AlarmModel extends DataSupport {
    /**
     * Filled in by LitePal when the row is saved; there is no setter, so an unsaved alarm reads 0.
     */
    private long id;
    private String hour;
    private String minutes;
    /**
     * Example: "1;3;5" repeats on Monday, Wednesday and Friday.
     */
    private String repeat_time;
    private String status;

    public long getId() {
        return id;
    }

    public String getHour() {
        return hour;
    }

    public void setHour(String hour) {
        this.hour = hour;
    }

    public String getMinutes() {
        return minutes;
    }

    public void setMinutes(String minutes) {
        this.minutes = minutes;
    }

    public String getRepeat_time() {
        return repeat_time;
    }

    public void setRepeat_time(String repeat_time) {
        this.repeat_time = repeat_time;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
