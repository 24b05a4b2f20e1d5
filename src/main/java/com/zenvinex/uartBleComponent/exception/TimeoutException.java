/*
 * BleException with code 100 and a fixed timeout message.
 */
package com.zenvinex.uartBleComponent.exception;

public class TimeoutException extends BleException {

    public TimeoutException() {
        super(100, "Timeout Exception Occurred!");
    }

}
