/*
 * Holds the phone's Bluetooth adapter, taken once by init from the system's BluetoothManager, and
 * switches it on and off. Until init runs, or where the context gives no BluetoothManager, the
 * adapter stays null. In that state isBlueEnable gives false, and enableBluetooth and
 * disableBluetooth do nothing.
 */
package com.zenvinex.uartBleComponent;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import com.zenvinex.uartBleComponent.data.BleDevice;

/**
 * Switches the phone's Bluetooth adapter on and off. Scans and GATT connections are RxAndroidBle's,
 * held by SGCBleManager, so this manager opens none and has none to cancel, close or clear.
 */
public class BleManager {

    private static BleManager instance = null;

    private BluetoothAdapter bluetoothAdapter;

    /**
     * Synchronized so that callers on any thread share one lazily made instance. Nothing here
     * clears it, so it lasts as long as the class stays loaded.
     */
    public static synchronized BleManager getInstance() {
        if (instance == null) {
            instance = new BleManager();
        }
        return instance;
    }

    /**
     * Call this before the other methods. A second call takes the adapter again, and a null
     * manager leaves the previous adapter in place.
     */
    public void init(Context context) {
        BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        if (bluetoothManager != null) {
            bluetoothAdapter = bluetoothManager.getAdapter();
        }
    }

    public boolean isBlueEnable() {
        return bluetoothAdapter != null && bluetoothAdapter.isEnabled();
    }

    public void enableBluetooth() {
        if (bluetoothAdapter != null) {
            bluetoothAdapter.enable();
        }
    }

    public void disableBluetooth() {
        if (bluetoothAdapter != null) {
            bluetoothAdapter.disable();
        }
    }

    /**
     * This manager starts no scan: RxAndroidBle's subscriptions end SGCBleManager's.
     */
    public void cancelScan() {
    }

    /**
     * This manager holds no connection: SGCBleManager's disconnect trigger ends RxAndroidBle's.
     */
    public void disconnect(BleDevice bleDevice) {
    }

    /**
     * This manager keeps no characteristic callbacks.
     */
    public void clearCharacterCallback(BleDevice bleDevice) {
    }

    /**
     * This manager holds no scan or connection to end.
     */
    public void destroy() {
    }
}
