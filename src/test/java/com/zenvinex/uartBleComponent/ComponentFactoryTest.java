/*
 * Checks, under Robolectric, that ComponentFactory makes a uartBleComponent only for the exact
 * name "uartBleComponent" and gives null for any other name.
 */
package com.zenvinex.uartBleComponent;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ComponentFactoryTest {

    @Test
    public void loadsTheComponentByItsNameOnly() {
        assertTrue(new ComponentFactory().createComponent("uartBleComponent") instanceof uartBleComponent);
        assertNull(new ComponentFactory().createComponent("otherComponent"));
    }
}
