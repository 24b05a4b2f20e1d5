/*
 * Adds scan events to the connection callback; only scan start and scan finish must be
 * implemented, and onScanning and onLeScan do nothing by default.
 */
package com.zenvinex.uartBleComponent.callback;

import com.zenvinex.uartBleComponent.data.BleDevice;

public abstract class BleScanAndConnectCallback extends BleGattCallback{

    public abstract void onScanStarted(boolean success);

    public void onScanning(BleDevice bleDevice){ }

    public void onLeScan(BleDevice bleDevice) { }

    public abstract void onScanFinished(BleDevice bleDevice);

}
