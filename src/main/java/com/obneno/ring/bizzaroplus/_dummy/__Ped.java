/*
 * Creates and saves one StateModel per call; one overload stores a synced record offset in minutes
 * from a fixed base time, the other an unsynced record at an explicit time with a given address.
 */
package com.obneno.ring.bizzaroplus._dummy;

import com.obneno.ring.bizzaroplus.model.StateModel;

public class __Ped {

    private void insertFakeData(int state, int steps, int mins) {
        long baseTime = 1508313636000L;

        StateModel stateModel = new StateModel();
        stateModel.setIsSync(1);
        stateModel.setIsCurrent(0);
        // The 1000L factor makes the product long; mins 2 adds 120000 milliseconds.
        stateModel.setRecvTime(baseTime + mins*60*1000L);
        stateModel.setBaseTime(baseTime);
        stateModel.setMins(mins);
        stateModel.setState(state);
        stateModel.setSteps(steps);
        stateModel.setAddress("");
        stateModel.save();
    }

    private void insertFakeData(long recvTime, String address, int state, int steps) {
        StateModel stateModel = new StateModel();
        stateModel.setIsSync(0);
        stateModel.setIsCurrent(0);
        stateModel.setRecvTime(recvTime);
        // Zero minutes here, so base and receive time coincide.
        stateModel.setBaseTime(recvTime);
        stateModel.setMins(0);
        stateModel.setState(state);
        stateModel.setSteps(steps);
        stateModel.setAddress(address);
        stateModel.save();
    }
}
