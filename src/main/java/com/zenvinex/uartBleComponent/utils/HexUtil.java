/*
 * Checks hex text by regex for StringUtils.twoStringXor. Null gives false without being matched.
 */
package com.zenvinex.uartBleComponent.utils;

public class HexUtil {

    /**
     * True for a non-empty string of hex digits, in either case.
     */
    public static boolean isHex(String str) {
        return str != null && str.matches("[0-9A-Fa-f]+");
    }
}
