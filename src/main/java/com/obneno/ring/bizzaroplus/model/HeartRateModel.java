/*
 * Heart rate reading stored by LitePal, with the band's address and its receive time in epoch
 * milliseconds.
 */
package com.obneno.ring.bizzaroplus.model;

import org.litepal.crud.DataSupport;

/**
 * A heart rate reading of the band at address.
 */
public class HeartRateModel extends DataSupport {
    private String address;
    private long recvTime;
    private int heartRate;

    public void setAddress(String address) {
        this.address = address;
    }

    public void setRecvTime(long recvTime) {
        this.recvTime = recvTime;
    }

    public int getHeartRate() {
        return heartRate;
    }

    public void setHeartRate(int heartRate) {
        this.heartRate = heartRate;
    }
}
