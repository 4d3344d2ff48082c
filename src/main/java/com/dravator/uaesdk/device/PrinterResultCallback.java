/*
 * Reports print job outcomes from the printer service to the controller as status messages. A
 * print result code of 0 sends statusSuccess and any other code sends statusError, and a raised
 * exception also sends statusError with its message. Run results and returned strings are ignored.
 */
package com.dravator.uaesdk.device;

import android.os.RemoteException;

import com.sunmi.peripheral.printer.InnerResultCallback;

class PrinterResultCallback extends InnerResultCallback {
    final MSPrinterController controller;

    PrinterResultCallback(MSPrinterController controller) {
        this.controller = controller;
    }

    @Override
    public void onRunResult(boolean isSuccess) throws RemoteException {
    }

    @Override
    public void onReturnString(String value) throws RemoteException {

    }

    @Override
    public void onRaiseException(int code, String msg) throws RemoteException {
        controller.sendStatusMessage(controller.statusError, msg);
    }

    @Override
    public void onPrintResult(int code, String msg) throws RemoteException {
        if (code == 0) {
            controller.sendStatusMessage(controller.statusSuccess, msg);
        } else {
            controller.sendStatusMessage(controller.statusError, msg);
        }
    }

}
