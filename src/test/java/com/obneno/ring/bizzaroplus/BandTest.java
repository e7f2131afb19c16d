/*
 * Robolectric tests that drive the app through a Phone host and a simulated Band, built by
 * AppStart with night and day records and bound with AppStart.bind after launch. They check what
 * binding leaves in preferences, the LitePal StateModel rows and the home cards, and how realtime
 * data, resume, unbinding, dropped links, battery and alert messages and the device search reach
 * the app. The tests read shared state straight from SPUtils preferences, the LitePal database and
 * BluetoothLeService's connection state.
 */
package com.obneno.ring.bizzaroplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.obneno.ring.bizzaroplus.host.AppStart;
import com.obneno.ring.bizzaroplus.host.Band;
import com.obneno.ring.bizzaroplus.host.Phone;
import com.obneno.ring.bizzaroplus.model.BloodPressureModel;
import com.obneno.ring.bizzaroplus.model.HeartRateModel;
import com.obneno.ring.bizzaroplus.model.StateModel;
import com.obneno.ring.bizzaroplus.service.BluetoothLeService;
import com.obneno.ring.bizzaroplus.utils.SPUtils;

import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BandTest {
    /**
     * JUnit creates a new test instance for each method, so each test gets its own Phone.
     */
    private final Phone phone = new Phone();

    private String text(int id) {
        return ((TextView) phone.view(id)).getText().toString();
    }

    /**
     * Reads a TextView inside the row at position of the R.id.recyclerView list.
     */
    private String rowText(int position, int id) {
        return ((TextView) phone.row(R.id.recyclerView, position).findViewById(id)).getText().toString();
    }

    /**
     * Looks up, through Robolectric's shadow, the notification posted with this id; the tests
     * expect battery messages on id 2 and the long-sit alert on id 1.
     */
    private Notification notification(int id) {
        NotificationManager manager = (NotificationManager) phone.app.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(id);
    }

    @Test
    public void bindingSyncsTheBandIntoTheHomeCards() {
        Band band = AppStart.bandWithNightAndDay();
        phone.launch();
        AppStart.bind(phone, band);

        assertTrue(band.isConnected());
        assertEquals("C0:FF:EE:00:10:20", SPUtils.get(phone.app, "target_address", ""));
        assertEquals("MS1020", SPUtils.get(phone.app, "target_name", ""));
        assertEquals("C0:FF:EE:00:10:20", SPUtils.get(phone.app, "data_address", ""));
        assertEquals("41.60.00.01", SPUtils.get(phone.app, "firmware_version", ""));
        assertEquals("Firmware version : 41.60.00.01", text(R.id.tv_Version));
        assertEquals("Not charging", text(R.id.tv_BatteryState));
        assertEquals("Connected", rowText(0, R.id.tv_status));
        // Binding must have filled the band's slot for CMD_PROFILE.
        assertNotNull(band.settings[BluetoothLeService.CMD_PROFILE]);
        // The latest dialog is the sync progress, which must already be closed once bind returns.
        ProgressDialog syncing = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("Syncing…", shadowOf(syncing).getMessage().toString());
        assertFalse(syncing.isShowing());

        // Sorting by recvTime makes rows.get(9) the tenth record; the count must match the band's
        // record list one to one.
        List<StateModel> rows = DataSupport.where("address=?", band.address).order("recvTime ASC").find(StateModel.class);
        assertEquals(band.records.size(), rows.size());
        StateModel walk = rows.get(9);
        // 660 min × 60000 ms puts this row 11 h after the band's base time.
        assertEquals(band.baseTime + 660 * 60000L, walk.getRecvTime());
        assertEquals(band.baseTime, walk.getBaseTime());
        assertEquals(1, walk.getState());
        assertEquals(1500, walk.getSteps());
        assertEquals(1, walk.getIsSync());

        // Two back presses return to the screen with the home viewPager, whose page 0 is the sport
        // card and page 1 the sleep card.
        phone.back();
        phone.back();
        ViewPager pages = phone.view(R.id.viewPager);
        assertEquals("6800 steps", ((TextView) pages.getChildAt(0).findViewById(R.id.tv_count)).getText().toString());
        assertEquals("7 h 20 min", ((TextView) pages.getChildAt(1).findViewById(R.id.tv_count)).getText().toString());
    }

    @Test
    public void realtimeStepsBecomeTodaysCount() {
        Band band = AppStart.bandWithNightAndDay();
        // a day earlier, so every synced record lies before the realtime one, at any hour
        band.baseTime -= 24 * 3600 * 1000L;
        phone.launch();
        AppStart.bind(phone, band);
        phone.back();
        phone.back();
        // The realtime 7200 must then show as today's count in place of the synced steps.
        band.sendRealtime(1, 7200);
        phone.idle();
        ViewPager pages = phone.view(R.id.viewPager);
        assertEquals("7200 steps", ((TextView) pages.getChildAt(0).findViewById(R.id.tv_count)).getText().toString());
    }

    @Test
    public void aDaySyncedBeforeNineIsSyncedAgainOnResumeAfterIt() {
        Band band = AppStart.bandWithNightAndDay();
        phone.launch();
        AppStart.bind(phone, band);
        // nine is today at 09:01:00; before is that moment a day earlier, saved as the last sync
        // time.
        Calendar nine = Calendar.getInstance();
        nine.set(Calendar.HOUR_OF_DAY, 9);
        nine.set(Calendar.MINUTE, 1);
        nine.set(Calendar.SECOND, 0);
        long before = nine.getTimeInMillis() - 24 * 3600 * 1000L;
        SPUtils.put(phone.app, "last_sync_time_long", before);

        phone.resume();

        // The expectation follows the real clock: run at 14:00, resume must replace the saved
        // time; run at 08:00, it must keep it.
        boolean afterNine = System.currentTimeMillis() > nine.getTimeInMillis();
        assertEquals(afterNine, (long) SPUtils.get(phone.app, "last_sync_time_long", 0L) != before);
    }

    @Test
    public void tappingTheConnectedRowUnbindsTheBand() {
        Band band = AppStart.bandWithNightAndDay();
        phone.launch();
        AppStart.bind(phone, band);

        phone.clickRow(R.id.recyclerView, 0);

        // After tapping row 0 the band is down, the saved target gone, manual_disconnect set and
        // no reconnect alarm left in Robolectric's alarm shadow.
        assertFalse(band.isConnected());
        assertFalse(BluetoothLeService.getConnectionState());
        assertFalse(SPUtils.contains(phone.app, "target_address"));
        assertTrue((boolean) SPUtils.get(phone.app, "manual_disconnect", false));
        AlarmManager alarms = (AlarmManager) phone.app.getSystemService(Context.ALARM_SERVICE);
        assertNull(shadowOf(alarms).peekNextScheduledAlarm());
        assertEquals("Not connected", rowText(0, R.id.tv_status));
    }

    @Test
    public void aDropReconnectsUnlessTheSavedRowIsTapped() {
        Band band = AppStart.bandWithNightAndDay();
        phone.launch();
        AppStart.bind(phone, band);
        AlarmManager alarms = (AlarmManager) phone.app.getSystemService(Context.ALARM_SERVICE);

        // A drop the user did not ask for must schedule a reconnect alarm; firing it by hand
        // reconnects the band.
        band.drop();
        phone.idle();
        assertFalse(BluetoothLeService.getConnectionState());
        ShadowAlarmManager.ScheduledAlarm reconnect = shadowOf(alarms).peekNextScheduledAlarm();
        shadowOf(alarms).fireAlarm(reconnect);
        phone.idle();
        assertTrue(band.isConnected());
        assertTrue(BluetoothLeService.getConnectionState());

        // A second drop, then a tap on the saved row, must cancel the pending alarm and forget the
        // target.
        band.drop();
        phone.idle();
        phone.clickRow(R.id.recyclerView, 0);
        assertNull(shadowOf(alarms).peekNextScheduledAlarm());
        assertFalse(SPUtils.contains(phone.app, "target_address"));
    }

    @Test
    public void batteryLongSitHeartRateAndBloodPressureReachTheApp() {
        Band band = AppStart.bandWithNightAndDay();
        // 15 % at bind time must raise the low-battery text on notification 2.
        band.batteryPercent = 15;
        phone.launch();
        AppStart.bind(phone, band);
        assertEquals("The band's battery is low", notification(2).extras.getString(Notification.EXTRA_TEXT));

        // Setting 96 % and status 1, then dropping and firing the reconnect alarm, makes the app
        // read the battery again; notification 2 then reads fully charged.
        band.batteryPercent = 96;
        band.batteryStatus = 1;
        band.drop();
        phone.idle();
        AlarmManager alarms = (AlarmManager) phone.app.getSystemService(Context.ALARM_SERVICE);
        shadowOf(alarms).fireAlarm(shadowOf(alarms).peekNextScheduledAlarm());
        phone.idle();
        assertEquals("The band is fully charged", notification(2).extras.getString(Notification.EXTRA_TEXT));

        // These three messages must yield long-sit notification 1 and a HeartRateModel and a
        // BloodPressureModel row for this band, checked with findLast.
        band.sendLongSit();
        band.sendHeartRate(72);
        band.sendBloodPressure(120, 80);
        phone.idle();
        assertEquals("You have been sitting for a long time", notification(1).extras.getString(Notification.EXTRA_TEXT));
        assertEquals(72, DataSupport.where("address=?", band.address).findLast(HeartRateModel.class).getHeartRate());
        assertEquals("120/80", DataSupport.where("address=?", band.address).findLast(BloodPressureModel.class).toString());
    }

    @Test
    public void syncEndCarriesTodaysLastStepsAboveZero() {
        Band band = AppStart.bandWithNightAndDay();
        // An extra record goes after the night-and-day ones; the sync-end broadcast must still
        // report 6800.
        band.records.add(new Band.Record(1, 0, 1000));
        // A one-slot array lets the anonymous receiver write the result; -1 means no sync-end
        // broadcast arrived.
        final int[] steps = {-1};
        phone.launch();
        // Registered before bind so the broadcast sent during the sync is caught.
        phone.app.registerReceiver(new android.content.BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                steps[0] = intent.getIntExtra("steps", -1);
            }
        }, new android.content.IntentFilter("com.obneno.ring.bizzaroplus.ACTION_SYNC_END"));
        AppStart.bind(phone, band);
        assertEquals(6800, steps[0]);
    }

    @Test
    public void searchListsBandsByModelAndShowsBatteryBands() {
        phone.launch();
        phone.click(R.id.iv_setting);
        phone.click(R.id.rl_device);
        // Each model name paired with the name the list must show; the band named Other must not
        // be listed, so the count stays 5.
        String[][] bands = {{"MS1001", "Band MS1001"}, {"MS1020", "Band MS1020"}, {"MS1021", "F0"},
                {"MS1022", "CB608"}, {"MS1030", "1030"}};
        for (int i = 0; i < bands.length; i++) {
            new Band(bands[i][0], "C0:FF:EE:00:00:0" + i).advertise();
        }
        new Band("Other", "C0:FF:EE:00:00:09").advertise();
        phone.idle();
        RecyclerView list = phone.view(R.id.recyclerView);
        assertEquals(bands.length, list.getAdapter().getItemCount());
        for (int i = 0; i < bands.length; i++) {
            assertEquals(bands[i][1], rowText(i, R.id.device_name));
        }

        // Each percentage paired with the icon expected; 69 and 70 map to different icons, so a
        // step lies between them.
        int[][] icons = {{5, R.drawable.battery_16}, {10, R.drawable.battery_15}, {45, R.drawable.battery_14},
                {69, R.drawable.battery_13}, {70, R.drawable.battery_12}, {90, R.drawable.battery_11}};
        for (int[] icon : icons) {
            Intent battery = new Intent("com.obneno.ring.bizzaroplus.ACTION_READ_BATTERY");
            battery.putExtra("batt_percentage", icon[0]);
            battery.putExtra("batt_status", 2);
            phone.app.sendBroadcast(battery);
            phone.idle();
            ImageView view = phone.view(R.id.iv_battery);
            assertEquals(icon[1], shadowOf(view.getDrawable()).getCreatedFromResId());
        }
        // After broadcasts carrying batt_status 2, the battery state text must read Charged.
        assertEquals("Charged", text(R.id.tv_BatteryState));
    }
}
