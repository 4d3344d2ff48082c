/*
 * When run, clears AppConfig.initialized, stamps AppConfig.lastUpdateMillis with the current time,
 * and then hands one LastTransactionResponseData to the ReceiptResponseHandler's responseListener.
 */
package com.dravator.uaesdk.transaction;

import com.dravator.uaesdk.data.AppConfig;
import com.dravator.uaesdk.data.LastTransactionResponseData;

class LastTransactionNotifier implements Runnable {
    final ReceiptResponseHandler owner;
    final LastTransactionResponseData data;

    LastTransactionNotifier(ReceiptResponseHandler owner, LastTransactionResponseData data) {
        this.owner = owner;
        this.data = data;
    }

    @Override
    public void run() {
        AppConfig.initialized = false;
        AppConfig.lastUpdateMillis = System.currentTimeMillis();
        owner.responseListener.onReponseData(data);
    }
}
