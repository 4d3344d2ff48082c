package com.dravator.uaesdk.transaction;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * TimeoutReceiver is the broadcast receiver for the timeout function in card transactions
 *
 */
class TimeoutReceiver extends BroadcastReceiver {
    final CardTransactionController controller;

    TimeoutReceiver(CardTransactionController controller) {
        this.controller = controller;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The intent is not read; every broadcast this receiver gets is treated as a timeout.
        controller.notifyResponse();
    }
}
