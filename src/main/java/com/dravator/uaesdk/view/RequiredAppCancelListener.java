/*
 * Click handler used when a needed app is missing: it dismisses the dialog, sets a cancelled
 * result carrying status false and a message, then finishes the activity.
 */
package com.dravator.uaesdk.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

class RequiredAppCancelListener implements View.OnClickListener {
    final MSAARHandlerActivity activity;
    final Dialog dialog;

    RequiredAppCancelListener(MSAARHandlerActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    public void onClick(View v)
    {
        this.dialog.dismiss();
        Intent intent = new Intent();
        intent.putExtra("status", false);
        intent.putExtra("statusMessage", "Required application not found, please install to continue");
        // The caller gets status false and this message, then the screen closes.
        this.activity.setResult(Activity.RESULT_CANCELED, intent);
        // setResult comes before finish so the result is delivered to the caller.
        this.activity.finish();
    }
}
