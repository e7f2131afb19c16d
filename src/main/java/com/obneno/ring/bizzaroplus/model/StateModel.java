package com.obneno.ring.bizzaroplus.model;

import org.litepal.crud.DataSupport;

import java.util.List;

/**
 * One record of the band: its state (1 walking, 2 running, 3 deep sleep, 4 awake, 5 restless) and
 * the day's running step total at recvTime. isSync is 1 for records synced from the band's history
 * and 0 for realtime ones.
 */
public class StateModel extends DataSupport {
    private long id;
    private String address;
    private long recvTime;
    private long baseTime;
    private int mins;
    private int state;
    private int steps;
    private int isSync;
    private int isCurrent;

    public long getId() {
        return id;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public long getRecvTime() {
        return recvTime;
    }

    public void setRecvTime(long recvTime) {
        this.recvTime = recvTime;
    }

    public long getBaseTime() {
        return baseTime;
    }

    public void setBaseTime(long baseTime) {
        this.baseTime = baseTime;
    }

    public int getMins() {
        return mins;
    }

    public void setMins(int mins) {
        this.mins = mins;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getSteps() {
        return steps;
    }

    public void setSteps(int steps) {
        this.steps = steps;
    }

    public int getIsSync() {
        return isSync;
    }

    public void setIsSync(int isSync) {
        this.isSync = isSync;
    }

    public int getIsCurrent() {
        return isCurrent;
    }

    public void setIsCurrent(int isCurrent) {
        this.isCurrent = isCurrent;
    }

    /**
     * A day's steps from its sport rows in time order: the last running total, or the latest one
     * above 0 when the last is 0, as SportFragment reads them.
     */
    public static int dayTotal(List<StateModel> models) {
        for (int i = models.size() - 1; i >= 0; i--) {
            if (models.get(i).getSteps() > 0) {
                return models.get(i).getSteps();
            }
        }
        return 0;
    }
}
