package com.dravator.uaesdk.device.printer;

/**
 * Raw ESC/POS printer commands.
 */
public class PrinterCommands {

    /** ESC E 1: bold on. */
    public static byte[] boldOn() {
        return new byte[]{0x1B, 0x45, 0x01};
    }

    /** ESC E 0: bold off. */
    public static byte[] boldOff() {
        return new byte[]{0x1B, 0x45, 0x00};
    }
}
