/*
 * BleException with code 102 and a description from the caller.
 */
package com.zenvinex.uartBleComponent.exception;

public class OtherException extends BleException {
    public OtherException(String description) {
        super(102, description);
    }
}
