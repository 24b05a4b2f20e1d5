/*
 * Drives the component as its host would. phone sets up Robolectric's permissions and adapter and
 * makes the locks advertise. start builds the component through ComponentFactory and hands it a
 * ComponentContext around Peer. call invokes a JS function, then pumps the main looper until Peer
 * records a new script. Peer receives every script the component sends to the page, so its scripts
 * list is what the tests check. HostHelpersTest, ResManagerTest and UartBleComponentTest reuse
 * phone, start, call, peer and context.
 */
package com.zenvinex.uartBleComponent;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;

import com.zenvinex.uartBleComponent.stub.Component;
import com.zenvinex.uartBleComponent.stub.ComponentContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import lock.BleLock;

/**
 * The example host: it plays the JS app platform that loads this plug-in, on Robolectric, with
 * the BLE locks of stubs/ in range, and prints each script that the page would run. Run it with
 * mvn -q test -Dtest=ExampleHost -Dlocks=NAME@MAC@RSSI,... -Dcalls="Scan;InitConnectOpen ALL;..."
 * (a call is "Function param1", "set name value" or "get name").
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {

    static final String APP_ID = "app1";
    static final String PROJECT = "demo";

    /** The host's side: the nine helpers that Component looks up on its peer. */
    public static class Peer {
        /**
         * A CopyOnWriteArrayList, so that await can read its size, and call its entries, while
         * other threads add scripts.
         */
        final List<String> scripts = new CopyOnWriteArrayList<>();
        /**
         * A plain map, so an unknown key gives null and a repeated key overwrites the old value.
         */
        final Map<String, String> cache = new HashMap<>();
        String value;
        /**
         * Only recorded here; tests read the field back directly.
         */
        Integer requestCode;

        public Drawable helper_getImage(String filename) {
            // Drawable.createFromPath gives null for a file that cannot be found or decoded.
            return Drawable.createFromPath(filename);
        }

        public String helper_getRealpathOfUri(String uri) {
            return Uri.parse(uri).getPath();
        }

        public void helper_setCacheItem(String key, String value) {
            cache.put(key, value);
        }

        public String helper_getCacheItem(String key) {
            return cache.get(key);
        }

        public void helper_removeCacheItem(String key) {
            cache.remove(key);
        }

        /**
         * Prints and records every script and always reports success, so the component never sees
         * a failed page call here.
         */
        public boolean helper_callJsScript(String script) {
            System.out.println(script);
            scripts.add(script);
            return true;
        }

        public void helper_setValue(String value) {
            this.value = value;
        }

        public String helper_getValue() {
            return value;
        }

        public void helper_setRequestCode(Integer requestCode) {
            this.requestCode = requestCode;
        }
    }

    final Peer peer = new Peer();
    final Application context = RuntimeEnvironment.getApplication();
    Component component;

    /** Like the host app on a phone: location granted, Bluetooth on, these locks in range. */
    ExampleHost phone(BleLock... locks) {
        // Location is granted and the adapter switched on before any lock advertises, because
        // BleLock.advertise needs the adapter on.
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        BluetoothAdapter.getDefaultAdapter().enable();
        for (BleLock lock : locks) {
            lock.advertise(context);
        }
        return this;
    }

    Component start() {
        // Any name other than "uartBleComponent" gives null, as ComponentFactoryTest shows, and
        // the next line would then throw.
        component = new ComponentFactory().createComponent("uartBleComponent");
        // The context and project name are set before init. ResManagerTest relies on this, since
        // images are looked up under PROJECT/apps/APP_ID after start.
        component._sys_initComponent(new ComponentContext(peer, APP_ID, context));
        component.setProjectName(PROJECT);
        component.init();
        return component;
    }

    /**
     * Runs the paused main looper in step with the clock while the real-time scans run, until the
     * page has had count scripts or ms have passed.
     */
    void await(int count, long ms) {
        // Each pass sleeps 20 ms of real time so that scanner and lock threads can run, then
        // advances the paused looper by the same 20 ms so that posted work runs. If count is
        // already reached it returns at once. If ms pass first, it returns with fewer scripts.
        long end = System.currentTimeMillis() + ms;
        while (peer.scripts.size() < count && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // The interrupt is rethrown unchecked so that the test fails instead of looping
                // on.
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** Calls a JS function of the component and gives its first answer, or null for none. */
    String call(String function, String param1) {
        // Counting first makes the answer the first script added after the call. For example, with
        // 3 scripts before, await waits for 4 and scripts.get(3) is returned. Anything later than
        // 5 s gives null, which UartBleComponentTest uses to show that no answer comes when
        // Bluetooth is off.
        int before = peer.scripts.size();
        // Only param1 is passed; the six other arguments are null.
        component.call(function, param1, null, null, null, null, null, null);
        await(before + 1, 5000);
        return peer.scripts.size() > before ? peer.scripts.get(before) : null;
    }

    @Test
    public void run() {
        // Each spec is NAME@MAC@RSSI, and the default puts A1B2C3 at -40 and D4E5F6 at -70. A spec
        // missing a part throws ArrayIndexOutOfBoundsException, and a non-numeric RSSI throws
        // NumberFormatException.
        String[] specs = System.getProperty("locks", "A1B2C3@AA:BB:CC:DD:EE:01@-40,D4E5F6@AA:BB:CC:DD:EE:02@-70").split(",");
        BleLock[] locks = new BleLock[specs.length];
        for (int i = 0; i < specs.length; i++) {
            String[] parts = specs[i].trim().split("@");
            locks[i] = new BleLock(parts[0], parts[1], Integer.parseInt(parts[2]));
        }
        phone(locks).start();
        // Calls split on ';' and then on spaces, so a parameter cannot hold a space. "set" and
        // "get" reach the component's properties, and any other first word names a JS function.
        for (String line : System.getProperty("calls", "Scan;InitConnectOpen ALL;set openResult onOpen;get openResult").split(";")) {
            String[] words = line.trim().split(" ");
            if (words[0].equals("set")) {
                component.set(words[1], words[2]);
            } else if (words[0].equals("get")) {
                System.out.println(words[1] + " = " + component.get(words[1]));
            } else {
                // Only the first word after the function name is passed. The answer is printed by
                // the peer, not here.
                call(words[0], words.length > 1 ? words[1] : null);
            }
        }
        // Releasing ends the component, so the manager it started does not outlive the run.
        component.release();
    }
}
