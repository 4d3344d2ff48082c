/*
 * Reports PIN_BYPASS to the controller's listener, if one is set, with the card data under
 * "cardData"; the map is built when run, so it holds cardData as of that moment.
 */
package com.dravator.uaesdk.device;

import java.util.Hashtable;

class PinBypassRunnable implements Runnable {
    final MSDeviceController controller;

    PinBypassRunnable(MSDeviceController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        Hashtable resultsHashTable = new Hashtable<>();
        resultsHashTable.put("cardData", controller.cardData);
        if (controller.listener != null) {
            controller.listener.onReturnDeviceOfflineCardTransactionResults(MSDeviceControllerResponseListener.CheckCardProcessResults.PIN_BYPASS, resultsHashTable);
        }
    }
}
