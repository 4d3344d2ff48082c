/*
 * Delivers the outcome of a bank-payment reply, success or failure, to the handler's listener when
 * run; IpgBankResponseHandler.onResult posts it to the main looper.
 */
package com.dravator.uaesdk.paybylink;

import com.dravator.uaesdk.data.IPGBankResponseData;

class BankPaymentResultPoster implements Runnable {
    final IpgBankResponseHandler owner;

    final IPGBankResponseData response;

    BankPaymentResultPoster(IpgBankResponseHandler handler, IPGBankResponseData responseData) {
        this.owner = handler;
        this.response = responseData;
    }

    @Override
    public void run() {
        owner.listener.onReponseData(response);
    }
}
