/*
 * Holds one action record, with device flag and status, a long far value, and count and received
 * time as strings; it has setters and no getters.
 */
package com.obneno.ring.bizzaroplus.model;

/**
 * A raw action record as LogUtils' test data builds it.
 */
public class ActionModel {
    private int device_flag;
    private int device_status;
    private long far;
    private String count;
    private String received_time;

    public void setDevice_flag(int device_flag) {
        this.device_flag = device_flag;
    }

    public void setDevice_status(int device_status) {
        this.device_status = device_status;
    }

    public void setFar(long far) {
        this.far = far;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public void setReceived_time(String received_time) {
        this.received_time = received_time;
    }
}
