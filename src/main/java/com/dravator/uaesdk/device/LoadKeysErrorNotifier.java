/*
 * Runnable that passes its stored message to the controller's listener as a LOAD_KEYS_FAILED
 * error. The listener is read when run and is skipped when null.
 */
package com.dravator.uaesdk.device;

class LoadKeysErrorNotifier implements Runnable {
    final MSDeviceController controller;
    final String message;

    LoadKeysErrorNotifier(MSDeviceController controller, String message) {
        this.controller = controller;
        this.message = message;
    }

    @Override
    public void run() {
        if (controller.listener != null) {
            controller.listener.onError(MSDeviceControllerResponseListener.Error.LOAD_KEYS_FAILED, message);
        }
    }
}
