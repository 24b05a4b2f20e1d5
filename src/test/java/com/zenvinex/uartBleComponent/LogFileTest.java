/*
 * Checks that SGCBleManager.writeTxtToFile writes each text as its own line of
 * /sdcard/SGC_INFO/log.txt, in call order. The file is deleted before and after the test so that
 * other runs leave no lines in it.
 */
package com.zenvinex.uartBleComponent;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LogFileTest {

    @Test
    public void eachTextIsALineOfTheLogFile() throws Exception {
        File log = new File("/sdcard/SGC_INFO/log.txt");
        log.delete();
        try {
            SGCBleManager.getInstance().writeTxtToFile("first");
            SGCBleManager.getInstance().writeTxtToFile("second");
            assertEquals(Arrays.asList("first", "second"), Files.readAllLines(log.toPath()));
        } finally {
            log.delete();
        }
    }
}
