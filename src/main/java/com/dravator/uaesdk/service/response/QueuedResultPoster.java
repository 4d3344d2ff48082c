/*
 * Holds a SaleRequest and a SaleResponse and, when run, passes that response to the request's
 * listener, exactly as QueuedResponsePoster does.
 */
package com.dravator.uaesdk.service.response;

import com.dravator.uaesdk.service.sale.response.SaleResponse;

class QueuedResultPoster implements Runnable {
	final SaleRequest owner;
	final SaleResponse response;
	
	QueuedResultPoster(SaleRequest aOwner, SaleResponse aResponse) {
		this.owner = aOwner;
		this.response = aResponse;
	}
	
	@Override
	public void run() {
		owner.listener.onReponseData(response);
	}

}
