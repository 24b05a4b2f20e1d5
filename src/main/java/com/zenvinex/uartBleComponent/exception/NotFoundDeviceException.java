/*
 * BleException with code 103 and a fixed not-found message.
 */
package com.zenvinex.uartBleComponent.exception;

public class NotFoundDeviceException extends BleException {
    public NotFoundDeviceException() {
        super(103, "Not Found Device Exception Occurred!");
    }
}
