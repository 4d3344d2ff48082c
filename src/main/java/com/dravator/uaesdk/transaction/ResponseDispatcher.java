/*
 * Runnable that VoidTransactionProcessor.onResult posts to the main looper; it resets AppConfig's
 * initialized flag, stamps the update time, then passes the response to the processor's listener.
 */
package com.dravator.uaesdk.transaction;

import com.dravator.uaesdk.data.AppConfig;
import com.dravator.uaesdk.data.VoidTransactionResponseData;

class ResponseDispatcher implements Runnable {
	final VoidTransactionProcessor processor;
	 final VoidTransactionResponseData response;

	ResponseDispatcher(VoidTransactionProcessor processor, VoidTransactionResponseData response) {
		 this.processor = processor;
		 this.response = response;
	}

	@Override
	public void run() {
		AppConfig.initialized = false;
		AppConfig.lastUpdateMillis = System.currentTimeMillis();
		processor.listener.onReponseData(response);
	}
	
}
