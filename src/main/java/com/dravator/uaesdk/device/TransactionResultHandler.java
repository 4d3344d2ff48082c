/*
 * Handles result and connection messages by action code, resetting the controller to State_Ready
 * before the action is examined, so even codes with no branch leave it Ready.
 */
package com.dravator.uaesdk.device;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class TransactionResultHandler extends Handler {
    final MSDeviceController controller;

    TransactionResultHandler(MSDeviceController controller, Looper looper) {
        super(looper);
        this.controller = controller;
    }

    @Override
    public void handleMessage(Message msg) {
        Bundle data = msg.getData();
        int action = data.getInt("action");
        // errorcode reads as 0 when absent; only action 6001 uses it.
        int errorCode = data.getInt("errorcode");
        controller.setTransactionState(DeviceTransactionState.State_Ready);
        // 6001 reports SUNMI_ERROR with the code in the text; for example, errorcode -4000 gives
        // "Transaction Result (-4000)".
        if (action == 6001) {
            String result = "Transaction Result (" + errorCode + ")";
            if (controller.listener != null) {
                controller.listener.onError(MSDeviceControllerResponseListener.Error.SUNMI_ERROR, result);
            }
            return;
        }
        // 6002 reports a card read failure, 4000 marks the controller CONNECTED and 4001 marks it
        // DIS_CONNECTED, and each connection change is passed to the listener; any other code does
        // nothing more.
        if (action != 6002) {
            if (action != 4000) {
                if (action == 4001) {
                    controller.connectionState = DeviceConnection.DIS_CONNECTED;
                    if (controller.listener != null)
                        controller.listener.onReturnDeviceConnection(controller.connectionState);
                }
            } else {
                controller.connectionState = DeviceConnection.CONNECTED;
                if (controller.listener != null)
                    controller.listener.onReturnDeviceConnection(controller.connectionState);
            }
        } else {
            if (controller.listener != null) {
                controller.listener.onError(MSDeviceControllerResponseListener.Error.SUNMI_ERROR, "Card read failed");
            }
        }
    }
}
