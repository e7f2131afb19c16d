/*
 * Blood pressure reading stored by LitePal, filled through setters and saved as it arrives from
 * the band.
 */
package com.obneno.ring.bizzaroplus.model;

import org.litepal.crud.DataSupport;

/**
 * A blood pressure reading of the band at address; toString shows it as systolic/diastolic.
 */
public class BloodPressureModel extends DataSupport {
    private String address;
    private long recvTime;
    private int systolic;
    private int diastolic;

    public void setAddress(String address) {
        this.address = address;
    }

    public void setRecvTime(long recvTime) {
        this.recvTime = recvTime;
    }

    public void setSystolic(int systolic) {
        this.systolic = systolic;
    }

    public void setDiastolic(int diastolic) {
        this.diastolic = diastolic;
    }

    @Override
    public String toString() {
        // Example: systolic 120 and diastolic 80 give "120/80".
        return systolic + "/" + diastolic;
    }
}
