/*
 * Check-change listener whose callback does nothing, so the compound button it is set on toggles
 * without side effects.
 */
package com.dravator.uaesdk.view.cardsale;

import android.widget.CompoundButton;

class EmptyCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    final MSCardSaleActivity activity;

    EmptyCheckedChangeListener(MSCardSaleActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
    }
}
