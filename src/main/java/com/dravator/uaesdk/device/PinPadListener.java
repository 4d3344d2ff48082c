/*
 * Receives PIN pad callbacks and passes them on. A confirmed PIN goes straight to the controller
 * with the KSN. Cancel and error first report PIN status to the EMV kernel, then set
 * State_Pin_Entry_Results, then post a runnable to the main thread that tells the listener after
 * 500 ms.
 */
package com.dravator.uaesdk.device;

import android.os.Handler;
import android.os.Looper;

import com.dravator.uaesdk.device.util.DeviceKeyUtil;
import com.sunmi.pay.hardware.aidlv2.pinpad.PinPadListenerV2;

class PinPadListener extends PinPadListenerV2.Stub {
    final MSDeviceController controller;

    PinPadListener(MSDeviceController controller) {
        this.controller = controller;
    }

    @Override
    public void onPinLength(int len) {
    }


    @Override
    public void onConfirm(int byOnlinePin, byte[] data) {
        // The KSN is read for DeviceModes.pinKeyIndex; a null data array passes a null PIN block
        // on to onPinEntered.
        String ksn = controller.getKsn(DeviceModes.pinKeyIndex);
        String encryptedPinBlock = null;
        if (data != null) {
            encryptedPinBlock = DeviceKeyUtil.encodeBytes(data);
        }

        controller.onPinEntered(encryptedPinBlock, ksn);
    }

    @Override
    public void onCancel() {
        try {
            // Sends status 1 with the pinType saved by EmvListener.onRequestShowPinPad; failures
            // are ignored, so the state change and the notice still happen.
            controller.emvOpt.importPinInputStatus(controller.pinType, 1);
        } catch (Exception e) {
        }
        controller.setTransactionState(DeviceTransactionState.State_Pin_Entry_Results);

        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new PinCancelRunnable(this), 500L);
    }

    @Override
    public void onError(int errCode) {
        MSDeviceControllerResponseListener.CheckCardProcessResults results = MSDeviceControllerResponseListener.CheckCardProcessResults.PIN_UNKNOWN_ERROR;

        try {
            // -60001 or -1 answer the kernel with status 1 and report PIN_TIMEOUT, and any other
            // code, such as -2, answers with status 3 and keeps PIN_UNKNOWN_ERROR. If the status
            // call throws first, the result stays PIN_UNKNOWN_ERROR.
            if (errCode == -60001 || errCode == -1) {
                controller.emvOpt.importPinInputStatus(controller.pinType, 1);
                results = MSDeviceControllerResponseListener.CheckCardProcessResults.PIN_TIMEOUT;
            } else {
                controller.emvOpt.importPinInputStatus(controller.pinType, 3);
            }
        } catch (Exception ignored) {
        }
        controller.setTransactionState(DeviceTransactionState.State_Pin_Entry_Results);

        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new PinErrorRunnable(this, results), 500L);
    }
}
