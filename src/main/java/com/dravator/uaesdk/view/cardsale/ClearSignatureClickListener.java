/*
 * Wipes the signature drawn on the signature activity's receipt view when the clicked view is
 * pressed.
 */
package com.dravator.uaesdk.view.cardsale;

import android.view.View;

class ClearSignatureClickListener implements View.OnClickListener {
    final MSCardSaleSignatureActivity activity;

    ClearSignatureClickListener(MSCardSaleSignatureActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.receiptView.clearSignature();
    }
}
