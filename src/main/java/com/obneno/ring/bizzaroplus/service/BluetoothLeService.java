/*
 * Runs as a sticky foreground service that owns one GATT connection to the band at the saved
 * address. Screens call its static methods and send broadcasts, and the receiver turns each action
 * into a command packet made of an opcode byte plus a body. Every GATT write or read passes
 * through one queue, so only one operation is in flight at a time. Band notifications reach
 * onEvent, which saves readings through LitePal and broadcasts them again. After a disconnect it
 * sets an alarm for ReconnectReceiver, unless the user disconnected manually or no band is saved.
 */
package com.obneno.ring.bizzaroplus.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;

import com.obneno.ring.bizzaroplus.R;
import com.obneno.ring.bizzaroplus.constant.Constant;
import com.obneno.ring.bizzaroplus.model.BloodPressureModel;
import com.obneno.ring.bizzaroplus.model.HeartRateModel;
import com.obneno.ring.bizzaroplus.model.StateModel;
import com.obneno.ring.bizzaroplus.receiver.ReconnectReceiver;
import com.obneno.ring.bizzaroplus.update.OTA;
import com.obneno.ring.bizzaroplus.utils.SPUtils;

import java.nio.charset.Charset;
import java.util.ArrayDeque;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Queue;
import java.util.Set;
import java.util.UUID;

import org.litepal.crud.DataSupport;

/**
 * Keeps the band connected over Bluetooth LE and speaks its protocol (shared/BAND.md): syncs its
 * records into StateModel rows, sends the settings and phone events that the screens and receivers
 * broadcast, and broadcasts what the band reports. The screens reach it through its static members.
 */
public class BluetoothLeService extends Service {
    public static final String TAG = BluetoothLeService.class.getSimpleName();

    /**
     * Commands are written to UUID_COMMAND. The band answers through notifications on UUID_EVENT,
     * which must be turned on by writing its UUID_CCC descriptor.
     */
    public static final UUID UUID_DEVICE_INFO = UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_FIRMWARE_REVISION = UUID.fromString("00002a26-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_BAND_SERVICE = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID UUID_COMMAND = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID UUID_EVENT = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID UUID_CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * OTA image bytes go to UUID_OTA_DATA through writeOTACharacteristic, queued like any other
     * write.
     */
    public static final UUID UUID_OTA_SERVICE = UUID.fromString("0000ffc0-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_OTA_DATA = UUID.fromString("0000ffc1-0000-1000-8000-00805f9b34fb");

    /**
     * Opcodes form the first byte of each packet written to UUID_COMMAND. Some band events carry
     * the opcode with the high bit set, such as 0x81 answering CMD_BATTERY and 0x8B answering
     * CMD_OTA_REQUEST.
     */
    public static final byte CMD_BATTERY = 0x01;
    public static final byte CMD_SYNC = 0x02;
    public static final byte CMD_PROFILE = 0x03;
    public static final byte CMD_DISPLAY = 0x04;
    public static final byte CMD_VIBRATE = 0x05;
    public static final byte CMD_LONG_SIT = 0x06;
    public static final byte CMD_PROTECT = 0x07;
    public static final byte CMD_HEART_RATE = 0x08;
    public static final byte CMD_NOTIFY = 0x09;
    public static final byte CMD_RESTORE = 0x0A;
    public static final byte CMD_OTA_REQUEST = 0x0B;

    /**
     * The kind byte that leads a NOTIFY body, chosen by the receiver from the broadcast action.
     */
    public static final int NOTIFY_CALL_RINGING = 1;
    public static final int NOTIFY_CALL_ANSWERED = 2;
    public static final int NOTIFY_CALL_ENDED = 3;
    public static final int NOTIFY_SMS = 4;
    public static final int NOTIFY_WECHAT = 5;
    public static final int NOTIFY_QQ = 6;
    public static final int NOTIFY_FACEBOOK = 7;
    public static final int NOTIFY_MESSENGER = 8;
    public static final int NOTIFY_TWITTER = 9;

    /**
     * Packet size used for NOTIFY: after the opcode byte and the kind byte, 18 bytes are left for
     * text.
     */
    public static final int PACKET_SIZE = 20;
    /**
     * Milliseconds between a disconnect and the reconnect alarm firing.
     */
    private static final long RECONNECT_DELAY = 5000;
    /**
     * Reusing this ID in updateNotification replaces the shown text rather than adding a second
     * notification.
     */
    private static final int NOTIFICATION_ID = 3;

    /**
     * 0 disconnected, 1 connecting, 2 connected.
     */
    public static int sConnectionState = BluetoothProfile.STATE_DISCONNECTED;
    /**
     * Set for the sync that follows a connection; MainActivity shows its syncing dialog for it.
     */
    public static boolean sFirstSyncing = false;

    /**
     * The running instance, set in onCreate and cleared in onDestroy. While it is null, the static
     * methods that use it do nothing or return false or an empty set.
     */
    private static BluetoothLeService sService;
    /**
     * The current connection. connect replaces it and onDestroy closes it; onConnectionStateChange
     * ignores callbacks from any other BluetoothGatt.
     */
    private static BluetoothGatt sGatt;

    private BluetoothAdapter adapter;
    /**
     * Pending GATT operations and whether one is in flight, both guarded by the service's monitor.
     * Each operation must lead to exactly one next() call, either at once when it cannot start or
     * from the GATT callback that ends it; otherwise the queue stalls.
     */
    private final Queue<Runnable> operations = new ArrayDeque<>();
    private boolean busy = false;
    /**
     * Start of the current history sync in epoch milliseconds. Event 0x82 sets it and every 0x83
     * record after that uses it.
     */
    private long syncBaseTime;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before connect and updateNotification below, since both do nothing while sService is
        // null.
        sService = this;
        sGatt = null;
        sConnectionState = BluetoothProfile.STATE_DISCONNECTED;
        adapter = ((BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        registerReceiver(receiver, intentFilter());
        // Goes to the foreground at once, showing the not-connected text.
        updateNotification(sConnectionState);
        String address = (String) SPUtils.get(this, Constant.TARGET_DEV_ADDRESS, "");
        // Reconnects on start only when a band address is saved and MANUAL_DISCONNECT is not set.
        if (!address.equals("") && !(boolean) SPUtils.get(this, Constant.MANUAL_DISCONNECT, false)) {
            connect(address);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Sticky, so the system restarts the service after killing it, and onCreate then
        // reconnects.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the broadcasts and the reconnect alarm before closing the connection, so nothing
        // reopens it after the service is gone.
        unregisterReceiver(receiver);
        stopReconnect();
        if (sGatt != null) {
            sGatt.close();
            sGatt = null;
        }
        sConnectionState = BluetoothProfile.STATE_DISCONNECTED;
        sService = null;
    }

    public static boolean getConnectionState() {
        return sConnectionState == BluetoothProfile.STATE_CONNECTED;
    }

    public static boolean connect(String address) {
        Log.i(TAG, "connect() - " + address);
        // Returns false with no side effects when the service isn't running, Bluetooth is
        // unavailable, or the address is null or malformed.
        if (sService == null || sService.adapter == null || address == null
                || !BluetoothAdapter.checkBluetoothAddress(address)) {
            return false;
        }
        // A new connection replaces the old one: the old GATT is closed and any operations queued
        // for it are dropped.
        if (sGatt != null) {
            sGatt.close();
        }
        sService.operations.clear();
        sService.busy = false;
        sConnectionState = BluetoothProfile.STATE_CONNECTING;
        BluetoothDevice device = sService.adapter.getRemoteDevice(address);
        // A direct attempt with autoConnect false. The outcome arrives later in
        // onConnectionStateChange, so true here means only that the attempt started.
        sGatt = device.connectGatt(sService, false, sService.gattCallback);
        return sGatt != null;
    }

    public static void disconnect() {
        // Cancels any pending reconnect alarm first. The disconnect callback still schedules a new
        // one unless MANUAL_DISCONNECT is set or no address is saved.
        stopReconnect();
        if (sGatt != null) {
            sGatt.disconnect();
        }
    }

    public static void stopReconnect() {
        if (sService != null) {
            AlarmManager am = (AlarmManager) sService.getSystemService(Context.ALARM_SERVICE);
            // This PendingIntent is built the same way as in scheduleReconnect, so it matches that
            // alarm and cancel removes it.
            am.cancel(reconnectIntent(sService));
        }
    }

    public static BluetoothDevice getConnectedDevice() {
        // Null unless fully connected.
        return getConnectionState() && sGatt != null ? sGatt.getDevice() : null;
    }

    public static Set<BluetoothDevice> getBoundDevices() {
        if (sService == null || sService.adapter == null) {
            return Collections.emptySet();
        }
        return sService.adapter.getBondedDevices();
    }

    public static BluetoothGatt getBluetoothGatt() {
        return sGatt;
    }

    public static void restoreWristband(BluetoothGatt gatt) {
        if (gatt != null && sService != null) {
            // Queued like other commands; dropped when not connected.
            sService.send(UUID_BAND_SERVICE, UUID_COMMAND, new byte[]{CMD_RESTORE});
        }
    }

    /**
     * Shows the connection state in the service's notification: 2 connected, anything else not.
     */
    public static void updateNotification(int type) {
        if (sService == null) {
            return;
        }
        Notification notification = new Notification.Builder(sService)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(sService.getString(R.string.app_name))
                .setContentText(sService.getString(type == BluetoothProfile.STATE_CONNECTED
                        ? R.string.connected : R.string.not_connected))
                .build();
        // Calling startForeground again with the same ID replaces the notification shown.
        sService.startForeground(NOTIFICATION_ID, notification);
    }

    public static void writeOTACharacteristic(byte[] value) {
        if (sService != null) {
            sService.send(UUID_OTA_SERVICE, UUID_OTA_DATA, value);
        }
    }

    private static PendingIntent reconnectIntent(Context context) {
        // Request code 0 and an explicit ReconnectReceiver intent are the same on every call, so
        // scheduleReconnect and stopReconnect refer to the same alarm.
        return PendingIntent.getBroadcast(context, 0, new Intent(context, ReconnectReceiver.class), 0);
    }

    private void scheduleReconnect() {
        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // A one-shot alarm on elapsed time that wakes the device; setting it again replaces the
        // earlier one.
        am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + RECONNECT_DELAY,
                reconnectIntent(this));
    }

    /**
     * GATT allows one operation at a time: each waits for the callback of the one before.
     */
    private synchronized void enqueue(Runnable operation) {
        operations.add(operation);
        // Starts at once only when nothing is in flight; otherwise the callback of the current
        // operation pulls this one.
        if (!busy) {
            next();
        }
    }

    private synchronized void next() {
        Runnable operation = operations.poll();
        // busy stays true while an operation runs and turns false only when the queue is found
        // empty. The operation runs while the monitor is held and may call next() itself,
        // re-entering the lock.
        busy = operation != null;
        if (operation != null) {
            operation.run();
        }
    }

    private void send(final UUID service, final UUID characteristic, final byte[] value) {
        // Nothing is queued while not connected, so commands sent then are dropped, not held.
        if (!getConnectionState()) {
            return;
        }
        enqueue(new Runnable() {
            @Override
            public void run() {
                BluetoothGattCharacteristic c = characteristic(service, characteristic);
                // A missing characteristic or a refused write advances at once, since no
                // onCharacteristicWrite will follow.
                if (c == null) {
                    next();
                    return;
                }
                c.setValue(value);
                if (!sGatt.writeCharacteristic(c)) {
                    next();
                }
            }
        });
    }

    private void command(byte op, byte... body) {
        // Example: command(CMD_LONG_SIT, 1, 60) gives the packet {0x06, 0x01, 0x3C}.
        byte[] packet = new byte[body.length + 1];
        packet[0] = op;
        System.arraycopy(body, 0, packet, 1, body.length);
        send(UUID_BAND_SERVICE, UUID_COMMAND, packet);
    }

    private BluetoothGattCharacteristic characteristic(UUID service, UUID characteristic) {
        // Null when there is no connection, services are not yet discovered, or the band lacks
        // that service or characteristic.
        BluetoothGattService s = sGatt == null ? null : sGatt.getService(service);
        return s == null ? null : s.getCharacteristic(characteristic);
    }

    private void startSync(boolean first) {
        if (getConnectionState()) {
            // first is true only for the sync started from onServicesDiscovered; the sync
            // broadcasts pass false. When not connected, nothing is sent and sFirstSyncing is left
            // as it was.
            sFirstSyncing = first;
            command(CMD_SYNC);
        }
    }

    private static byte flag(boolean on) {
        return (byte) (on ? 1 : 0);
    }

    /**
     * PROFILE: sex, age, height cm, weight kg, then the step goal as a little-endian u16.
     */
    public static byte[] profile(Context context) {
        // Each value is cut to one byte. The goal 8000 (0x1F40) is sent as 0x40, 0x1F, and goals
        // above 65535 lose their high bits. Missing preferences default to sex 0, age 20, height
        // 168 and weight 55.
        int steps = (int) SPUtils.get(context, Constant.TARGET_STEPS, Constant.DEFAULT_STEPS);
        return new byte[]{
                (byte) (int) SPUtils.get(context, Constant.USER_SEX, 0),
                (byte) (int) SPUtils.get(context, Constant.USER_AGE, 20),
                (byte) (int) SPUtils.get(context, Constant.USER_HEIGHT, 168),
                (byte) (int) SPUtils.get(context, Constant.USER_WEIGHT, 55),
                (byte) steps, (byte) (steps >> 8)};
    }

    /**
     * DISPLAY: the eleven display_* preferences in Constant's order.
     */
    public static byte[] display(Context context) {
        // This order is the byte order of the DISPLAY body; each preference defaults to 0 and is
        // sent as one byte.
        String[] keys = {Constant.DISPLAY_TIMEFORMAT, Constant.DISPLAY_LANGUAGE, Constant.DISPLAY_STEPS,
                Constant.DISPLAY_DISTANCE, Constant.DISPLAY_CALORIES, Constant.DISPLAY_HR, Constant.DISPLAY_BATT,
                Constant.DISPLAY_LIFT_TO_VIEW, Constant.DISPLAY_ROTATE_TO_SWITCH, Constant.DISPLAY_HR_ASSIST,
                Constant.DISPLAY_BLOOD_PRESSURE};
        byte[] body = new byte[keys.length];
        for (int i = 0; i < keys.length; i++) {
            body[i] = (byte) (int) SPUtils.get(context, keys[i], 0);
        }
        return body;
    }

    /**
     * NOTIFY's body: the kind, then as much of the text's UTF-8 as fits the packet, whole
     * characters only.
     */
    public static byte[] notifyBody(int kind, String text) {
        byte[] utf8 = text == null ? new byte[0] : text.getBytes(Charset.forName("UTF-8"));
        // At most 18 bytes: PACKET_SIZE less the opcode and kind bytes. Null text gives a body
        // holding only the kind.
        int length = Math.min(utf8.length, PACKET_SIZE - 2);
        // Backs off while the cut lands on a UTF-8 continuation byte (10xxxxxx), so no character
        // is split. Example: 17 ASCII letters then "é" (C3 A9) make 19 bytes; the cut at 18 lands
        // on A9, so length drops to 17 and "é" is left out.
        while (length < utf8.length && (utf8[length] & 0xC0) == 0x80) {
            length--;
        }
        byte[] body = new byte[length + 1];
        body[0] = (byte) kind;
        System.arraycopy(utf8, 0, body, 1, length);
        return body;
    }

    private void notifyBand(int kind, Intent intent, String extra) {
        // The text comes from the named extra; a missing extra yields a body with the kind only.
        command(CMD_NOTIFY, notifyBody(kind, intent.getStringExtra(extra)));
    }

    private static IntentFilter intentFilter() {
        // Lists every action the receiver handles. An action added to the switch must also be
        // added here, or it is never delivered.
        IntentFilter filter = new IntentFilter();
        for (String action : new String[]{Constant.ACTION_START_MANUAL_SYNC, Constant.ACTION_START_AUTO_SYNC,
                Constant.ACTION_REQUEST_RECONNECT, Constant.ACTION_SET_PROFILE, Constant.ACTION_TARGET_STEPS_CHANGED,
                Constant.ACTION_SET_DISPLAY, Constant.ACTION_SET_VIBRATE, Constant.ACTION_SET_LONGSIT,
                Constant.ACTION_SET_PROTECT, Constant.ACTION_SET_HEART_RATE_TEST, Constant.ACTION_INCOMING_RINGING,
                Constant.ACTION_INCOMING_OFFHOOK, Constant.ACTION_INCOMING_IDLE, Constant.ACTION_RECV_SMS,
                Constant.ACTION_WECHAT_NOTIFICATION, Constant.ACTION_QQ_NOTIFICATION,
                Constant.ACTION_FACEBOOK_NOTIFICATION, Constant.ACTION_FACEBOOK_MESSAGE_NOTIFICATION,
                Constant.ACTION_TWITTER_NOTIFICATION, Constant.ACTION_OTA_REQUEST}) {
            filter.addAction(action);
        }
        return filter;
    }

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.i(TAG, "action = " + action);
            switch (action) {
                case Constant.ACTION_START_MANUAL_SYNC:
                case Constant.ACTION_START_AUTO_SYNC:
                    // Both sync actions do the same thing, and passing false keeps the first-sync
                    // dialog flag off.
                    startSync(false);
                    break;
                case Constant.ACTION_REQUEST_RECONNECT:
                    // Reconnects only when disconnected and an address is saved; unlike onCreate,
                    // it does not check MANUAL_DISCONNECT.
                    String address = (String) SPUtils.get(context, Constant.TARGET_DEV_ADDRESS, "");
                    if (!getConnectionState() && !address.equals("")) {
                        connect(address);
                    }
                    break;
                case Constant.ACTION_SET_PROFILE:
                case Constant.ACTION_TARGET_STEPS_CHANGED:
                    // A step goal change resends the whole profile, since the goal is part of it.
                    command(CMD_PROFILE, profile(context));
                    break;
                case Constant.ACTION_SET_DISPLAY:
                    command(CMD_DISPLAY, display(context));
                    break;
                case Constant.ACTION_SET_VIBRATE:
                    // The intent's extra wins, and the stored preference is used only when the
                    // extra is absent; the switches below work the same way.
                    command(CMD_VIBRATE, flag(intent.getBooleanExtra(Constant.VIBRATE,
                            (boolean) SPUtils.get(context, Constant.VIBRATE, true))));
                    break;
                // LONG_SIT body: the on/off flag, then the LONG_SIT_TIME preference as one byte.
                case Constant.ACTION_SET_LONGSIT:
                    command(CMD_LONG_SIT, flag(intent.getBooleanExtra(Constant.LONG_SIT,
                            (boolean) SPUtils.get(context, Constant.LONG_SIT, false))),
                            (byte) (int) SPUtils.get(context, Constant.LONG_SIT_TIME, Constant.DEFAULT_LONG_SIT));
                    break;
                case Constant.ACTION_SET_PROTECT:
                    command(CMD_PROTECT, flag(intent.getBooleanExtra(Constant.PROTECT_DEVICE,
                            (boolean) SPUtils.get(context, Constant.PROTECT_DEVICE, false))));
                    break;
                case Constant.ACTION_SET_HEART_RATE_TEST:
                    command(CMD_HEART_RATE, flag(intent.getBooleanExtra(Constant.HEART_RATE,
                            (boolean) SPUtils.get(context, Constant.HEART_RATE, false))));
                    break;
                case Constant.ACTION_INCOMING_RINGING:
                    notifyBand(NOTIFY_CALL_RINGING, intent, Constant.INCOMING_NUMBER);
                    break;
                case Constant.ACTION_INCOMING_OFFHOOK:
                    notifyBand(NOTIFY_CALL_ANSWERED, intent, Constant.INCOMING_NUMBER);
                    break;
                case Constant.ACTION_INCOMING_IDLE:
                    notifyBand(NOTIFY_CALL_ENDED, intent, Constant.INCOMING_NUMBER);
                    break;
                case Constant.ACTION_RECV_SMS:
                    notifyBand(NOTIFY_SMS, intent, Constant.PUSH_CONTENT);
                    break;
                case Constant.ACTION_WECHAT_NOTIFICATION:
                    notifyBand(NOTIFY_WECHAT, intent, Constant.PUSH_CONTENT);
                    break;
                case Constant.ACTION_QQ_NOTIFICATION:
                    notifyBand(NOTIFY_QQ, intent, Constant.PUSH_CONTENT);
                    break;
                case Constant.ACTION_FACEBOOK_NOTIFICATION:
                    notifyBand(NOTIFY_FACEBOOK, intent, Constant.PUSH_CONTENT);
                    break;
                case Constant.ACTION_FACEBOOK_MESSAGE_NOTIFICATION:
                    notifyBand(NOTIFY_MESSENGER, intent, Constant.PUSH_CONTENT);
                    break;
                case Constant.ACTION_TWITTER_NOTIFICATION:
                    notifyBand(NOTIFY_TWITTER, intent, Constant.PUSH_CONTENT);
                    break;
                case Constant.ACTION_OTA_REQUEST:
                    // The OTA image size is sent as a little-endian 32-bit value: 100000
                    // (0x000186A0) becomes A0 86 01 00.
                    int size = OTA.getBytesCount();
                    command(CMD_OTA_REQUEST, (byte) size, (byte) (size >> 8), (byte) (size >> 16), (byte) (size >> 24));
                    break;
            }
        }
    };

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            Log.i(TAG, "onConnectionStateChange() - " + status + ", " + newState);
            // Ignores callbacks from a connection that connect() has since replaced or closed.
            if (gatt != sGatt) {
                return;
            }
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                sConnectionState = BluetoothProfile.STATE_CONNECTED;
                stopReconnect();
                updateNotification(sConnectionState);
                sendBroadcast(new Intent(Constant.ACTION_GATT_CONNECTED));
                // Everything else waits for service discovery, since commands sent before it would
                // find no characteristics.
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                sConnectionState = BluetoothProfile.STATE_DISCONNECTED;
                sFirstSyncing = false;
                // Uses the same monitor as enqueue and next; operations queued for the lost link
                // are dropped and the queue restarts idle.
                synchronized (BluetoothLeService.this) {
                    operations.clear();
                    busy = false;
                }
                updateNotification(sConnectionState);
                sendBroadcast(new Intent(Constant.ACTION_GATT_DISCONNECTED));
                String address = (String) SPUtils.get(BluetoothLeService.this, Constant.TARGET_DEV_ADDRESS, "");
                // A reconnect is scheduled for any disconnect, unless the user chose it or no band
                // is saved.
                if (!(boolean) SPUtils.get(BluetoothLeService.this, Constant.MANUAL_DISCONNECT, false)
                        && !address.equals("")) {
                    scheduleReconnect();
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // Setup is queued in order. EVENT notifications are enabled first, so the band's
            // answers to the later commands can arrive. Then come the firmware revision read, the
            // battery request, the profile and the first sync.
            enqueue(new Runnable() {
                @Override
                public void run() {
                    BluetoothGattCharacteristic event = characteristic(UUID_BAND_SERVICE, UUID_EVENT);
                    BluetoothGattDescriptor ccc = event == null ? null : event.getDescriptor(UUID_CCC);
                    if (ccc == null) {
                        next();
                        return;
                    }
                    // Both the local notification switch and the descriptor write are needed for
                    // the band's events to reach onCharacteristicChanged.
                    sGatt.setCharacteristicNotification(event, true);
                    ccc.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    // A refused descriptor write advances at once, since no onDescriptorWrite will
                    // follow.
                    if (!sGatt.writeDescriptor(ccc)) {
                        next();
                    }
                }
            });
            enqueue(new Runnable() {
                @Override
                public void run() {
                    BluetoothGattCharacteristic revision = characteristic(UUID_DEVICE_INFO, UUID_FIRMWARE_REVISION);
                    // A missing revision characteristic or a refused read advances at once;
                    // otherwise onCharacteristicRead advances.
                    if (revision == null || !sGatt.readCharacteristic(revision)) {
                        next();
                    }
                }
            });
            command(CMD_BATTERY);
            command(CMD_PROFILE, profile(BluetoothLeService.this));
            startSync(true);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (UUID_FIRMWARE_REVISION.equals(characteristic.getUuid()) && status == BluetoothGatt.GATT_SUCCESS) {
                // The revision is decoded as ASCII, stored under FIRMWARE_VERSION and broadcast.
                String version = new String(characteristic.getValue(), Charset.forName("US-ASCII"));
                SPUtils.put(BluetoothLeService.this, Constant.FIRMWARE_VERSION, version);
                Intent intent = new Intent(Constant.ACTION_READ_FIRMWARE_VERSION);
                intent.putExtra(Constant.FIRMWARE_VERSION, version);
                sendBroadcast(intent);
            }
            // Always advances, whatever was read and whatever the status, since every queued read
            // ends here.
            next();
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // Any write result, success or not, ends the operation in flight.
            next();
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            next();
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Only EVENT notifications are passed on, tagged with the address of the connected
            // band.
            if (UUID_EVENT.equals(characteristic.getUuid())) {
                onEvent(gatt.getDevice().getAddress(), characteristic.getValue());
            }
        }
    };

    private static int u16(byte[] value, int offset) {
        // Little-endian: the bytes 0x40 0x1F give 0x1F40 = 8000.
        return (value[offset] & 0xFF) | (value[offset + 1] & 0xFF) << 8;
    }

    /**
     * One band event, as BAND.md's "Band → phone" table says.
     */
    void onEvent(String address, byte[] value) {
        Intent intent;
        // The event code is in the first byte, masked so that 0x81 and above compare as positive
        // ints; unknown codes are ignored. Each case reads fixed offsets after it.
        switch (value[0] & 0xFF) {
            case 0x81:
                // Battery: percentage at byte 1 and status at byte 2, stored with the band's
                // address and broadcast.
                int percentage = value[1] & 0xFF;
                int status = value[2] & 0xFF;
                SPUtils.put(this, Constant.DEV_BATT_PERCENTAGE, percentage);
                SPUtils.put(this, Constant.DEV_BATT_STATUS, status);
                SPUtils.put(this, Constant.DEV_INFO_ADDR, address);
                intent = new Intent(Constant.ACTION_READ_BATTERY);
                intent.putExtra(Constant.DEV_BATT_PERCENTAGE, percentage);
                intent.putExtra(Constant.DEV_BATT_STATUS, status);
                sendBroadcast(intent);
                break;
            case 0x82:
                // Sync base: bytes 1 to 4 are a little-endian 32-bit count of seconds, turned into
                // milliseconds. Example: 10 00 01 00 gives 16 + 1×65536 = 65552 s, so 65552000 ms.
                syncBaseTime = (u16(value, 1) | (long) u16(value, 3) << 16) * 1000L;
                sendBroadcast(new Intent(Constant.ACTION_START_SYNCING));
                break;
            case 0x83:
                // History record: state at byte 1, step total as u16 at 2, minutes since the base
                // as u16 at 4. It relies on the 0x82 that began this sync.
                record(address, syncBaseTime, value[1] & 0xFF, u16(value, 2), u16(value, 4)).save();
                break;
            case 0x84:
                // Sync end: stores the sync time and the band's address, then reports today's
                // total read back from the saved rows.
                SPUtils.put(this, Constant.LAST_SYNC_TIME_LONG, System.currentTimeMillis());
                SPUtils.put(this, Constant.DATA_ADDRESS, address);
                intent = new Intent(Constant.ACTION_SYNC_END);
                intent.putExtra(Constant.STEPS, todaySteps(address));
                sendBroadcast(intent);
                break;
            case 0x85:
                long now = System.currentTimeMillis();
                // Realtime state and steps are stamped with the current time and mins 0; isSync is
                // switched to 0 after record() has set it to 1.
                StateModel realtime = record(address, now, value[1] & 0xFF, u16(value, 2), 0);
                realtime.setIsSync(0);
                realtime.save();
                intent = new Intent(Constant.ACTION_ACTION_CHANGED);
                intent.putExtra(Constant.STEPS, u16(value, 2));
                sendBroadcast(intent);
                break;
            case 0x86:
                sendBroadcast(new Intent(Constant.ACTION_LONGSIT_DETECTED));
                break;
            case 0x87:
                HeartRateModel heartRate = new HeartRateModel();
                heartRate.setAddress(address);
                heartRate.setRecvTime(System.currentTimeMillis());
                // The rate is one unsigned byte, 0 to 255.
                heartRate.setHeartRate(value[1] & 0xFF);
                heartRate.save();
                intent = new Intent(Constant.ACTION_HEART_RATE_CHANGED);
                intent.putExtra(Constant.HEART_RATE, value[1] & 0xFF);
                sendBroadcast(intent);
                break;
            case 0x88:
                BloodPressureModel bloodPressure = new BloodPressureModel();
                bloodPressure.setAddress(address);
                bloodPressure.setRecvTime(System.currentTimeMillis());
                // Systolic is at byte 1 and diastolic at byte 2, each one unsigned byte.
                bloodPressure.setSystolic(value[1] & 0xFF);
                bloodPressure.setDiastolic(value[2] & 0xFF);
                bloodPressure.save();
                intent = new Intent(Constant.ACTION_BLOOD_PRESSURE_CHANGED);
                intent.putExtra(Constant.SYSTOLIC, value[1] & 0xFF);
                intent.putExtra(Constant.DIASTOLIC, value[2] & 0xFF);
                sendBroadcast(intent);
                break;
            case 0x8B:
                // Only a byte 1 equal to 1 counts as confirmation; any other value produces no
                // broadcast.
                if (value[1] == 1) {
                    sendBroadcast(new Intent(Constant.ACTION_OTA_CONFIRMED));
                }
                break;
        }
    }

    /**
     * A synced record: received mins minutes after the sync's base time.
     */
    public static StateModel record(String address, long baseTime, int state, int steps, int mins) {
        StateModel model = new StateModel();
        // isSync 1 and isCurrent 0 are defaults here; the realtime case sets isSync back to 0.
        model.setIsSync(1);
        model.setIsCurrent(0);
        model.setBaseTime(baseTime);
        model.setMins(mins);
        // Example: baseTime 65552000 and mins 30 give recvTime 65552000 + 1800000 = 67352000.
        model.setRecvTime(baseTime + mins * 60 * 1000L);
        model.setState(state);
        model.setSteps(steps);
        model.setAddress(address);
        return model;
    }

    /**
     * Today's steps of the band, as SportFragment reads them.
     */
    public static int todaySteps(String address) {
        // The window runs from local midnight today to one millisecond before midnight plus 24
        // hours. It covers only walking and running rows (states 1 and 2) of this band.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long start = calendar.getTimeInMillis();
        List<StateModel> models = DataSupport.where("recvTime BETWEEN ? AND ? AND address=? AND (State=1 OR State=2)",
                String.valueOf(start), String.valueOf(start + 24 * 3600 * 1000L - 1), address)
                .order("recvTime ASC").find(StateModel.class);
        return StateModel.dayTotal(models);
    }
}
