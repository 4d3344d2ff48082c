/*
 * On click, shows the activity's waiting state and connecting status text, then starts the card
 * check, so progress is visible before startCheckCardAction runs.
 */
package com.dravator.uaesdk.view.cardsale;

import android.view.View;

import com.dravator.uaesdk.R;

class ConnectClickListener implements View.OnClickListener {
    final MSCardSaleActivity activity;

    ConnectClickListener(MSCardSaleActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.showWaitingState();
        this.activity.setStatusText(this.activity.getString(R.string.connecting));
        this.activity.startCheckCardAction();
    }
}
