/*
 * Posted by PinPadListener.onCancel with a 500 ms delay; when run it reports PIN_CANCEL with the
 * controller's card data under "cardData", and does nothing if no listener is set.
 */
package com.dravator.uaesdk.device;

import java.util.Hashtable;

class PinCancelRunnable implements Runnable {
    final PinPadListener pinListener;

    PinCancelRunnable(PinPadListener pinListener) {
        this.pinListener = pinListener;
    }

    @Override
    public void run() {
        Hashtable results = new Hashtable<>();
        results.put("cardData", pinListener.controller.cardData);

        if (pinListener.controller.listener != null) {
            pinListener.controller.listener.onReturnDeviceOfflineCardTransactionResults(MSDeviceControllerResponseListener.CheckCardProcessResults.PIN_CANCEL, results);
        }
    }
}
