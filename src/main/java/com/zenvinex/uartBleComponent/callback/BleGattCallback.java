package com.zenvinex.uartBleComponent.callback;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.os.Build;

import com.zenvinex.uartBleComponent.data.BleDevice;
import com.zenvinex.uartBleComponent.exception.BleException;

/**
 * 建立连接状态的回调
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public abstract class BleGattCallback extends BluetoothGattCallback{

    /**
     * 开始连接
     */
    public abstract void onStartConnect();

    /**
     * 连接失败
     * @param exception  异常
     */
    public abstract void onConnectFail(BleException exception);

    /**
     * 连接成功
     *
     * @param bleDevice  设备
     * @param gatt         GATT 连接
     * @param status       状态
     */
    public abstract void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status);

    /**
     * 连接中断
     *
     * @param isActiveDisConnected 是否是主动中断
     * @param device   设备
     * @param gatt         GATT 连接
     * @param status       状态
     */
    public abstract void onDisConnected(boolean isActiveDisConnected, BleDevice device, BluetoothGatt gatt, int status);

}
