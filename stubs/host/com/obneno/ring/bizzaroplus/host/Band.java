/*
 * Stand-in for the band (a device, not the app's code), after shared/BAND.md. Through Robolectric's
 * Bluetooth shadows it answers LE scans with its name and address, takes the GATT connection, keeps
 * its records, settings, notifications and OTA image, and answers the app's commands from them.
 */
package com.obneno.ring.bizzaroplus.host;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.robolectric.shadows.ShadowBluetoothGatt;

public class Band {
    static final UUID DEVICE_INFO = UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb");
    static final UUID FIRMWARE_REVISION = UUID.fromString("00002a26-0000-1000-8000-00805f9b34fb");
    static final UUID SERVICE = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    static final UUID COMMAND = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
    static final UUID EVENT = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
    static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    static final UUID OTA_SERVICE = UUID.fromString("0000ffc0-0000-1000-8000-00805f9b34fb");
    static final UUID OTA_DATA = UUID.fromString("0000ffc1-0000-1000-8000-00805f9b34fb");

    /** One stored record: state, the day's running step total, minutes after the base time. */
    public static class Record {
        public final int state, steps, mins;

        public Record(int state, int steps, int mins) {
            this.state = state;
            this.steps = steps;
            this.mins = mins;
        }
    }

    public final String name;
    public final String address;
    public final BluetoothDevice device;
    private final Handler air = new Handler(Looper.getMainLooper());

    public String firmwareVersion = "41.60.00.01";
    public int batteryPercent = 80;
    public int batteryStatus = 3;
    public long baseTime;
    public final List<Record> records = new ArrayList<>();
    /** The last body each setting command carried, by its op; null when never sent or restored. */
    public final byte[][] settings = new byte[0x0B][];
    /** NOTIFY packets as kind and text. */
    public final List<String> notifications = new ArrayList<>();
    public int otaSize = -1;
    public boolean otaStarted;
    public boolean otaEnded;
    public final ByteArrayOutputStream otaImage = new ByteArrayOutputStream();
    public String otaError;

    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private BluetoothGattCharacteristic event;
    private int nextBlock;

    public Band(String name, String address) {
        this.name = name;
        this.address = address;
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(new org.robolectric.shadows.ShadowBluetoothDevice.BluetoothGattConnectionInterceptor() {
            @Override
            public void onNewGattConnection(BluetoothGatt newGatt) {
                accept(newGatt);
            }
        });
    }

    /** Answers each LE scan that is running with an advertisement of the band. */
    public void advertise() {
        for (BluetoothAdapter.LeScanCallback callback : shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks()) {
            // The RSSI is always -55 and the scan record is empty, whereas Android's onLeScan gets
            // the signal strength measured for each advertisement and the bytes the device
            // advertised.
            callback.onLeScan(device, -55, new byte[0]);
        }
    }

    public boolean isConnected() {
        return gatt != null && shadowOf(gatt).isConnected();
    }

    /** The link drops without the phone asking. */
    public void drop() {
        shadowOf(gatt).notifyDisconnection(address);
    }

    public void sendRealtime(int state, int steps) {
        send(0x85, state, steps & 0xFF, steps >> 8);
    }

    public void sendLongSit() {
        send(0x86);
    }

    public void sendHeartRate(int bpm) {
        send(0x87, bpm);
    }

    public void sendBloodPressure(int systolic, int diastolic) {
        send(0x88, systolic, diastolic);
    }

    private void accept(BluetoothGatt newGatt) {
        gatt = newGatt;
        final ShadowBluetoothGatt shadow = shadowOf(newGatt);
        BluetoothGattService info = new BluetoothGattService(DEVICE_INFO, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic revision = new BluetoothGattCharacteristic(FIRMWARE_REVISION,
                BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
        revision.setValue(firmwareVersion.getBytes(StandardCharsets.US_ASCII));
        info.addCharacteristic(revision);
        BluetoothGattService band = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        band.addCharacteristic(writable(COMMAND));
        event = new BluetoothGattCharacteristic(EVENT, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        event.addDescriptor(new BluetoothGattDescriptor(CCC, BluetoothGattDescriptor.PERMISSION_WRITE));
        band.addCharacteristic(event);
        BluetoothGattService ota = new BluetoothGattService(OTA_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        ota.addCharacteristic(writable(OTA_DATA));
        shadow.addDiscoverableService(info);
        shadow.addDiscoverableService(band);
        shadow.addDiscoverableService(ota);
        shadow.allowCharacteristicNotification(event);
        app = shadow.getGattCallback();
        shadow.setGattCallback(new Air());
        air.post(new Runnable() {
            @Override
            public void run() {
                shadow.notifyConnection(address);
            }
        });
    }

    private static BluetoothGattCharacteristic writable(UUID uuid) {
        return new BluetoothGattCharacteristic(uuid, BluetoothGattCharacteristic.PROPERTY_WRITE,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
    }

    /** Sends an event packet to the phone, after what is already on its way. */
    private void send(int... bytes) {
        final byte[] packet = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) packet[i] = (byte) bytes[i];
        final BluetoothGatt target = gatt;
        air.post(new Runnable() {
            @Override
            public void run() {
                if (target == gatt && isConnected()) {
                    event.setValue(packet);
                    app.onCharacteristicChanged(target, event);
                }
            }
        });
    }

    private void onCommand(byte[] packet) {
        int op = packet[0] & 0xFF;
        byte[] body = Arrays.copyOfRange(packet, 1, packet.length);
        switch (op) {
            case 0x01:
                send(0x81, batteryPercent, batteryStatus);
                break;
            case 0x02:
                long seconds = baseTime / 1000;
                send(0x82, (int) seconds & 0xFF, (int) (seconds >> 8) & 0xFF, (int) (seconds >> 16) & 0xFF,
                        (int) (seconds >> 24) & 0xFF, records.size() & 0xFF, records.size() >> 8);
                for (Record r : records) {
                    send(0x83, r.state, r.steps & 0xFF, r.steps >> 8, r.mins & 0xFF, r.mins >> 8);
                }
                send(0x84);
                break;
            case 0x09:
                notifications.add(body[0] + ":" + new String(body, 1, body.length - 1, StandardCharsets.UTF_8));
                break;
            case 0x0A:
                records.clear();
                Arrays.fill(settings, null);
                notifications.clear();
                break;
            case 0x0B:
                otaSize = (body[0] & 0xFF) | (body[1] & 0xFF) << 8 | (body[2] & 0xFF) << 16 | (body[3] & 0xFF) << 24;
                otaImage.reset();
                nextBlock = 0;
                send(0x8B, 1);
                break;
            default:
                settings[op] = body;
        }
    }

    /** OTA data: start [01 FF], blocks [index u16, 16 bytes, CRC-16 u16], end [02 FF last ~last]. */
    private void onOta(byte[] packet) {
        if (packet.length == 2 && packet[0] == 0x01 && packet[1] == (byte) 0xFF) {
            otaStarted = true;
        } else if (packet.length == 6 && packet[0] == 0x02 && packet[1] == (byte) 0xFF) {
            int last = (packet[2] & 0xFF) | (packet[3] & 0xFF) << 8;
            if ((packet[4] & 0xFF) != ((packet[2] & 0xFF) ^ 0xFF) || (packet[5] & 0xFF) != ((packet[3] & 0xFF) ^ 0xFF)
                    || last != nextBlock - 1) {
                otaError = "bad end command";
            }
            otaEnded = true;
        } else if (packet.length == 20) {
            int index = (packet[0] & 0xFF) | (packet[1] & 0xFF) << 8;
            int crc = (packet[18] & 0xFF) | (packet[19] & 0xFF) << 8;
            if (!otaStarted || index != nextBlock) otaError = "block " + index + " out of order";
            else if (crc != crc16(packet, 18)) otaError = "block " + index + " fails its CRC";
            else {
                otaImage.write(packet, 2, 16);
                nextBlock++;
            }
        } else {
            otaError = "unknown OTA packet";
        }
    }

    /** The image as the band keeps it: the blocks without the 0xFF padding past its size. */
    public byte[] otaImage() {
        byte[] all = otaImage.toByteArray();
        return Arrays.copyOf(all, Math.min(all.length, Math.max(otaSize, 0)));
    }

    /** CRC-16 with the reflected polynomial 0xA001 from 0xFFFF, over the first length bytes. */
    static int crc16(byte[] data, int length) {
        int crc = 0xFFFF;
        for (int i = 0; i < length; i++) {
            crc ^= data[i] & 0xFF;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0xA001 : crc >>> 1;
            }
        }
        return crc;
    }

    /** Between the app's GATT and its callback: what the app writes reaches the band here. */
    private class Air extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            app.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value, int status) {
            app.onCharacteristicRead(g, c, value, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            app.onCharacteristicRead(g, c, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            app.onDescriptorWrite(g, d, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            if (COMMAND.equals(c.getUuid())) onCommand(c.getValue());
            else if (OTA_DATA.equals(c.getUuid())) onOta(c.getValue());
            app.onCharacteristicWrite(g, c, status);
        }
    }
}
