/*
 * Starts the component with chosen locks and checks the first script that each JS call sends to
 * the page. Scan answers with the colon-less MAC of the strongest named lock that is not SMU.
 * InitConnectOpen answers InitOpenResult with OK and a MAC, or OPEN_INFO with a code on failure.
 * release runs after every test, so each test meets a fresh SGCBleManager.
 */
package com.zenvinex.uartBleComponent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.os.Looper;

import com.zenvinex.uartBleComponent.stub.ResManager;
import com.zenvinex.uartBleComponent.utils.LogHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import lock.BleLock;

/** The component's jobs, started and called as the example host does. */
@RunWith(RobolectricTestRunner.class)
public class UartBleComponentTest {

    private static final String NOT_FOUND = "OPEN_INFO( 'code:112 msg:No device was found' )";
    private static final String WRONG = "OPEN_INFO( 'code:115 msg:Authority was wrong' )";

    private final ExampleHost host = new ExampleHost();
    /**
     * These RSSI values make strong (-40) beat weak (-70). nameless, at -10, would beat both but
     * advertises no name.
     */
    private final BleLock weak = new BleLock("A1B2C3", "AA:BB:CC:DD:EE:01", -70);
    private final BleLock strong = new BleLock("D4E5F6", "AA:BB:CC:DD:EE:02", -40);
    private final BleLock nameless = new BleLock(null, "AA:BB:CC:DD:EE:05", -10);

    @After
    public void release() {
        host.component.release();
    }

    @Test
    public void startSetsUpResourcesTheManagerAndLogging() {
        host.phone().start();
        // start switches on LogHelper's logging.
        assertTrue(LogHelper.enableDefaultLog);
        assertTrue(BleManager.getInstance().isBlueEnable());
        // An unknown resource name gives 0.
        assertEquals(0, ResManager.getInstance().getResourcesIdentifier("R.color.none"));
    }

    @Test
    public void scanAnswersTheStrongestLockThatIsNotSmu() {
        // SMU1 at -10 is the strongest but is passed over, so the -40 lock's AA:BB:CC:DD:EE:02
        // comes back as AABBCCDDEE02.
        host.phone(weak, strong, new BleLock("SMU1", "AA:BB:CC:DD:EE:03", -10)).start();
        assertEquals("ScanResult( 'AABBCCDDEE02' )", host.call("Scan", null));
    }

    @Test
    public void scanPassesOverALockWithoutAName() {
        host.phone(nameless, weak).start();
        // nameless at -10 is skipped, so weak at -70 is the answer.
        assertEquals("ScanResult( 'AABBCCDDEE01' )", host.call("Scan", null));
    }

    @Test
    public void scanWithNoLockInRange() {
        host.phone().start();
        assertEquals("ScanResult( 'No device was found' )", host.call("Scan", null));
    }

    @Test
    public void openWithAllOpensTheStrongestLock() {
        host.phone(weak, strong).start();
        assertEquals("InitOpenResult( 'OK,AABBCCDDEE02' )", host.call("InitConnectOpen", "ALL"));
    }

    @Test
    public void openWithTheLocksHexName() {
        host.phone(weak).start();
        // An authority equal to the lock's name opens it, and the MAC comes back without colons.
        assertEquals("InitOpenResult( 'OK,AABBCCDDEE01' )", host.call("InitConnectOpen", "A1B2C3"));
    }

    @Test
    public void openWithAListNamingTheStrongestLock() {
        host.phone(weak, strong).start();
        // When both listed names are in range, the stronger lock, D4E5F6 at -40, is the one
        // opened.
        assertEquals("InitOpenResult( 'OK,AABBCCDDEE02' )", host.call("InitConnectOpen", "A1B2C3,D4E5F6"));
    }

    @Test
    public void openReportsTheLocksFalse() {
        // The phone writes the name upper-cased, which this lock does not take as its own.
        host.phone(new BleLock("a1b2c3", "AA:BB:CC:DD:EE:04", -50)).start();
        // The lock compares the written name with "a1b2c3" and answers FALSE, which comes back as
        // code 111. Only the code prefix is checked.
        assertTrue(host.call("InitConnectOpen", "ALL").startsWith("OPEN_INFO( 'code:111 msg:"));
    }

    @Test
    public void openWithAWrongAuthority() {
        host.phone(weak).start();
        // XYZ is not hex, FFFFFF names no lock in range, and in the list every name differs from
        // A1B2C3, yet all three give code 115.
        assertEquals(WRONG, host.call("InitConnectOpen", "XYZ"));
        assertEquals(WRONG, host.call("InitConnectOpen", "FFFFFF"));
        assertEquals(WRONG, host.call("InitConnectOpen", "FFFFFF,A1B2C4"));
    }

    @Test
    public void openTypeTwoWithAllOpensAnSmuLockAfterAScan() {
        host.phone(nameless, new BleLock("SMU1", "AA:BB:CC:DD:EE:03", -30)).start();
        // With open type 2, Scan still passes over the SMU lock and answers that no device was
        // found. The ALL open that follows gives OK with the SMU lock's MAC.
        SGCBleManager.getInstance().setOpenType(2);
        assertEquals("ScanResult( 'No device was found' )", host.call("Scan", null));
        assertEquals("InitOpenResult( 'OK,AABBCCDDEE03' )", host.call("InitConnectOpen", "ALL"));
    }

    @Test
    public void openWithANullAuthority() {
        host.phone(weak).start();
        // A null authority is answered at once, without a scan.
        assertEquals("InitOpenResult( 'authority(param1) can not be null' )", host.call("InitConnectOpen", null));
    }

    @Test
    public void openWithNoLockInRange() {
        host.phone().start();
        // With no lock advertising, the open answers code 112.
        assertEquals(NOT_FOUND, host.call("InitConnectOpen", "ALL"));
    }

    @Test
    public void openWithoutLocationPermission() {
        host.phone(weak).start();
        // Location is denied after start, so the check happens at call time and gives code 102.
        shadowOf(host.context).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        assertTrue(host.call("InitConnectOpen", "ALL").startsWith("OPEN_INFO( 'code:102 msg:"));
    }

    @Test
    public void openWithBluetoothOffSwitchesItOnAndAnswersNothing() {
        host.phone(weak).start();
        // Bluetooth is switched off after start. The open sends no script within call's 5 s, and
        // the adapter is on again afterwards.
        BluetoothAdapter.getDefaultAdapter().disable();
        assertEquals(null, host.call("InitConnectOpen", "ALL"));
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
    }

    @Test
    public void openResultsGoToTheFunctionThatSetNames() {
        host.phone().start();
        // Setting openResult renames the function that open answers are sent to, and get reads the
        // name back.
        host.component.set("openResult", "onOpen");
        assertEquals("onOpen", host.component.get("openResult"));
        assertEquals("onOpen( 'authority(param1) can not be null' )", host.call("InitConnectOpen", null));
    }

    @Test
    public void releaseEndsTheManager() {
        host.phone(weak).start();
        SGCBleManager manager = SGCBleManager.getInstance();
        // Scan is still running when release comes, so release ends a manager in the middle of a
        // scan.
        host.component.call("Scan", null, null, null, null, null, null, null);
        host.component.release();
        // Two seconds of looper time let any work posted by release run before the singleton is
        // read again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // A new instance shows that release dropped the old manager, so a later start gets a fresh
        // one.
        assertNotSame(manager, SGCBleManager.getInstance());
    }
}
