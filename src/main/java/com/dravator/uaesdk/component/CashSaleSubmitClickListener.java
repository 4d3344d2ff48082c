/*
 * Gates the cash sale submit click on the signature: if hasSignature is set it posts
 * SubmitClickRunnable, which forwards to the listener's onClickSubmit, otherwise
 * SignReceiptToastRunnable, which asks the user to sign.
 */
package com.dravator.uaesdk.component;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

class CashSaleSubmitClickListener implements View.OnClickListener {
    final CashSaleReceiptView receiptView;


    CashSaleSubmitClickListener(CashSaleReceiptView receiptView) {

        this.receiptView = receiptView;

    }

    @Override
    public void onClick(final View view) {

        if (this.receiptView.signature.hasSignature) {

            new Handler(Looper.getMainLooper()).post(new SubmitClickRunnable(this, view));

        } else {

            new Handler(Looper.getMainLooper()).post(new SignReceiptToastRunnable(this));

        }
    }
}
