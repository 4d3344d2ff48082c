package com.dravator.uaesdk.transaction;

import com.dravator.uaesdk.data.AppConfig;
import com.dravator.uaesdk.data.TransactionDetailsResponseData;

/**
 * Runs on the UI thread and hands the transaction details response to the fetcher's listener.
 *
 */
class TransactionDetailsResponseTask implements Runnable {
    final TransactionDetailsFetcher request;
    final TransactionDetailsResponseData response;

    TransactionDetailsResponseTask(TransactionDetailsFetcher request,TransactionDetailsResponseData response) {
        this.request = request;
        this.response = response;
    }

    @Override
    public void run() {
        // The config is marked uninitialised and the update time is stamped before the fetcher's
        // listener receives the details.
        AppConfig.initialized = false;
        AppConfig.lastUpdateMillis = System.currentTimeMillis();
        request.responseListener.onReponseData(response);

    }
}
