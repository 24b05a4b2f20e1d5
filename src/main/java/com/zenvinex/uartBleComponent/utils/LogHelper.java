/*
 * Error logs reach Android's Log only while the static flag is set. Messages sent while it is off
 * are dropped, not kept.
 */
package com.zenvinex.uartBleComponent.utils;

import android.util.Log;

/**
 * Logs only while enableDefaultLog is on.
 */
public class LogHelper {

    public static boolean enableDefaultLog = false;

    public static void e(String tag, String msg) {
        if (enableDefaultLog) {
            Log.e(tag, msg);
        }
    }
}
