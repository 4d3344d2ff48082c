/*
 * Runnable that clears the shared AppConfig initialized flag and records the current time as the
 * last update, then delivers the response to the response listener of the controller reached
 * through the given listener.
 */
package com.dravator.uaesdk.transaction;

import com.dravator.uaesdk.data.AppConfig;
import com.dravator.uaesdk.data.VoidTransactionResponseData;

class PreauthResponseDispatcher implements Runnable {
	 final VoidTransactionController.VoidResponseListener listener;
	 final VoidTransactionResponseData response;

	PreauthResponseDispatcher(VoidTransactionController.VoidResponseListener listener, VoidTransactionResponseData response) {
		 this.listener = listener;
		 this.response = response;
	}

	@Override
	public void run() {
		AppConfig.initialized = false;
		AppConfig.lastUpdateMillis = System.currentTimeMillis();
		listener.controller.responseListener.onReponseData(response);
	}
	
}
