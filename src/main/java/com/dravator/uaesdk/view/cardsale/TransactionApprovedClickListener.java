/*
 * Completes an approved sale. It packs a status, a message, the RRN, auth code, TVR, TSI, receipt
 * text and the whole response object into a result intent, sets that intent with RESULT_OK, then
 * starts the online submit task. A caller that started this activity for a result receives these
 * extras once the activity finishes.
 */
package com.dravator.uaesdk.view.cardsale;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

class TransactionApprovedClickListener implements View.OnClickListener {
    final MSCardSaleActivity activity;

    TransactionApprovedClickListener(MSCardSaleActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        // Extra keys are case-sensitive strings, so a caller must read "RRNo", "AuthCode" and the
        // other keys exactly as written here.
        intent.putExtra("status", true);
        intent.putExtra("statusMessage", "transaction approved");
        intent.putExtra("RRNo", this.activity.responseData.getRRNO());
        intent.putExtra("AuthCode", this.activity.responseData.getAuthCode());
        intent.putExtra("TVR", this.activity.responseData.getTVR());
        intent.putExtra("TSI", this.activity.responseData.getTSI());
        intent.putExtra("receiptDetail", this.activity.responseData.getStrReceiptData());
        intent.putExtra("cardSaleResponseData", this.activity.responseData);
        // The result is set before the online submit task starts.
        this.activity.setResult(Activity.RESULT_OK, intent);
        this.activity.startTask(MSCardSaleActivity.TaskState.ONLINE_SUBMIT);
    }
}
