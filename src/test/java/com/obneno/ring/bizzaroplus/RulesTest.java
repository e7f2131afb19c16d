/*
 * Checks two rules on their own: how SleepUtils.filter narrows a night of StateModel rows, and how
 * SportCalculateUtils turns a step count into distance and calories. The sport figures are checked
 * under the default formula and again once the preferences select the height-and-weight formula.
 * Rows come from row(), and states() flattens a result into its digits so that one string
 * comparison checks the order of the whole list.
 */
package com.obneno.ring.bizzaroplus;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.obneno.ring.bizzaroplus.model.StateModel;
import com.obneno.ring.bizzaroplus.utils.SPUtils;
import com.obneno.ring.bizzaroplus.utils.SleepUtils;
import com.obneno.ring.bizzaroplus.utils.SportCalculateUtils;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    /**
     * Places each row the given number of minutes after the epoch. The 60000L literal makes the
     * product a long, so minute 20 becomes 1,200,000 ms, the value the first test expects on its
     * first kept row.
     */
    private static StateModel row(int minute, int state, int isSync, int isCurrent) {
        StateModel model = new StateModel();
        model.setRecvTime(minute * 60000L);
        model.setState(state);
        model.setIsSync(isSync);
        model.setIsCurrent(isCurrent);
        return model;
    }

    /**
     * Concatenates the state of each row in list order. This is unambiguous only because every
     * state used here is a single digit.
     */
    private static String states(List<StateModel> models) {
        StringBuilder out = new StringBuilder();
        for (StateModel m : models) out.append(m.getState());
        return out.toString();
    }

    @Test
    public void sleepFilterDropsFakeAndRealtimeRowsAndTrimsToTheNight() {
        List<StateModel> night = new ArrayList<>();
        night.add(row(0, 1, 1, 0));
        night.add(row(10, 4, 1, 0));
        night.add(row(20, 3, 1, 0));
        // The minute-30 row carries 99 in both isSync and isCurrent, and the minute-60 row has
        // isSync 0. These are the odd rows the test name refers to.
        night.add(row(30, 5, 99, 99));
        night.add(row(40, 4, 1, 0));
        night.add(row(50, 4, 1, 0));
        night.add(row(60, 1, 0, 0));
        night.add(row(70, 5, 1, 0));
        night.add(row(80, 4, 1, 0));
        night.add(row(90, 1, 1, 0));
        night.add(row(100, 2, 1, 0));

        List<StateModel> filtered = SleepUtils.filter(night);

        // Of eleven rows only four survive, and the first of them is the state-3 row at minute 20.
        assertEquals("3454", states(filtered));
        assertEquals(20 * 60000L, filtered.get(0).getRecvTime());
        // The input still holds all eleven rows, so filter must return a new list and leave its
        // argument untouched.
        assertEquals(11, night.size());
    }

    @Test
    public void sleepFilterKeepsTheNightWhenItEndsInSleep() {
        List<StateModel> night = new ArrayList<>();
        night.add(row(0, 3, 1, 0));
        night.add(row(10, 1, 1, 0));
        night.add(row(20, 5, 1, 0));
        // When the night ends in state 5, every row is kept, including the leading 3 and the 1 in
        // the middle.
        assertEquals("315", states(SleepUtils.filter(night)));
    }

    @Test
    public void sportFiguresFollowTheFormulaAndUnitChosen() {
        Context context = RuntimeEnvironment.getApplication();
        // Under the default formula, 6800 steps give 4.08 km, which is 0.6 m per step, and 272
        // KCal, which is 0.04 KCal per step.
        assertEquals("4.08", SportCalculateUtils.kmCount(context, 6800));
        assertEquals("2.52", SportCalculateUtils.milesCount(context, 6800));
        assertEquals("272 KCal", SportCalculateUtils.calorieCount(context, 6800));

        // The preferences stay set for the rest of this test. With height 170 and weight 60, the
        // new formula gives 4.73 km (about 0.7 m per step) and 294 KCal.
        SPUtils.put(context, "new_formula", true);
        SPUtils.put(context, "user_height", 170);
        SPUtils.put(context, "user_weight", 60);
        assertEquals("4.73", SportCalculateUtils.kmCount(context, 6800));
        assertEquals("2.93", SportCalculateUtils.milesCount(context, 6800));
        assertEquals("294 KCal", SportCalculateUtils.calorieCount(context, 6800));
    }
}
