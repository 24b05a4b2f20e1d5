/*
 * Scan listener where scan start, each scanned device and the final device list must be
 * implemented; onLeScan does nothing by default.
 */
package com.zenvinex.uartBleComponent.callback;

import com.zenvinex.uartBleComponent.data.BleDevice;

import java.util.List;

/**
 * 扫描蓝牙设备的回调
 */
public abstract class BleScanCallback {

    public abstract void onScanStarted(boolean success);

    public abstract void onScanning(BleDevice result);

    public void onLeScan(BleDevice bleDevice) {
    }

    public abstract void onScanFinished(List<BleDevice> scanResultList);
}
