/*
 * Runnable that delivers the parsed retrieval outcome from PayByLinkRetrievalService.onResult to
 * that service's listener when the main looper runs it.
 */
package com.dravator.uaesdk.paybylink;

import com.dravator.uaesdk.data.PayByLinkResponseData;

class PayByLinkResultPoster implements Runnable {
    private final PayByLinkRetrievalService owner;
    private final PayByLinkResponseData data;

    PayByLinkResultPoster(PayByLinkRetrievalService owner, PayByLinkResponseData data) {
        this.owner = owner;
        this.data = data;
    }

    @Override
    public void run() {
        this.owner.listener.onReponseData(this.data);
    }
}
