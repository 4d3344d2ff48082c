/*
 * Runnable that delivers the transaction outcome built in TransactionService.onResult to that
 * service's listener when the main looper runs it.
 */
package com.dravator.uaesdk.paybylink;

import com.dravator.uaesdk.data.PayByLinkResponseData;

class TransactionResultPoster implements Runnable {
    private final TransactionService owner;
    private final PayByLinkResponseData data;

    TransactionResultPoster(TransactionService owner, PayByLinkResponseData data) {
        this.owner = owner;
        this.data = data;
    }

    @Override
    public void run() {
        this.owner.listener.onReponseData(this.data);
    }
}
