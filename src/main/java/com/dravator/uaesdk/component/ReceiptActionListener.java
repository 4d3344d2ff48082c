package com.dravator.uaesdk.component;

import android.view.View;

/**
 * Told of the clear and submit buttons of a receipt view (its listener field).
 */
public interface ReceiptActionListener {

    void onClickClear(View view);

    void onClickSubmit(View view);
}
