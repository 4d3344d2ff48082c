/*
 * Handles a clear click on the cash sale receipt: it queues ClearClickRunnable for the receipt
 * listener, then clears the signature right away, so the listener runs after the clear.
 */
package com.dravator.uaesdk.component;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

class CashSaleReceiptClickListener implements View.OnClickListener {
    final CashSaleReceiptView receiptView;


    CashSaleReceiptClickListener(CashSaleReceiptView receiptView) {

        this.receiptView = receiptView;

    }

    @Override
    public void onClick(final View view) {

        new Handler(Looper.getMainLooper()).post(new ClearClickRunnable(this, view));

        this.receiptView.signature.clear();
    }
}
