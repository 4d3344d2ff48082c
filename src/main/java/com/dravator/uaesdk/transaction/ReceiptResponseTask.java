package com.dravator.uaesdk.transaction;

import com.dravator.uaesdk.data.AppConfig;
import com.dravator.uaesdk.data.CardSaleReceiptResponseData;

/**
 * Runs on the UI thread and hands the sale receipt response to the request's listener.
 *
 */
class ReceiptResponseTask implements Runnable {
    final SaleRequest request;
    final CardSaleReceiptResponseData response;

    ReceiptResponseTask(SaleRequest request, CardSaleReceiptResponseData response) {
        this.request = request;
        this.response = response;
    }

    @Override
    public void run() {
        // The config is marked uninitialised and the update time is stamped before the listener
        // sees the receipt.
        AppConfig.initialized = false;
        AppConfig.lastUpdateMillis = System.currentTimeMillis();
        request.listener.onReponseData(response);

    }
}
