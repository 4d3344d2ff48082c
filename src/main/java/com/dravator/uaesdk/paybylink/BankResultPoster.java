/*
 * Runnable that, when run, gives the bank-list outcome built in BankListService.onResult to that
 * service's listener.
 */
package com.dravator.uaesdk.paybylink;

import com.dravator.uaesdk.data.IPGBankResponseData;

class BankResultPoster implements Runnable {
    private final BankListService owner;
    private final IPGBankResponseData data;

    BankResultPoster(BankListService owner, IPGBankResponseData data) {
        this.owner = owner;
        this.data = data;
    }

    @Override
    public void run() {
        this.owner.listener.onReponseData(this.data);
    }
}
