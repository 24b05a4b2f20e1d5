/*
 * Pairs a BluetoothDevice with the RSSI it was scanned at. Name and MAC are read from the device
 * on each call and are null when the device is null.
 */
package com.zenvinex.uartBleComponent.data;

import android.bluetooth.BluetoothDevice;

/**
 * A scanned device with the signal strength that it was seen at.
 */
public class BleDevice {

    private BluetoothDevice mDevice;
    private int mRssi;

    /**
     * This constructor leaves the RSSI at 0.
     */
    public BleDevice(BluetoothDevice device) {
        mDevice = device;
    }

    public BleDevice(BluetoothDevice device, int rssi) {
        mDevice = device;
        mRssi = rssi;
    }

    public String getName() {
        return mDevice != null ? mDevice.getName() : null;
    }

    public String getMac() {
        return mDevice != null ? mDevice.getAddress() : null;
    }

    public int getRssi() {
        return mRssi;
    }
}
