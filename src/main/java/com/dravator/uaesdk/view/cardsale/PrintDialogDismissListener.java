/*
 * Click handler that dismisses whatever dialog the activity's dialog field holds at click time,
 * reached through the PrinterStatusListener.
 */
package com.dravator.uaesdk.view.cardsale;

import android.view.View;

class PrintDialogDismissListener implements View.OnClickListener {
    final MSCardSaleSignatureActivity.PrinterStatusListener owner;

    PrintDialogDismissListener(MSCardSaleSignatureActivity.PrinterStatusListener owner) {
        this.owner = owner;
    }

    public void onClick(View v)
    {
        this.owner.activity.dialog.dismiss();
    }
}
