// Stand-in for the terminal library's PIN pad callback interface.
package com.sunmi.pay.hardware.aidlv2.pinpad;

import android.os.Binder;

public interface PinPadListenerV2 {
    void onPinLength(int len);

    void onConfirm(int type, byte[] pinBlock);

    void onCancel();

    void onError(int code);

    abstract class Stub extends Binder implements PinPadListenerV2 {
    }
}
