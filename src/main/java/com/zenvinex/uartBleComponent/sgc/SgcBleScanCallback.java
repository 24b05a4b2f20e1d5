/*
 * Listener for scan and door-open events, where each event carries a status code, a message, or
 * both.
 */
package com.zenvinex.uartBleComponent.sgc;

/**
 * 蓝牙扫描 回调
 */
public interface SgcBleScanCallback {
    void onBleInfo(int code, String message);
    void onScanStart();
    void onScanFinish(int code,String message);
    void onScanFailed(int code,String message);
    void onOpenSuccess(String message);
    void onDisConnected(String message);
    void onOpenFailed(int code, String msg);

}
