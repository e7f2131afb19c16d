/*
 * Drives the settings screens through the Phone and Band test hosts and checks the bytes each
 * setting leaves in the band's settings table, which is indexed by BluetoothLeService command
 * constants. Before each test the app is launched, bound to a band that holds a night and a day of
 * data, and backed out of the binding screen. Further tests cover the restore confirmation, and
 * forwarding of SMS, calls and WeChat notifications, each gated by its preference switch. The last
 * test covers how notifyBody cuts text to the packet.
 */
package com.obneno.ring.bizzaroplus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.NumberPicker;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.kyleduo.switchbutton.SwitchButton;
import com.obneno.ring.bizzaroplus.host.AppStart;
import com.obneno.ring.bizzaroplus.host.Band;
import com.obneno.ring.bizzaroplus.host.Phone;
import com.obneno.ring.bizzaroplus.receiver.IncomingReceiver;
import com.obneno.ring.bizzaroplus.receiver.SMSReceiver;
import com.obneno.ring.bizzaroplus.service.BluetoothLeService;
import com.obneno.ring.bizzaroplus.service.NotificationService_160;
import com.obneno.ring.bizzaroplus.utils.SPUtils;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsToBandTest {
    /**
     * JUnit makes a new instance of the class for every test, so each test gets a fresh phone and
     * a fresh band.
     */
    private final Phone phone = new Phone();
    private final Band band = AppStart.bandWithNightAndDay();

    @Before
    public void bindThenOpenSettings() {
        // the profile screen also reports to the server: a closed port on this machine
        SPUtils.put(phone.app, "base_url", "http://127.0.0.1:9/");
        // launch must come before bind, because bind works through the running app.
        phone.launch();
        AppStart.bind(phone, band);
        phone.back();
    }

    /**
     * Every caller expects a MaterialDialog to be on top, so the cast fails loudly if a different
     * dialog is showing.
     */
    private MaterialDialog dialog() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    private void pick(int value) {
        ((NumberPicker) dialog().findViewById(R.id.numberPicker)).setValue(value);
        // Both lookups reach the same dialog because nothing new is shown between them. The idle
        // that follows lets the queued write to the band run before any assertion.
        dialog().findViewById(R.id.tv_positive).performClick();
        phone.idle();
    }

    @Test
    public void profileAndStepGoalReachTheBand() {
        View settings = phone.screen();
        // The screen must fill the full 1080-pixel width and the whole height of its parent.
        assertEquals("1080 x " + ((View) settings.getParent()).getHeight(), settings.getWidth() + " x " + settings.getHeight());
        phone.click(R.id.rl_profile);
        phone.click(R.id.rl_height);
        pick(180);
        phone.click(R.id.rl_weight);
        pick(70);
        phone.click(R.id.rlLongsit);
        // The picker value 3 arrives on the band as {1, 60}. The byte sent is therefore not the
        // picked number itself.
        pick(3);
        assertArrayEquals(new byte[]{1, 60}, band.settings[BluetoothLeService.CMD_LONG_SIT]);
        // The profile is asserted only after back(), which is when leaving the profile screen
        // sends it.
        phone.back();
        // Height 180 and weight 70 come from the pickers, and the cast is needed because 180 is
        // above the byte range. The last two bytes are the step goal with its low byte first:
        // 0x1F40 is 8000.
        assertArrayEquals(new byte[]{0, 20, (byte) 180, 70, 0x40, 0x1F}, band.settings[BluetoothLeService.CMD_PROFILE]);

        SPUtils.put(phone.app, "target_steps", 10000);
        // The broadcast makes the app send the profile again after the goal changes. It now ends
        // 0x10, 0x27, which is 0x2710 or 10000.
        phone.app.sendBroadcast(new Intent("com.obneno.ring.bizzaroplus.ACTION_TARGET_STEPS_CHANGED"));
        phone.idle();
        assertArrayEquals(new byte[]{0, 20, (byte) 180, 70, 0x10, 0x27}, band.settings[BluetoothLeService.CMD_PROFILE]);
    }

    @Test
    public void displayAndReminderSwitchesReachTheBand() {
        phone.click(R.id.rl_display);
        ((SwitchButton) phone.view(R.id.sb_display_steps)).setChecked(false);
        ((SwitchButton) phone.view(R.id.sb_display_liftToView)).setChecked(true);
        phone.back();
        // The display settings are written when the screen is left, with steps now off and
        // lift-to-view on.
        assertArrayEquals(new byte[]{0, 1, 0, 1, 1, 1, 1, 1, 0, 0, 1}, band.settings[BluetoothLeService.CMD_DISPLAY]);

        phone.click(R.id.rl_notify);
        ((SwitchButton) phone.view(R.id.sb_shock)).setChecked(false);
        ((SwitchButton) phone.view(R.id.sb_long_sit)).setChecked(true);
        ((SwitchButton) phone.view(R.id.sb_protect)).setChecked(true);
        ((SwitchButton) phone.view(R.id.sb_heart)).setChecked(true);
        // Each switch writes its own command. Idling lets all four writes reach the band before
        // the checks.
        phone.idle();
        assertArrayEquals(new byte[]{0}, band.settings[BluetoothLeService.CMD_VIBRATE]);
        assertArrayEquals(new byte[]{1, 30}, band.settings[BluetoothLeService.CMD_LONG_SIT]);
        assertArrayEquals(new byte[]{1}, band.settings[BluetoothLeService.CMD_PROTECT]);
        assertArrayEquals(new byte[]{1}, band.settings[BluetoothLeService.CMD_HEART_RATE]);
        // The heart-rate switch is also kept in the heart_rate preference, besides being sent to
        // the band.
        assertEquals(true, SPUtils.get(phone.app, "heart_rate", false));
    }

    @Test
    public void restoringAsksFirstThenClearsTheBand() {
        phone.click(R.id.rl_restore);
        // Tapping restore alone leaves the band's 12 records in place. Only the confirmation's
        // positive button clears them.
        assertEquals(12, band.records.size());
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        phone.idle();
        assertEquals(0, band.records.size());
    }

    /** An SMS-DELIVER PDU from 10086 whose text is UCS-2. */
    private static byte[] smsPdu(String text) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        // UTF-16BE gives two octets per character here. The last head byte counts those octets, so
        // the byte cast limits a part to 127 octets.
        byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
        byte[] head = {0x00, 0x04, 0x05, (byte) 0x81, 0x01, 0x68, (byte) 0xF0, 0x00, 0x08,
                0x62, 0x21, 0x61, 0x21, 0x43, 0x00, 0x00, (byte) body.length};
        pdu.write(head, 0, head.length);
        pdu.write(body, 0, body.length);
        return pdu.toByteArray();
    }

    /** An SMS whose text comes in these parts, as a long one does. */
    private void receiveSms(String... parts) {
        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
        Object[] pdus = new Object[parts.length];
        // Each part becomes its own PDU. The final assertion shows the receiver joining "Meet at "
        // and "six" into one message.
        for (int i = 0; i < parts.length; i++) pdus[i] = smsPdu(parts[i]);
        sms.putExtra("pdus", pdus);
        sms.putExtra("format", "3gpp");
        // The receiver is called directly instead of through a broadcast, and the idle lets
        // whatever it queued run.
        new SMSReceiver().onReceive(phone.app, sms);
        phone.idle();
    }

    @Test
    public void phoneEventsReachTheBandOnlyWhileTheirSwitchIsOn() {
        receiveSms("Not forwarded");
        Intent ringing = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        ringing.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING);
        ringing.putExtra("incoming_number", "13800138000");
        new IncomingReceiver().onReceive(phone.app, ringing);
        phone.idle();
        // With no notification preference set, neither the SMS nor the ringing call reaches the
        // band.
        assertTrue(band.notifications.isEmpty());

        SPUtils.put(phone.app, "message_notification", true);
        SPUtils.put(phone.app, "call_notification", true);
        SPUtils.put(phone.app, "wechat_notification", true);
        receiveSms("Meet at ", "six");
        new IncomingReceiver().onReceive(phone.app, ringing);
        Notification wechat = new Notification();
        wechat.extras.putCharSequence(Notification.EXTRA_TEXT, "晚上一起吃饭吗？我们在老地方见");
        // buildService().create() gives a listener instance without binding it to the system's
        // notification service.
        NotificationService_160 listener = Robolectric.buildService(NotificationService_160.class).create().get();
        listener.onNotificationPosted(new StatusBarNotification("com.tencent.mm", "com.tencent.mm", 1, null,
                Process.myUid(), 0, 0, wechat, Process.myUserHandle(), 0));
        phone.idle();

        // Entries read as type:text. The WeChat text is cut to its first six characters, 18 UTF-8
        // bytes, the same limit that notifyBody enforces in the next test.
        assertEquals("[4:Meet at six, 1:13800138000, 5:晚上一起吃饭]", band.notifications.toString());
        // what the app hands on inside itself is addressed to the app alone
        int addressed = 0;
        // Each internal broadcast that carries push_content or incoming_number must name the app's
        // own package. There are exactly three of them: the SMS, the call and the WeChat message.
        for (Intent sent : shadowOf(phone.app).getBroadcastIntents()) {
            if (sent.hasExtra("push_content") || sent.hasExtra("incoming_number")) {
                assertEquals(phone.app.getPackageName(), sent.getPackage());
                addressed++;
            }
        }
        assertEquals(3, addressed);
    }

    @Test
    public void notifyTextIsCutToThePacketOnCharacterBoundaries() {
        // The packet is one type byte, 9 for Twitter here, followed by at most 18 bytes of UTF-8.
        // The 26 letters are therefore cut to 18.
        byte[] ascii = BluetoothLeService.notifyBody(BluetoothLeService.NOTIFY_TWITTER, "abcdefghijklmnopqrstuvwxyz");
        assertEquals(19, ascii.length);
        assertEquals(9, ascii[0]);
        assertEquals("abcdefghijklmnopqr", new String(ascii, 1, 18, StandardCharsets.UTF_8));

        // Seven CJK characters need 21 bytes, so six characters (18 bytes) are kept.
        byte[] chinese = BluetoothLeService.notifyBody(BluetoothLeService.NOTIFY_WECHAT, "一二三四五六七");
        assertEquals(1 + 18, chinese.length);
        // "ab" plus five CJK characters is 17 bytes. A sixth character would make 20, so the text
        // stops at 17 bytes rather than split a character.
        byte[] mixed = BluetoothLeService.notifyBody(BluetoothLeService.NOTIFY_QQ, "ab一二三四五六七");
        assertEquals("ab一二三四五", new String(mixed, 1, mixed.length - 1, StandardCharsets.UTF_8));

        // Null text yields only the type byte.
        assertEquals(1, BluetoothLeService.notifyBody(BluetoothLeService.NOTIFY_CALL_ENDED, null).length);
    }
}
