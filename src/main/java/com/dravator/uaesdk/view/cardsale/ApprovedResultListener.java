/*
 * Click handler for the approved-transaction dialog. It dismisses the dialog and builds an OK
 * result with status true, the reference number, auth code, TVR, TSI and receipt text from the
 * activity's responseData. It then closes the screen through closeActivity.
 */
package com.dravator.uaesdk.view.cardsale;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

class ApprovedResultListener implements View.OnClickListener {
    final MSCardSaleSignatureActivity.ServiceResponseListener owner;
    final Dialog dialog;

    ApprovedResultListener(MSCardSaleSignatureActivity.ServiceResponseListener owner, Dialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    public void onClick(View v)
    {
        this.dialog.dismiss();
        Intent intent = new Intent();
        intent.putExtra("status", true);
        intent.putExtra("statusMessage", "transaction approved");
        // Each value is read from responseData at click time, so responseData must be set before
        // the user can press this button.
        intent.putExtra("RRNo", this.owner.activity.responseData.getRRNO());
        intent.putExtra("AuthCode", this.owner.activity.responseData.getAuthCode());
        intent.putExtra("TVR", this.owner.activity.responseData.getTVR());
        intent.putExtra("TSI", this.owner.activity.responseData.getTSI());
        intent.putExtra("receiptDetail", this.owner.activity.responseData.getStrReceiptData());
        // Callers read these exact extra keys, so renaming one breaks them.
        this.owner.activity.setResult(Activity.RESULT_OK, intent);
        this.owner.activity.closeActivity();
    }
}
