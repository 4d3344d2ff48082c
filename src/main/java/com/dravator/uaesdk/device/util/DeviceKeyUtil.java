package com.dravator.uaesdk.device.util;

/**
 * Hex text to and from the bytes the terminal exchanges (PIN blocks, TLV values).
 */
public class DeviceKeyUtil {

    /** Upper-case hex of the bytes. */
    public static String encodeBytes(byte[] data) {
        StringBuilder hex = new StringBuilder();
        for (byte b : data) {
            hex.append(String.format("%02X", b & 0xFF));
        }
        return hex.toString();
    }

    /** The bytes of a hex string; null gives no bytes. */
    public static byte[] toBytes(String hex) {
        if (hex == null) {
            return new byte[0];
        }
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return data;
    }
}
