/*
 * Reaches the default adapter's LE scanner and, by reflection, the callbacks held in its private
 * client map, then stops each one. A missing adapter or scanner ends the call early. Any failure,
 * such as the field being absent on this Android build, is only logged through LogHelper and never
 * thrown.
 */
package com.zenvinex.uartBleComponent.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Map;

public class BleRefreshUtil {

    private static final String TAG = "BleRefreshUtil";

    /**
     * Stops every scan that the adapter's LE scanner still holds a client for, as earlier scans may
     * leave them behind. The scanner keeps them in its private map mLeScanClients.
     */
    public static void releaseAllScanClient() {
        try {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            BluetoothLeScanner scanner = adapter == null ? null : adapter.getBluetoothLeScanner();
            if (scanner == null) {
                return;
            }
            Field field = BluetoothLeScanner.class.getDeclaredField("mLeScanClients");
            field.setAccessible(true);
            Map<?, ?> clients = (Map<?, ?>) field.get(scanner);
            // The keys are copied first because stopScan removes its client from this same map, so
            // iterating the live key set would fail part way through.
            for (Object callback : new ArrayList<Object>(clients.keySet())) {
                scanner.stopScan((ScanCallback) callback);
            }
        } catch (Throwable t) {
            LogHelper.e(TAG, "release scan clients: " + t);
        }
    }
}
