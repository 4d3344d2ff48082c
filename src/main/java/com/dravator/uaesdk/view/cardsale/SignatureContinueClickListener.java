/*
 * Decides whether a continue click may submit the receipt through onSubmitPressed. Submission goes
 * ahead unless signature printing is on, a signature is required and none has been drawn. In that
 * case the activity's dialog is dismissed and a please-sign message is shown instead.
 */
package com.dravator.uaesdk.view.cardsale;

import android.view.View;

import com.dravator.uaesdk.R;
import com.dravator.uaesdk.data.SessionPrefs;
import com.dravator.uaesdk.util.MessageUtil;

class SignatureContinueClickListener implements View.OnClickListener {
    final MSCardSaleSignatureActivity activity;

    SignatureContinueClickListener(MSCardSaleSignatureActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Example: printing on, signature required and an empty receipt view gives the message. If
        // any one of those three is false, the receipt is submitted.
        if (SessionPrefs.isPrintSignature()) {
            if (this.activity.signatureRequired) {
                if (this.activity.receiptView.isSignatureDrawn()) {
                    this.activity.onSubmitPressed();
                } else {
                    this.activity.dismissDialog();
                    MSCardSaleSignatureActivity signatureActivity = this.activity;
                    MessageUtil.showMessage(signatureActivity, signatureActivity.title, this.activity.getString(R.string.creditsalesignatureactivity_please_sign_the_receipt_to_proceed));
                }
            } else {
                this.activity.onSubmitPressed();
            }
        } else {
            this.activity.onSubmitPressed();
        }
    }
}
