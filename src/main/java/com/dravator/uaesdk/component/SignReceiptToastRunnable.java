/*
 * Shows a short toast asking to sign the receipt, using the cash receipt view's context;
 * CashSaleSubmitClickListener posts it when no signature exists.
 */
package com.dravator.uaesdk.component;

import android.widget.Toast;

class SignReceiptToastRunnable implements Runnable {

    final CashSaleSubmitClickListener onClickListener;

    SignReceiptToastRunnable(CashSaleSubmitClickListener onClickListener) {

        this.onClickListener = onClickListener;

    }

    @Override
    public void run() {
        Toast.makeText(this.onClickListener.receiptView.context, "please sign receipt to proceed", Toast.LENGTH_SHORT).show();
    }
}
