/*
 * Runnable that clears the shared AppConfig initialized flag, records the current time as the last
 * update, then hands the response to the given controller's response listener.
 */
package com.dravator.uaesdk.transaction;

import com.dravator.uaesdk.data.AppConfig;
import com.dravator.uaesdk.data.VoidTransactionResponseData;

class RefundResponseDispatcher implements Runnable {
	 final VoidTransactionController controller;
	 final VoidTransactionResponseData response;

	RefundResponseDispatcher(VoidTransactionController controller, VoidTransactionResponseData response) {
		 this.controller = controller;
		 this.response = response;
	}

	@Override
	public void run() {
		AppConfig.initialized = false;
		AppConfig.lastUpdateMillis = System.currentTimeMillis();
		controller.responseListener.onReponseData(response);
	}
	
}
