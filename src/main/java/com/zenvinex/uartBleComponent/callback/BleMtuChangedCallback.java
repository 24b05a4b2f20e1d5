/*
 * Abstract listener for an MTU change that is told either the failure, as a BleException, or the
 * new MTU value. It also holds a BleConnector reference through a plain setter and getter.
 */
package com.zenvinex.uartBleComponent.callback;

import com.zenvinex.uartBleComponent.bluetooth.BleConnector;
import com.zenvinex.uartBleComponent.exception.BleException;

/**
 * 设置MTU的回调
 */
public abstract class BleMtuChangedCallback {
    private BleConnector bleConnector;


    /**
     * 设置MTU失败 回调
     * @param exception  异常
     */
    public abstract void onSetMTUFailure(BleException exception);

    /**
     * 设置MTU成功 回调带MTU参数
     */
    public abstract void onMtuChanged(int mtu);

    public void setBleConnector(BleConnector bleConnector) {
        this.bleConnector = bleConnector;
    }

    public BleConnector getBleConnector() {
        return bleConnector;
    }

}
