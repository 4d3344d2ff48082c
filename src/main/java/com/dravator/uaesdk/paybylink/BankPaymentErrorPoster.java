/*
 * Delivers a bank-payment failure result to the handler's listener when run;
 * IpgBankResponseHandler posts it to the main looper when a payment request cannot be sent.
 */
package com.dravator.uaesdk.paybylink;

import com.dravator.uaesdk.data.IPGBankResponseData;

class BankPaymentErrorPoster implements Runnable {
    final IpgBankResponseHandler owner;

    final IPGBankResponseData response;

    BankPaymentErrorPoster(IpgBankResponseHandler handler, IPGBankResponseData responseData) {
        this.owner = handler;
        this.response = responseData;
    }

    @Override
    public void run() {
        owner.listener.onReponseData(response);
    }
}
