/*
 * Shows a short toast asking the user to sign, using the context of the receipt view held by the
 * stored click listener.
 */
package com.dravator.uaesdk.component;

import android.widget.Toast;

class CardSignToastRunnable implements Runnable {

    final CardSaleReceiptClickListener onClickListener;

    CardSignToastRunnable(CardSaleReceiptClickListener onClickListener) {

        this.onClickListener = onClickListener;

    }

    @Override
    public void run() {
        Toast.makeText(this.onClickListener.receiptView.context, "please sign receipt to proceed", Toast.LENGTH_SHORT).show();
    }
}
