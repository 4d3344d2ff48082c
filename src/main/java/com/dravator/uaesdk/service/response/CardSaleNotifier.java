/*
 * Hands the owner's shared responseData to its listener, reading the field when it runs, not when
 * it is posted.
 */
package com.dravator.uaesdk.service.response;

class  CardSaleNotifier implements Runnable {

    final CardSaleController owner;


    CardSaleNotifier(CardSaleController aOwner) {
        this.owner = aOwner;

    }

    @Override
    public void run() {
        owner.listener.onReponseData(owner.responseData);
    }

}
