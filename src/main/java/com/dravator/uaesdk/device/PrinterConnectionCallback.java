/*
 * Keeps the printer controller's service handle in step with the printer binding, setting it on
 * connect and clearing it on disconnect. A status message is sent after each change, so whoever
 * handles it finds the handle already updated.
 */
package com.dravator.uaesdk.device;

import com.sunmi.peripheral.printer.InnerPrinterCallback;
import com.sunmi.peripheral.printer.SunmiPrinterService;

class PrinterConnectionCallback extends InnerPrinterCallback {
    final MSPrinterController controller;

    PrinterConnectionCallback(MSPrinterController controller) {
        this.controller = controller;
    }

    @Override
    protected void onConnected(SunmiPrinterService sunmiPrinterService) {
        controller.printerService = sunmiPrinterService;
        controller.sendStatusMessage(controller.statusConnected, "Device connected");
    }

    @Override
    protected void onDisconnected() {
        controller.printerService = null;
        controller.sendStatusMessage(controller.statusDisconnected, "Device disconnected");
    }

}
