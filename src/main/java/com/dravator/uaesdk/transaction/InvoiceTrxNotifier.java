/*
 * Delivers one InvoiceTrxData to the listener held by an InvoiceVerifyRequest when run; onResult
 * posts it to the main looper, so the callback runs on the main thread.
 */
package com.dravator.uaesdk.transaction;

import com.dravator.uaesdk.data.InvoiceTrxData;

class InvoiceTrxNotifier implements Runnable {
    final InvoiceVerifyRequest owner;
    final InvoiceTrxData data;

    InvoiceTrxNotifier(InvoiceVerifyRequest owner, InvoiceTrxData data) {
        this.owner = owner;
        this.data = data;
    }

    @Override
    public void run() {
        owner.listener.onReponseData(data);
    }
}
