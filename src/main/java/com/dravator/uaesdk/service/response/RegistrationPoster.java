/*
 * Delivers the failure SaleResponse built when startRegistration throws to the owner's listener,
 * once that catch block posts it to the main looper.
 */
package com.dravator.uaesdk.service.response;

import com.dravator.uaesdk.service.sale.response.SaleResponse;

class RegistrationPoster implements Runnable {

	final RegistrationController owner;
	final SaleResponse response;

	RegistrationPoster(RegistrationController aOwner, SaleResponse aResponse) {
		this.owner = aOwner;
		this.response = aResponse;
	}

	@Override
	public void run() {
		owner.listener.onReponseData(response);
	}

}
