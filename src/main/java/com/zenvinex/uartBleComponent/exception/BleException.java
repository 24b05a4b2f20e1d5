/*
 * An Exception that carries an int code beside the message that Exception keeps as its
 * description.
 */
package com.zenvinex.uartBleComponent.exception;

/**
 * Base of the BLE errors: a code and its description.
 */
public class BleException extends Exception {

    private int code;

    public BleException(int code, String description) {
        super(description);
        this.code = code;
    }
}
