/*
 * Keeps an image button's enabled state equal to a compound button's checked state, so the button
 * can be used only while the box is checked.
 */
package com.dravator.uaesdk.view.cardsale;

import android.widget.CompoundButton;
import android.widget.ImageButton;

class ButtonEnableOnCheckListener implements CompoundButton.OnCheckedChangeListener {
    final MSCardSaleActivity activity;
    final ImageButton button;

    ButtonEnableOnCheckListener(MSCardSaleActivity activity, ImageButton button) {
        this.activity = activity;
        this.button = button;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        this.button.setEnabled(checked);
    }
}
