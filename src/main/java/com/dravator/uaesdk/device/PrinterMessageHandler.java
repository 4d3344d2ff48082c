/*
 * Turns printer status messages into listener callbacks on the Looper it was given. The action
 * code and text are read from the Bundle with the controller's own keys. Each status constant maps
 * to one PrintResult, which is passed with the text to the static MSPrinterController.listener.
 */
package com.dravator.uaesdk.device;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class PrinterMessageHandler extends Handler {
    final MSPrinterController controller;

    PrinterMessageHandler(MSPrinterController controller, Looper looper) {
        super(looper);
        this.controller = controller;
    }
    @Override
    public void handleMessage(Message msg) {
        Bundle data = msg.getData();
        // A missing action reads as 0 and a missing message as null; an action matching none of
        // the five status values is dropped.
        int action = data.getInt(controller.actionKey);
        String message = data.getString(controller.messageKey);

        if (action == controller.statusConnected) {
            MSPrinterController.listener.onPrinterResult(MSPrintControllerListener.PrintResult.PRINT_CONNECTED, message);
        } else if (action == controller.statusDisconnected) {
            MSPrinterController.listener.onPrinterResult(MSPrintControllerListener.PrintResult.PRINT_DISCONNECTED, message);
        } else if (action == controller.statusPrinting) {
            MSPrinterController.listener.onPrinterResult(MSPrintControllerListener.PrintResult.PRINT_PRINTING, message);
        } else if (action == controller.statusSuccess) {
            MSPrinterController.listener.onPrinterResult(MSPrintControllerListener.PrintResult.PRINT_SUCCESS, message);
        } else if (action == controller.statusError) {
            MSPrinterController.listener.onPrinterResult(MSPrintControllerListener.PrintResult.PRINT_ERROR, message);
        }
    }
}
