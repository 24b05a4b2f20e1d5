/*
 * Checks each helper_ call of Component against ExampleHost's Peer. Values set through the
 * component appear in the peer and read back through it. A peer object without those methods gives
 * null, false or "" instead of throwing.
 */
package com.zenvinex.uartBleComponent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zenvinex.uartBleComponent.stub.Component;
import com.zenvinex.uartBleComponent.stub.ComponentContext;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** Component's helper_ calls, reaching the example host's peer by reflection. */
@RunWith(RobolectricTestRunner.class)
public class HostHelpersTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final ExampleHost host = new ExampleHost();

    @Test
    public void helpersReachThePeer() throws Exception {
        Component component = host.phone().start();
        component.helper_setCacheItem("key", "cached");
        assertEquals("cached", component.helper_getCacheItem("key"));
        component.helper_removeCacheItem("key");
        assertNull(component.helper_getCacheItem("key"));
        component.helper_setValue("value");
        assertEquals("value", component.helper_getValue());
        component.helper_setRequestCode(7);
        // There is no helper getter for the request code, so the test reads the peer's field.
        assertEquals(Integer.valueOf(7), host.peer.requestCode);
        // The real path keeps only the URI's path part.
        assertEquals("/sdcard/a.png", component.helper_getRealpathOfUri("file:///sdcard/a.png"));
        // A real 2x2 PNG is written because Drawable.createFromPath gives non-null only for a file
        // it can decode.
        File image = new File(folder.getRoot(), "a.png");
        ResManagerTest.writePng(image);
        assertNotNull(component.helper_getImage(image.getPath()));
        assertTrue(component.helper_callJsScript("page()"));
        // The script is at index 0, which shows that start sent nothing to the page before it.
        assertEquals("page()", host.peer.scripts.get(0));
        component.release();
    }

    @Test
    public void helpersGiveNothingWhenThePeerLacksOne() {
        Component component = new ComponentFactory().createComponent("uartBleComponent");
        // A bare Object stands in for the peer, so no helper_ method is found on it.
        component._sys_initComponent(new ComponentContext(new Object(), ExampleHost.APP_ID, host.context));
        assertNull(component.helper_getCacheItem("key"));
        assertNull(component.helper_getImage("a.png"));
        assertNull(component.helper_getRealpathOfUri("file:///sdcard/a.png"));
        assertFalse(component.helper_callJsScript("page()"));
        // A missing value method gives "" here rather than null.
        assertEquals("", component.helper_getValue());
    }
}
