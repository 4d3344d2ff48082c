/*
 * Passes the SaleResponse it was given to the listener of the owning SaleRequest when run, and
 * keeps no other state.
 */
package com.dravator.uaesdk.service.response;

import com.dravator.uaesdk.service.sale.response.SaleResponse;

class QueuedResponsePoster implements Runnable {
	final SaleRequest owner;
	final SaleResponse response;
	
	QueuedResponsePoster(SaleRequest aOwner, SaleResponse aResponse) {
		this.owner = aOwner;
		this.response = aResponse;
	}
	
	@Override
	public void run() {
		owner.listener.onReponseData(response);
	}

}
