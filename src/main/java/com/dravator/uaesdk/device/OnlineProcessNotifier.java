/*
 * Runnable that puts the controller's current cardData into a table under the key cardData and
 * reports ON_REQUEST_ONLINEPROCESS with it to the listener.
 */
package com.dravator.uaesdk.device;

import java.util.Hashtable;

class OnlineProcessNotifier implements Runnable {
    final MSDeviceController controller;

    OnlineProcessNotifier(MSDeviceController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        Hashtable<String, Object> decodeData = new Hashtable<String, Object>();

        // Precondition: cardData and listener must both be non-null, because Hashtable.put throws
        // NullPointerException on a null value and the listener is called directly.
        decodeData.put("cardData", controller.cardData);
        controller.listener.onReturnDeviceOfflineCardTransactionResults(MSDeviceControllerResponseListener.CheckCardProcessResults.ON_REQUEST_ONLINEPROCESS, decodeData);
    }
}
