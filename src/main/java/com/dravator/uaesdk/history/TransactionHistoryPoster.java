/*
 * Runnable holding a TransactionHistoryRequest and one HistoryResponseData; run() forwards that
 * data to the owner's listener through onReponseData, so it must be posted after both are set.
 */
package com.dravator.uaesdk.history;

import com.dravator.uaesdk.data.HistoryResponseData;

/**
 * Internal class for TransactionHistoryRequest
 * 
 *
 */
class TransactionHistoryPoster implements Runnable {
        final TransactionHistoryRequest owner;
        final HistoryResponseData data;

        TransactionHistoryPoster(TransactionHistoryRequest o, HistoryResponseData v) {
            this.owner = o;
            this.data = v;
        }

        public void run() {

            this.owner.listener.onReponseData(this.data);
        }
}
