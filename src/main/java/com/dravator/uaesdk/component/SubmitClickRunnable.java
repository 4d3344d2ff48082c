/*
 * Delivers a submit click from CashSaleSubmitClickListener to the receipt view's listener after
 * the signature check, keeping the clicked view for onClickSubmit.
 */
package com.dravator.uaesdk.component;

import android.view.View;

class SubmitClickRunnable implements Runnable {

    final View view;
    final CashSaleSubmitClickListener onClickListener;

    SubmitClickRunnable(CashSaleSubmitClickListener onClickListener, View view) {

        this.onClickListener = onClickListener;
        this.view = view;

    }

    @Override
    public void run() {
        // Skipped when no listener is set.
        if (this.onClickListener.receiptView.listener != null)
            this.onClickListener.receiptView.listener.onClickSubmit(this.view);
    }
}
