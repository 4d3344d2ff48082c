/*
 * Expands or collapses the TLV data layout on each click, using the activity's printerConnected
 * flag as the open state. When the flag is false, the layout is shown with an up arrow and the
 * flag is set. When it is true, the layout is hidden with a down arrow and the flag is cleared.
 */
package com.dravator.uaesdk.view.cardsale;

import android.view.View;

import com.dravator.uaesdk.R;

class ToggleArrowClickListener implements View.OnClickListener {
    final MSCardSaleSignatureActivity activity;

    ToggleArrowClickListener(MSCardSaleSignatureActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (!this.activity.printerConnected) {
            this.activity.printerConnected = true;
            this.activity.tlvDataLayout.setVisibility(View.VISIBLE);
            this.activity.arrowImage.setImageResource(R.drawable.msuae_arrow_up);
        } else {
            this.activity.printerConnected = false;
            this.activity.tlvDataLayout.setVisibility(View.GONE);
            this.activity.arrowImage.setImageResource(R.drawable.msuae_arrow_down);
        }
    }
}
