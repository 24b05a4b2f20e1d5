package com.zenvinex.uartBleComponent.bluetooth;

/**
 * The connector that an MTU or RSSI callback is tied to. Connections here are RxAndroidBle's, so
 * it has no members of its own.
 */
public class BleConnector {
}
