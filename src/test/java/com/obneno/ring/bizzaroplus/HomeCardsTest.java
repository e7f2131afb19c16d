/*
 * Robolectric tests that write StateModel rows for one band address straight into the database,
 * set data_address to it and launch the app to check the sport and sleep cards on the home
 * ViewPager. save and today build the rows at fixed clock times around the current day. The last
 * test holds back the card queries started by a sync-end broadcast and lets them finish after the
 * app is closed.
 */
package com.obneno.ring.bizzaroplus;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.obneno.ring.bizzaroplus.host.Phone;
import com.obneno.ring.bizzaroplus.model.StateModel;
import com.obneno.ring.bizzaroplus.utils.SPUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Executor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class HomeCardsTest {
    private static final String BAND = "C0:FF:EE:00:10:20";

    /**
     * Today's date at hour:minute:00.000 in the default time zone.
     */
    private static long today(int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * One synced row whose receive time and base time are both time.
     */
    private static void save(long time, int state, int steps) {
        StateModel model = new StateModel();
        model.setAddress(BAND);
        model.setRecvTime(time);
        model.setBaseTime(time);
        model.setState(state);
        model.setSteps(steps);
        model.setIsSync(1);
        model.save();
    }

    private static String text(ViewPager pages, int page, int id) {
        return ((TextView) pages.getChildAt(page).findViewById(id)).getText().toString();
    }

    @Test
    public void sportCardShowsTodayAndTheWeekFromTheBandsRows() {
        Phone phone = new Phone();
        SPUtils.put(phone.app, "data_address", BAND);
        // Holds the current time; only its day of week is read.
        Calendar monday = Calendar.getInstance();
        boolean todayIsMonday = monday.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY;
        int week = monday.get(Calendar.DAY_OF_WEEK);
        // Monday 00:30 of this week: 6 days back on Sunday, otherwise DAY_OF_WEEK − 2, e.g.
        // Wednesday (4) goes back 2 days and Monday (2) stays on today.
        long mondayEarly = today(0, 30) - (week == Calendar.SUNDAY ? 6 : week - 2) * 24 * 3600 * 1000L;
        save(mondayEarly, 1, 2000);
        save(today(8, 0), 1, 1000);
        save(today(9, 0), 2, 3000);
        save(today(10, 0), 1, 0);
        save(today(11, 0), 3, 9999);

        phone.launch();
        ViewPager pages = phone.view(R.id.viewPager);

        // Today must show 3000 steps whatever the weekday; the week adds the Monday 2000 only when
        // Monday is not today, giving 5000.
        assertEquals("3000 steps", text(pages, 0, R.id.tv_count));
        assertEquals("1.8 ", text(pages, 0, R.id.tv_bottom_left_num));
        assertEquals("120 KCal", text(pages, 0, R.id.tv_bottom_center_num));
        assertEquals("Missed", text(pages, 0, R.id.tv_bottom_right_num));
        assertEquals("On the way", text(pages, 0, R.id.tv_level));
        assertEquals("Week steps " + (todayIsMonday ? 3000 : 5000), text(pages, 0, R.id.tv_center_right));
        assertEquals("Week distance " + (todayIsMonday ? "1.8" : "3") + " km", text(pages, 0, R.id.tv_center_left));

        SPUtils.put(phone.app, "unit", "miles");
        phone.app.sendBroadcast(new android.content.Intent("com.obneno.ring.bizzaroplus.ACTION_UNIT_CHANGED"));
        phone.idle();
        // 1.8 km is about 1.118 mi, shown as 1.11 once the unit is miles.
        assertEquals("1.11 ", text(pages, 0, R.id.tv_bottom_left_num));
        assertEquals("mi", text(pages, 0, R.id.tv_bottom_left_num_unit));
    }

    @Test
    public void sleepCardShowsLastNightFromTheBandsRows() {
        Phone phone = new Phone();
        SPUtils.put(phone.app, "data_address", BAND);
        // Rows run from 20:59 the evening before to 07:00 today, mixing states 3, 4 and 5 with two
        // morning rows that carry steps.
        save(today(0, 0) - 3 * 3600 * 1000L - 60000, 3, 0);
        save(today(0, 0) - 3600 * 1000L, 4, 0);
        save(today(0, 0) - 3600 * 1000L + 10 * 60000, 4, 0);
        save(today(0, 0) - 3600 * 1000L + 20 * 60000, 3, 0);
        save(today(1, 0), 5, 0);
        save(today(2, 0), 3, 0);
        save(today(4, 0), 4, 0);
        save(today(4, 30), 3, 0);
        save(today(6, 40), 1, 120);
        save(today(7, 0), 1, 400);

        phone.launch();
        ViewPager pages = phone.view(R.id.viewPager);

        // 6 h 50 min is the 6.83 h of the week figure; 5.83 h is 5 h 50 min.
        assertEquals("6 h 50 min", text(pages, 1, R.id.tv_count));
        assertEquals("5.83 h", text(pages, 1, R.id.tv_bottom_left_num));
        assertEquals("1 h", text(pages, 1, R.id.tv_bottom_center_num));
        assertEquals("1 times", text(pages, 1, R.id.tv_bottom_right_num));
        assertEquals("Halfway there", text(pages, 1, R.id.tv_level));
        assertEquals("Week sleep 6.83 h", text(pages, 1, R.id.tv_center_left));
    }

    @Test
    public void cardFiguresThatComeInOnceTheAppIsClosedAreDropped() {
        Phone phone = new Phone();
        phone.launch();
        // the day's queries run on their own, and finish once the app is closed
        final List<Runnable> running = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable command) {
                running.add(command);
            }
        });
        phone.app.sendBroadcast(new Intent("com.obneno.ring.bizzaroplus.ACTION_SYNC_END"));
        phone.idle();
        // The sync-end broadcast must start exactly two queries, now held in running.
        assertEquals(2, running.size());
        // Closing first means each held query completes on a closed app; the test passes if idling
        // then throws nothing.
        phone.close();
        for (Runnable query : running) query.run();
        phone.idle();
    }
}
