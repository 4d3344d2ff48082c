/*
 * Forwards a view click to the card sale activity's handleBackPress, so the clicked view triggers
 * whatever that method does.
 */
package com.dravator.uaesdk.view.cardsale;

import android.view.View;

class CardSaleActionClickListener implements View.OnClickListener {
    final MSCardSaleActivity activity;

    CardSaleActionClickListener(MSCardSaleActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.handleBackPress();
    }
}
