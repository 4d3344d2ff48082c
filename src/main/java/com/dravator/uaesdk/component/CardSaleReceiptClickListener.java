/*
 * Routes each click on a card sale receipt to the main looper: while the view requires a signature
 * that is not yet signed it posts CardSignToastRunnable, otherwise CardSaleSubmitClickRunnable
 * with the clicked view.
 */
package com.dravator.uaesdk.component;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

class CardSaleReceiptClickListener implements View.OnClickListener {

    final CardSaleReceiptView receiptView;

    CardSaleReceiptClickListener(CardSaleReceiptView receiptView) {

        this.receiptView = receiptView;

    }

    @Override
    public void onClick(final View view) {
        if (receiptView.mIsSgnatureRequired && !this.receiptView.signature.signed) {

            new Handler(Looper.getMainLooper()).post(new CardSignToastRunnable(this));

        } else {
            new Handler(Looper.getMainLooper()).post(new CardSaleSubmitClickRunnable(this, view));
        }
    }
}
