/*
 * Dismisses the dialog given at construction on click. Nothing is sent to the device, and the
 * owning activity's state is left unchanged.
 */
package com.dravator.uaesdk.view.cardsale;

import android.app.Dialog;
import android.view.View;

class PinInputCancelClickListener implements View.OnClickListener {
    final BaseDeviceActivity owner;
    final Dialog dialog;

    PinInputCancelClickListener(BaseDeviceActivity owner, Dialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        this.dialog.dismiss();
    }
}
