package com.dravator.uaesdk.transaction;

import com.dravator.uaesdk.data.AppConfig;
import com.dravator.uaesdk.data.CardSaleResponseData;

/**
 * Runs on the UI thread, clears the transaction state and hands the sale response to the controller's listener.
 *
 */
class SaleResponseTask implements Runnable {
    final CardTransactionController controller;
    final CardSaleResponseData response;

    SaleResponseTask(CardTransactionController controller,CardSaleResponseData response) {
        this.controller = controller;
        this.response = response;
    }

    @Override
    public void run() {
        // A reset deferred during the transaction runs first, before the transaction fields and
        // state are cleared.
        if (controller.isSecondaryFlow && controller.receiversEnabled) {
            controller.sendIssuerScript(null);
        }
        AppConfig.clearTransactionFields();
        controller.resetState();
        controller.cleanUp();
        // The listener is called last, once all state is cleared and resources are released.
        controller.listener.onReponseData(response);
    }
}
