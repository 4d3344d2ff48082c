/*
 * Click handler that dismisses whatever dialog the card-sale activity's dialog field holds when
 * clicked.
 */
package com.dravator.uaesdk.view.cardsale;

import android.view.View;

class SignatureDialogDismissListener implements View.OnClickListener {
    final MSCardSaleSignatureActivity activity;

    SignatureDialogDismissListener(MSCardSaleSignatureActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v)
    {
        this.activity.dialog.dismiss();
    }
}
