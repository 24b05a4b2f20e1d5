/*
 * Returns a new uartBleComponent only for the exact name "uartBleComponent", and null for any
 * other name.
 */
package com.zenvinex.uartBleComponent;

import com.zenvinex.uartBleComponent.stub.Component;

public class ComponentFactory {
    public Component createComponent(String name) {
        if (name.equals("uartBleComponent")) {
            return new uartBleComponent();
        } else {
            return null;
        }
    }
}
