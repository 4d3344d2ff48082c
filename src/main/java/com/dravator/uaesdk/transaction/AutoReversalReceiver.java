package com.dravator.uaesdk.transaction;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dravator.uaesdk.data.AppConfig;
import com.dravator.uaesdk.data.AutoReversalResponseData;

/**
 * AutoReversalReceiver is the  Broadcast Receiver for the reversal function in card transactions
 */
class AutoReversalReceiver extends BroadcastReceiver {
    final CardTransactionController controller;

    AutoReversalReceiver(CardTransactionController controller) {
        this.controller = controller;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Null when the broadcast carries no such extra; it is passed to the void as is.
        String offlineTag = intent.getStringExtra("aOfflineDeclineTag");
        VoidTransactionService reveralReq = new VoidTransactionService(controller.context, controller.new StateListener());
        // A reversal that can't be submitted is handled as a failed one, so the sale's result still
        // reaches the listener.
        try {
            // Set before submitting, so the state is already in place when the void response
            // arrives.
            controller.transactionState = CardTransactionController.TransactionState.AUTO_REVERSAL_TRX;
            reveralReq.voidTransaction(controller.cardSaleData.getDate(), controller.cardSaleData.getTrxAmount(), AppConfig.getApprovalCode(), controller.cardSaleData.getStandId(), controller.cardSaleData.getFO39Tag(), offlineTag, AppConfig.transactionType);
        } catch (Exception e2) {
            controller.handleAutoReversal(new AutoReversalResponseData());
        }
    }
}
