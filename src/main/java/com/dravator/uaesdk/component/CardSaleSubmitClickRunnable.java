/*
 * Runs the submit action: if the receipt view reached through the stored click listener has a
 * listener, passes it the clicked view, otherwise does nothing.
 */
package com.dravator.uaesdk.component;

import android.view.View;

class CardSaleSubmitClickRunnable implements Runnable {

    final View view;
    final CardSaleReceiptClickListener onClickListener;

    CardSaleSubmitClickRunnable(CardSaleReceiptClickListener onClickListener, View view) {

        this.onClickListener = onClickListener;
        this.view = view;

    }

    @Override
    public void run() {
        if (this.onClickListener.receiptView.listener != null)
            this.onClickListener.receiptView.listener.onClickSubmit(this.view);
    }
}
