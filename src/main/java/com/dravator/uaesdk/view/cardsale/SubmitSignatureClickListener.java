/*
 * Submits the card sale receipt unless a signature is required, none is drawn and the sale was not
 * contactless; in that case a please-sign message is shown instead. Submitting sets the activity's
 * submitted flag and sends the reference id, session token, response data and receipt view to the
 * service controller with the activity's service listener. It then shows a new processing dialog.
 */
package com.dravator.uaesdk.view.cardsale;

import android.view.View;

import com.dravator.uaesdk.customviews.ProcessingDialog;
import com.dravator.uaesdk.data.SessionPrefs;
import com.dravator.uaesdk.R;
import com.dravator.uaesdk.util.MessageUtil;

class SubmitSignatureClickListener implements View.OnClickListener {
    final MSCardSaleSignatureActivity activity;

    SubmitSignatureClickListener(MSCardSaleSignatureActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (this.activity.signatureRequired && !this.activity.receiptView.isSignatureDrawn() && !this.activity.contactless) {
            MessageUtil.showMessage(this.activity, this.activity.title, this.activity.getString(R.string.creditsalesignatureactivity_please_sign_the_receipt_to_proceed));
        } else {
            this.activity.submitted = true;
            this.activity.serviceController.processCardSaleReceipt(SessionPrefs.getReferenceId(), SessionPrefs.getSessionToken(), this.activity.responseData, this.activity.receiptView, this.activity.serviceListener);
            this.activity.loadingDialog = new ProcessingDialog(this.activity);
            this.activity.loadingDialog.show();
        }
    }
}
