/*
 * Robolectric shadows carry the whole exchange. advertise names the shadow device, queues its scan
 * result and sets a connection interceptor. accept, run on connect, builds the service, wraps the
 * phone's GATT callback to watch writes, and then reports the connection. key, set by a getinfo
 * write, stays in force for later open writes to the same lock object. Each answer comes from its
 * own daemon thread after 50 ms, so a test must keep running the main looper to see it.
 */
package lock;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;

import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothManager;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Random;
import java.util.UUID;

/**
 * A stand-in for the BLE lock, a device, on Robolectric's Bluetooth shadows. It advertises the
 * Nordic UART service under its name, MAC and RSSI, takes the GATT connection, offers CHAR_UUID
 * (write) and TX_CHAR_UUID (notify), and answers each write to CHAR_UUID by a notification on
 * TX_CHAR_UUID: "open@" and its own name gives OK, any other "open@..." gives FALSE. "getinfo@key"
 * gives "operator;mask", two random hex numbers, and then "open@" and their XOR gives OK too. It
 * lets the connection go when the phone disconnects. A null name advertises none.
 */
public class BleLock {

    public static final UUID SERVICE_UUID = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID CHAR_UUID = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID TX_CHAR_UUID = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
    private static final UUID CLIENT_CONFIG_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private static final long ANSWER_DELAY_MS = 50;

    private final String name;
    private final String mac;
    private final int rssi;
    /** Whether the phone holds a connection to this lock. */
    private boolean connected;
    /** The key that the last "getinfo@key" asked for, as hex. */
    private String key;

    public BleLock(String name, String mac, int rssi) {
        this.name = name;
        this.mac = mac;
        this.rssi = rssi;
    }

    /** Puts the lock in range of the phone's adapter, which must be on. */
    public void advertise(Context context) {
        BluetoothManager manager = context.getSystemService(BluetoothManager.class);
        BluetoothDevice device = manager.getAdapter().getRemoteDevice(mac);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(gatt -> accept(manager, device, gatt));
        ScanRecord record = ScanRecord.parseFromBytes(advertisement());
        shadowOf(manager.getAdapter().getBluetoothLeScanner())
                .addScanResult(new ScanResult(device, record, rssi, System.nanoTime()));
    }

    /** Flags, the service's 128-bit UUID and the complete local name, as AD structures. */
    private byte[] advertisement() {
        ByteBuffer uuid = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN);
        uuid.putLong(SERVICE_UUID.getLeastSignificantBits()).putLong(SERVICE_UUID.getMostSignificantBits());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(2);
        out.write(0x01);
        out.write(0x06);
        out.write(17);
        out.write(0x07);
        out.write(uuid.array(), 0, 16);
        if (name != null) {
            byte[] nameBytes = name.getBytes(StandardCharsets.UTF_8);
            out.write(nameBytes.length + 1);
            out.write(0x09);
            out.write(nameBytes, 0, nameBytes.length);
        }
        return out.toByteArray();
    }

    private void accept(BluetoothManager manager, BluetoothDevice device, BluetoothGatt gatt) {
        ShadowBluetoothGatt shadowGatt = shadowOf(gatt);
        BluetoothGattService service = new BluetoothGattService(SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(CHAR_UUID,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        final BluetoothGattCharacteristic tx = new BluetoothGattCharacteristic(TX_CHAR_UUID,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        tx.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG_UUID,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(write);
        service.addCharacteristic(tx);
        shadowGatt.addDiscoverableService(service);
        shadowGatt.allowCharacteristicNotification(tx);

        final BluetoothGattCallback phone = shadowGatt.getGattCallback();
        shadowGatt.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                if (newState == BluetoothProfile.STATE_DISCONNECTED && connected) {
                    connected = false;
                    // The shadow removes no single device: one lock at a time is connected here.
                    ShadowBluetoothManager.reset();
                }
                phone.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                phone.onServicesDiscovered(g, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
                phone.onDescriptorWrite(g, descriptor, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
                phone.onCharacteristicWrite(g, characteristic, status);
                if (CHAR_UUID.equals(characteristic.getUuid())) {
                    String written = new String(characteristic.getValue(), StandardCharsets.UTF_8);
                    if (written.equals("getinfo@key")) {
                        Random random = new Random();
                        int operator = random.nextInt();
                        int mask = random.nextInt();
                        key = String.format("%08X", operator ^ mask);
                        answer(g, tx, String.format("%08X;%08X", operator, mask), phone);
                    } else if (written.startsWith("open@")) {
                        boolean ok = written.equals("open@" + name) || written.equals("open@" + key);
                        answer(g, tx, ok ? "OK" : "FALSE", phone);
                    }
                }
            }
        });
        connected = true;
        shadowOf(manager).addDevice(BluetoothProfile.GATT, BluetoothProfile.STATE_CONNECTED, device);
        shadowGatt.notifyConnection(mac);
    }

    /** Notifies the phone a little later, from the lock's side, as a device does after a write. */
    private void answer(BluetoothGatt gatt, BluetoothGattCharacteristic tx, String text, BluetoothGattCallback phone) {
        Thread device = new Thread(() -> {
            try {
                Thread.sleep(ANSWER_DELAY_MS);
            } catch (InterruptedException e) {
                return;
            }
            tx.setValue(text.getBytes(StandardCharsets.UTF_8));
            phone.onCharacteristicChanged(gatt, tx);
        });
        device.setDaemon(true);
        device.start();
    }
}
