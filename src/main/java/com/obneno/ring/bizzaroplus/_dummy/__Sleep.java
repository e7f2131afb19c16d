/*
 * Seeds the StateModel store with a fixed series of rows. The public replay method feeds every
 * row, oldest first, through the three-argument helper, which saves it as a synced row timed a
 * number of minutes after one fixed base. The four-argument helper instead saves an unsynced row
 * at an explicit time with an address.
 */
package com.obneno.ring.bizzaroplus._dummy;

import com.obneno.ring.bizzaroplus.model.StateModel;

public class __Sleep {

    private void insertFakeData(int state, int duration, int mins) {
        // Every replayed row shares this base, so rows differ only by their minute offset.
        long baseTime = 1527483118000L;

        StateModel stateModel = new StateModel();
        stateModel.setIsSync(1);
        stateModel.setIsCurrent(0);
        // Offset 445 gives baseTime plus 26700000 milliseconds; offset 0 gives baseTime itself.
        stateModel.setRecvTime(baseTime + mins*60*1000L);
        stateModel.setBaseTime(baseTime);
        stateModel.setMins(mins);
        stateModel.setState(state);
        // The duration argument goes into the steps field.
        stateModel.setSteps(duration);
        stateModel.setAddress("");
        stateModel.save();
    }

    private void insertFakeData(long recvTime, String address, int state, int steps) {
        StateModel stateModel = new StateModel();
        stateModel.setIsSync(0);
        stateModel.setIsCurrent(0);
        stateModel.setRecvTime(recvTime);
        // Receive and base time are both the given time, with zero minutes.
        stateModel.setBaseTime(recvTime);
        stateModel.setMins(0);
        stateModel.setState(state);
        stateModel.setSteps(steps);
        stateModel.setAddress(address);
        stateModel.save();
    }

    /**
     * Offsets rise from 0 to 1270 minutes in call order, so the rows are saved in time order; the
     * second argument never falls except at offset 670, where it goes from 5910 down to 23.
     */
    public void B_20180312_100742_042_State() {
        insertFakeData(4, 2435, 0);
        insertFakeData(5, 2435, 445);
        insertFakeData(3, 2435, 462);
        insertFakeData(5, 2435, 492);
        insertFakeData(1, 2548, 493);
        insertFakeData(4, 2548, 495);
        insertFakeData(1, 2743, 496);
        insertFakeData(4, 2743, 497);
        insertFakeData(1, 3014, 498);
        insertFakeData(4, 3014, 500);
        insertFakeData(1, 3035, 501);
        insertFakeData(4, 3035, 502);
        insertFakeData(1, 3179, 503);
        insertFakeData(4, 3179, 504);
        insertFakeData(1, 4114, 505);
        insertFakeData(4, 4114, 513);
        insertFakeData(1, 4266, 514);
        insertFakeData(4, 4266, 515);
        insertFakeData(1, 4329, 521);
        insertFakeData(4, 4329, 523);
        insertFakeData(1, 4996, 524);
        insertFakeData(2, 5651, 536);
        insertFakeData(1, 5828, 540);
        insertFakeData(4, 5828, 542);
        insertFakeData(1, 5877, 544);
        insertFakeData(4, 5877, 545);
        insertFakeData(1, 5910, 546);
        insertFakeData(4, 5910, 547);
        // From here the second argument starts again from a small value and climbs to 2359 by the
        // last row.
        insertFakeData(2, 23, 670);
        insertFakeData(1, 71, 701);
        insertFakeData(4, 71, 716);
        insertFakeData(1, 119, 717);
        insertFakeData(4, 119, 718);
        insertFakeData(1, 140, 743);
        insertFakeData(4, 140, 745);
        insertFakeData(1, 160, 746);
        insertFakeData(4, 160, 767);
        // States 5 and 3 alternate from offset 809 to 1118 while the second argument stays at 160.
        insertFakeData(5, 160, 809);
        insertFakeData(3, 160, 826);
        insertFakeData(5, 160, 827);
        insertFakeData(3, 160, 862);
        insertFakeData(5, 160, 903);
        insertFakeData(3, 160, 990);
        insertFakeData(5, 160, 1009);
        insertFakeData(3, 160, 1073);
        insertFakeData(5, 160, 1077);
        insertFakeData(3, 160, 1100);
        insertFakeData(5, 160, 1118);
        insertFakeData(4, 160, 1177);
        insertFakeData(1, 188, 1185);
        insertFakeData(4, 188, 1186);
        insertFakeData(2, 255, 1194);
        insertFakeData(4, 255, 1195);
        insertFakeData(1, 283, 1196);
        insertFakeData(4, 283, 1198);
        insertFakeData(1, 311, 1200);
        insertFakeData(4, 311, 1201);
        insertFakeData(2, 355, 1203);
        insertFakeData(1, 465, 1205);
        insertFakeData(2, 602, 1206);
        insertFakeData(1, 1139, 1207);
        insertFakeData(4, 1139, 1212);
        insertFakeData(1, 2087, 1219);
        insertFakeData(4, 2087, 1227);
        insertFakeData(1, 2285, 1229);
        insertFakeData(4, 2285, 1230);
        insertFakeData(1, 2314, 1233);
        insertFakeData(4, 2314, 1234);
        insertFakeData(1, 2359, 1265);
        insertFakeData(4, 2359, 1270);
    }
}
