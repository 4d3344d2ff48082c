/*
 * Delivers a clear click from CashSaleReceiptClickListener to the receipt view's listener, keeping
 * the clicked view so onClickClear receives it.
 */
package com.dravator.uaesdk.component;

import android.view.View;

class ClearClickRunnable implements Runnable {

    final View view;
    final CashSaleReceiptClickListener onClickListener;

    ClearClickRunnable(CashSaleReceiptClickListener onClickListener, View view) {

        this.onClickListener = onClickListener;
        this.view = view;

    }

    @Override
    public void run() {
        // With no listener set, nothing happens.
        if (this.onClickListener.receiptView.listener != null)
            this.onClickListener.receiptView.listener.onClickClear(this.view);
    }
}
