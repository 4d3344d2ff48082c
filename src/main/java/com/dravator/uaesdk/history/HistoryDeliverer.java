/*
 * Runnable that hands a prepared HistoryResponseData to its HistoryRequest's listener;
 * HistoryRequest.onResult posts it to a main-looper Handler so the callback runs on the main
 * thread.
 */
package com.dravator.uaesdk.history;

import com.dravator.uaesdk.data.HistoryResponseData;

/**
 * Internal class for HistoryRequest
 * 
 *
 */
class HistoryDeliverer implements Runnable {
        final HistoryRequest owner;
        final HistoryResponseData data;

        HistoryDeliverer(HistoryRequest o, HistoryResponseData v) {
            this.owner = o;
            this.data = v;
        }

        public void run() {

            this.owner.listener.onReponseData(this.data);
        }
}
