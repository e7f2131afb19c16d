/*
 * The app's start under Robolectric (its host, not the app's code): the phone's Bluetooth is on, the
 * stand-in band is in range with a night and a day of records, the app is launched through its
 * launcher intent, binds the band from Settings > My device, syncs, and its home screen's two cards
 * are saved as target/start.png and target/start-sleep.png. Run it with: mvn -q test -Dtest=AppStart
 */
package com.obneno.ring.bizzaroplus.host;

import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.obneno.ring.bizzaroplus.R;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    /** A band whose records start at 21:00 last night: a night's sleep, then today's walks. */
    public static Band bandWithNightAndDay() {
        Band band = new Band("MS1020", "C0:FF:EE:00:10:20");
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        band.baseTime = calendar.getTimeInMillis() - 3 * 3600 * 1000L;
        int[][] records = {
                {4, 0, 90}, {3, 0, 120}, {5, 0, 240}, {3, 0, 270}, {4, 0, 360}, {3, 0, 370},
                {5, 0, 540}, {4, 0, 570}, {1, 300, 600}, {1, 1500, 660}, {2, 4200, 780}, {1, 6800, 960}};
        for (int[] r : records) band.records.add(new Band.Record(r[0], r[1], r[2]));
        return band;
    }

    /** Settings > My device, the band's row, tapped once it is listed: the app binds and syncs. */
    public static void bind(Phone phone, Band band) {
        phone.click(R.id.iv_setting);
        phone.click(R.id.rl_device);
        band.advertise();
        phone.idle();
        phone.clickRow(R.id.recyclerView, 0);
    }

    @Test
    public void start() throws Exception {
        Phone phone = new Phone();
        Band band = bandWithNightAndDay();
        phone.launch();
        bind(phone, band);
        System.out.println("My device: " + ((TextView) phone.view(R.id.tv_Version)).getText()
                + ", battery " + ((TextView) phone.view(R.id.tv_BatteryState)).getText());
        phone.back();
        StringBuilder screens = new StringBuilder("Settings opens:");
        for (int row : new int[]{R.id.rl_device, R.id.rl_profile, R.id.rl_notify, R.id.rl_display, R.id.rl_third_party}) {
            phone.click(row);
            screens.append(" ").append(((TextView) phone.view(R.id.tv_title)).getText()).append(",");
            phone.back();
        }
        System.out.println(screens.substring(0, screens.length() - 1));
        System.out.println("Screens saved: " + phone.screenshot("start-settings.png").getAbsolutePath());
        phone.back();
        ViewPager pages = phone.view(R.id.viewPager);
        System.out.println("Sport card: " + ((TextView) pages.getChildAt(0).findViewById(R.id.tv_count)).getText());
        System.out.println("Sleep card: " + ((TextView) pages.getChildAt(1).findViewById(R.id.tv_count)).getText());
        System.out.println("               " + phone.screenshot("start.png").getAbsolutePath());
        pages.setCurrentItem(1, false);
        phone.idle();
        System.out.println("               " + phone.screenshot("start-sleep.png").getAbsolutePath());
        pages.getChildAt(1).findViewById(R.id.frame).performClick();
        phone.idle();
        System.out.println("               " + phone.screenshot("start-sleep-details.png").getAbsolutePath());
    }
}
