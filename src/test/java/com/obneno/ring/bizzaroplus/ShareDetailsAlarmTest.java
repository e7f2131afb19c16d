/*
 * Checks the share cards, the step and sleep detail screens, and the alarm receiver together with
 * its next-time rule. syncedHome binds a band that holds a night and a day of data, pushes a heart
 * rate of 72, and backs out twice to the home pager, whose page 0 shows steps and page 1 shows
 * sleep. The alarm test uses saved AlarmModel rows, an EventBus subscription on this test object
 * and the shadowed AlarmManager. The next-time test builds its expectations from the current clock
 * so that it holds at any hour.
 */
package com.obneno.ring.bizzaroplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarDataSet;
import com.obneno.ring.bizzaroplus.host.AppStart;
import com.obneno.ring.bizzaroplus.host.Band;
import com.obneno.ring.bizzaroplus.host.Phone;
import com.obneno.ring.bizzaroplus.model.AlarmModel;
import com.obneno.ring.bizzaroplus.model.StateModel;
import com.obneno.ring.bizzaroplus.receiver.AlarmClockReceiver;
import com.obneno.ring.bizzaroplus.utils.AlarmUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShareDetailsAlarmTest {
    private final Phone phone = new Phone();

    private String text(int id) {
        return ((TextView) phone.view(id)).getText().toString();
    }

    private void syncedHome() {
        Band band = AppStart.bandWithNightAndDay();
        phone.launch();
        AppStart.bind(phone, band);
        // The heart rate must be sent while the band is still bound for the heart-rate share card
        // to show 72.
        band.sendHeartRate(72);
        phone.back();
        phone.back();
    }

    /**
     * Passing false jumps to the page without animation. chooseItem picks the share type from the
     * offered list, and the layout pass ensures the card's views are filled before they are read.
     */
    private void share(int page, int which) {
        ((ViewPager) phone.view(R.id.viewPager)).setCurrentItem(page, false);
        phone.click(R.id.iv_share);
        phone.chooseItem(which);
        phone.layout();
    }

    @Test
    public void eachShareTypeShowsItsCardAndThePlatformsAct() {
        syncedHome();
        share(0, 0);
        // These are the same figures as the default formula in RulesTest gives for 6800 steps.
        assertEquals("6800 steps", text(R.id.tv_count));
        assertEquals("4.08", text(R.id.tv_bottom_left_num));
        assertEquals("272 KCal", text(R.id.tv_bottom_center_num));

        phone.click(R.id.ll_qq);
        // Tapping QQ leaves the card's drawing cache off.
        assertFalse(((RelativeLayout) phone.view(R.id.rlCenter)).isDrawingCacheEnabled());
        phone.click(R.id.ll_twitter);
        // Without a Twitter app installed, tapping Twitter starts nothing.
        assertNull(shadowOf(phone.activity()).getNextStartedActivity());

        ComponentName twitter = new ComponentName("com.twitter.android", "com.twitter.android.ComposerActivity");
        // Registers an activity that accepts ACTION_SEND of image/jpeg, so the second tap resolves
        // to Twitter.
        shadowOf(phone.app.getPackageManager()).addActivityIfNotPresent(twitter);
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            // addDataType declares a checked exception. Because "image/jpeg" is well formed, the
            // rethrow is not expected to run.
            send.addDataType("image/jpeg");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new IllegalStateException(e);
        }
        shadowOf(phone.app.getPackageManager()).addIntentFilterForActivity(twitter, send);
        phone.click(R.id.ll_twitter);
        Intent sent = shadowOf(phone.activity()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals(twitter, sent.getComponent());
        phone.back();

        share(1, 0);
        // Deep sleep of 6.33 h plus 1 h restless makes 7.33 h, which is the 7 h 20 min shown.
        assertEquals("7 h 20 min", text(R.id.tv_count));
        assertEquals("6.33 h", text(R.id.tv_bottom_left_num));
        assertEquals("1 h", text(R.id.tv_bottom_center_num));
        assertEquals("1 times", text(R.id.tv_bottom_right_num));
        phone.back();

        share(0, 1);
        assertEquals("72", text(R.id.tv_count));
        phone.back();
        share(0, 2);
        // The third share type shows "-/-", because this band supplies no value for it.
        assertEquals("-/-", text(R.id.tv_count));
    }

    @Test
    public void detailsOpenFromTheCardsWithTheStoredDaysAndLastNight() {
        syncedHome();
        StateModel yesterday = new StateModel();
        yesterday.setAddress("C0:FF:EE:00:10:20");
        // Thirty hours back always falls on an earlier calendar day, whatever the hour, so the day
        // list gains a second row.
        yesterday.setRecvTime(System.currentTimeMillis() - 30 * 3600 * 1000L);
        yesterday.setState(2);
        yesterday.setSteps(2000);
        yesterday.save();

        ViewPager pages = phone.view(R.id.viewPager);
        pages.getChildAt(0).findViewById(R.id.frame).performClick();
        phone.idle();
        ListView days = phone.view(R.id.lv_days);
        // Row 0 starts with today's date. For row 1, substring(10) skips its ten-character
        // yyyy-MM-dd date, so the check holds whichever day thirty hours back lands on.
        assertEquals(2, days.getAdapter().getCount());
        assertEquals(new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date())
                + "   6800 steps   4.08 km   272 KCal", days.getAdapter().getItem(0));
        // 2000 steps give 1.2 km and 80 KCal, again 0.6 m and 0.04 KCal per step.
        assertEquals("   2000 steps   1.2 km   80 KCal", ((String) days.getAdapter().getItem(1)).substring(10));
        phone.back();

        pages.getChildAt(1).findViewById(R.id.frame).performClick();
        phone.idle();
        BarDataSet bars = ((BarChart) phone.view(R.id.bar_chart)).getData().getDataSets().get(0);
        List<Float> heights = new ArrayList<>();
        for (int i = 0; i < bars.getEntryCount(); i++) heights.add(bars.getEntryForIndex(i).getY());
        assertEquals("[8.0, 5.0, 8.0, 3.0, 8.0, 5.0]", heights.toString());
        // Index 1 (height 5) carries the restless colour and index 3 (height 3) the awake colour.
        assertEquals(phone.app.getResources().getColor(R.color.restless), bars.getColor(1));
        assertEquals(phone.app.getResources().getColor(R.color.awake), bars.getColor(3));
        assertEquals("Deep sleep 6.33 h   Restless 1 h   Awake 1 times", text(R.id.tv_sleep_totals));
        View details = phone.screen();
        assertEquals("1080 x " + ((View) details.getParent()).getHeight(), details.getWidth() + " x " + details.getHeight());
    }

    /**
     * Collects the Strings posted on EventBus while this object is registered. onEvent takes
     * String, so other event types never arrive here.
     */
    private final List<Object> events = new ArrayList<>();

    @Subscribe
    public void onEvent(String event) {
        events.add(event);
    }

    @Test
    public void anAlarmClosesWhenOneOffAndIsArmedAgainWhenRepeating() {
        phone.launch();
        final List<String> broadcasts = new ArrayList<>();
        // Records each ALARM_ON broadcast so that the number of alarms that went off can be
        // counted.
        phone.app.registerReceiver(new android.content.BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent.getAction());
            }
        }, new IntentFilter(AlarmClockReceiver.ALARM_ON));
        // Registration must come before the receivers run so that ALARM_SINGLE is captured.
        // Unregistering after the idle keeps the default bus from holding this object.
        EventBus.getDefault().register(this);
        AlarmModel once = new AlarmModel();
        once.setHour("7");
        once.setMinutes("30");
        // An empty repeat_time marks a one-off alarm. "1;3" lists weekdays separated by
        // semicolons.
        once.setRepeat_time("");
        once.setStatus("open");
        once.save();
        AlarmModel weekly = new AlarmModel();
        weekly.setHour("8");
        weekly.setMinutes("0");
        weekly.setRepeat_time("1;3");
        weekly.setStatus("open");
        weekly.save();

        new AlarmClockReceiver().onReceive(phone.app, new Intent().putExtra("id", once.getId()));
        new AlarmClockReceiver().onReceive(phone.app, new Intent().putExtra("id", weekly.getId()));
        // An intent with no id adds no broadcast and no event: the counts below stay at two
        // broadcasts and one event.
        new AlarmClockReceiver().onReceive(phone.app, new Intent());
        phone.idle();
        EventBus.getDefault().unregister(this);

        // The one-off alarm is switched off by setting its status to "gattClose", while the
        // repeating one stays open and is the only alarm scheduled, at its next computed time.
        assertEquals("gattClose", DataSupport.find(AlarmModel.class, once.getId()).getStatus());
        assertEquals("open", DataSupport.find(AlarmModel.class, weekly.getId()).getStatus());
        assertEquals("[" + AlarmClockReceiver.ALARM_SINGLE + "]", events.toString());
        assertEquals(2, broadcasts.size());
        AlarmManager alarms = (AlarmManager) phone.app.getSystemService(Context.ALARM_SERVICE);
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        assertEquals(AlarmUtils.calculateNextTime(8, 0, "1;3"), shadowOf(alarms).peekNextScheduledAlarm().triggerAtTime);
    }

    /**
     * Seconds and milliseconds are zeroed so the value can be compared exactly. Calendar.add rolls
     * over month and year ends.
     */
    private static long at(int addDays, int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, addDays);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    @Test
    public void nextAlarmTimeIsTodayTomorrowTheEarliestWeekdayOrNextWeek() {
        Calendar now = Calendar.getInstance();
        int hour = now.get(Calendar.HOUR_OF_DAY);
        // Subtracting 1 maps Sunday to 0 through Saturday to 6, which matches the weekday numbers
        // in repeat strings.
        int today = now.get(Calendar.DAY_OF_WEEK) - 1;
        // 23:59 is still ahead only before 23:00, and a null repeat then gives today.
        if (hour < 23) {
            assertEquals(at(0, 23, 59), AlarmUtils.calculateNextTime(23, 59, null));
        }
        // After midnight, 0:00 has passed: a one-off goes to tomorrow, and a repeat on today's
        // weekday only goes seven days on.
        if (hour > 0) {
            assertEquals(at(1, 0, 0), AlarmUtils.calculateNextTime(0, 0, ""));
            assertEquals(at(7, 0, 0), AlarmUtils.calculateNextTime(0, 0, String.valueOf(today)));
        }
        // The modulo wraps around the week. For example, today 5 gives inTwo 0 and inFive 3. The
        // later day is listed first to show that the earliest day is picked, whatever the order.
        int inTwo = (today + 2) % 7;
        int inFive = (today + 5) % 7;
        assertEquals(at(2, 12, 0), AlarmUtils.calculateNextTime(12, 0, inFive + ";" + inTwo));
    }
}
