package com.dravator.uaesdk.transaction;

import com.dravator.uaesdk.data.AppConfig;
import com.dravator.uaesdk.data.SummaryDetailsResponseData;

/**
 * Runs on the UI thread and hands the summary response to the request's listener.
 *
 */
class SummaryResponseTask implements Runnable {
    final SummaryRequest request;
    final SummaryDetailsResponseData response;

    SummaryResponseTask(SummaryRequest request, SummaryDetailsResponseData response) {
        this.request = request;
        this.response = response;
    }

    @Override
    public void run() {
        // The config is marked uninitialised and the update time is stamped before the listener
        // sees the summary.
        AppConfig.initialized = false;
        AppConfig.lastUpdateMillis = System.currentTimeMillis();
        request.listener.onReponseData(response);

    }
}
