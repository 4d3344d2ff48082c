/*
 * Closes a dialog and switches the card sale screen to the flow that matches the card scheme
 * result held by the activity's response listener. An ICC card result shows the chip sale view,
 * and any other result shows the magnetic one. The card details, Amex PIN and EMI terms layouts
 * are then hidden.
 */
package com.dravator.uaesdk.view.cardsale;

import android.app.Dialog;
import android.view.View;

import com.dravator.uaesdk.device.MSDeviceControllerResponseListener;

class CardSchemeResultClickListener implements View.OnClickListener {
    final MSCardSaleActivity activity;
    final Dialog dialog;

    CardSchemeResultClickListener(MSCardSaleActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        this.dialog.dismiss();
        if (this.activity.responseListener.getCardSchemeResults() == MSDeviceControllerResponseListener.CARDSCHEMERRESULTS.ICC_CARD) {
            this.activity.showIccCardSale();
        } else {
            this.activity.showMagneticCardSale();
        }
        // Of these four layouts, only the swipe layout stays shown.
        this.activity.cardDetailsLayout.setVisibility(View.GONE);
        this.activity.amexPinLayout.setVisibility(View.GONE);
        this.activity.emiTermsLayout.setVisibility(View.GONE);
        this.activity.swipeLayout.setVisibility(View.VISIBLE);
    }
}
