/*
 * Posted by PinPadListener.onError with a 500 ms delay, carrying the result chosen there,
 * PIN_TIMEOUT or PIN_UNKNOWN_ERROR. When run it passes that result, with the controller's card
 * data under "cardData", to the listener if one is set.
 */
package com.dravator.uaesdk.device;

import java.util.Hashtable;

class PinErrorRunnable implements Runnable {
    final PinPadListener pinListener;
    final MSDeviceControllerResponseListener.CheckCardProcessResults results;

    PinErrorRunnable(PinPadListener pinListener, MSDeviceControllerResponseListener.CheckCardProcessResults results) {
        this.pinListener = pinListener;
        this.results = results;
    }

    @Override
    public void run() {
        Hashtable resultsCardData = new Hashtable<>();
        resultsCardData.put("cardData", pinListener.controller.cardData);
        if (pinListener.controller.listener != null) {
            pinListener.controller.listener.onReturnDeviceOfflineCardTransactionResults(results, resultsCardData);
        }
    }
}
