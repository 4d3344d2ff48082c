/*
 * Runnable that, when run, hands a prepared bank-list failure result to the listener of its
 * BankListService owner.
 */
package com.dravator.uaesdk.paybylink;

import com.dravator.uaesdk.data.IPGBankResponseData;

class BankErrorPoster implements Runnable {
    private final BankListService owner;
    private final IPGBankResponseData data;

    BankErrorPoster(BankListService owner, IPGBankResponseData data) {
        this.owner = owner;
        this.data = data;
    }

    @Override
    public void run() {
        this.owner.listener.onReponseData(this.data);
    }
}
