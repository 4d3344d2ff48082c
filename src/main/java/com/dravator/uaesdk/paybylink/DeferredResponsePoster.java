/*
 * Runnable that, when run, passes its stored PayByLinkResponseData to the listener held by its
 * PayByLinkGenerator owner, and does nothing else.
 */
package com.dravator.uaesdk.paybylink;

import com.dravator.uaesdk.data.PayByLinkResponseData;

class DeferredResponsePoster implements Runnable {
    private final PayByLinkGenerator owner;
    private final PayByLinkResponseData data;

    DeferredResponsePoster(PayByLinkGenerator owner, PayByLinkResponseData data) {
        this.owner = owner;
        this.data = data;
    }

    @Override
    public void run() {
        this.owner.listener.onReponseData(this.data);
    }
}
