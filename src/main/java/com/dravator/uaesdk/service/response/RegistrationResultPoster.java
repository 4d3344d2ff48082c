/*
 * Delivers the SaleResponse that onResult built from a registration reply, with token and payload
 * on success, to the owner's listener.
 */
package com.dravator.uaesdk.service.response;

import com.dravator.uaesdk.service.sale.response.SaleResponse;

class RegistrationResultPoster implements Runnable {

	final RegistrationController owner;
	final SaleResponse response;

	RegistrationResultPoster(RegistrationController aOwner, SaleResponse aResponse) {
		this.owner = aOwner;
		this.response = aResponse;
	}

	@Override
	public void run() {
		owner.listener.onReponseData(response);
	}

}
