/*
 * Forwards card-reader callbacks to the owning MSDeviceController. Errors and chip-card detection
 * become numeric codes passed to onDeviceFound, while contactless and magnetic-stripe results go
 * to their own controller methods.
 */
package com.dravator.uaesdk.device;

import android.os.Bundle;
import android.os.RemoteException;

class DeviceCallbackStub extends MSDeviceController.CheckCardListener {
    final MSDeviceController controller;

    DeviceCallbackStub(MSDeviceController controller) {
        // CheckCardListener is an inner class of MSDeviceController, so the given controller must
        // be bound as its enclosing instance.
        controller.super();
        this.controller = controller;
    }

    @Override
    public void onError(int i, String s) throws RemoteException {
        // Only error -2801 maps to 5004; every other code maps to 5007.
        if (i == -2801) {
            controller.onDeviceFound(5004);
        } else {
            controller.onDeviceFound(5007);
        }
    }

    @Override
    public void findICCard(String atr) throws RemoteException {
        // A chip card: the amount is asked for, and setAmount starts the EMV transaction.
        controller.onDeviceFound(5008);
    }

    @Override
    public void findRFCard(String uuid) throws RemoteException {
        controller.onSearchResult(uuid);
    }

    @Override
    public void findMagCard(Bundle info) throws RemoteException {
        controller.onSwipeCardResult(info);
    }
}
