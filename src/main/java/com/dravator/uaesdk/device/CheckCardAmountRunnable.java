/*
 * Runnable that, when run, asks the controller's listener for a transaction amount by sending the
 * SET_AMOUNT check-card step with no data; it does nothing if no listener is set.
 */
package com.dravator.uaesdk.device;

class CheckCardAmountRunnable implements Runnable {
    final MSDeviceController controller;

    CheckCardAmountRunnable(MSDeviceController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        if (controller.listener != null) {
            controller.listener.onRequestDeviceCheckCardProcess(MSDeviceControllerResponseListener.CheckCardProcess.CheckCardProcess_SET_AMOUNT, null);
        }
    }
}
