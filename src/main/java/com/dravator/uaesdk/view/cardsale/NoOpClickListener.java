/*
 * Click listener with an empty body, so the view it is set on accepts clicks with no effect.
 */
package com.dravator.uaesdk.view.cardsale;

import android.view.View;

class NoOpClickListener implements View.OnClickListener {
    final MSCardSaleSignatureActivity activity;

    NoOpClickListener(MSCardSaleSignatureActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
    }
}
