/*
 * Runnable that delivers a failure raised before a retrieval request starts to the listener of its
 * PayByLinkRetrievalService owner.
 */
package com.dravator.uaesdk.paybylink;

import com.dravator.uaesdk.data.PayByLinkResponseData;

class PayByLinkErrorPoster implements Runnable {
    private final PayByLinkRetrievalService owner;
    private final PayByLinkResponseData data;

    PayByLinkErrorPoster(PayByLinkRetrievalService owner, PayByLinkResponseData data) {
        this.owner = owner;
        this.data = data;
    }

    @Override
    public void run() {
        this.owner.listener.onReponseData(this.data);
    }
}
