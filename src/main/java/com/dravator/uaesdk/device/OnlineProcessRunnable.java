/*
 * Delayed task posted by EmvListener.onOnlineProc: it moves the controller to
 * State_ICC_Online_Process and hands the listener ON_REQUEST_ONLINEPROCESS with the card data
 * under "cardData".
 */
package com.dravator.uaesdk.device;

import java.util.Hashtable;

class OnlineProcessRunnable implements Runnable {
    final EmvListener emvListener;

    OnlineProcessRunnable(EmvListener emvListener) {
        this.emvListener = emvListener;
    }

    @Override
    public void run() {
        emvListener.controller.setTransactionState(DeviceTransactionState.State_ICC_Online_Process);
        Hashtable resultsHashTable = new Hashtable<>();
        resultsHashTable.put("cardData", emvListener.controller.cardData);
        emvListener.controller.listener.onReturnDeviceOfflineCardTransactionResults(MSDeviceControllerResponseListener.CheckCardProcessResults.ON_REQUEST_ONLINEPROCESS, resultsHashTable);
    }
}
