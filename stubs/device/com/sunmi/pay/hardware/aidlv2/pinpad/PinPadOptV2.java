// Stand-in for the terminal library's PIN pad. It answers with the PIN set in `pin` (by a test or
// the runner) as a clear ISO format-2 PIN block, or cancels when `pin` is null. No encryption.
package com.sunmi.pay.hardware.aidlv2.pinpad;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class PinPadOptV2 {
    /** The PIN the cardholder "types" at the next PIN entry; null presses cancel. */
    public static String pin = "1234";

    public void initPinPad(Bundle config, PinPadListenerV2 listener) {
        final String entered = pin;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (entered == null) {
                listener.onCancel();
                return;
            }
            listener.onPinLength(entered.length());
            StringBuilder block = new StringBuilder("2" + Integer.toHexString(entered.length()) + entered);
            while (block.length() < 16) {
                block.append('F');
            }
            byte[] bytes = new byte[8];
            for (int i = 0; i < 8; i++) {
                bytes[i] = (byte) Integer.parseInt(block.substring(i * 2, i * 2 + 2), 16);
            }
            listener.onConfirm(0, bytes);
        });
    }
}
