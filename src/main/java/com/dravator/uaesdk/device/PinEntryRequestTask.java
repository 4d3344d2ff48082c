/*
 * Runnable that moves the controller into State_Pin_Entry_Request, then asks the listener for
 * magnetic-stripe or chip PIN entry.
 */
package com.dravator.uaesdk.device;

class PinEntryRequestTask implements Runnable {
    final MSDeviceController controller;

    PinEntryRequestTask(MSDeviceController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        //SET THE TRANSSTATE AND REQUEST PIN ENTRY
        controller.updateTransactionState(DeviceTransactionState.State_Pin_Entry_Request);
        // The state changes even when no listener is set. A true magOnlineRequired selects
        // PIN_ENTRY_MAG_CARD, and false selects PIN_ENTRY_ICC_CARD.
        if (controller.magOnlineRequired) {
            if (controller.listener != null) {
                controller.listener.onRequestDeviceCheckCardProcess(MSDeviceControllerResponseListener.CheckCardProcess.CheckCardProcess_PIN_ENTRY_MAG_CARD, null);
            }
        } else {
            if (controller.listener != null) {
                controller.listener.onRequestDeviceCheckCardProcess(MSDeviceControllerResponseListener.CheckCardProcess.CheckCardProcess_PIN_ENTRY_ICC_CARD, null);
            }
        }

    }
}
