// Stand-in for FastBle's HexUtil: hex text to bytes.
package com.clj.fastble.utils;

public class HexUtil {

    public static byte[] hexStringToBytes(String hexString) {
        if (hexString == null || hexString.isEmpty()) {
            return null;
        }
        byte[] bytes = new byte[hexString.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            // Unlike FastBle, the text is not trimmed first, so surrounding spaces make parseInt
            // throw.
            bytes[i] = (byte) Integer.parseInt(hexString.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
