/*
 * Converts between text and UTF-8 bytes for the lock's traffic, and combines hex strings by XOR,
 * with HexUtil deciding which strings count as hex.
 */
package com.zenvinex.uartBleComponent.utils;

import java.nio.charset.StandardCharsets;

public class StringUtils {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * Text to the bytes written to the lock.
     */
    public static byte[] stringToByte(String str) {
        return str.getBytes(StandardCharsets.UTF_8);
    }

    /**
     * The lock's notification back to text; null for no bytes.
     */
    public static String byteToString(byte[] bytes) {
        return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
    }

    /**
     * XORs two hex strings of the same length digit by digit, e.g. "0F" and "FF" give "F0". Gives
     * "" when either is not hex or their lengths differ.
     */
    public static String twoStringXor(String first, String second) {
        // The hex checks come first, so length() is never called on null. For example, "0F" and
        // "F" differ in length and give "".
        if (!HexUtil.isHex(first) || !HexUtil.isHex(second) || first.length() != second.length()) {
            return "";
        }
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < first.length(); i++) {
            // Each digit is 0 to 15, and so is their XOR, so forDigit always gives one character.
            // For example, 'a' (10) ^ '3' (3) = 9.
            int digit = Character.digit(first.charAt(i), 16) ^ Character.digit(second.charAt(i), 16);
            // forDigit gives lower-case letters, so upper-casing makes the result upper case
            // whatever case the input had.
            result.append(Character.toUpperCase(Character.forDigit(digit, 16)));
        }
        return result.toString();
    }
}
