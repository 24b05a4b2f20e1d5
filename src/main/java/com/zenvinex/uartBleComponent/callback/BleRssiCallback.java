/*
 * Abstract listener for a signal strength read that is told either the failure, as a BleException,
 * or the RSSI value. It also holds a BleConnector reference through a plain setter and getter.
 */
package com.zenvinex.uartBleComponent.callback;

import com.zenvinex.uartBleComponent.bluetooth.BleConnector;
import com.zenvinex.uartBleComponent.exception.BleException;

/**
 * 获取信号值的回调
 */
public abstract class BleRssiCallback {

    private BleConnector bleConnector;


    /**
     * 获取信号值失败 回调
     * @param exception  异常
     */
    public abstract void onRssiFailure(BleException exception);

    /**
     * 获取信号值成功 回调带信号值参数
     */
    public abstract void onRssiSuccess(int rssi);

    public void setBleConnector(BleConnector bleConnector) {
        this.bleConnector = bleConnector;
    }

    public BleConnector getBleConnector() {
        return bleConnector;
    }

}
