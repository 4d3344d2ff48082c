package com.dravator.uaesdk.device;

import android.os.RemoteException;

import com.sunmi.peripheral.printer.InnerResultCallback;

/**
 * Turns printer results into status messages. Code 0 gives 5003, success. Any other code or a
 * raised exception gives 5004, error. Run and string results are ignored.
 */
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
        controller.sendStatusMessage(5004, msg);
    }

    @Override
    public void onPrintResult(int code, String msg) throws RemoteException {
        if (code == 0) {
            controller.sendStatusMessage(5003, msg);
        } else {
            controller.sendStatusMessage(5004, msg);
        }
    }

}
