/*
 * Runnable that passes the controller's pinType and the value 2 to emvOpt.importPinInputStatus,
 * silently discarding any exception.
 */
package com.dravator.uaesdk.device;

class PinImportTask implements Runnable {
    final MSDeviceController controller;

    PinImportTask(MSDeviceController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        try {
            controller.emvOpt.importPinInputStatus(controller.pinType, 2);
        } catch (Exception e1) {

        }
    }
}
