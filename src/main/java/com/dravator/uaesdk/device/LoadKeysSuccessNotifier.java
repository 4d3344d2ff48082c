/*
 * Runnable that asks the controller's listener to show LOAD_KEYS_SUCCESS. The listener is read
 * when run and is skipped when null.
 */
package com.dravator.uaesdk.device;

class LoadKeysSuccessNotifier implements Runnable {
    final MSDeviceController controller;

    LoadKeysSuccessNotifier(MSDeviceController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        if (controller.listener != null) {
            controller.listener.onRequestDisplayWispadStatusInfo(MSDeviceControllerResponseListener.DisplayText.LOAD_KEYS_SUCCESS);
        }
    }
}
